/*
 * Runs the file archive loader as a job step. Each test copies or writes extract files into a
 * folder's directory, loads them by archive job id, and checks the step status and log, crawler
 * history, row counts and the store's rows over JDBC. The class setup loads the scripts, finds rep
 * 2's directory and creates the SALES folder; a second run finds it "already exists" and passes.
 * Loads guarded by XA_CRAWLER_HISTORY run only when that job has no history, so a rerun on a kept
 * repository only checks the results. The later-job test needs job 150 loaded first and loads it
 * itself when needed.
 */
package com.valmeto.fas.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;

/** The file archive loader (L1) as the README runs it: the stood-in archive job 150 loaded into SALES (Sand). */
public class FileArchiveLoaderServiceImplTest {

	/**
	 * The loader's class name is the program that runJobStep runs.
	 */
	private static final String LOADER = FileArchiveLoaderServiceImpl.class.getName();

	private static JdbcTemplate repository;

	/**
	 * Set from rep 2's REP_DIRECTORY attribute; the loader reads extract files for SALES from
	 * here.
	 */
	private static File salesDirectory;

	@BeforeClass
	public static void archiveJobsAndSalesFolder() throws Exception {
		HostJobRunner.start();
		repository = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/loader.sql"));
		salesDirectory = new File(repository.queryForObject("SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 2"
				+ " AND ATTR_NAME = 'REP_DIRECTORY'", String.class));
		// The directory is created so that the copies and writes into it cannot fail for lack of
		// it.
		salesDirectory.mkdirs();
		// the host's Create Archive Folder job
		try {
			// The parameter string names the folder, host, port, user and password. An existing
			// folder is accepted only when the wrapped cause says "already exists"; any other
			// failure fails the assertion.
			HostCall.call(Arrays.asList("loaderEngine:52", "createArchiveArea", "null", "null",
					"SM_ARCHIVE_NAME=SALES&SSA_HOST=localhost&SSA_PORT=8500&SSA_ARCHIVE_USER=dba&SSA_ARCHIVE_PASSWORD=dba", "dbo"));
		} catch (Exception alreadyThere) {
			assertTrue(String.valueOf(alreadyThere.getCause()), String.valueOf(alreadyThere.getCause()).contains("already exists"));
		}
	}

	@Test
	public void loadsTheArchiveJobIntoTheRainFolder() throws Exception {
		// Archive job 151 is loaded only when it has no history yet; otherwise only its row counts
		// are checked.
		if (repository.queryForInt("SELECT COUNT(*) FROM XA_CRAWLER_HISTORY WHERE ARCHIVE_JOB_ID = 151") == 0) {
			// The LEGACY_SALES extract goes into rep 3's directory, read from the same attribute
			// as SALES.
			File legacySales = new File(repository.queryForObject("SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 3"
					+ " AND ATTR_NAME = 'REP_DIRECTORY'", String.class));
			try {
				HostCall.call(Arrays.asList("loaderEngine:10", "createArchiveArea", "0", "0",
						"SM_ARCHIVE_NAME=LEGACY_SALES&SM_HOST=localhost&SM_PORT=1858&SM_ARCHIVE_USER=admin&SM_ARCHIVE_PASSWORD=dba", "dbo"));
			} catch (Exception alreadyThere) {
				assertTrue(String.valueOf(alreadyThere.getCause()), String.valueOf(alreadyThere.getCause()).contains("already exists"));
			}
			// The extract of job 151 is copied in before the load because the loader reads it from
			// that directory.
			FileUtils.copyDirectory(new File("src/test/resources/extract/151"), legacySales);
			int step = load("151");
			assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		}
		// The post-step counts come in META_TABLE_ID order: 3 rows for table 1 and 5 for table 2.
		assertEquals(Arrays.asList(3L, 5L), repository.queryForList("SELECT POST_STEP_ROW_COUNT FROM AM_JOB_STEP_ROW_COUNTS"
				+ " WHERE JOB_STEP_REPORT_ID = 151 ORDER BY META_TABLE_ID", Long.class));
	}

	/**
	 * Returns the job step id, which the tests use to read the step's status and log.
	 */
	private static int load(String archiveJobId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ARCHIVE_JOB_ID", archiveJobId);
		return HostJobRunner.runJobStep(LOADER, params);
	}

