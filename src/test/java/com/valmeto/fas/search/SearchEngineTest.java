/*
 * Tests the search engine through SearchTestData.call against the folder it prepares once. search
 * returns rows grouped by table name, each row a map from column to value. The tests check those
 * rows, the PDF files print writes, search options saved and loaded for entity 301, and the errors
 * for missing criteria or an unknown entity.
 */
package com.valmeto.fas.search;

import static com.valmeto.fas.search.SearchTestData.ANN;
import static com.valmeto.fas.search.SearchTestData.SALES;
import static com.valmeto.fas.search.SearchTestData.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostJobRunner;
import com.lowagie.text.pdf.PdfReader;
import com.valmeto.fas.dao.SearchOptionsDAO;
import com.valmeto.fas.domain.EntityBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

/** S1, the search UI: search, print, the search options, on the Sand folder SEARCH_SALES. */
public class SearchEngineTest {

	@BeforeClass
	public static void folderWithRows() throws Exception {
		SearchTestData.prepare();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchFindsTheMatchingOrdersWithTheirLines() throws Exception {
		// Entity 1 with the ANN criterion: the orders of that customer come back in ORDERS, and
		// their lines in ORDER_LINES.
		Map<String, List<Map<String, String>>> found = (Map<String, List<Map<String, String>>>) call("fasSearchEngine", "search",
				SALES, "1", ANN, "1");
		List<String> orders = new ArrayList<String>();
		for (Map<String, String> row : found.get("ORDERS")) {
			orders.add(row.get("ORDER_ID") + " " + row.get("CUSTOMER"));
		}
		assertEquals(Arrays.asList("1 Ann", "3 Ann"), orders);
		List<String> items = new ArrayList<String>();
		for (Map<String, String> row : found.get("ORDER_LINES")) {
			items.add(row.get("ITEM"));
		}
		// Pen and Ink belong to order 1 and Stapler to order 3; order 2's line is not found.
		assertEquals(Arrays.asList("Pen", "Ink", "Stapler"), items);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchByAKeyOfTwoColumnsFindsOnlyTheFoundRecordsRows() throws Exception {
		// The Ace shipments are (2020, 1) and (2021, 2). Matching parcels on both key columns
		// gives parcels 1 and 4; matching on the number alone would also take 2 and 3.
		Map<String, List<Map<String, String>>> found = (Map<String, List<Map<String, String>>>) call("fasSearchEngine", "search",
				SALES, "302", "addCriteria(SHIPMENTS,CARRIER,VARCHAR,=,'Ace',AND)", "1");
		List<String> parcels = new ArrayList<String>();
		for (Map<String, String> row : found.get("PARCELS")) {
			parcels.add(row.get("PARCEL_ID"));
		}
		assertEquals(Arrays.asList("1", "4"), parcels);
	}

	@Test
	public void printWritesTheFoundOrdersAsPdf() throws Exception {
		File pdf = new File("target/search-test/orders.pdf");
		// Deleted first, so the check reads this run's file; print returns the file it wrote.
		pdf.delete();
		assertEquals(pdf, call("fasSearchEngine", "print", SALES, "1", ANN, "1", pdf.getPath()));
		assertTrue(FileUtils.readFileToString(pdf, "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void printWritesLongNumbersWithAllTheirDigits() throws Exception {
		// Inserted straight into the store of rep 301; its customer does not match ANN, so the
		// other searches do not see it.
		HostJobRunner.store(301).update("INSERT INTO DBO.ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID)"
				+ " VALUES (123456789, 'Cy', '2022-05-06 00:00:00', 1234567.89, 301)");
		File pdf = new File("target/search-test/long-numbers.pdf");
		pdf.delete();
		call("fasSearchEngine", "print", SALES, "1", "addCriteria(ORDERS,CUSTOMER,VARCHAR,=,'Cy',AND)", "1", pdf.getPath());
		// PDF text strings sit in parentheses, so each check needs the whole number as written,
		// not a rounded or exponent form.
		String page = new String(new PdfReader(pdf.getPath()).getPageContent(1), "ISO-8859-1");
		assertTrue(page, page.contains("(123456789)"));
		assertTrue(page, page.contains("(1234567.89)"));
	}

	@Test
	public void savedSearchOptionsAreLoadedAndHideColumns() throws Exception {
		// Four columns: column 2 gets a display name, and column 4 is not displayed.
		TableBean orders = new TableBean();
		orders.setId(1);
		orders.setName("ORDERS");
		List<ColumnBean> columns = new ArrayList<ColumnBean>();
		for (int id = 1; id <= 4; id++) {
			ColumnBean column = new ColumnBean();
			column.setId(id);
			column.setDisplayName(id == 2 ? "Buyer" : "Column " + id);
			column.setDisplay(id != 4);
			column.setSearch(true);
			columns.add(column);
		}
		orders.setColumnList(columns);
		((SearchOptionsDAO) AMBeanFactory.get("searchOptionsDAO")).insertSearchOptions(Arrays.asList(orders), 301);

		EntityBean entity = (EntityBean) call("searchOptionsDAO", "getEntity", "301", "true");
		TableBean loaded = entity.getTransactionCriteria().getTableBeans().get(0);
		assertEquals("ORDERS", loaded.getName());
		assertTrue(loaded.isDrivingTable());
		// List index 1 is column 2 and index 3 is column 4.
		assertEquals("Buyer", loaded.getColumnList().get(1).getDisplayName());
		assertFalse(loaded.getColumnList().get(3).isDisplay());
	}

	@Test
	public void searchRefusesNoCriteriaAndAnUnknownEntity() throws Exception {
		// Two bad searches: entity 1 with empty criteria, and entity 399 with a valid criterion.
		for (String[] mistake : new String[][] { { "1", "" }, { "399", ANN } }) {
			try {
				call("fasSearchEngine", "search", SALES, mistake[0], mistake[1], "1");
				fail("searched with " + Arrays.asList(mistake));
			} catch (Exception e) {
				// The error is checked on its cause when it has one, and on itself otherwise.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				assertTrue(cause.getMessage(), cause.getMessage().startsWith(mistake[0].equals("1") ? "No search criteria"
						: "Entity 399 has no tables"));
			}
		}
	}
}
