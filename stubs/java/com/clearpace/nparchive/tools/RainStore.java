// Stand-in for the RainStor (NParchive 5.3) archive store server that the npa_* command-line tools talk to. Each
// archive is an H2 database named by the setting fas.rain.jdbc.url ($DATABASENAME = archive name; the running program
// hands it down in FAS_RAIN_JDBC_URL). A stored table keeps the store's per-row metafields as real columns
// (npa_partition_id, npa_source_record_index, npa_unique_record_index, npa_expiry_date, npa_legal_hold, npa_record_tag
// and the npa_metafieldN created with create_metafield), so that SQL over JDBC and the tools see the same rows. The
// archive's catalog is the table SYSCOLUMNS (declared column types; schema names as given, while H2 keeps them in
// upper case, see NPArchiveDriver), its settings NPA_SETTING; the system archive npa_system keeps the tasks and the
// import history (audit_import_summary).
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.clearpace.nparchive.viking.parser.NParchive3Parser;
import com.clearpace.nparchive.viking.parser.TableName;
import com.clearpace.nparchive.viking.parser.TableRef;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.statements.AddColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.ModifyColumnStatement;

public class RainStore {

	public static final String SYSTEM_ARCHIVE = "npa_system";

	/** The metafields every stored table carries, with their types. */
	static final String[][] ROW_FIELDS = { { "npa_partition_id", "VARCHAR(40)" }, { "npa_source_record_index", "BIGINT" },
			{ "npa_unique_record_index", "VARCHAR(40)" }, { "npa_expiry_date", "TIMESTAMP" },
			{ "npa_legal_hold", "VARCHAR(4000)" }, { "npa_record_tag", "VARCHAR(4000)" } };

	/** Failure of a command: its message is printed as "Error: message". */
	public static class StoreException extends Exception {
		private static final long serialVersionUID = 1L;

		public StoreException(String message) {
			super(message);
		}
	}

	final Map<Character, String> options = new LinkedHashMap<Character, String>();

	final List<String> arguments = new ArrayList<String>();