	@Test
	public void loadsTheArchiveJobIntoTheSandFolderAndRecordsHistoryAndRowCounts() throws Exception {
		if (repository.queryForInt("SELECT COUNT(*) FROM XA_CRAWLER_HISTORY WHERE ARCHIVE_JOB_ID = 150") == 0) {
			FileUtils.copyDirectory(new File("src/test/resources/extract/150"), salesDirectory);
			int step = load("150");
			List<String> log = HostJobRunner.getJobStepLog(step);
			assertEquals(log.toString(), "C", HostJobRunner.getJobStepStatus(step));
			assertTrue(log.toString(), log.contains("Load successful, extract files deleted for 150 to destination SALES"));
			// A completed load leaves none of its extract files behind.
			assertTrue(!new File(salesDirectory, "150_ORDERS_1.bcp").exists());
			// The step's file status table must hold exactly two 'load success' rows.
			assertEquals(2, repository.queryForInt("SELECT COUNT(*) FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE FILE_ARCHVE_JOB_STEP_ID = ?"
					+ " AND STATUS = 'load success'", step));
		}
		assertEquals(Arrays.asList(3L, 5L), repository.queryForList("SELECT POST_STEP_ROW_COUNT FROM AM_JOB_STEP_ROW_COUNTS"
				+ " WHERE JOB_STEP_REPORT_ID = 150 ORDER BY META_TABLE_ID", Long.class));
		// Loading the driver class lets DriverManager resolve the jdbc:infafas URL.
		Class.forName("com.valmeto.fas.jdbc.Driver");
		Connection store = DriverManager.getConnection("jdbc:infafas://localhost:8500/SALES", "dba", "dba");
		try {
			ResultSet rows = store.createStatement().executeQuery("SELECT SUM(AMOUNT), COUNT(*) FROM \"dbo\".\"ORDERS\""
					+ " WHERE APPLIMATION_JOB_ID = 150");
			rows.next();
			// The three orders of job 150 add up to 1550.25; the 0.001 tolerance absorbs double
			// rounding.
			assertEquals(1550.25, rows.getDouble(1), 0.001);
			assertEquals(3, rows.getInt(2));
			rows = store.createStatement().executeQuery("SELECT COUNT(*) FROM \"dbo\".\"ORDER_LINES\" WHERE APPLIMATION_JOB_ID = 150");
			rows.next();
			assertEquals(5, rows.getInt(1));
		} finally {
			store.close();
		}
		// loaded once: the same archive job again is skipped
		int again = load("150");
		assertTrue(HostJobRunner.getJobStepLog(again).contains("Archive Job 150 has already been processed"));
	}

