/*
 * Drives a Rain archive end to end through its npa_* command-line tools. Each test creates a fresh
 * archive and fills attrs with the login that RainCLI reads. It then creates tables, loads
 * delimited files, queries, sets expiry and legal holds, and purges. Tool commands go through
 * LoaderUtil.runProcess, which fails with the "Failed: " prefix on a non-zero exit. Queries go
 * through RainCLI.execCommand and come back as pipe-delimited lines: a header, the rows and a row
 * count. Every file the tools read is written to the per-test temporary folder.
 */
package com.valmeto.fas.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.applimation.services.HostJobRunner;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.RainQueryConstructUtil;

/** The Rain store through its npa_* tools, run as the module runs them (fas.rain.toolDir, the handed-down class path). */
public class RainStoreTest {

	/**
	 * Carries the same user, password, host and port that createArchive puts in attrs. The leading
	 * space lets it be appended to any command, and the password part is swapped with replace
	 * where a test uses another password.
	 */
	private static final String LOGIN = " -Usa -Prain -Slocalhost -p1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own archive name
	 * from System.nanoTime.
	 */
	private final String archive = "A" + System.nanoTime();

	/**
	 * createArchive fills this map, and every RainCLI call takes its login and archive name from
	 * the SM_* keys.
	 */
	private final HashMap<String, String> attrs = new HashMap<String, String>();

	@BeforeClass
	public static void start() throws Exception {
		HostJobRunner.start();
	}

	@Test
	public void createsAnArchiveLoadsRowsAndQueriesThem() throws Exception {
		createArchive("CREATE TABLE \"dbo\".\"AM_IMPORT_FILES\" (\"FILE_NAME\" VARCHAR(100) NULL);");
		// The Oracle-style DDL is translated by npa_translate_oracle. Its output lines are joined
		// into tables.ddl, and the schema-change statement names that file's path where a table
		// name would stand.
		File oracleDdl = write("metadata.ddl", "CREATE TABLE \"dbo\".\"ORDERS\" (\n\"ID\" NUMBER(10),\n\"NAME\" VARCHAR2(20),\n"
				+ "\"CREATED\" DATE,\n\"APPLIMATION_JOB_ID\" NUMBER(38));");
		List<String> sql92 = run("npa_translate_oracle " + oracleDdl + " create_archive --allow-one-column-tables");
		File tables = write("tables.ddl", String.join("\n", sql92));
		run("npa_update_schema " + archive + " " + write("schema_change.ddl", "CREATE TABLE \"" + tables + "\";") + LOGIN);

		List<String> load = load("ORDERS", "1|Ann|2020-01-02-10.20.30.0\n2|Bob|\n");
		assertTrue(load.toString(), load.get(0).startsWith("Scheduled task id: "));

		// APPLIMATION_JOB_ID 7 comes from the load descriptor, not the rows, which carry only
		// three fields. Bob's empty date stays empty, and Ann's dash-and-dot timestamp comes back
		// in space-and-colon form.
		List<String> rows = new RainCLI().execCommand(attrs, false,
				Arrays.asList("SELECT ID, NAME, CREATED, APPLIMATION_JOB_ID FROM dbo.ORDERS ORDER BY ID;"), null, "Query failed ");
		assertEquals(Arrays.asList("|ID|NAME|CREATED|APPLIMATION_JOB_ID|", "|1|Ann|2020-01-02 10:20:30|7|", "|2|Bob||7|",
				"(2 rows)"), rows);
	}

	@Test
	public void anExpiredRecordIsFoundAndAHeldOneIsNotPurged() throws Exception {
		createArchive("CREATE TABLE \"dbo\".\"DOCS\" (\"ID\" NUMERIC(10,0) NULL, \"APPLIMATION_JOB_ID\" NUMERIC(38,0) NULL);");
		load("DOCS", "1\n2\n3\n");
		List<String> index = new RainCLI().execCommand(attrs, false,
				Arrays.asList("SELECT npa_unique_record_index FROM \"dbo\".\"DOCS\" ORDER BY ID"), null, "Query failed ");
		String first = index.get(1).replace("|", "");
		String second = index.get(2).replace("|", "");
		// Both records get a past expiry date, but only the second is put under legal hold by the
		// second admin command.
		admin("update_metafield " + archive + ",npa_expiry_date," + write("expiry.bcp", first + ",2000-01-01\n" + second + ",2000-01-01\n"),
				"legal_hold_open_case " + archive + ", CASE1, " + write("hold.bcp", second + "\n") + ", kept for audit");

		String expiryQuery = new RainQueryConstructUtil().constructQueryToGetExpiryRecords("dbo", "DOCS");
		// The expiry query lists both expired records, including the held one.
		assertEquals(Arrays.asList("|npa_unique_record_index|", "|" + first + "|", "|" + second + "|", "(2 rows)"),
				new RainCLI().execCommand(attrs, false, Arrays.asList(expiryQuery), null, "Query failed "));

		// The purge removes only the unheld expired record; record 2 stays with its hold, and
		// record 3 was never given an expiry.
		assertEquals(Arrays.asList("Purged 1 records from dbo.DOCS"), run("npa_purge_records " + archive + " dbo.DOCS" + LOGIN));
		assertEquals(Arrays.asList("|ID|npa_legal_hold|", "|2|[CASE1]|", "|3||", "(2 rows)"), new RainCLI().execCommand(attrs,
				false, Arrays.asList("SELECT ID, npa_legal_hold FROM dbo.DOCS ORDER BY ID"), null, "Query failed "));
		assertTrue(admin("remove_redundant_files " + archive).get(0).startsWith("Removed 1 "));
	}