	/** Reads the tools' options -U user -P password -S host -p port -i file -L language -q and the other words. */
	public RainStore(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-") && arg.length() >= 2 && !arg.startsWith("--")) {
				String value = arg.substring(2);
				if (value.length() == 0 && arg.charAt(1) == 'i' && i + 1 < args.length) {
					value = args[++i];
				}
				options.put(arg.charAt(1), value);
			} else if (!arg.startsWith("--")) {
				arguments.add(arg);
			}
		}
	}

	String argument(int index, String name) throws StoreException {
		if (arguments.size() <= index) {
			throw new StoreException("Missing argument " + name);
		}
		return arguments.get(index);
	}

	static {
		try {
			Class.forName("com.clearpace.nparchive.jdbc.NPArchiveDriver");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static String urlTemplate() {
		String url = System.getenv("FAS_RAIN_JDBC_URL");
		if (url == null || url.length() == 0) {
			url = System.getProperty("fas.rain.jdbc.url");
		}
		if (url == null) {
			throw new IllegalStateException("FAS_RAIN_JDBC_URL (the setting fas.rain.jdbc.url) is not set");
		}
		return url;
	}

	/** The database file of an archive (H2 file URL template). */
	static File databaseFile(String archive) {
		String url = urlTemplate().replace("$DATABASENAME", archive);
		String path = url.substring(url.indexOf(':', "jdbc:".length()) + 1);
		path = path.indexOf(';') < 0 ? path : path.substring(0, path.indexOf(';'));
		path = path.startsWith("file:") ? path.substring(5) : path;
		return new File(path + ".mv.db");
	}

	/** The archives of the store, the system archive first (installed on first use). */
	List<String> listArchives() throws Exception {
		openSystem().close();
		List<String> archives = new ArrayList<String>();
		archives.add(SYSTEM_ARCHIVE);
		File[] files = databaseFile(SYSTEM_ARCHIVE).getParentFile().listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (name.endsWith(".mv.db") && !name.equals(SYSTEM_ARCHIVE + ".mv.db")) {
				archives.add(name.substring(0, name.length() - ".mv.db".length()));
			}
		}
		return archives;
	}

	/**
	 * Waits for the store's lock: one tool at a time works on the store (the lock is let go when the tool ends), as
	 * H2 databases opened by several processes at once may refuse some of them.
	 */
	static synchronized void lockStore() throws IOException {
		File dir = databaseFile(SYSTEM_ARCHIVE).getParentFile();
		dir.mkdirs();
		if (storeLock == null) {
			storeLock = new RandomAccessFile(new File(dir, "npa_store.lock"), "rw").getChannel().lock();
		}
	}

	/** Held while the tool runs. */
	private static FileLock storeLock;

	Connection connect(String archive, boolean create) throws StoreException, SQLException {
		String url = urlTemplate().replace("$DATABASENAME", archive) + (create ? "" : ";IFEXISTS=TRUE");
		try {
			for (int attempt = 1;; attempt++) {
				try {
					// the system archive is the store's own: whoever logs in, it is opened with the store's account
					boolean system = SYSTEM_ARCHIVE.equalsIgnoreCase(archive);
					return DriverManager.getConnection(url, system ? SYSTEM_ARCHIVE : valueOf(options.get('U')),
							system ? "" : valueOf(options.get('P')));
				} catch (SQLException e) {
					// the database is being opened or closed by the running program at the same time
					if (attempt >= 50 || (e.getErrorCode() != 8000 && e.getErrorCode() != 90020 && e.getErrorCode() != 90067)) {
						throw e;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException interrupted) {
						throw e;
					}
				}
			}
		} catch (SQLException e) {
			if (e.getErrorCode() == 28000) {
				throw new StoreException("Invalid username or password.");
			}
			if (e.getErrorCode() == 90146) {
				throw new StoreException("Archive " + archive + " does not exist");
			}
			throw e;
		}
	}

	/** An existing archive. */
	Connection open(String archive) throws Exception {
		if (SYSTEM_ARCHIVE.equalsIgnoreCase(archive)) {
			return openSystem();
		}
		if (!databaseFile(archive).exists()) {
			throw new StoreException("Archive " + archive + " does not exist");
		}
		return connect(archive, false);
	}

	/** The system archive, installed when missing: tasks and import history. */
	Connection openSystem() throws Exception {
		Connection connection = connect(SYSTEM_ARCHIVE, true);
		execute(connection, "CREATE SEQUENCE IF NOT EXISTS NPA_TASK_SEQ");
		execute(connection, "CREATE TABLE IF NOT EXISTS NPA_TASK (TASK_ID BIGINT PRIMARY KEY, PARENT_ID BIGINT, "
				+ "ARCHIVE VARCHAR(200), TASK_TYPE VARCHAR(40), STATUS VARCHAR(20), SOURCE_FILE VARCHAR(4000), "
				+ "STARTED TIMESTAMP, ENDED TIMESTAMP, RECORDS BIGINT, LOG VARCHAR(100000))");
		execute(connection, "CREATE TABLE IF NOT EXISTS AUDIT_IMPORT_SUMMARY (ARCHIVE VARCHAR(200), "
				+ "TABLE_NAME VARCHAR(400), TASK_ID BIGINT, SOURCE_FILE VARCHAR(4000), RECORDS BIGINT, IMPORTED TIMESTAMP)");
		return connection;
	}

	/** Creates an archive with its catalog and the tables of the initial DDL. */
	void createArchive(String archive, File ddl) throws Exception {
		if (databaseFile(archive).exists() || SYSTEM_ARCHIVE.equalsIgnoreCase(archive)) {
			throw new StoreException("Archive " + archive + " already exists");
		}
		if (!ddl.isFile()) {
			throw new StoreException("Cannot read the DDL file " + ddl);
		}
		openSystem().close();
		Connection connection = connect(archive, true);
		try {
			execute(connection, "CREATE TABLE NPA_SETTING (NAME VARCHAR(100) PRIMARY KEY, VAL VARCHAR(4000))");
			execute(connection, "CREATE TABLE SYSCOLUMNS (TABLE_SCHEM VARCHAR(128), TABLE_NAME VARCHAR(128), "
					+ "COLUMN_NAME VARCHAR(128), TYPE_NAME VARCHAR(128), SQL_TYPE_DESCRIPTION VARCHAR(128), "
					+ "ORDINAL_POSITION INT, PRIMARY KEY (TABLE_SCHEM, TABLE_NAME, COLUMN_NAME))");
			execute(connection, "CREATE TABLE NPA_LEGAL_HOLD_CASE (CASE_NAME VARCHAR(400) PRIMARY KEY, "
					+ "STATUS VARCHAR(10), OPENED TIMESTAMP, CLOSED TIMESTAMP)");
			execute(connection, "CREATE TABLE NPA_LEGAL_HOLD_COMMENT (CASE_NAME VARCHAR(400), CREATED TIMESTAMP, "
					+ "ACTION VARCHAR(40), COMMENTS VARCHAR(4000))");
			execute(connection, "CREATE TABLE NPA_REDUNDANT (TABLE_NAME VARCHAR(400), RECORDS BIGINT)");
			execute(connection, "CREATE SEQUENCE NPA_RECORD_SEQ");
			applyDdl(connection, ddl);
		} finally {
			connection.close();
		}
	}

	/**
	 * Applies a DDL file: CREATE TABLE, ALTER TABLE ADD COLUMN and MODIFY COLUMN, read by the RainStor DDL parser. A
	 * CREATE TABLE "file"; statement applies the DDL of that file (as the loader's schema_change.ddl names tables.ddl).
	 */
	void applyDdl(Connection connection, File ddl) throws Exception {
		String text = new String(Files.readAllBytes(ddl.toPath()), Charset.forName("UTF-8"));
		Matcher include = Pattern.compile("(?i)CREATE\\s+TABLE\\s+\"([^\"]+)\"\\s*;").matcher(text);
		StringBuffer expanded = new StringBuffer();
		while (include.find()) {
			File included = new File(include.group(1));
			String replacement = included.isFile() ? new String(Files.readAllBytes(included.toPath()), "UTF-8") : include.group();
			include.appendReplacement(expanded, Matcher.quoteReplacement(replacement));
		}
		include.appendTail(expanded);
		List<com.clearpace.nparchive.viking.parser.statements.Statement> statements;
		try {
			statements = NParchive3Parser.parse(expanded.toString());
		} catch (Exception e) {
			throw new StoreException("Parse error in " + ddl + ": " + e.getMessage());
		}
		for (com.clearpace.nparchive.viking.parser.statements.Statement statement : statements) {
			if (statement instanceof CreateTableStatement) {
				CreateTableStatement create = (CreateTableStatement) statement;
				createTable(connection, create.getTable(), create.getColumns());
			} else if (statement instanceof AddColumnStatement) {
				AddColumnStatement add = (AddColumnStatement) statement;
				String table = qualified(add.getTable());
				checkTable(connection, add.getTable());
				execute(connection, "ALTER TABLE " + table + " ADD COLUMN " + column(add.getColumn()));
				catalog(connection, add.getTable(), add.getColumn().getName(), add.getColumn().getType().toString(),
						nextOrdinal(connection, add.getTable()));
			} else if (statement instanceof ModifyColumnStatement) {
				ModifyColumnStatement modify = (ModifyColumnStatement) statement;
				checkTable(connection, modify.getTable());
				execute(connection, "ALTER TABLE " + qualified(modify.getTable()) + " ALTER COLUMN "
						+ TableName.quote(modify.getColumn().getName()) + " SET DATA TYPE " + modify.getColumn().getType());
				PreparedStatement update = connection.prepareStatement("UPDATE SYSCOLUMNS SET TYPE_NAME = ?, "
						+ "SQL_TYPE_DESCRIPTION = ? WHERE TABLE_SCHEM = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?");
				update.setString(1, modify.getColumn().getType().getName());
				update.setString(2, modify.getColumn().getType().toString());
				update.setString(3, schemaOf(modify.getTable()));
				update.setString(4, modify.getTable().getTableName());
				update.setString(5, modify.getColumn().getName());
				update.executeUpdate();
				update.close();
			}
		}
	}

	private void createTable(Connection connection, TableRef table, List<ColumnData> columns) throws Exception {
		if (tableExists(connection, schemaOf(table), table.getTableName())) {
			throw new StoreException("Table " + table + " already exists");
		}
		execute(connection, "CREATE SCHEMA IF NOT EXISTS " + TableName.quote(schemaOf(table).toUpperCase()));
		StringBuilder ddl = new StringBuilder("CREATE TABLE " + qualified(table) + " (");
		int ordinal = 0;
		for (ColumnData column : columns) {
			ddl.append(ordinal == 0 ? "" : ", ").append(column(column));
			catalog(connection, table, column.getName(), column.getType().toString(), ++ordinal);
		}
		List<String[]> fields = new ArrayList<String[]>();
		for (String[] field : ROW_FIELDS) {
			fields.add(field);
		}
		for (String metafield : metafields(connection)) {
			fields.add(new String[] { metafield, metafieldType(metafield) });
		}
		for (String[] field : fields) {
			ddl.append(", ").append(TableName.quote(field[0])).append(' ').append(field[1]);
			catalog(connection, table, field[0], field[1], 1000 + (++ordinal));
		}
		execute(connection, ddl.append(")").toString());
	}

	private static String column(ColumnData column) {
		return TableName.quote(column.getName()) + " " + column.getType() + " NULL";
	}

	private void catalog(Connection connection, TableRef table, String column, String type, int ordinal) throws SQLException {
		PreparedStatement insert = connection.prepareStatement("INSERT INTO SYSCOLUMNS (TABLE_SCHEM, TABLE_NAME, "
				+ "COLUMN_NAME, TYPE_NAME, SQL_TYPE_DESCRIPTION, ORDINAL_POSITION) VALUES (?, ?, ?, ?, ?, ?)");
		insert.setString(1, schemaOf(table));
		insert.setString(2, table.getTableName());
		insert.setString(3, column);
		insert.setString(4, type.indexOf('(') < 0 ? type : type.substring(0, type.indexOf('(')));
		insert.setString(5, type);
		insert.setInt(6, ordinal);
		insert.executeUpdate();
		insert.close();
	}

	private int nextOrdinal(Connection connection, TableRef table) throws SQLException {
		List<String[]> columns = columns(connection, schemaOf(table), table.getTableName(), true);
		return columns.size() + 1;
	}

	private void checkTable(Connection connection, TableRef table) throws Exception {
		if (!tableExists(connection, schemaOf(table), table.getTableName())) {
			throw new StoreException("-6000: table not registered: " + table);
		}
	}

	static String schemaOf(TableRef table) {
		return table.getSchemaName() == null ? "dbo" : table.getSchemaName();
	}

	static String qualified(TableRef table) {
		return TableName.quote(schemaOf(table)) + "." + TableName.quote(table.getTableName());
	}

	/** "schema.table" or "table" (schema dbo) as a table reference; quotes are dropped. */
	static TableRef tableRef(String name) {
		String plain = name.replace("\"", "").trim();
		int dot = plain.indexOf('.');
		return new TableName(dot < 0 ? new String[] { null, "dbo", plain }
				: new String[] { null, plain.substring(0, dot), plain.substring(dot + 1) });
	}

	boolean tableExists(Connection connection, String schema, String table) throws SQLException {
		PreparedStatement query = connection.prepareStatement("SELECT COUNT(*) FROM SYSCOLUMNS WHERE TABLE_SCHEM = ? AND TABLE_NAME = ?");
		query.setString(1, schema);
		query.setString(2, table);
		ResultSet rs = query.executeQuery();
		rs.next();
		boolean exists = rs.getInt(1) > 0;
		query.close();
		return exists;
	}

	/** The columns of a stored table in order: { name, declared type }; the user's columns only, or with metafields. */
	List<String[]> columns(Connection connection, String schema, String table, boolean userColumnsOnly) throws SQLException {
		PreparedStatement query = connection.prepareStatement("SELECT COLUMN_NAME, SQL_TYPE_DESCRIPTION FROM SYSCOLUMNS "
				+ "WHERE TABLE_SCHEM = ? AND TABLE_NAME = ?" + (userColumnsOnly ? " AND ORDINAL_POSITION < 1000" : "")
				+ " ORDER BY ORDINAL_POSITION");
		query.setString(1, schema);
		query.setString(2, table);
		ResultSet rs = query.executeQuery();
		List<String[]> columns = new ArrayList<String[]>();
		while (rs.next()) {
			columns.add(new String[] { rs.getString(1), rs.getString(2) });
		}
		query.close();
		return columns;
	}

	/** The stored tables: { schema, table }. */
	List<String[]> tables(Connection connection) throws SQLException {
		ResultSet rs = connection.createStatement().executeQuery("SELECT DISTINCT TABLE_SCHEM, TABLE_NAME FROM SYSCOLUMNS ORDER BY 1, 2");
		List<String[]> tables = new ArrayList<String[]>();
		while (rs.next()) {
			tables.add(new String[] { rs.getString(1), rs.getString(2) });
		}
		rs.getStatement().close();
		return tables;
	}

	static String quoted(String[] table) {
		return TableName.quote(table[0]) + "." + TableName.quote(table[1]);
	}

	List<String> metafields(Connection connection) throws SQLException {
		List<String> metafields = new ArrayList<String>();
		String value = setting(connection, "metafields", "");
		for (String metafield : value.split(",")) {
			if (metafield.length() > 0) {
				metafields.add(metafield);
			}
		}
		return metafields;
	}

	/** Types of the metafields: 1 to 4 dates, 5 to 8 numbers, the others text (as the tagging code uses them). */
	static String metafieldType(String metafield) {
		int number = Integer.parseInt(metafield.replaceAll("\\D", ""));
		return number <= 4 ? "TIMESTAMP" : number <= 8 ? "NUMERIC(38,10)" : "VARCHAR(4000)";
	}

	String setting(Connection connection, String name, String defaultValue) throws SQLException {
		PreparedStatement query = connection.prepareStatement("SELECT VAL FROM NPA_SETTING WHERE NAME = ?");
		query.setString(1, name);
		ResultSet rs = query.executeQuery();
		String value = rs.next() ? rs.getString(1) : defaultValue;
		query.close();
		return value;
	}

	void setSetting(Connection connection, String name, String value) throws SQLException {
		PreparedStatement merge = connection.prepareStatement("MERGE INTO NPA_SETTING (NAME, VAL) KEY (NAME) VALUES (?, ?)");
		merge.setString(1, name);
		merge.setString(2, value);
		merge.executeUpdate();
		merge.close();
	}

	/** The expiry date a retention period ("-1": none; "N", "N days", "N months", "N years") gives from now. */
	static java.sql.Timestamp expiryOf(String period) {
		Matcher m = Pattern.compile("\\s*(-?\\d+)\\s*([a-zA-Z]*)\\s*").matcher(period == null ? "" : period);
		if (!m.matches() || Integer.parseInt(m.group(1)) < 0) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		String unit = m.group(2).toLowerCase();
		int field = unit.startsWith("y") ? Calendar.YEAR : unit.startsWith("m") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
		calendar.add(field, Integer.parseInt(m.group(1)));
		return new java.sql.Timestamp(calendar.getTimeInMillis());
	}

	static void execute(Connection connection, String sql) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.execute(sql);
		} finally {
			statement.close();
		}
	}

	static List<String> readLines(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("Cannot read the file " + file);
		}
		return Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
	}

	static String valueOf(String value) {
		return value == null ? "" : value;
	}

	/** Runs a tool's work; a failure is printed as "Error: message" on the error output and ends with exit value 1. */
	static void run(String tool, Tool work) {
		int exit = 0;
		try {
			lockStore();
			work.run(System.out);
		} catch (StoreException e) {
			System.err.println("Error: " + e.getMessage());
			exit = 1;
		} catch (Exception e) {
			System.err.println("Error: " + tool + ": " + e.getMessage());
			exit = 1;
		}
		System.out.flush();
		System.exit(exit);
	}

	interface Tool {
		void run(PrintStream out) throws Exception;
	}
}
