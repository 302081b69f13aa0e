/*
 * Sets up repository 811 as the legacy source and 812 as the target, then runs the migration
 * service classes through HostJobRunner as job steps and checks that each step ends with status
 * "C". Class setup fills the legacy store with an external shell script and creates the target
 * archive folder through SandCLI. The tests read back the CSV table list, the
 * XA_MIGRATION_STEP_STATUS rows and the copied rows in the target store. The second test runs the
 * metadata step before the data step, then reuses 811's attributes under a third repository, 813,
 * to check single-table moves.
 */
package com.valmeto.fas.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.domain.TableBean;

/** The FAS 5.3 to FAS migration jobs (M3 table list, M2 metadata, M1 data) as job steps, from a Rain folder made by its tools. */
public class MigrationJobsTest {

	/**
	 * JDBC template on the AM home repository, set once in setup and shared by the tests for
	 * inserts, merges and count queries.
	 */
	private static JdbcTemplate template;

	/**
	 * Runs once for the class, before any test. The job runner is started before any bean is
	 * looked up or any job step is run.
	 */
	@BeforeClass
	public static void legacyAndNewFolders() throws Exception {
		HostJobRunner.start();
		template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// MERGE keyed on REP_ID lets setup run again over existing repository rows without a
		// duplicate key. Platform ids 10 and 52 are the same ones the connection factories are
		// fetched with in the second test.
		template.update("MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) KEY (REP_ID)"
				+ " VALUES (811, 'AUDIT_T_LEGACY_SALES', 10, 2), (812, 'AUDIT_T_SALES', 52, 2)");
		// The one ? parameter is the password, stored in encrypted form by the "encryptor" bean.
		// Repository 811 gets SM_ archive attributes, while 812 gets an SSA_ user, host and port.
		template.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (811, 'SM_ARCHIVE_NAME',"
				+ " 'AUDIT_T_LEGACY_SALES'), (811, 'SM_ARCHIVE_USER', 'sa'), (811, 'SM_ARCHIVE_PASSWORD', ?), (812, 'SM_ARCHIVE_NAME',"
				+ " 'AUDIT_T_SALES'), (812, 'SSA_ARCHIVE_USER', 'dba'), (812, 'SSA_HOST', 'localhost'), (812, 'SSA_PORT', '8500')",
				((Encryptor) AMBeanFactory.get("encryptor")).encrypt("rain"));
		// Stderr is merged into stdout, so one read of the input stream captures all the script
		// output, and that text becomes the assertion message if the exit code is not 0. Reading
		// the stream to its end before waitFor also keeps the child from stalling on a full pipe.
		ProcessBuilder script = new ProcessBuilder("sh", "examples/migration/legacy-store.sh", "AUDIT_T_LEGACY_SALES").redirectErrorStream(true);
		// The script gets the AM home and this JVM's class path through environment variables
		// rather than through arguments.
		script.environment().put("AMHOME", System.getProperty("amhome.dir"));
		script.environment().put("FAS_CLASSPATH", System.getProperty("java.class.path"));
		// the store's login, as the other tests on this AM home's Rain store have it
		script.environment().put("RAIN_LOGIN", "-Usa -Prain -Slocalhost -p1");
		Process process = script.start();
		String output = IOUtils.toString(process.getInputStream(), "UTF-8");
		assertEquals(output, 0, process.waitFor());
		// The list is the class name, the method name, then string arguments. One slot carries the
		// literal text "null" rather than a null reference. This creates the target folder used by
		// repository 812.
		HostCall.call(new ArrayList<String>(Arrays.asList("com.valmeto.fas.cli.SandCLI", "createArchiveFolder", "AUDIT_T_SALES", "ADM",
				"dba", "null", "AUDIT_T_SALES")));
	}

	/**
	 * Turns "NAME=value" strings into the job step's parameter map and returns the new job step
	 * id, which getJobStepLog and getJobStepStatus take. Each string is split at its first '=', so
	 * "CSV_LOCATION=/a=b" gives key CSV_LOCATION and value "/a=b". A string without '=' makes
	 * substring(0, -1) throw. LinkedHashMap keeps the parameters in the order given.
	 */
	private static int run(String service, String... params) throws Exception {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		for (String param : params) {
			args.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		return HostJobRunner.runJobStep(service, args);
	}

	/**
	 * Writes the legacy table list into the CSV folder under the AM home and expects a header plus
	 * one line per table with its row count: ORDERS with 3 rows, ORDER_LINES with 5. Only the
	 * first file that listFiles returns is read.
	 */
	@Test
	public void tableListHasTheLegacyTablesWithTheirRowCounts() throws Exception {
		File location = new File(System.getProperty("amhome.dir"), "audit-t-csv");
		int step = run(GenerateTablelistWithRowCountInCSVForFAS53.class.getName(), "LEGACYFAS_REP_ID=811", "CSV_LOCATION=" + location);
		// The step log is passed as the failure message, so a failed run shows why it failed.
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertEquals(Arrays.asList("SCHEMA_NAME,TABLE_NAME,ROW_COUNT", "SALES,ORDERS,3", "SALES,ORDER_LINES,5"),
				FileUtils.readLines(location.listFiles()[0], "UTF-8"));
	}

	@Test
	public void metadataThenDataMigrationCopiesEveryRowAndReportsTheCounts() throws Exception {
		// The metadata step runs, and must complete, before the data migration step below is
		// started.
		int step = run(MetadataMigrationServiceImpl.class.getName(), "LEGACYFAS_REP_ID=811", "NEWFAS_REP_ID=812", "NO_TABLES_PER_DDL=1");
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));

