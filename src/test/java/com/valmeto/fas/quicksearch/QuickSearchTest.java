/*
 * Tests keyword search on repository 600's folder QS_SALES: the index job, search and paging,
 * opening a hit, table facet filters, per-user access, PDF export, index deletion and errors for
 * missing parameters. Class setup loads admin rows from qs-admin.sql, clears old indexes, creates
 * the folder through SandCLI and fills two tables in its store through the platform 52 connection
 * factory. Tests share the static indexed flag. indexed() runs the index job only while the flag
 * is false, and dropIndexes and the delete test set it back to false, so every test that calls
 * indexed() searches an existing index whatever ran before it.
 */
package com.valmeto.fas.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchFacet;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResult;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchSelectedRow;

/**
 * Keyword search on the Sand folder QS_SALES (rep 600, test ids 600-699): index, search and page, open a hit, export
 * all hits, delete the indexes. The folder's rows are put into its store through FASConnectionFactory (platform 52).
 */
public class QuickSearchTest {

	/**
	 * Fully qualified class names of the index, export and delete job steps, passed as strings to
	 * runJobStep.
	 */
	private static final String INDEX = "com.valmeto.fas.quicksearch.services.impl.QuickSearchIndexDataServiceImpl";
	private static final String EXPORT = "com.valmeto.fas.quicksearch.services.impl.QuickSearchExportAllServiceImpl";
	private static final String DELETE = "com.valmeto.fas.quicksearch.services.impl.QuickSearchDeleteIndexServiceImpl";

	private static JdbcTemplate repository;
	/**
	 * True once an index job has completed since the last drop. It lets tests reuse one index
	 * instead of indexing again.
	 */
	private static boolean indexed;

