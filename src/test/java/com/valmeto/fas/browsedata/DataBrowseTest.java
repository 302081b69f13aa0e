/*
 * Browses repository 301 through dataBrowseCommand, after SearchTestData.prepare has loaded the
 * data once for the class, and checks a page of formatted values and the message shown for a
 * missing table.
 */
package com.valmeto.fas.browsedata;

import static com.valmeto.fas.search.SearchTestData.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valmeto.fas.bean.DataBrowseCommand;
import com.valmeto.fas.bean.RowBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.search.SearchTestData;

/** S2, the browse UI: a page of one archived table of the Sand folder SEARCH_SALES, its values formatted. */
public class DataBrowseTest {

	@BeforeClass
	public static void folderWithRows() throws Exception {
		SearchTestData.prepare();
	}

	/**
	 * Key=value arguments set up the command and getTableData, the last one, runs it. The @ value
	 * points at examples/search-columns.properties, and rowCount caps the page.
	 */
	private static DataBrowseCommand browse(String table, String rowCount) throws Exception {
		return (DataBrowseCommand) call("dataBrowseCommand", "selectedRepId=301", "userId=1", "schemaName=DBO", "tableId=1",
				"tableName=" + table, "availableColumnBeanMap=@examples/search-columns.properties",
				"displayColumnList=ORDER_ID,CUSTOMER,ORDER_DATE,AMOUNT", "rowCount=" + rowCount, "getTableData");
	}

	@Test
	public void aPageOfOrdersWithFormattedValues() throws Exception {
		DataBrowseCommand page = browse("ORDERS", "2");
		// An empty message, not null, means the read succeeded.
		assertEquals("", page.getExceptionMessage());
		assertEquals(2, page.getFasResultSetDataBean().getRowCount());
		List<String> first = new ArrayList<String>();
		RowBean row = page.getFasResultSetDataBean().getRowBeanList().get(0);
		for (ColumnBean column : row.getColumnBeanList()) {
			first.add(column.getColumnValue());
		}
		// Values come in displayColumnList order, the date with a time part and the amount as
		// 120.5.
		assertEquals("[1, Ann, 2020-01-02 00:00:00, 120.5]", first.toString());
	}

	@Test
	public void anUnknownTableIsShownAsTheStoreMessage() throws Exception {
		DataBrowseCommand page = browse("NO_SUCH_TABLE", "2");
		// On failure no result bean is set, and the store's error, which names the table, goes to
		// the message.
		assertNull(page.getFasResultSetDataBean());
		assertTrue(page.getExceptionMessage(), page.getExceptionMessage().contains("NO_SUCH_TABLE"));
	}
}
