// Stand-in for the Sand archive store's server side, shared by its tools (ssaadmin, ssasql, ssadrv): the catalog
// database ADM (SDS_CAT_DB: the databases; SDS_REPOSITORY.SDS_TABLE, SDS_FILE: registered tables and data files), the
// data files (SCT: a table's rows, as text), and the changes of row metafields (UPDATETABLES) and expired rows.
package com.valmeto.fas.jdbc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SandStore {

	/** Row ids of a database start at its catalog id times this. */
	public static final long IDS_PER_DATABASE = 1000000000000L;

	static final String NULL = "\\N";

	private static final Pattern NAME = Pattern.compile("\"([^\"]+)\"|([^.\\s\"]+)");

	private static final Pattern HOLD = Pattern.compile("^([+-])\\s*'((?:[^']|'')*)'(?:\\s+'((?:[^']|'')*)')?\\s*$");

	private SandStore() {
	}

	public static boolean exists(Connection connection, String query) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			return statement.executeQuery(query).next();
		} finally {
			statement.close();
		}
	}

	/** The catalog id of a database, entering it into the catalog when it is not there. */
	public static synchronized long catalogId(String database) throws SQLException {
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			Long id = databaseId(adm, database);
			if (id == null) {
				PreparedStatement insert = adm.prepareStatement("INSERT INTO SDS_CAT_DB (NAME, PATHNAME, CREATED)"
						+ " VALUES (?, ?, CURRENT_TIMESTAMP)");
				insert.setString(1, database.toUpperCase());
				insert.setString(2, new File(Driver.getStoreDir(), database.toUpperCase()).getPath());
				insert.executeUpdate();
				insert.close();
				id = databaseId(adm, database);
			}
			return id;
		} finally {
			adm.close();
		}
	}

	static Long databaseId(Connection adm, String database) throws SQLException {
		PreparedStatement query = adm.prepareStatement("SELECT DBID FROM SDS_CAT_DB WHERE NAME = ?");
		query.setString(1, database.toUpperCase());
		ResultSet rs = query.executeQuery();
		Long id = rs.next() ? rs.getLong(1) : null;
		query.close();
		return id;
	}

	/** The catalog's database name of a row id. */
	static String databaseOfRow(Connection adm, long rowId) throws SQLException {
		PreparedStatement query = adm.prepareStatement("SELECT NAME FROM SDS_CAT_DB WHERE DBID = ?");
		query.setLong(1, rowId / IDS_PER_DATABASE);
		ResultSet rs = query.executeQuery();
		String name = rs.next() ? rs.getString(1) : null;
		query.close();
		return name;
	}

	/** "schema"."table" (or schema.table) as its upper-case parts; a third part (a column) is kept too. */
	public static List<String> names(String qualified) {
		List<String> parts = new ArrayList<String>();
		Matcher m = NAME.matcher(qualified.trim());
		while (m.find()) {
			parts.add((m.group(1) != null ? m.group(1) : m.group(2)).toUpperCase());
		}
		return parts;
	}

	public static String quote(String name) {
		return "\"" + name.toUpperCase() + "\"";
	}

	/** The archivable (visible) and updatable (metafield) columns of a table, in order; empty when it is missing. */
	public static Map<String, Boolean> columns(Connection connection, String schema, String table) throws SQLException {
		Map<String, Boolean> columns = new LinkedHashMap<String, Boolean>();
		PreparedStatement query = connection.prepareStatement("SELECT COLUMN_NAME, IS_VISIBLE FROM"
				+ " INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_SCHEMA) = ? AND UPPER(TABLE_NAME) = ?"
				+ " AND COLUMN_NAME NOT IN ('" + SandDialect.ROW_ID + "', '" + SandDialect.HOLDS + "')"
				+ " ORDER BY ORDINAL_POSITION");
		query.setString(1, schema.toUpperCase());
		query.setString(2, table.toUpperCase());
		ResultSet rs = query.executeQuery();
		while (rs.next()) {
			columns.put(rs.getString(1).toUpperCase(), Boolean.valueOf("TRUE".equalsIgnoreCase(rs.getString(2))));
		}
		query.close();
		return columns;
	}

	/** The tables of a database that have row ids, as "SCHEMA"."TABLE". */
	static List<String> rowTables(Connection connection) throws SQLException {
		List<String> tables = new ArrayList<String>();
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE COLUMN_NAME = '" + SandDialect.ROW_ID + "'");
		while (rs.next()) {
			tables.add(quote(rs.getString(1)) + "." + quote(rs.getString(2)));
		}
		statement.close();
		return tables;
	}

	/** A data file (SCT): its table, its columns and its rows. */
	public static class Sct {
		public String schema;

		public String table;

		public List<String> columns = new ArrayList<String>();

		public List<String[]> rows = new ArrayList<String[]>();

		public static Sct read(File file) throws IOException {
			Sct sct = new Sct();
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] fields = line.split("\t", -1);
					if (fields[0].equals("TABLE")) {
						sct.schema = fields[1];
						sct.table = fields[2];
					} else if (fields[0].equals("COLUMNS")) {
						for (int i = 1; i < fields.length; i++) {
							sct.columns.add(fields[i]);
						}
					} else if (fields[0].equals("ROW")) {
						String[] row = new String[fields.length - 1];
						for (int i = 1; i < fields.length; i++) {
							row[i - 1] = unescape(fields[i]);
						}
						sct.rows.add(row);
					}
				}
			} finally {
				in.close();
			}
			if (sct.table == null) {
				throw new IOException(file + " is not a data file");
			}
			return sct;
		}

		public void write(File file) throws IOException {
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				out.write("TABLE\t" + schema + "\t" + table + "\n");
				out.write("COLUMNS");
				for (String column : columns) {
					out.write("\t" + column);
				}
				out.write("\n");
				for (String[] row : rows) {
					out.write("ROW");
					for (String value : row) {
						out.write("\t" + escape(value));
					}
					out.write("\n");
				}
			} finally {
				out.close();
			}
		}
	}

	static String escape(String value) {
		if (value == null) {
			return NULL;
		}
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String value) {
		if (value.equals(NULL)) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/** The value as the column stores it: the store's date and time forms become H2's. */
	public static Object value(String value) {
		if (value == null) {
			return null;
		}
		String stamp = SandDialect.toTimestamp(value);
		return stamp.equals(value) ? value : Timestamp.valueOf(stamp.length() == 10 ? stamp + " 00:00:00" : stamp);
	}

	/**
	 * Applies an UPDATETABLES file: each line "<row id> <change>" sets the change for the row, a line with a row id
	 * alone repeats the change before it. Changes: "column = 'value'" (or null), "+ 'case' ['comments']" (a legal
	 * hold added), "- 'case'" (removed), "$LOGICALDELETE$ 1" (the row deleted).
	 * 
	 * @return the rows changed
	 */
	public static int updateTables(File file) throws Exception {
		Map<String, List<Long>> changes = new LinkedHashMap<String, List<Long>>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			String change = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				int space = line.indexOf(' ');
				long id = Long.parseLong(space < 0 ? line : line.substring(0, space));
				if (space > 0) {
					change = line.substring(space + 1).trim();
				}
				if (change == null) {
					throw new IllegalArgumentException("Row " + id + " has no change in " + file);
				}
				if (!changes.containsKey(change)) {
					changes.put(change, new ArrayList<Long>());
				}
				changes.get(change).add(id);
			}
		} finally {
			in.close();
		}
		int count = 0;
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			for (Map.Entry<String, List<Long>> change : changes.entrySet()) {
				Map<String, List<Long>> byDatabase = new LinkedHashMap<String, List<Long>>();
				for (Long id : change.getValue()) {
					String database = databaseOfRow(adm, id);
					if (database == null) {
						throw new IllegalArgumentException("Row id " + id + " belongs to no database");
					}
					if (!byDatabase.containsKey(database)) {
						byDatabase.put(database, new ArrayList<Long>());
					}
					byDatabase.get(database).add(id);
				}
				for (Map.Entry<String, List<Long>> rows : byDatabase.entrySet()) {
					count += apply(rows.getKey(), change.getKey(), rows.getValue());
				}
			}
		} finally {
			adm.close();
		}
		return count;
	}

	private static int apply(String database, String change, List<Long> ids) throws Exception {
		String set;
		List<Object> values = new ArrayList<Object>();
		Matcher hold = HOLD.matcher(change);
		if (hold.matches()) {
			set = "SET " + SandDialect.HOLDS + " = SAND_LHUPDATE(" + SandDialect.HOLDS + ", ?, ?, ?)";
			values.add(hold.group(2).replace("''", "'"));
			values.add(hold.group(3) == null ? null : hold.group(3).replace("''", "'"));
			values.add(Boolean.valueOf(hold.group(1).equals("+")));
		} else if (change.startsWith("$LOGICALDELETE$")) {
			set = null;
		} else {
			int eq = change.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("Unknown change: " + change);
			}
			String column = names(change.substring(0, eq)).get(0);
			String value = change.substring(eq + 1).trim();
			set = "SET " + quote(column) + " = ?";
			if (value.equalsIgnoreCase("null")) {
				values.add(null);
			} else if (value.startsWith("'") && value.endsWith("'") && value.length() > 1) {
				values.add(value(value.substring(1, value.length() - 1).replace("''", "'")));
			} else {
				values.add(value);
			}
		}
		int count = 0;
		Connection connection = Driver.openH2(database, false);
		try {
			for (String table : rowTables(connection)) {
				for (int from = 0; from < ids.size(); from += 500) {
					List<Long> part = ids.subList(from, Math.min(ids.size(), from + 500));
					StringBuilder in = new StringBuilder();
					for (Long id : part) {
						in.append(in.length() == 0 ? "" : ",").append(id);
					}
					PreparedStatement update = connection.prepareStatement((set == null ? "DELETE FROM " + table
							: "UPDATE " + table + " " + set) + " WHERE " + SandDialect.ROW_ID + " IN (" + in + ")");
					for (int i = 0; i < values.size(); i++) {
						update.setObject(i + 1, values.get(i));
					}
					count += update.executeUpdate();
					update.close();
				}
			}
		} finally {
			connection.close();
		}
		return count;
	}

	/**
	 * Deletes the rows of a table whose expiry date has passed and that are on no legal hold, in every database that
	 * registered the table.
	 * 
	 * @return the rows deleted
	 */
	public static int deleteExpired(String schema, String table) throws Exception {
		int count = 0;
		for (String database : databasesOf(schema, table)) {
			Connection connection = Driver.openH2(database, false);
			try {
				if (columns(connection, schema, table).isEmpty()) {
					continue;
				}
				Statement statement = connection.createStatement();
				count += statement.executeUpdate("DELETE FROM " + quote(schema) + "." + quote(table)
						+ " WHERE CAST(ILM_EXPIRY_DATE AS DATE) < CURRENT_DATE AND " + SandDialect.HOLDS + " IS NULL");
				statement.close();
			} finally {
				connection.close();
			}
		}
		return count;
	}

	/** The databases of the catalog that registered the table (all databases when none did). */
	static List<String> databasesOf(String schema, String table) throws SQLException {
		List<String> databases = new ArrayList<String>();
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			PreparedStatement query = adm.prepareStatement("SELECT DISTINCT D.NAME FROM SDS_CAT_DB D JOIN"
					+ " SDS_REPOSITORY.SDS_TABLE T ON T.DBID = D.DBID WHERE UPPER(T.SCHEMANAME) = ? AND"
					+ " UPPER(T.TABLENAME) = ?");
			query.setString(1, schema.toUpperCase());
			query.setString(2, table.toUpperCase());
			ResultSet rs = query.executeQuery();
			while (rs.next()) {
				databases.add(rs.getString(1));
			}
			query.close();
			if (databases.isEmpty()) {
				ResultSet all = adm.createStatement().executeQuery("SELECT NAME FROM SDS_CAT_DB");
				while (all.next()) {
					databases.add(all.getString(1));
				}
			}
		} finally {
			adm.close();
		}
		return databases;
	}

	/** The catalog id of a table of a database, registering it when it is not there. */
	public static int tableId(Connection adm, String database, String schema, String table, String regFile)
			throws SQLException {
		long dbId = databaseId(adm, database) == null ? catalogId(database) : databaseId(adm, database);
		PreparedStatement query = adm.prepareStatement("SELECT TABLEID FROM SDS_REPOSITORY.SDS_TABLE WHERE DBID = ?"
				+ " AND SCHEMANAME = ? AND TABLENAME = ?");
		query.setLong(1, dbId);
		query.setString(2, schema.toUpperCase());
		query.setString(3, table.toUpperCase());
		ResultSet rs = query.executeQuery();
		if (rs.next()) {
			int id = rs.getInt(1);
			query.close();
			if (regFile != null) {
				adm.createStatement().executeUpdate("UPDATE SDS_REPOSITORY.SDS_TABLE SET REGFILE = '"
						+ regFile.replace("'", "''") + "' WHERE TABLEID = " + id);
			}
			return id;
		}
		query.close();
		PreparedStatement insert = adm.prepareStatement("INSERT INTO SDS_REPOSITORY.SDS_TABLE (DBID, SCHEMANAME,"
				+ " TABLENAME, REGFILE) VALUES (?, ?, ?, ?)");
		insert.setLong(1, dbId);
		insert.setString(2, schema.toUpperCase());
		insert.setString(3, table.toUpperCase());
		insert.setString(4, regFile);
		try {
			insert.executeUpdate();
		} catch (SQLException e) {
			// registered meanwhile by another process
			if (e.getErrorCode() != 23505) {
				throw e;
			}
		} finally {
			insert.close();
		}
		return tableId(adm, database, schema, table, null);
	}
}