	@Test
	public void anArchiveAreaIsAvailableOnlyUnderItsFullName() throws Exception {
		createArchive("CREATE TABLE \"dbo\".\"DOCS\" (\"ID\" NUMERIC(10,0) NULL);");
		// The name with its last character dropped is a prefix of the real archive name and must
		// not count as available.
		attrs.put("SM_ARCHIVE_NAME", archive.substring(0, archive.length() - 1));
		assertFalse(new RainCLI().isArchiveAreaAvailable(folder.getRoot(), attrs));
		attrs.put("SM_ARCHIVE_NAME", archive);
		assertTrue(new RainCLI().isArchiveAreaAvailable(folder.getRoot(), attrs));
	}

	@Test
	public void aPasswordWithADollarSignIsPassedAsItIs() throws Exception {
		createArchive("CREATE TABLE \"dbo\".\"DOCS\" (\"ID\" NUMERIC(10,0) NULL);", "rain$1");
		// A password containing a dollar sign must reach the tool unchanged, both when execCommand
		// builds the login from attrs and when it is given a full npa_query command line. The new
		// archive is empty, hence the zero row count.
		assertEquals(Arrays.asList("|ID|", "(0 rows)"), new RainCLI().execCommand(attrs, false, Arrays.asList("SELECT ID FROM dbo.DOCS"),
				null, "Query failed "));
		assertEquals(Arrays.asList("|ID|", "(0 rows)"), new RainCLI().execCommand(attrs, false, "SELECT ID FROM dbo.DOCS", null,
				"Query failed ", "npa_query" + LOGIN.replace("rain", "rain$1")));
	}

	private void createArchive(String ddl) throws Exception {
		createArchive(ddl, "rain");
	}

	private void createArchive(String ddl, String password) throws Exception {
		attrs.put("SM_ARCHIVE_USER", "sa");
		attrs.put("SM_ARCHIVE_PASSWORD", password);
		attrs.put("SM_HOST", "localhost");
		attrs.put("SM_PORT", "1");
		attrs.put("SM_ARCHIVE_NAME", archive);
		// attrs are set before the archive is created, so later RainCLI calls log in with the same
		// password used here.
		run("npa_create_archive " + archive + LOGIN.replace("rain", password) + " " + write("init.ddl", ddl));
	}

	/** Loads delimited rows into a dbo table as the loader does, with APPLIMATION_JOB_ID 7. */
	private List<String> load(String table, String rows) throws Exception {
		// The bcp file goes into a folder named after the table, and the descriptor's data pattern
		// picks up every .bcp file there. The descriptor is in Java properties XML form and adds
		// job id 7 to each row.
		File dir = folder.newFolder(table);
		write(table + "/" + table + "_1.bcp", rows);
		File loadFile = write(table + "/" + table + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"fieldDelimiter\"><![CDATA[|]]></entry>\n<entry key=\"rowDelimiter\"><![CDATA[\\n]]></entry>\n"
				+ "<entry key=\"table1\">dbo." + table + "</entry>\n<entry key=\"table1.bcpDataPattern\">" + dir + "/*.bcp</entry>\n"
				+ "<entry key=\"insertSourceField1\">APPLIMATION_JOB_ID</entry>\n<entry key=\"insertSourceField1.value\">7</entry>\n"
				+ "</properties>\n");
		return run("npa_load_data " + archive + " " + loadFile + " 1" + LOGIN + " -q");
	}

	private List<String> admin(String... commands) throws Exception {
		// The admin commands are written to a command file, which npa_admin reads through its -i
		// option.
		return run("npa_admin" + LOGIN + " -i" + RainCLI.createCommandFile(folder.getRoot(), commands));
	}

	private List<String> run(String command) throws Exception {
		return new LoaderUtil().runProcess(command, "Failed: ", null);
	}

	private File write(String name, String text) throws Exception {
		// The name may include a subfolder, which must already exist, as load creates it with
		// newFolder before writing.
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}
}
