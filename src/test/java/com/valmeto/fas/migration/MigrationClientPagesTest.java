/*
 * Serves the migration pages over HTTP through HostJobRunner and reads them the way a browser
 * client would. Legacy rep 801 and new rep 802 are merged into the repository first, so scheduling
 * can resolve them by name. Each test then checks both the page text and what the page wrote:
 * schedule jobs and their parameters, new repositories, or the generated script file. A
 * class-level teardown stops the server.
 */
package com.valmeto.fas.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostJobRunner;
import com.sun.net.httpserver.HttpServer;

/** The migration clients' pages (MigrationAPICall, MigrationAPICallUtil) on the start's serve mode. */
public class MigrationClientPagesTest {

	/**
	 * Kept so the class teardown can stop it.
	 */
	private static HttpServer server;

	private static JdbcTemplate template;

	@BeforeClass
	public static void serve() throws Exception {
		HostJobRunner.start();
		template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// MERGE with KEY(REP_ID) updates the rows if they already exist, so a rerun doesn't fail
		// on duplicate keys.
		template.update("MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) KEY (REP_ID)"
				+ " VALUES (801, 'AUDIT_T_LEGACY', 10, 2), (802, 'AUDIT_T_NEW', 52, 2)");
		// get() connects on this port, so the property must be set before serve().
		System.setProperty("informia.applicationPort", "18822");
		server = HostJobRunner.serve();
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static String get(String page) throws Exception {
		InputStream in = new URL("http://localhost:18822/jsp/" + page).openStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void migrationIsScheduledMetadataFirstForALegacyAndANewFolder() throws Exception {
		// The legacy name is sent in lower case and must still resolve to rep 801.
		String answer = get("runOldFASToNewFASMigration.jsp?LEGACYFAS_REP_ID=audit_t_legacy&NEWFAS_REP_ID=AUDIT_T_NEW&CHANGEDEF=yes"
				+ "&DELETETARGET=no&REPORTREQUIRED=yes&THREADCOUNT=2");
		assertTrue(answer, answer.startsWith("The job was scheduled successfully"));
		// The schedule id is read as everything after "ID:" in the answer, trimmed.
		int scheduleId = Integer.parseInt(answer.substring(answer.indexOf("ID:") + 3).trim());
		List<Integer> processes = template.queryForList("SELECT D.PROCESS_ID FROM AM_SCHEDULE_JOBS SJ JOIN AM_DEFN D ON D.DEFN_ID = SJ.DEFN_ID"
				+ " WHERE SJ.SCHEDULE_ID = ? ORDER BY SJ.JOB_ORDER", Integer.class, scheduleId);
		// The schedule holds two jobs, and these are their process ids in JOB_ORDER.
		assertEquals("[2707, 2668]", processes.toString());
		// The second job's first seven parameters, excluding TABLENAME, trace the request: rep ids
		// 801 and 802, then CHANGEDEF yes, DELETETARGET no and REPORTREQUIRED yes as Y N Y, then
		// THREADCOUNT 2.
		assertEquals("801 802 Y N Y 2", template.queryForObject("SELECT LISTAGG(DP.PARAM_VALUE, ' ') WITHIN GROUP (ORDER BY PP.PARAM_SEQ)"
				+ " FROM AM_SCHEDULE_JOBS SJ JOIN AM_DEFN_PARAMS DP ON DP.DEFN_ID = SJ.DEFN_ID JOIN AM_PROGRAM_PARAMS PP"
				+ " ON PP.PROGRAM_PARAM_ID = DP.PROGRAM_PARAM_ID WHERE SJ.SCHEDULE_ID = ? AND SJ.JOB_ORDER = 2 AND PP.PARAM_SEQ <= 7"
				+ " AND PP.PARAM_NAME <> 'TABLENAME'", String.class, scheduleId));

		// With the reps swapped, the page answers only this message.
		assertEquals("First Parameter Should be File Archive 5.3 Repository Name", get("runOldFASToNewFASMigration.jsp?"
				+ "LEGACYFAS_REP_ID=AUDIT_T_NEW&NEWFAS_REP_ID=AUDIT_T_LEGACY&CHANGEDEF=yes&DELETETARGET=no&REPORTREQUIRED=yes&THREADCOUNT=2"));
		// A new rep name that doesn't exist answers only this message.
		assertEquals("Enter Existing New File Archive Repository Name", get("runOldFASToNewFASMigration.jsp?"
				+ "LEGACYFAS_REP_ID=AUDIT_T_LEGACY&NEWFAS_REP_ID=NO_SUCH&CHANGEDEF=yes&DELETETARGET=no&REPORTREQUIRED=yes&THREADCOUNT=2"));
	}

	@Test
	public void scriptCreatesANewFolderForEachLegacyOneOrSaysWhichSettingIsEmpty() throws Exception {
		// The page receives an absolute path, so the server resolves it regardless of its own
		// working directory.
		File location = new File("target/audit-t-migration").getAbsoluteFile();
		File properties = new File(location, "optional/FASMigration.properties");
		FileUtils.copyFile(new File("examples/migration/optional/FASMigration.properties"), properties);
		// Counted before the page runs, so the check below sees any rep the page adds.
		int newFolders = template.queryForInt("SELECT COUNT(*) FROM AM_DATA_REPOSITORY WHERE PLATFORM_ID = 52");

		assertEquals("Generated", get("runOldFASToNewFASMigrationUtil.jsp?LOCATION=" + location));
		String script = FileUtils.readFileToString(new File(location, "optional/FASMigration.script"), "UTF-8");
		// The script must hold one line for the legacy folder, naming a newly created
		// FASConnection rep followed by the flags and the thread count.
		assertTrue(script, script.matches("(?s).*sh FASMigration.sh \"AUDIT_T_LEGACY\" \"FASConnection\\d+\" Yes No Yes 2\n.*"));
		assertTrue(template.queryForInt("SELECT COUNT(*) FROM AM_DATA_REPOSITORY WHERE PLATFORM_ID = 52") > newFolders);
		// The newest FASConnection rep's password is stored encrypted and must decrypt to the
		// value the properties file gives.
		assertEquals("secret", ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(template.queryForObject("SELECT ATTR_VALUE"
				+ " FROM AM_DATA_REP_ATTR_VALUES WHERE ATTR_NAME = 'SSA_ARCHIVE_PASSWORD' AND REP_ID = (SELECT MAX(REP_ID)"
				+ " FROM AM_DATA_REPOSITORY WHERE REP_NAME LIKE 'FASConnection%')", String.class)));

		// Blanking the host setting makes the page write only an error message into the script
		// instead of commands; the page's answer is ignored and the file is read instead.
		FileUtils.writeStringToFile(properties, FileUtils.readFileToString(properties, "UTF-8").replace("FileArchive_Host=localhost",
				"FileArchive_Host="), "UTF-8");
		get("runOldFASToNewFASMigrationUtil.jsp?LOCATION=" + location);
		assertEquals("File Archive Host Value is empty in property File  ", FileUtils.readFileToString(new File(location,
				"optional/FASMigration.script"), "UTF-8"));
	}
}