	/** A later archive job of entity 1 into SALES, which already holds job 150: one more order, its extract made from 150's. */
	@Test
	public void loadsALaterArchiveJobIntoTheSameSandFolder() throws Exception {
		if (repository.queryForInt("SELECT COUNT(*) FROM XA_CRAWLER_HISTORY WHERE ARCHIVE_JOB_ID = 150") == 0) {
			loadsTheArchiveJobIntoTheSandFolderAndRecordsHistoryAndRowCounts();
		}
		// NVL returns 0 on an empty table, so the new id is 1000 above the highest job, or 1000 if
		// there are none. With a highest job of 151 it is 1151, above every job used here.
		int job = repository.queryForInt("SELECT NVL(MAX(JOB_ID), 0) + 1000 FROM AM_JOBS");
		// The job, its step and its report all reuse the one new id, under the same definition 150
		// and entity 1, so the loader finds this job like job 150.
		repository.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, DEFN_ID, USER_ID, STATUS_CODE) VALUES (?, 'ARCHIVE_ORDERS', 150, 1, 'C')", job);
		repository.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STEP_SEQUENCE, STATUS_CODE)"
				+ " VALUES (?, ?, 'Copy to destination', 1001, 1, 'C')", job, job);
		repository.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, 'ENTITY_ID', '1')", job);
		repository.update("INSERT INTO AM_JOB_STEP_REPORTS (JOB_STEP_REPORT_ID, JOB_ID, JOB_STEP_ID, REPORT_NAME) VALUES (?, ?, ?,"
				+ " 'View Row Count Report')", job, job, job);
		// Pre-step counts of 1 for tables 1 and 2 match the one order and one line written below.
		repository.update("INSERT INTO AM_JOB_STEP_ROW_COUNTS (JOB_STEP_REPORT_ID, META_TABLE_ID, PRE_STEP_ROW_COUNT) VALUES (?, 1, 1), (?, 2, 1)",
				job, job);
		String metadata = FileUtils.readFileToString(new File("src/test/resources/extract/150/150_METADATA_1.xml"), "UTF-8");
		// Replacing the "150_" prefix makes the extract file names inside the metadata match the
		// new job's files.
		FileUtils.writeStringToFile(new File(salesDirectory, job + "_METADATA_1.xml"), metadata.replace("150_", job + "_"), "UTF-8");
		FileUtils.writeStringToFile(new File(salesDirectory, job + "_ORDERS_1.bcp"),
				"1005_##_Umbrella_##_2025-03-01-00.00.00.000_##_40.00_!!_\n", "UTF-8");
		FileUtils.writeStringToFile(new File(salesDirectory, job + "_ORDER_LINES_1.bcp"), "7_##_1005_##_Bolt_##_9_!!_\n", "UTF-8");
		int step = load("" + job);
		List<String> log = HostJobRunner.getJobStepLog(step);
		assertEquals(log.toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertTrue(log.toString(), log.contains("Load successful, extract files deleted for " + job + " to destination SALES"));
		assertEquals(1, repository.queryForInt("SELECT COUNT(*) FROM XA_CRAWLER_HISTORY WHERE ARCHIVE_JOB_ID = ?", job));
		assertEquals(Arrays.asList(1L, 1L), repository.queryForList("SELECT POST_STEP_ROW_COUNT FROM AM_JOB_STEP_ROW_COUNTS"
				+ " WHERE JOB_STEP_REPORT_ID = ? ORDER BY META_TABLE_ID", Long.class, job));
		Connection store = DriverManager.getConnection("jdbc:infafas://localhost:8500/SALES", "dba", "dba");
		try {
			// Grouping by job id in ascending order puts job 150 first and the new, higher job
			// second, each with its own count and total.
			ResultSet rows = store.createStatement().executeQuery("SELECT APPLIMATION_JOB_ID, COUNT(*), SUM(AMOUNT)"
					+ " FROM \"dbo\".\"ORDERS\" GROUP BY APPLIMATION_JOB_ID ORDER BY APPLIMATION_JOB_ID");
			rows.next();
			assertEquals(150, rows.getInt(1));
			assertEquals(3, rows.getInt(2));
			assertEquals(1550.25, rows.getDouble(3), 0.001);
			rows.next();
			assertEquals(job, rows.getInt(1));
			assertEquals(1, rows.getInt(2));
			assertEquals(40.0, rows.getDouble(3), 0.001);
			// The store's import-file table records the two extract files loaded for the new job.
			rows = store.createStatement().executeQuery("SELECT COUNT(*) FROM \"dbo\".\"AM_IMPORT_FILES\" WHERE APPLIMATION_JOB_ID = " + job);
			rows.next();
			assertEquals(2, rows.getInt(1));
		} finally {
			store.close();
		}
	}

	@Test
	public void stopsOnAnUnknownArchiveJobAndOnAMalformedExtractNamingFileAndLine() throws Exception {
		// Job 19999 has no AM_JOBS row, so the step ends in status E and its log names the missing
		// id.
		int step = load("19999");
		assertEquals("E", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString(), HostJobRunner.getJobStepLog(step).toString().contains("No job with id 19999"));

		// This job has only its job and step rows, enough to reach the metadata parse.
		int job = repository.queryForInt("SELECT NVL(MAX(JOB_ID), 0) + 1000 FROM AM_JOBS");
		repository.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, DEFN_ID, USER_ID, STATUS_CODE) VALUES (?, 'ARCHIVE_ORDERS', 150, 1, 'C')", job);
		repository.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STEP_SEQUENCE, STATUS_CODE)"
				+ " VALUES (?, ?, 'Copy to destination', 1001, 1, 'C')", job, job);
		String metadata = FileUtils.readFileToString(new File("src/test/resources/extract/150/150_METADATA_1.xml"), "UTF-8");
		File broken = new File(salesDirectory, job + "_METADATA_1.xml");
		// Removing the first "</TABLE>" after "</ROWS>" leaves an unclosed element. The expected
		// log text is the file name followed directly by the parser's message, which starts "A
		// parsing exception occurred at line ".
		FileUtils.writeStringToFile(broken, metadata.replace("150_", job + "_").replaceFirst("</ROWS></TABLE>", "</ROWS>"), "UTF-8");
		try {
			step = load("" + job);
			assertEquals("E", HostJobRunner.getJobStepStatus(step));
			assertTrue(HostJobRunner.getJobStepLog(step).toString(), HostJobRunner.getJobStepLog(step).toString().contains(
					job + "_METADATA_1.xmlA parsing exception occurred at line "));
		} finally {
			// The cleanup runs even when an assertion fails. deleteDirectory returns quietly when
			// the directory is absent.
			broken.delete();
			FileUtils.deleteDirectory(new File(salesDirectory, job + "_SALES"));
		}
	}
}
