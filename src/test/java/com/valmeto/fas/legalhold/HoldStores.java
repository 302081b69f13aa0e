/*
 * Builds the stores the legal-hold tests read, putting data in through the stores' own
 * command-line tools and loaders instead of writing rows directly. startWithTestData starts the
 * program and runs hold-test.sql, and it must come first because the other methods fetch beans
 * from AMBeanFactory. newRainArchive and newSandFolder each create a uniquely named archive and
 * load the same three orders and four lines. Each then repoints rep 511 or rep 510 at the new
 * archive through AM_DATA_REP_ATTR_VALUES, so later reads go to the newest one. querySand and
 * query read back over JDBC and flatten rows with rows(); write, load and run are the file and
 * process helpers.
 */
package com.valmeto.fas.legalhold;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.NDLFileCreator;

/**
 * Test data in the stores, put there through the store's own tools as the loader job would: a new Rain archive for the
 * archive folder HOLD_LEGACY (rep 511) of hold-test.sql, with 3 HOLD_ORDERS rows (ORDER_ID 1-3) and 4 HOLD_ORDER_LINES
 * rows, and the metafields 1-10; a new Sand archive folder for HOLD_SALES (rep 510) with the same rows.
 */
public class HoldStores {

	/**
	 * Appended to every Rain command; the leading space lets it follow an archive name or command
	 * word directly.
	 */
	private static final String LOGIN = " -Usa -Prain -Slocalhost -p1858";

	/**
	 * Only static helpers; no instances are made.
	 */
	private HoldStores() {
	}

	/** Starts the program and puts the test data of hold-test.sql into the repository; returns the repository. */
	public static JdbcTemplate startWithTestData() throws Exception {
		HostJobRunner.start();
		JdbcTemplate template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// The script runs against the repository template, which is returned so tests can query
		// repository tables.
		HostJobRunner.executeScript(template, new ClassPathResource("hold-test.sql"));
		return template;
	}

