package com.valmeto.fas.legalhold;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.loader.util.LoaderUtil;

/**
 * Test data in the stores, put there through the store's own tools as the loader job would: a new Rain archive for the
 * archive folder HOLD_LEGACY (rep 511) of hold-test.sql, with 3 HOLD_ORDERS rows (ORDER_ID 1-3) and 4 HOLD_ORDER_LINES
 * rows, and the metafields 1-10.
 */
public class HoldStores {

	private static final String LOGIN = " -Uadmin -Prain -Slocalhost -p1858";

	private HoldStores() {
	}

	/** Creates the archive, makes it the one of rep 511 and returns its name. */
	public static String newRainArchive() throws Exception {
		String archive = "HOLD_LEGACY_" + System.nanoTime();
		File dir = new File("target/amhome/archive/hold_legacy/" + archive);
		dir.mkdirs();
		run("npa_create_archive " + archive + LOGIN + " " + write(dir, "init.ddl", "CREATE TABLE \"dbo\".\"HOLD_ORDERS\" (\"ORDER_ID\""
				+ " NUMERIC(10,0) NULL, \"ORDER_DATE\" TIMESTAMP NULL, \"APPLIMATION_JOB_ID\" NUMERIC(38,0) NULL);\nCREATE TABLE"
				+ " \"dbo\".\"HOLD_ORDER_LINES\" (\"ORDER_ID\" NUMERIC(10,0) NULL, \"LINE_NO\" NUMERIC(10,0) NULL,"
				+ " \"APPLIMATION_JOB_ID\" NUMERIC(38,0) NULL);"));
		String[] metafields = new String[10];
		for (int n = 1; n <= 10; n++) {
			metafields[n - 1] = "create_metafield " + archive + ", metafield" + n;
		}
		run("npa_admin" + LOGIN + " -i" + RainCLI.createCommandFile(dir, metafields));
		load(dir, archive, "HOLD_ORDERS", "1|2025-01-10-00.00.00.0\n2|2025-03-10-00.00.00.0\n3|2025-06-10-00.00.00.0\n");
		load(dir, archive, "HOLD_ORDER_LINES", "1|1\n1|2\n2|1\n3|1\n");
		((JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME)).update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = ?"
				+ " WHERE REP_ID = 511 AND ATTR_NAME = 'SM_ARCHIVE_NAME'", archive);
		return archive;
	}

	/** The rows of a query on the archive's store database, a line a row: its values separated by '|'. */
	public static List<String> query(String archive, String sql) throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:h2:" + new File(System.getProperty("amhome.dir"), "stores/rain/" + archive)
				.getAbsolutePath() + ";AUTO_SERVER=TRUE", "admin", "rain");
		try {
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
		} finally {
			connection.close();
		}
	}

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

	private static List<String> run(String command) throws Exception {
		return new LoaderUtil().runProcess(command, "Failed: ", null);
	}

	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}
}
