/*
 * Runs the export paths against the Sand folder SEARCH_SALES, which SearchTestData prepares once
 * for the class. Three tests schedule export jobs and read the single zip each job step saves as
 * its report. Two tests call the export engine directly for one record and read the XML it writes.
 * One test runs the search export service without criteria and expects the step to fail. The
 * report helper checks that the step completed before it unpacks the zip into a map of file texts.
 */
package com.valmeto.fas.export;

import static com.valmeto.fas.search.SearchTestData.ANN;
import static com.valmeto.fas.search.SearchTestData.SALES;
import static com.valmeto.fas.search.SearchTestData.call;
import static com.valmeto.fas.search.SearchTestData.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.services.HostJobRunner;
import com.valmeto.fas.search.SearchTestData;

/** S3 to S6, the export jobs and the single-record export, on the Sand folder SEARCH_SALES; each job's zip as its report. */
public class ExportJobsTest {

	/**
	 * Root under target for every export's output and the saved report zips.
	 */
	private static final File WORK = new File("target/search-test");

	@BeforeClass
	public static void folderWithRows() throws Exception {
		SearchTestData.prepare();
	}

	/** The job step's report: the zip's files by name, with their text. */
	private static Map<String, String> report(List<Integer> steps) throws Exception {
		// Each schedule must create exactly one job step. Its status must be "C", and the step's
		// log serves as the failure message otherwise.
		assertEquals(steps.toString(), 1, steps.size());
		int step = steps.get(0);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		List<String> zips = HostJobRunner.saveReports(step, new File(WORK, "reports"));
		assertEquals(1, zips.size());
		// A TreeMap keeps the file names sorted, so keySet().toString() can be compared with a
		// fixed string.
		Map<String, String> files = new TreeMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zips.get(0)));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// ISO-8859-1 maps each byte to one character whatever the file's real encoding, so
				// text can be searched for even inside a binary XLS.
				files.put(entry.getName(), IOUtils.toString(zip, "ISO-8859-1"));
			}
		} finally {
			zip.close();
		}
		return files;
	}

	@Test
	public void searchExportZipsTheFoundRecordsOfEachTable() throws Exception {
		Map<String, String> files = report(schedule("searchFileArchiveBean", "selectedRepId=" + SALES, "selectedEntityId=1",
				"entityName=ORDERS", "userId=1", "exportType=CSV", "colDelimiter=,", "rowDelimiter=\\n",
				"isPutValueInQuotesChecked=N", "searchCriteriaBean=" + ANN, "createExportJobSchedule", new File(WORK, "search").getPath()));
		assertEquals("[ORDERS.CSV, ORDER_LINES.CSV]", files.keySet().toString());
		assertTrue(files.get("ORDERS.CSV"), files.get("ORDERS.CSV").contains("\n1,Ann,2020-01-02 00:00:00,120.5,"));
		assertTrue(files.get("ORDERS.CSV"), files.get("ORDERS.CSV").contains("\n3,Ann,"));
		// The export uses a comma delimiter and no quoting, so a row can be matched as a plain
		// comma-joined string. split drops trailing empty strings, so a final newline adds no
		// element to the line count.
		assertEquals(files.get("ORDER_LINES.CSV"), 4, files.get("ORDER_LINES.CSV").split("\n").length);
	}

	@Test
	public void browseExportZipsTheQueriedRowsAsXls() throws Exception {
		// The browse export runs the SQL passed as the last argument, limited to the listed
		// display columns. The column bean map is read from a properties file given in @ form. The
		// sheet must carry the columns' labels, such as "Order Id", not their raw names.
		Map<String, String> files = report(schedule("dataBrowseCommand", "selectedRepId=" + SALES, "userId=1", "selectedEntityId=1",
				"entityName=ORDERS", "schemaName=DBO", "tableId=1", "tableName=ORDERS",
				"availableColumnBeanMap=@examples/search-columns.properties", "displayColumnList=ORDER_ID,CUSTOMER,AMOUNT", "rowCount=10",
				"createExportJobSchedule", "XLS", new File(WORK, "browse").getPath(),
				"SELECT ORDER_ID, CUSTOMER, AMOUNT FROM DBO.ORDERS WHERE AMOUNT > 50"));
		assertEquals("[ORDERS.XLS]", files.keySet().toString());
		String xls = files.get("ORDERS.XLS");
		assertTrue(xls.contains("Order Id") && xls.contains("Customer") && xls.contains("Amount") && xls.contains("Bob"));
	}

	@Test
	public void metadataExportZipsTheEntityXmlAndDdl() throws Exception {
		// The directory is created first because the xml and sql paths point into it.
		new File(WORK, "metadata").mkdirs();
		Map<String, String> files = report(schedule("exportMetaDataBean", "selectedRepID=" + SALES, "entityId=1", "entityName=ORDERS",
				"userId=1", "xmlPath=" + new File(WORK, "metadata/ORDERS.xml"), "sqlPath=" + new File(WORK, "metadata/ORDERS.sql"),
				"createExportJobSchedule", "unused"));
		assertEquals("[ORDERS.sql, ORDERS.xml]", files.keySet().toString());
		assertTrue(files.get("ORDERS.xml").contains("<TABLE NAME=\"AM_META_COLUMNS\">"));
		assertTrue(files.get("ORDERS.xml").contains("<COLUMN NAME=\"META_TABLE_NAME\">ORDER_LINES</COLUMN>"));
		// The expected ALTER statement keeps the generator's exact spacing, since contains()
		// compares character for character.
		assertTrue(files.get("ORDERS.sql"), files.get("ORDERS.sql").contains("ALTER TABLE ORDER_LINES ADD CONSTRAINT"
				+ " ORDER_LINES_ORDERS_FK  FOREIGN    KEY (ORDER_ID) REFERENCES ORDERS (ORDER_ID)"));
	}

	@Test
	public void singleRecordExportWritesTheOrderWithItsLines() throws Exception {
		File xml = new File(WORK, "one/ORDER_1.xml");
		xml.getParentFile().mkdirs();
		// The signature string picks the export overload. The criteria are given as one
		// addCriteria call on ORDERS.ORDER_ID, and the last argument is a query string of ids.
		call("exportEngine", "export(int,int,SearchCriteriaBean,File,int,String,Map)", "1", SALES,
				"addCriteria(ORDERS,ORDER_ID,NUMBER,=,1,AND)", xml.getPath(), "1", "XML", "userId=1&repId=301&entityId=1");
		String text = FileUtils.readFileToString(xml, "UTF-8");
		// Splitting on "<ROW>" gives one more piece than there are ROW elements, so this asserts
		// exactly three rows.
		assertEquals(3, text.split("<ROW>").length - 1);
		assertTrue(text.contains("<![CDATA[Pen]]>") && text.contains("<![CDATA[Ink]]>") && !text.contains("Stapler"));
	}

	@Test
	public void singleRecordExportKeepsAValueWithAngleBracketsAsItIs() throws Exception {
		JdbcTemplate store = HostJobRunner.store(Integer.parseInt(SALES));
		// Order 4 and its line are inserted straight into the store, on top of the shared test
		// data, to carry a value with angle brackets.
		store.update("INSERT INTO DBO.ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT,"
				+ " APPLIMATION_JOB_ID) VALUES (4, 'Cy', '2021-05-06 00:00:00', 9, 301)");
		store.update("INSERT INTO DBO.ORDER_LINES (LINE_ID, ORDER_ID, ITEM, QTY,"
				+ " APPLIMATION_JOB_ID) VALUES (41, 4, 'Paper <A4>', 3, 301)");
		File xml = new File(WORK, "four/ORDER_4.xml");
		xml.getParentFile().mkdirs();
		call("exportEngine", "export(int,int,SearchCriteriaBean,File,int,String,Map)", "1", SALES,
				"addCriteria(ORDERS,ORDER_ID,NUMBER,=,4,AND)", xml.getPath(), "1", "XML", "userId=1&repId=301&entityId=1");
		String text = FileUtils.readFileToString(xml, "UTF-8");
		// The value must stay inside CDATA as written, with its angle brackets not turned into
		// entities.
		assertTrue(text, text.contains("<![CDATA[Paper <A4>]]>"));
	}

	@Test
	public void searchExportWithoutItsCriteriaFails() throws Exception {
		// The parameters carry the repository, entity, export type, user and directory but no
		// search criteria.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("REPOSITORY_ID", SALES);
		params.put("ENTITY_ID", "1");
		params.put("EXPORT_TYPE", "XML");
		params.put("AM_USER_ID", "1");
		params.put("EXPORT_DIRECTORY_PATH", new File(WORK, "nocriteria").getPath());
		int step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.ExportSearchDataServiceImpl", params);
		// The step must end with status "E", and its log must name a NumberFormatException.
		assertEquals("E", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("NumberFormatException"));
	}
}