	/** Creates the archive, makes it the one of rep 511 and returns its name. */
	public static String newRainArchive() throws Exception {
		// The nanoTime suffix gives every call a new archive, so repeated setups never load into
		// an existing one.
		String archive = "HOLD_LEGACY_" + System.nanoTime();
		File dir = new File("target/amhome/archive/hold_legacy/" + archive);
		dir.mkdirs();
		// The DDL file is written into the archive's directory; write returns the File, and its
		// path is what lands in the command line.
		run("npa_create_archive " + archive + LOGIN + " " + write(dir, "init.ddl", "CREATE TABLE \"dbo\".\"HOLD_ORDERS\" (\"ORDER_ID\""
				+ " NUMERIC(10,0) NULL, \"ORDER_DATE\" TIMESTAMP NULL, \"APPLIMATION_JOB_ID\" NUMERIC(38,0) NULL);\nCREATE TABLE"
				+ " \"dbo\".\"HOLD_ORDER_LINES\" (\"ORDER_ID\" NUMERIC(10,0) NULL, \"LINE_NO\" NUMERIC(10,0) NULL,"
				+ " \"APPLIMATION_JOB_ID\" NUMERIC(38,0) NULL);"));
		// For n = 3 the command is "create_metafield <archive>, metafield3"; all ten go through a
		// single admin run via one command file.
		String[] metafields = new String[10];
		for (int n = 1; n <= 10; n++) {
			metafields[n - 1] = "create_metafield " + archive + ", metafield" + n;
		}
		run("npa_admin" + LOGIN + " -i" + RainCLI.createCommandFile(dir, metafields));
		// Fields are separated by '|' with one row per line, as load's properties file declares;
		// the date column uses the store's dash-and-dot timestamp form.
		load(dir, archive, "HOLD_ORDERS", "1|2025-01-10-00.00.00.0\n2|2025-03-10-00.00.00.0\n3|2025-06-10-00.00.00.0\n");
		load(dir, archive, "HOLD_ORDER_LINES", "1|1\n1|2\n2|1\n3|1\n");
		((JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME)).update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = ?"
				+ " WHERE REP_ID = 511 AND ATTR_NAME = 'SM_ARCHIVE_NAME'", archive);
		// The UPDATE above only changes an existing SM_ARCHIVE_NAME row of rep 511; without one,
		// the archive is built but rep 511 keeps its old name.
		return archive;
	}

	/** Creates the Sand archive folder, makes it the one of rep 510 and returns its name. */
	public static String newSandFolder() throws Exception {
		String folder = "HOLD_SALES_" + System.nanoTime();
		JdbcTemplate home = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// Delete-then-insert leaves exactly one name row and one password row for rep 510, however
		// often this runs.
		home.update("DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 510 AND ATTR_NAME IN ('SM_ARCHIVE_NAME', 'SSA_ARCHIVE_PASSWORD')");
		// The password goes into the repository encrypted through the encryptor bean, while the
		// Sand tools below receive the plain value.
		home.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (510, 'SM_ARCHIVE_NAME', ?),"
				+ " (510, 'SSA_ARCHIVE_PASSWORD', ?)", folder, ((Encryptor) AMBeanFactory.get("encryptor")).encrypt("secret"));
		// Working files live under the amhome.dir system property; if it is unset, the parent is
		// null and the path becomes relative to the working directory.
		File dir = new File(System.getProperty("amhome.dir"), "hold-sand/" + folder);
		dir.mkdirs();
		new File("target/amhome/archive/hold_sales").mkdirs();
		new SandCLI().createArchiveFolder(folder, "ADM", "dba", "secret", folder);
		StringBuilder ddl = new StringBuilder("CREATE SCHEMA \"dbo\";\nCREATE DOMAIN \"dbo\".\"D_ID\" INTEGER;\n"
				+ "CREATE DOMAIN \"dbo\".\"D_DATE\" TIMESTAMP;\nCREATE DOMAIN \"dbo\".\"D_TEXT\" VARCHAR(2048);\n");
		HashMap<String, String> tableIds = new HashMap<String, String>();
		String[][] tables = { { "HOLD_ORDERS", "ORDER_ID", "ORDER_DATE", "TIMESTAMP" }, { "HOLD_ORDER_LINES", "ORDER_ID", "LINE_NO", "INTEGER" } };
		for (String[] table : tables) {
			// Each table gets its key column, one data column typed by table[3], and D_ID
			// metafields for the job and schema ids, followed by the ilm metafields.
			ddl.append("CREATE TABLE \"dbo\".\"" + table[0] + "\" (\n\"" + table[1] + "\" INTEGER,\n\"" + table[2] + "\" " + table[3]
					+ ",\n\"APPLIMATION_JOB_ID\" \"dbo\".\"D_ID\" METAFIELD ,\n\"APPLIMATION_SCHEMA_ID\" \"dbo\".\"D_ID\" METAFIELD ,\n");
			for (int n = 1; n <= 10; n++) {
				// For n = 1 to 4 the domain is D_DATE, for 5 to 8 it is D_ID, and for 9 and 10 it
				// is D_TEXT; for example, n = 5 fails n <= 4 but passes n <= 8, giving D_ID.
				ddl.append("\"ilm_metafield" + n + "\" \"dbo\".\"" + (n <= 4 ? "D_DATE" : n <= 8 ? "D_ID" : "D_TEXT") + "\" METAFIELD ,\n");
			}
			// The expiry column is last and has no trailing comma, which closes the column list.
			ddl.append("\"ilm_expiry_date\" \"dbo\".\"D_DATE\" METAFIELD\n);\n");
			// size()+1 is read before put, so HOLD_ORDERS gets dbo.1 and HOLD_ORDER_LINES gets
			// dbo.2; the dbo.N.dat names in the load loop rely on this order.
			tableIds.put("\"dbo\".\"" + table[0] + "\"", "dbo." + (tableIds.size() + 1));
		}
		SandCLI.loadMetadataddl(folder, folder, "dba", "secret", write(dir, "metadata.ddl", ddl + "COMMIT WORK;\n.EXIT\n"), null);
		SandCLI.regTable("localhost", "0", "dba", "secret", folder, Arrays.asList("\"dbo\".\"HOLD_ORDERS\"",
				"\"dbo\".\"HOLD_ORDER_LINES\""), null, dir.getPath(), tableIds);
		// Every row ends with a far-future expiry field, the "_!!_" row terminator and a newline;
		// fields are split by "_##_", matching the delimiters passed to createNDLFile.
		String expiry = "_##_2099-12-31 23:59:59_!!_\n";
		// rows[t] lines up with tables[t]: three orders, then four order lines.
		String[] rows = { "1_##_2025-01-10 00:00:00" + expiry + "2_##_2025-03-10 00:00:00" + expiry + "3_##_2025-06-10 00:00:00" + expiry,
				"1_##_1" + expiry + "1_##_2" + expiry + "2_##_1" + expiry + "3_##_1" + expiry };
		for (int t = 0; t < tables.length; t++) {
			String table = tables[t][0];
			LinkedHashMap<String, ArrayList<String>> columns = new LinkedHashMap<String, ArrayList<String>>();
			// LinkedHashMap keeps insertion order, so the key column comes before the data column,
			// as in the table.
			columns.put(tables[t][1], new ArrayList<String>(Arrays.asList("INTEGER", "0")));
			columns.put(tables[t][2], new ArrayList<String>(Arrays.asList(tables[t][3], "0")));
			File ndl = new File(dir, table + ".ndl");
			File sct = new File(dir, "1_" + table + ".sct");
			new NDLFileCreator().createNDLFile(table, "dbo", ndl.getPath(), sct.getPath(), columns, write(dir, table + ".bcp",
					rows[t]).getPath(), "1", "1", "_##_", "_!!_", true, true, true, table, "5Y", "Keep 5 years", false);
			new SandCLI().loadNDLFile(folder, folder, "dba", "secret", dir.getPath(), ndl.getPath(), table, tableIds);
			// replace swaps every ".sct" in the path, so the directory path must not contain
			// ".sct" anywhere else.
			String archivable = sct.getPath().replace(".sct", "_a.sct");
			String updatable = sct.getPath().replace(".sct", "_u.sct");
			// For t = 0 this reads dbo.1.dat, the id tableIds gave HOLD_ORDERS; the SCT file is
			// split into _a and _u files, and both are registered.
			SandCLI.splitSCT(new File(dir, "dbo." + (t + 1) + ".dat").getPath(), sct.getPath(), archivable, updatable, null);
			SandCLI.regSCTFile("localhost", "0", "dba", "secret", Arrays.asList(archivable, updatable), null, folder);
		}
		return folder;
	}

	/** The rows of a query on the Sand archive folder of rep 510, through the store's JDBC, a line a row. */
	public static List<String> querySand(String sql) throws Exception {
		// The connection is built from rep 510's repository details, so it reaches whichever
		// folder newSandFolder registered last; the hold tests' Sand functions are queried through
		// it.
		Connection connection = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 52)).getConnection(
				((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(510), false, null, null);
		try {
			return rows(connection, sql);
		} finally {
			// The connection is closed even when the query throws.
			connection.close();
		}
	}

	/** The rows of a query on the archive's store database, a line a row: its values separated by '|'. */
	public static List<String> query(String archive, String sql) throws Exception {
		// There is one H2 file per archive under amhome.dir/stores/rain; AUTO_SERVER=TRUE lets
		// this connection open the file while another process holds it.
		Connection connection = DriverManager.getConnection("jdbc:h2:" + new File(System.getProperty("amhome.dir"), "stores/rain/" + archive)
				.getAbsolutePath() + ";AUTO_SERVER=TRUE", "sa", "rain");
		try {
			return rows(connection, sql);
		} finally {
			connection.close();
		}
	}

	/**
	 * Each row becomes one string with the values in column order joined by '|', for example
	 * "1|CASE_521_…"; a SQL NULL becomes the text "null", and an empty result gives an empty list.
	 */
	private static List<String> rows(Connection connection, String sql) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery(sql);
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * The bcp file sits in a per-table directory; the properties name dbo.<table>, match every
	 * *.bcp file there, and fill APPLIMATION_JOB_ID with 1 on each row.
	 */
	private static void load(File dir, String archive, String table, String rows) throws Exception {
		File tableDir = new File(dir, table);
		tableDir.mkdirs();
		write(tableDir, table + "_1.bcp", rows);
		File loadFile = write(tableDir, table + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"fieldDelimiter\"><![CDATA[|]]></entry>\n<entry key=\"rowDelimiter\"><![CDATA[\\n]]></entry>\n"
				+ "<entry key=\"table1\">dbo." + table + "</entry>\n<entry key=\"table1.bcpDataPattern\">" + tableDir.getAbsolutePath()
				+ "/*.bcp</entry>\n<entry key=\"insertSourceField1\">APPLIMATION_JOB_ID</entry>\n"
				+ "<entry key=\"insertSourceField1.value\">1</entry>\n</properties>\n");
		run("npa_load_data " + archive + " " + loadFile.getAbsolutePath() + " 1" + LOGIN + " -q");
	}

	/**
	 * Runs the command line as an external process through LoaderUtil and returns whatever
	 * runProcess gives back.
	 */
	private static List<String> run(String command) throws Exception {
		return new LoaderUtil().runProcess(command, "Failed: ", null);
	}

	/**
	 * Overwrites any existing file using the platform's default charset and returns the File, so
	 * callers can embed its path.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}
}
