/*
 * Builds a Sand archive folder from scratch and checks what the store's JDBC connections return
 * from it. Each test calls loadOrders, which registers a new repository with its attributes,
 * creates the folder and loads a DDL, registers the table, writes a delimited data file, builds
 * and loads an NDL file, then splits the resulting segment file and registers both parts. The
 * tests differ only in the expiry time written into every row. The static work directory is made
 * once per class and holds one subdirectory per folder, and rowIds opens and closes its own
 * connection for each query.
 */
package com.valmeto.fas.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.util.NDLFileCreator;
import com.valmeto.fas.util.SandQueryConstructUtil;

/**
 * Loads rows into a Sand archive folder through the store's tools, as the loader does (archive folder, DDL, table
 * registration, NDL load, split, data file registration), and reads them through the store's JDBC connections.
 */
public class SandStoreTest {

	/**
	 * Shared by both tests; the nanoTime suffix keeps a run from reusing an older directory.
	 */
	private static File work;

	@BeforeClass
	public static void start() throws Exception {
		// The host is started before any bean is fetched from AMBeanFactory.
		HostJobRunner.start();
		work = new File(System.getProperty("amhome.dir"), "sand-test-" + System.nanoTime());
		work.mkdirs();
	}

	@Test
	public void loadsRowsThroughTheToolsAndReadsThemInSandSql() throws Exception {
		// An expiry far in the future keeps both rows unexpired, so nothing in this test depends
		// on retention.
		DataRepositoryDefBean repository = loadOrders("2099-12-31 23:59:59");
		Connection connection = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory.52")).getConnection(
				repository, false, null, null);
		try {
			// Both CREATED dates fall in 2020, so the TODAY() filter keeps both rows, and ORDER BY
			// ID returns alpha before beta.
			ResultSet rs = connection.createStatement().executeQuery("SELECT \"NAME\", CHAR(\"CREATED\" + 12 MONTHS,"
					+ " 'YYYY-MM-DD'), urowid(), ilm_metafield10 FROM \"dbo\".\"orders\" WHERE DATE(\"CREATED\") < TODAY()"
					+ " ORDER BY \"ID\"");
			assertTrue(rs.next());
			assertEquals("alpha", rs.getString(1));
			// CREATED 2020-01-02 10:00:00 plus 12 months is 2021-01-02, formatted without the
			// time.
			assertEquals("2021-01-02", rs.getString(2));
			// Only a positive row id is checked, not a fixed value.
			assertTrue(rs.getLong(3) > 0);
			// The metafield holds the retention description that was passed to the NDL file
			// creator, returned in brackets.
			assertEquals("[Keep 5 years]", rs.getString(4));
			assertTrue(rs.next());
			assertEquals("beta", rs.getString(1));
			assertFalse(rs.next());
		} finally {
			connection.close();
		}
	}

	@Test
	public void expiredRowsOnLegalHoldAreNeitherFoundByTheExpirySqlNorPurged() throws Exception {
		// An expiry in 2001 is already past, so both rows are expired as soon as they are loaded.
		DataRepositoryDefBean repository = loadOrders("2001-01-01 23:59:59");
		HashMap<String, String> repAttrs = attributes(repository);
		// The query lists the urowid of each expired row in ORDERS; rowIds sorts them, so index 0
		// is the lower id.
		String expirySql = new SandQueryConstructUtil().getQueryForUniqueRowIds("dbo", "ORDERS", null, true, null, false);
		List<Long> expired = rowIds(repository, expirySql);
		assertEquals(2, expired.size());

		File hold = new File(work, "hold.dat");
		// The hold line holds the first expired row id, a plus sign, the case name and a reason;
		// UPDATETABLES applies it through the admin login below.
		write(hold, expired.get(0) + " + 'CASE-7' 'court order'\n");
		// The login needs the plain password, which attributes puts in place of the stored
		// encrypted one.
		String admin = "ssaadmin -h localhost -p 0 -l dba/" + repAttrs.get("SSA_ARCHIVE_PASSWORD");
		new SandCLI().execCommand(repAttrs, "UPDATETABLES " + hold, null, "hold: ", admin, true, true);
		// The held row drops out of the expiry query, leaving only the other expired row.
		assertEquals(Arrays.asList(expired.get(1)), rowIds(repository, expirySql));

		// Expired rows are deleted by the expiry date metafield and then purged; the held row must
		// survive both steps.
		new SandCLI().execCommand(repAttrs, "DELETEEXPIRED \"dbo\".\"ORDERS\".\"ilm_expiry_date\"", null, "expire: ",
				admin, true, true);
		new SandCLI().execCommand(repAttrs, "PURGE \"dbo\".\"ORDERS\"", null, "purge: ", admin, true, true);
		// The surviving row carries the case, which both HasLHCase and LHCases report.
		assertEquals(Arrays.asList(expired.get(0)), rowIds(repository,
				"SELECT urowid() FROM \"DBO\".\"ORDERS\" WHERE HasLHCase('CASE-7') = 1 AND LHCases(':') = 'CASE-7'"));
		// Without a filter, only the held row is left in the table.
		assertEquals(Arrays.asList(expired.get(0)), rowIds(repository, "SELECT urowid() FROM \"dbo\".\"ORDERS\""));
	}

	/** A new Sand archive folder (and its repository) with a table ORDERS of two rows expiring at the given time. */
	private DataRepositoryDefBean loadOrders(String expiry) throws Exception {
		// The nanoTime suffix gives each call its own folder and repository name.
		String folder = "ARC" + System.nanoTime();
		JdbcTemplate home = (JdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
		// Platform 52 is the same number that selects the connection factory used to read the
		// folder.
		home.update("INSERT INTO AM_DATA_REPOSITORY (REP_NAME, PLATFORM_ID, REP_TYPE_ID) VALUES (?, 52, 2)", folder);
		// The repository just inserted is taken to be the one with the highest REP_ID.
		int repId = home.queryForInt("SELECT MAX(REP_ID) FROM AM_DATA_REPOSITORY");
		// The repository attribute stores the encrypted password, while the command-line tools
		// below are given the plain one.
		String password = ((Encryptor) AMBeanFactory.get("encryptor")).encrypt("secret");
		String[][] attributes = { { "SM_ARCHIVE_NAME", folder }, { "SSA_HOST", "localhost" }, { "SSA_PORT", "0" },
				{ "SSA_EXE_PORT", "0" }, { "SSA_ARCHIVE_USER", "dba" }, { "SSA_ARCHIVE_PASSWORD", password } };
		for (String[] attribute : attributes) {
			home.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (?, ?, ?)", repId,
					attribute[0], attribute[1]);
		}

		File dir = new File(work, folder);
		dir.mkdirs();
		new SandCLI().createArchiveFolder(folder, "ADM", "dba", "secret", folder);
		File ddl = new File(dir, "metadata.ddl");
		// The table has three data columns and four METAFIELD columns on their own domains; the
		// script ends with COMMIT WORK and .EXIT.
		write(ddl, "CREATE SCHEMA \"dbo\";\nCREATE DOMAIN \"dbo\".\"D_ilm_metafield10\" VARCHAR(2048);\n"
				+ "CREATE DOMAIN \"dbo\".\"D_ilm_expiry_date\" TIMESTAMP;\nCREATE DOMAIN \"dbo\".\"D_APPLIMATION_JOB_ID\" INTEGER;\n"
				+ "CREATE TABLE  \"dbo\".\"ORDERS\" (\n\"ID\" INTEGER,\n\"NAME\" VARCHAR(20),\n\"CREATED\" TIMESTAMP,\n"
				+ "\"APPLIMATION_JOB_ID\" \"dbo\".\"D_APPLIMATION_JOB_ID\" METAFIELD ,\n"
				+ "\"APPLIMATION_SCHEMA_ID\" \"dbo\".\"D_APPLIMATION_JOB_ID\" METAFIELD ,\n"
				+ "\"ilm_metafield10\" \"dbo\".\"D_ilm_metafield10\" METAFIELD ,\n"
				+ "\"ilm_expiry_date\" \"dbo\".\"D_ilm_expiry_date\" METAFIELD\n);\nCOMMIT WORK;\n.EXIT\n");
		SandCLI.loadMetadataddl(folder, folder, "dba", "secret", ddl, null);
		HashMap<String, String> tableIds = new HashMap<String, String>();
		// The same id "dbo.1" names the dbo.1.dat file that the split below reads from the folder
		// directory.
		tableIds.put("\"dbo\".\"ORDERS\"", "dbo.1");
		SandCLI.regTable("localhost", "0", "dba", "secret", folder, Arrays.asList("\"dbo\".\"ORDERS\""), null,
				dir.getPath(), tableIds);

		File bcp = new File(dir, "ORDERS.bcp");
		// Columns are separated by _##_ and rows by _!!_, the separators passed to the NDL file
		// creator; the fourth field is the expiry time, which the columns map does not list.
		write(bcp, "1_##_alpha_##_2020-01-02 10:00:00_##_" + expiry + "_!!_\n2_##_beta_##_2020-03-04 00:00:00_##_"
				+ expiry + "_!!_\n");
		// A LinkedHashMap keeps the columns in the order of the data file's fields.
		LinkedHashMap<String, ArrayList<String>> columns = new LinkedHashMap<String, ArrayList<String>>();
		columns.put("ID", new ArrayList<String>(Arrays.asList("INTEGER", "0")));
		columns.put("NAME", new ArrayList<String>(Arrays.asList("VARCHAR", "0")));
		columns.put("CREATED", new ArrayList<String>(Arrays.asList("TIMESTAMP", "0")));
		File ndl = new File(dir, "ORDERS.ndl");
		File sct = new File(dir, "7_ORDERS.sct");
		new NDLFileCreator().createNDLFile("ORDERS", "dbo", ndl.getPath(), sct.getPath(), columns, bcp.getPath(), "7",
				"1", "_##_", "_!!_", true, true, true, "ORDERS", "5Y", "Keep 5 years", false);
		// The load must report success before the segment file is split.
		assertTrue(new SandCLI().loadNDLFile(folder, folder, "dba", "secret", dir.getPath(), ndl.getPath(), "ORDERS",
				tableIds));
		// For example, 7_ORDERS.sct becomes 7_ORDERS_a.sct and 7_ORDERS_u.sct, both next to the
		// original.
		String archivable = sct.getPath().replace(".sct", "_a.sct");
		String updatable = sct.getPath().replace(".sct", "_u.sct");
		SandCLI.splitSCT(new File(dir, "dbo.1.dat").getPath(), sct.getPath(), archivable, updatable, null);
		SandCLI.regSCTFile("localhost", "0", "dba", "secret", Arrays.asList(archivable, updatable), null, folder);
		// Reading the repository back through the DAO gives a bean that carries the attributes
		// inserted above.
		return ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(repId);
	}

	private static HashMap<String, String> attributes(DataRepositoryDefBean repository) {
		// Rereads the attribute rows that loadOrders stored for this repository.
		HashMap<String, String> repAttrs = ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO"))
				.getRepositoryAttributeNameValue(repository.getRepositoryId());
		// Overrides the encrypted password with the plain one that the command-line calls need.
		repAttrs.put("SSA_ARCHIVE_PASSWORD", "secret");
		return repAttrs;
	}

	private static List<Long> rowIds(DataRepositoryDefBean repository, String sql) throws Exception {
		Connection connection = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 52)).getConnection(
				repository, false, null, null);
		try {
			List<Long> ids = new ArrayList<Long>();
			// " ORDER BY 1" is appended, so sql must select the row id first and carry no ORDER BY
			// of its own; ids come back ascending, which keeps list comparisons stable.
			ResultSet rs = connection.createStatement().executeQuery(sql + " ORDER BY 1");
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
			return ids;
		} finally {
			connection.close();
		}
	}

	/**
	 * Uses the platform default encoding and closes the writer even if the write throws.
	 */
	private static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