		// Opens the legacy store (platform 10, repository 811) and changes ORDER_ID 1's
		// ORDER_DATE, so the later check can tell whether the data step copied the changed time
		// value. The connection is closed in finally, even if the update fails.
		Connection rain = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 10)).getConnection(
				((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(811), true, new ArrayList(),
				new TableBean());
		try {
			assertEquals(1, rain.createStatement().executeUpdate(
					"UPDATE SALES.ORDERS SET ORDER_DATE = TIMESTAMP '2020-01-02 15:20:30' WHERE ORDER_ID = 1"));
		} finally {
			rain.close();
		}
		// Copies with two threads and asks for the row count report, leaving both definitions and
		// target unchanged.
		step = run(LegacyFASToFASMigrationServiceImpl.class.getName(),
				"LEGACYFAS_REP_ID=811", "NEWFAS_REP_ID=812", "CHANGEDEF=N", "DELETETARGET=N", "REPORTREQUIRED=Y", "THREADCOUNT=2");
		List<String> log = HostJobRunner.getJobStepLog(step);
		assertEquals(log.toString(), "C", HostJobRunner.getJobStepStatus(step));
		// List.contains needs one log line equal to this whole string, not merely containing it.
		assertTrue(log.toString(), log.contains("Row count of SALES.ORDER_LINES: FAS 5.3 5, FAS 5"));
		// Expects two completed MIGRATION rows for this job, the same number as the tables in the
		// legacy table list.
		assertEquals(2, template.queryForInt("SELECT COUNT(*) FROM XA_MIGRATION_STEP_STATUS WHERE JOB_ID = (SELECT JOB_ID FROM AM_JOB_STEPS"
				+ " WHERE JOB_STEP_ID = ?) AND STEP = 'MIGRATION' AND STATUS = 'Completed'", step));
		// Reads the target store (platform 52, repository 812). Order 2 keeps its original time
		// value, and order 1 carries the value set in the legacy store above.
		Connection sand = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 52)).getConnection(
				((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(812), true, new ArrayList(),
				new TableBean());
		try {
			ResultSet rs = sand.createStatement().executeQuery("SELECT ORDER_DATE FROM SALES.ORDERS WHERE ORDER_ID = 2");
			assertTrue(rs.next());
			assertEquals("2020-02-03 11:21:31.0", rs.getTimestamp(1).toString());
			rs = sand.createStatement().executeQuery("SELECT ORDER_DATE FROM SALES.ORDERS WHERE ORDER_ID = 1");
			assertTrue(rs.next());
			assertEquals("2020-01-02 15:20:30.0", rs.getTimestamp(1).toString());
		} finally {
			sand.close();
		}

		// one table, the definitions moved to the new folder and the legacy one deleted; an unknown table is named
		template.update("MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) KEY (REP_ID)"
				+ " VALUES (813, 'AUDIT_T_LEGACY_SALES_2', 10, 2)");
		// Copies every attribute of 811 to 813, so 813 reaches the same legacy store under a
		// second repository id.
		template.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) SELECT 813, ATTR_NAME, ATTR_VALUE"
				+ " FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 811");
		// Definition 813 points its destination at repository 813. The CHANGEDEF=Y run below is
		// expected to repoint it to 812.
		template.update("MERGE INTO AM_DEFN (DEFN_ID, DEFN_NAME, PROCESS_ID, DEST_REP_ID) KEY (DEFN_ID) VALUES (813, 'AUDIT_T_ARCHIVE', 3, 813)");
		// TABLENAME names a table that is not in the legacy repository. Only the error line in the
		// log is checked, not the step status.
		step = run(LegacyFASToFASMigrationServiceImpl.class.getName(), "LEGACYFAS_REP_ID=813", "NEWFAS_REP_ID=812", "CHANGEDEF=N",
				"DELETETARGET=N", "REPORTREQUIRED=N", "TABLENAME=SALES.NOPE");
		assertTrue(HostJobRunner.getJobStepLog(step).toString(), HostJobRunner.getJobStepLog(step).contains(
				"ERROR: java.lang.Exception: The table SALES.NOPE is not in the File Archive 5.3 repository 813"));
		// Moves just SALES.ORDER_LINES, moves definitions to the new repository and deletes the
		// legacy repository. The two queries below check both of those effects.
		step = run(LegacyFASToFASMigrationServiceImpl.class.getName(), "LEGACYFAS_REP_ID=813", "NEWFAS_REP_ID=812", "CHANGEDEF=Y",
				"DELETETARGET=Y", "REPORTREQUIRED=N", "TABLENAME=SALES.ORDER_LINES");
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertEquals(812, template.queryForInt("SELECT DEST_REP_ID FROM AM_DEFN WHERE DEFN_ID = 813"));
		assertEquals(0, template.queryForInt("SELECT COUNT(*) FROM AM_DATA_REPOSITORY WHERE REP_ID = 813"));
	}
}