	@BeforeClass
	public static void folderWithRows() throws Exception {
		HostJobRunner.start();
		repository = (JdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
		// Loads the admin rows from the classpath script before the indexes are dropped and the
		// folder is created.
		HostJobRunner.executeScript(repository, new ClassPathResource("quicksearch/qs-admin.sql"));
		// Clears any index and index job records left from an earlier run, so searches see only
		// this run's rows.
		dropIndexes();
		// The fourth argument is an empty string here.
		new SandCLI().createArchiveFolder("QS_SALES", "ADM", "dba", "", "QS_SALES");
		Connection store = store();
		try {
			Statement statement = store.createStatement();
			statement.execute("CREATE SCHEMA IF NOT EXISTS QS_APP");
			// Both tables are dropped and created again, so a repeated run starts from exactly the
			// rows inserted below.
			statement.execute("DROP TABLE IF EXISTS QS_APP.QS_ORDERS");
			statement.execute("DROP TABLE IF EXISTS QS_APP.QS_ORDER_LINES");
			statement.execute("CREATE TABLE QS_APP.QS_ORDERS (ORDER_ID DECIMAL(10), CUSTOMER VARCHAR(100), ORDER_DATE TIMESTAMP,"
					+ " AMOUNT DECIMAL(12,2), APPLIMATION_JOB_ID DECIMAL(10))");
			statement.execute("CREATE TABLE QS_APP.QS_ORDER_LINES (LINE_ID DECIMAL(10), ORDER_ID DECIMAL(10), PRODUCT VARCHAR(100),"
					+ " APPLIMATION_JOB_ID DECIMAL(10))");
			// Inserts 12 orders. Order 7's customer is "Zephyr Mills" and the other 11 are
			// "Trading House i", which is why "trading" gives 11 hits and "zephyr" gives one.
			// AMOUNT is i*100 plus .50, so order 7 has 700.50. Every row has APPLIMATION_JOB_ID 1.
			for (int i = 1; i <= 12; i++) {
				statement.execute("INSERT INTO QS_APP.QS_ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID) VALUES (" + i + ", '" + (i == 7 ? "Zephyr Mills" : "Trading House " + i)
						+ "', TIMESTAMP '2019-03-" + (10 + i) + " 00:00:00', " + (i * 100) + ".50, 1)");
			}
			// Both lines belong to order 7, so "walnut" hits QS_ORDER_LINES while "zephyr" hits
			// QS_ORDERS.
			statement.execute("INSERT INTO QS_APP.QS_ORDER_LINES (LINE_ID, ORDER_ID, PRODUCT, APPLIMATION_JOB_ID) VALUES (1, 7, 'Walnut desk', 1), (2, 7, 'Oak chair', 1)");
		} finally {
			store.close();
		}
	}

	/**
	 * Opens a connection to repository 600's store through the platform 52 factory. The caller
	 * must close it.
	 */
	private static Connection store() throws Exception {
		FASConnectionFactory factory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 52);
		return factory.getConnection(((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(600), false,
				new ArrayList<String>(), new TableBean());
	}

	/**
	 * Drops the engine's indexes only when isDataIndexed reports some. Detail rows are deleted
	 * before header rows because details point at their header through INDEX_HEADER_ID. The flag
	 * is reset so the next indexed() call indexes again.
	 */
	private static void dropIndexes() throws Exception {
		QuickSearchEngine engine = new QuickSearchEngine();
		if (engine.isDataIndexed()) {
			engine.dropAllIndexes();
		}
		repository.update("DELETE FROM XA_QS_INDEX_JOB_DETAILS");
		repository.update("DELETE FROM XA_QS_INDEX_JOB_HEADER");
		indexed = false;
	}

	/**
	 * Runs the index job for repository 600 at most once until the flag is reset, and fails the
	 * calling test if the step does not end with "C".
	 */
	private static void indexed() throws Exception {
		if (!indexed) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("FILE_ARCHIVE_REP_ID", "600");
			int step = HostJobRunner.runJobStep(INDEX, params);
			assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
			indexed = true;
		}
	}

	/**
	 * Searches through HostCall as the given user. The user id is passed as a string, and the last
	 * argument is the literal text "null".
	 */
	private static QuickSearchResultWithFacets search(int userId, String text) throws Exception {
		return (QuickSearchResultWithFacets) HostCall.call(Arrays.asList("com.valmeto.fas.quicksearch.QuickSearchEngine", "search",
				"" + userId, text, "null"));
	}

	/**
	 * Collects result titles into a set. Duplicates collapse, so comparing set sizes shows whether
	 * two pages share a hit.
	 */
	private static Set<String> titles(QuickSearchResultWithFacets found) {
		Set<String> titles = new HashSet<String>();
		for (QuickSearchResult result : found.getResults()) {
			titles.add(result.getTitle());
		}
		return titles;
	}

	@Test
	public void indexJobIndexesTheFolderTables() throws Exception {
		// Always starts from no index, whatever the flag says, so this run indexes every table.
		dropIndexes();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FILE_ARCHIVE_REP_ID", "600");
		int step = HostJobRunner.runJobStep(INDEX, params);
		List<String> log = HostJobRunner.getJobStepLog(step);
		assertEquals(log.toString(), "C", HostJobRunner.getJobStepStatus(step));
		Connection store = store();
		int rows;
		try {
			// The expected count comes from the store rather than the fixed 12, because other
			// tests add rows to QS_ORDERS.
			ResultSet count = store.createStatement().executeQuery("SELECT COUNT(*) FROM QS_APP.QS_ORDERS");
			count.next();
			rows = count.getInt(1);
		} finally {
			store.close();
		}
		boolean indexedAll = false;
		// Passes if any log line ends with the completion message carrying that exact count.
		for (String line : log) {
			indexedAll |= line.endsWith("Indexing completed for table \"QS_APP\".\"QS_ORDERS\"; number of rows indexed " + rows);
		}
		assertTrue(log.toString(), indexedAll);
		// Two detail rows under a header for repository 600, one for each of object ids 600 and
		// 601.
		assertEquals(2, repository.queryForInt("SELECT COUNT(*) FROM XA_QS_INDEX_JOB_DETAILS D JOIN XA_QS_INDEX_JOB_HEADER H"
				+ " ON H.INDEX_HEADER_ID = D.INDEX_HEADER_ID WHERE H.REP_ID = 600 AND D.OBJECT_ID IN (600, 601)"));
		// Marks the index as built, so later tests reuse it.
		indexed = true;
	}

	@Test
	public void aRowWithoutAHeaderValueIsIndexedWithTheOthers() throws Exception {
		dropIndexes();
		Connection store = store();
		try {
			store.createStatement().execute("INSERT INTO QS_APP.QS_ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID)"
					+ " VALUES (NULL, 'Umbrella Works', TIMESTAMP '2019-04-02 00:00:00', 9, 1)");
			// Indexing runs while the row with a null ORDER_ID is in the store. The finally block
			// removes the row from the store even if indexing fails, but the index keeps it, so
			// "umbrella" still gets one hit.
			indexed();
		} finally {
			store.createStatement().execute("DELETE FROM QS_APP.QS_ORDERS WHERE ORDER_ID IS NULL");
			store.close();
		}
		assertEquals(1, search(600, "umbrella").getResults().size());
		// Titles list the row's ORDER_ID and CUSTOMER as NAME=value pairs separated by a space.
		assertEquals("ORDER_ID=7 CUSTOMER=Zephyr Mills", search(600, "zephyr").getResults().get(0).getTitle());
		// The first table facet counts all 11 "Trading House" orders.
		assertEquals(11, search(600, "trading").getTables().get(0).getFacetCount());
	}

	@Test
	public void aLaterRunIndexesOnlyTheRowsOfLaterArchiveJobs() throws Exception {
		indexed();
		// A job id above every one in AM_JOBS, so the new row belongs to a later archive job than
		// any row already indexed.
		int laterJob = repository.queryForInt("SELECT MAX(JOB_ID) FROM AM_JOBS") + 1;
		Connection store = store();
		try {
			store.createStatement().execute("INSERT INTO QS_APP.QS_ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID)"
					+ " VALUES (13, 'Initech', TIMESTAMP '2019-04-01 00:00:00', 5, " + laterJob + ")");
		} finally {
			store.close();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FILE_ARCHIVE_REP_ID", "600");
		// TABLE_ID 600 limits this run to one table, the one its log names as QS_ORDERS.
		params.put("TABLE_ID", "600");
		int step = HostJobRunner.runJobStep(INDEX, params);
		assertEquals("C", HostJobRunner.getJobStepStatus(step));
		// Only the one new row is counted, so rows from job 1 were not indexed again.
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("\"QS_ORDERS\"; number of rows indexed 1"));
		// The OR query finds both the new Initech row and the earlier Zephyr row, so the later run
		// added to the index without replacing it.
		assertEquals(2, search(600, "initech OR zephyr").getResults().size());
	}

	@Test
	public void aWordOfARowFindsItAndTheHitOpensTheRow() throws Exception {
		indexed();
		QuickSearchResultWithFacets found = search(600, "zephyr");
		assertEquals(1, found.getResults().size());
		QuickSearchResult hit = found.getResults().get(0);
		assertEquals("ORDER_ID=7 CUSTOMER=Zephyr Mills", hit.getTitle());
		assertEquals("QS_SALES", hit.getArchiveArea());

		QuickSearchEngine engine = new QuickSearchEngine();
		// The first argument is the user id. The test on user 601 below expects an empty list for
		// the same table.
		List<Map<String, Integer>> entityTable = engine.getEntityIdAndTableId(600, 600, hit.getTableName());
		assertEquals(600, entityTable.get(0).get("ENTITY_ID").intValue());
		// Opens the hit's row from the store using the hit's row id, schema and table.
		QuickSearchSelectedRow row = (QuickSearchSelectedRow) HostCall.call(Arrays.asList("com.valmeto.fas.quicksearch.QuickSearchEngine",
				"getSelectedRowFromDb", "600", "600", hit.getUrowId(), "600", hit.getSchemaName(), hit.getTableName()));
		assertEquals("Zephyr Mills", row.getRowDetails().get("CUSTOMER"));
		// The stored 700.50 comes back as the string "700.5".
		assertEquals("700.5", row.getRowDetails().get("AMOUNT"));
		// The technical view query lists the four data columns without APPLIMATION_JOB_ID. The
		// pattern allows any spacing around the commas and keywords.
		assertTrue(engine.getTechViewQuery(600, "QS_ORDERS", "QS_APP", false).matches(
				"SELECT\\s+ORDER_ID\\s*,\\s*CUSTOMER\\s*,\\s*ORDER_DATE\\s*,\\s*AMOUNT\\s+FROM\\s+\"QS_APP\"\\.\"QS_ORDERS\"\\s*"));
	}

	@Test
	public void pagesMoveThroughTheHits() throws Exception {
		indexed();
		QuickSearchEngine engine = new QuickSearchEngine();
		QuickSearchResultWithFacets first = search(600, "trading");
		// With 11 hits, the first page holds 10.
		assertEquals(10, first.getResults().size());
		assertEquals(11, first.getTables().get(0).getFacetCount());
		// The next page is found from the last item's document score together with the facets of
		// the first page, and holds the one remaining hit.
		QuickSearchResultWithFacets second = engine.next(600, "trading", null, null, first.getDocScoreForLastItem(),
				first.getArchiveAreas(), first.getTables(), first.getEntities());
		assertEquals(1, second.getResults().size());
		Set<String> all = titles(first);
		all.addAll(titles(second));
		// Eleven distinct titles across both pages means no hit appears twice and none is skipped.
		assertEquals(11, all.size());
		// previous is given a null score and is expected to return the same titles as the first
		// page.
		QuickSearchResultWithFacets back = engine.previous(600, "trading", null, null, null, first.getArchiveAreas(),
				first.getTables(), first.getEntities());
		assertEquals(titles(first), titles(back));
	}

	@Test
	public void anUncheckedTableFacetFiltersItsHitsOut() throws Exception {
		indexed();
		QuickSearchResultWithFacets found = search(600, "zephyr OR walnut");
		// One facet per table hit: QS_ORDERS for "zephyr" and QS_ORDER_LINES for "walnut".
		assertEquals(2, found.getTables().size());
		for (QuickSearchFacet table : found.getTables()) {
			if (table.getFacetCode().equals("QS_ORDER_LINES")) {
				// Unchecking changes the facet object inside found's table list, which is then
				// passed back to the engine below.
				table.unCheckFacet();
			}
		}
		QuickSearchResultWithFacets filtered = new QuickSearchEngine().updateResultsBasedOnApplicationFilter(600, "zephyr OR walnut",
				null, null, null, found.getArchiveAreas(), found.getTables(), found.getEntities());
		assertEquals(1, filtered.getResults().size());
		assertEquals("QS_ORDERS", filtered.getResults().get(0).getTableName());
	}

	@Test
	public void aUserWithoutAccessToTheEntityFindsNothing() throws Exception {
		indexed();
		// User 601 gets no hits for a word that user 600 finds, and no entity or table ids for
		// QS_ORDERS.
		assertEquals(0, search(601, "zephyr").getResults().size());
		assertTrue(new QuickSearchEngine().getEntityIdAndTableId(601, 600, "QS_ORDERS").isEmpty());
	}

	@Test
	public void exportJobStoresAllHitsAsAPdf() throws Exception {
		indexed();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SEARCH_TEXT", "trading OR walnut");
		params.put("REPID_LIST", "600");
		params.put("FOLDER_LIST", "QS_SALES");
		params.put("LOGO_PATH", System.getProperty("amhome.dir") + "/images/");
		params.put("USER_ID", "600");
		params.put("USER_FULL_NAME", "QS User");
		params.put("EXPORT_PATH", System.getProperty("amhome.dir") + "/qsexport/");
		int step = HostJobRunner.runJobStep(EXPORT, params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		// The PDF is read back from AM_JOB_STEP_REPORTS by job step id and report name.
		byte[] pdf = (byte[]) repository.queryForObject("SELECT REPORT_DATA FROM AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ?"
				+ " AND REPORT_NAME = 'Keyword Search Results'", byte[].class, step);
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare directly with
		// "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
		// The export folder given as EXPORT_PATH does not exist once the job has finished.
		assertFalse(new File(System.getProperty("amhome.dir") + "/qsexport").exists());
	}

	@Test
	public void deleteJobDropsTheIndexesAndTheirRecords() throws Exception {
		indexed();
		int step = HostJobRunner.runJobStep(DELETE, new HashMap<String, Object>());
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		// The flag is reset right after the job, so if an assertion below fails, later tests still
		// index again.
		indexed = false;
		assertFalse(new QuickSearchEngine().isDataIndexed());
		assertEquals(0, repository.queryForInt("SELECT COUNT(*) FROM XA_QS_INDEX_JOB_HEADER"));

		// A second delete with no index left ends with "W" and says there is nothing to delete.
		step = HostJobRunner.runJobStep(DELETE, new HashMap<String, Object>());
		assertEquals("W", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("there is no search index to delete"));
	}

	@Test
	public void jobsNameTheParamTheyMiss() throws Exception {
		// With no FILE_ARCHIVE_REP_ID, the index job fails ("E") on the connection.
		int step = HostJobRunner.runJobStep(INDEX, new HashMap<String, Object>());
		assertEquals("E", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("File Archive Connection is not available"));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("REPID_LIST", "600");
		// The export job given only REPID_LIST fails on the missing search text.
		step = HostJobRunner.runJobStep(EXPORT, params);
		assertEquals("E", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("Search text is null"));
	}
}
