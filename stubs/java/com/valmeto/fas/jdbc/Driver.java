// Stand-in for the JDBC driver of the Sand archive store (com.valmeto.fas.jdbc.Driver, URLs
// jdbc:infafas://<host>:<port>/<database>): each database (an archive folder, or ADM, the store's catalog) is an H2
// database <database>.mv.db in the folder the setting fas.sand.storeDir names. Statements are turned from Sand's SQL
// into H2's (SandDialect) and handed on to H2; schema, table and column names match without regard to case.
package com.valmeto.fas.jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Driver implements java.sql.Driver {

	private static final Log logger = LogFactory.getLog(Driver.class);

	public static final String PREFIX = "jdbc:infafas://";

	/** Setting: the folder of the store's databases. */
	public static final String STORE_DIR_SETTING = "fas.sand.storeDir";

	/** The store's catalog database: archive folders and data files. */
	public static final String ADMIN_DATABASE = "ADM";

	/** The databases this process opened. */
	private static final Set<String> opened = Collections.synchronizedSet(new LinkedHashSet<String>());

	static {
		// the store's databases are shared with the tools' processes through H2's auto server: on this machine only
		if (System.getProperty("h2.bindAddress") == null) {
			System.setProperty("h2.bindAddress", "127.0.0.1");
		}
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		int slash = rest.indexOf('/');
		String database = (slash < 0 ? "" : rest.substring(slash + 1)).replaceAll("[;?].*$", "").trim();
		if (database.length() == 0) {
			throw new SQLException("No database in the URL " + url);
		}
		return open(database, false);
	}

	/**
	 * A connection to a database of the store, speaking Sand's SQL.
	 * 
	 * @param create whether a database that does not exist is created (else it is an error)
	 */
	public static Connection open(String database, boolean create) throws SQLException {
		return wrap(openH2(database, create));
	}

	/** A connection to a database of the store, speaking H2's SQL. */
	public static Connection openH2(String database, boolean create) throws SQLException {
		String name = database.trim().toUpperCase();
		if (!name.matches("[A-Z0-9_$#@-]+")) {
			throw new SQLException("Invalid database name '" + database + "'");
		}
		boolean admin = ADMIN_DATABASE.equals(name);
		String url = "jdbc:h2:file:" + new File(getStoreDir(), name).getAbsolutePath()
				+ ";AUTO_SERVER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE" + (create || admin ? "" : ";IFEXISTS=TRUE");
		Connection connection = null;
		for (int attempt = 1; connection == null; attempt++) {
			try {
				connection = DriverManager.getConnection(url, "sa", "");
			} catch (SQLException e) {
				if (!create && !admin && e.getErrorCode() == 90146) {
					throw new SQLException("Database '" + name + "' does not exist", e.getSQLState(), e);
				}
				// another process is taking the database over (its server process ended): try again
				if (attempt >= 100) {
					throw e;
				}
				logger.debug("Opening " + name + " again: " + e.getMessage());
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
		prepare(connection, name);
		opened.add(name);
		logger.debug("Connected to the Sand store database " + name);
		return connection;
	}

	/**
	 * Waits until no other process is connected through this one to the databases it opened (H2's auto server
	 * serves them from the process that opened them first): a tool calls it before it exits. Waits 10 minutes at most.
	 */
	public static void awaitClients() throws SQLException, InterruptedException {
		long end = System.currentTimeMillis() + 600000L;
		for (String name : new ArrayList<String>(opened)) {
			Connection connection = openH2(name, false);
			try {
				while (System.currentTimeMillis() < end && SandStore.exists(connection, "SELECT 1 FROM"
						+ " INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID() AND CLIENT_ADDR IS NULL")
						&& SandStore.exists(connection, "SELECT 1 FROM INFORMATION_SCHEMA.SESSIONS WHERE CLIENT_ADDR IS"
								+ " NOT NULL")) {
					Thread.sleep(100);
				}
			} finally {
				connection.close();
			}
		}
	}

	/** Ends a tool's process once no other process needs the databases it serves. */
	public static void exit(int status) {
		try {
			awaitClients();
		} catch (Exception e) {
			logger.debug("Could not wait for the other processes: " + e.getMessage());
		}
		System.exit(status);
	}

	/** The folder of the store's databases (fas.sand.storeDir, else stores/sand in the AM home). */
	public static File getStoreDir() {
		String dir = System.getProperty(STORE_DIR_SETTING);
		if (dir == null || dir.trim().length() == 0) {
			dir = new File(System.getProperty("amhome.dir", "target/amhome"), "stores/sand").getPath();
		}
		File storeDir = new File(dir.trim()).getAbsoluteFile();
		storeDir.mkdirs();
		return storeDir;
	}

	/** The store's own objects of every database: the row id sequence, the functions, the catalog views. */
	private static void prepare(Connection connection, String name) throws SQLException {
		boolean admin = ADMIN_DATABASE.equals(name);
		Statement statement = connection.createStatement();
		try {
			if (!admin && !SandStore.exists(connection, "SELECT 1 FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME"
					+ " = 'SAND_UROWID_SEQ'")) {
				// row ids are unique in the store: a database's start with its catalog id
				long id = SandStore.catalogId(name);
				statement.execute("CREATE SEQUENCE IF NOT EXISTS " + SandDialect.UROWID_SEQUENCE + " START WITH "
						+ (id * SandStore.IDS_PER_DATABASE + 1));
				// the catalog as the database sees it: itself and its schemas
				statement.execute("CREATE VIEW IF NOT EXISTS PUBLIC.SDS_CAT_DB AS SELECT " + id + " AS DBID, '" + name
						+ "' AS NAME");
				statement.execute("CREATE VIEW IF NOT EXISTS PUBLIC.SDS_CAT_SCHEMA AS SELECT " + id + " AS DBID,"
						+ " SCHEMA_NAME AS NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN"
						+ " ('INFORMATION_SCHEMA', 'PUBLIC')");
				// its tables and data files in the catalog (the two parts of a split data file are one file)
				statement.execute("CREATE SCHEMA IF NOT EXISTS SDS_REPOSITORY");
				statement.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.SAND_CATALOG FOR '" + SandFunctions.class.getName()
						+ ".catalog'");
				statement.execute("CREATE VIEW IF NOT EXISTS SDS_REPOSITORY.SDS_TABLE AS SELECT * FROM SAND_CATALOG('SELECT"
						+ " TABLEID, DBID, SCHEMANAME, TABLENAME FROM SDS_REPOSITORY.SDS_TABLE WHERE DBID = " + id + "')");
				statement.execute("CREATE VIEW IF NOT EXISTS SDS_REPOSITORY.SDS_FILE AS SELECT FILEID, TABLEID, FILENAME,"
						+ " PATHNAME, ROWSCOUNT AS NBROWS, 'A' AS STATE, FILEID AS R_FILEID, V_FILEID FROM SAND_CATALOG('SELECT"
						+ " F.FILEID, F.TABLEID, F.FILENAME, F.PATHNAME, F.ROWSCOUNT, (SELECT MIN(P.FILEID) FROM"
						+ " SDS_REPOSITORY.SDS_FILE P WHERE P.TABLEID = F.TABLEID AND"
						+ " P.PATHNAME = F.PATHNAME AND REGEXP_REPLACE(P.FILENAME, ''_[au]\\.sct$'', '''') = REGEXP_REPLACE("
						+ "F.FILENAME, ''_[au]\\.sct$'', '''')) AS V_FILEID FROM SDS_REPOSITORY.SDS_FILE F JOIN"
						+ " SDS_REPOSITORY.SDS_TABLE T ON T.TABLEID = F.TABLEID WHERE T.DBID = " + id + "')");
			}
			String functions = SandFunctions.class.getName();
			statement.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.SAND_LHCASES FOR '" + functions + ".lhCases'");
			statement.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.SAND_HASLHCASE FOR '" + functions + ".hasLHCase'");
			statement.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.SAND_LHCOMMENTS FOR '" + functions + ".lhComments'");
			statement.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.SAND_LHUPDATE FOR '" + functions + ".update'");
			statement.execute("CREATE VIEW IF NOT EXISTS PUBLIC.TABLES AS SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE"
					+ " FROM INFORMATION_SCHEMA.TABLES");
			// the columns as Sand shows them: without the store's own row id and holds, with its type names
			statement.execute("CREATE VIEW IF NOT EXISTS " + SandDialect.COLUMNS_VIEW + " AS SELECT TABLE_CATALOG,"
					+ " TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION, LEAST(CHARACTER_MAXIMUM_LENGTH, 2147483647)"
					+ " AS CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE, CASE DATA_TYPE WHEN"
					+ " 'CHARACTER VARYING' THEN 'VARCHAR' WHEN 'CHARACTER' THEN 'CHAR' WHEN 'NUMERIC' THEN 'DECIMAL' WHEN"
					+ " 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' ELSE DATA_TYPE END AS"
					+ " DATA_TYPE, COLUMN_DEFAULT,"
					+ " CHARACTER_OCTET_LENGTH, IS_VISIBLE, DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE COLUMN_NAME NOT IN ('" + SandDialect.ROW_ID + "', '" + SandDialect.HOLDS + "')");
			if (admin) {
				statement.execute("CREATE TABLE IF NOT EXISTS PUBLIC.SDS_CAT_DB (DBID INT AUTO_INCREMENT PRIMARY KEY,"
						+ " NAME VARCHAR(128) NOT NULL UNIQUE, PATHNAME VARCHAR(1024), CREATED TIMESTAMP)");
				statement.execute("CREATE SCHEMA IF NOT EXISTS SDS_REPOSITORY");
				statement.execute("CREATE TABLE IF NOT EXISTS SDS_REPOSITORY.SDS_TABLE (TABLEID INT AUTO_INCREMENT"
						+ " PRIMARY KEY, DBID INT NOT NULL, SCHEMANAME VARCHAR(128), TABLENAME VARCHAR(128),"
						+ " REGFILE VARCHAR(1024), UNIQUE (DBID, SCHEMANAME, TABLENAME))");
				statement.execute("CREATE TABLE IF NOT EXISTS SDS_REPOSITORY.SDS_FILE (FILEID INT AUTO_INCREMENT"
						+ " PRIMARY KEY, TABLEID INT NOT NULL, FILENAME VARCHAR(512), PATHNAME VARCHAR(1024),"
						+ " ROWSCOUNT BIGINT, STORAGE VARCHAR(1024), REGISTERED TIMESTAMP)");
			}
		} finally {
			statement.close();
		}
	}

	/** The connection with each statement's SQL turned into H2's. */
	static Connection wrap(final Connection connection) {
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
				new Rewriting(connection, null));
	}

	/** Hands calls on, with the SQL of the first argument rewritten and the statements made wrapped too. */
	private static class Rewriting implements InvocationHandler {
		private final Object target;

		private final Connection proxy;

		Rewriting(Object target, Connection proxy) {
			this.target = target;
			this.proxy = proxy;
		}

		public Object invoke(Object self, Method method, Object[] args) throws Throwable {
			if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set")
					&& !method.getName().startsWith("get") && !method.getName().equals("isWrapperFor")) {
				args[0] = SandDialect.toH2((String) args[0]);
				logger.debug("Sand SQL in H2: " + args[0]);
			}
			if (method.getName().equals("getConnection") && proxy != null) {
				return proxy;
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Connection owner = proxy != null ? proxy : (Connection) self;
			if (result instanceof CallableStatement) {
				return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
						new Rewriting(result, owner));
			} else if (result instanceof PreparedStatement) {
				return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
						new Rewriting(result, owner));
			} else if (result instanceof Statement) {
				return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Statement.class },
						new Rewriting(result, owner));
			}
			return result;
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
