// Stand-in for the Sand archive store's SQL tool ssasql (run by stubs/bin/ssasql):
//   ssasql <database> <connection> <user>/<password>
// reads a session on its input: SQL statements ending with ';', dot commands (.maxlength, .export{query} into 'file'
// escape '<column separator>' '<quote>' '<row separator>' '<null>'; .exit), and IMPORT blocks (an NDL file: a BCP
// file loaded into a data file, SCT). On ADM, the catalog database, CREATE DATABASE <name> creates an archive folder.
// Its output: a 4-line banner; each command echoed ("SQL> ..."); a query's rows under a header line and a line of
// dashes, followed by a blank line and "<n> rows fetched". Errors are lines starting with "ERROR:". The rows of an
// INSERT go into the catalog as a data file of the table.
package com.valmeto.fas.jdbc.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valmeto.fas.jdbc.Driver;
import com.valmeto.fas.jdbc.SandStore;

public class SsaSql {

	private static final Pattern EXPORT = Pattern.compile("(?is)^\\.export\\s*\\{(.*)\\}\\s*into\\s*'([^']*)'"
			+ "(?:\\s*escape((?:\\s*'[^']*')*))?\\s*;?\\s*$");

	private static final Pattern CREATE_DATABASE = Pattern.compile("(?i)^\\s*CREATE\\s+DATABASE\\s+\"?([^\"\\s;]+)\"?\\s*;?\\s*$");

	private static final Pattern FIELD = Pattern.compile("(?m)^\\s*\"([^\"]+)\"\\s*\\*");

	private static final Pattern INSERT = Pattern.compile("(?i)^\\s*INSERT\\s+INTO\\s+((?:\"[^\"]+\"|\\w+)\\s*\\.\\s*"
			+ "(?:\"[^\"]+\"|\\w+))");

	private static final Pattern MAPPING = Pattern.compile("^\\s*(\"[^\"]+\"|\\S+)\\s+(.+?)\\s*$");

	private final PrintStream out;

	private final String database;

	private Connection connection;

	SsaSql(String database, PrintStream out) {
		this.database = database.toUpperCase();
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: ssasql <database> <connection> <user>/<password>");
			System.exit(2);
		}
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		SsaSql session = new SsaSql(args[0], out);
		out.println("ssasql (Sand archive store stand-in) 1.0");
		out.println("Connection " + (args.length > 1 ? args[1] : args[0]) + ", database " + args[0].toUpperCase()
				+ (args.length > 2 ? ", user " + args[2].split("/")[0] : ""));
		try {
			session.connection = Driver.open(args[0], false);
		} catch (SQLException e) {
			fail(e);
		}
		out.println("Connected.");
		out.println();
		try {
			session.run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
		} finally {
			session.connection.close();
		}
		Driver.exit(0);
	}

	/** Runs the session's commands as they come. */
	void run(BufferedReader in) throws Exception {
		StringBuilder command = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			String trimmed = line.trim();
			if (command.length() == 0) {
				if (trimmed.length() == 0 || trimmed.startsWith("--")) {
					continue;
				}
				if (trimmed.startsWith(".") && !trimmed.toLowerCase().startsWith(".export")) {
					out.println("SQL> " + trimmed);
					if (trimmed.equalsIgnoreCase(".exit") || trimmed.equalsIgnoreCase(".quit")) {
						return;
					}
					out.println("Set: " + trimmed.substring(1));
					continue;
				}
			}
			command.append(line).append('\n');
			String text = command.toString().trim();
			boolean complete = text.toUpperCase().startsWith("IMPORT") ? balanced(text) : text.endsWith(";");
			if (complete) {
				execute(text);
				command.setLength(0);
			}
		}
		if (command.toString().trim().length() > 0) {
			execute(command.toString().trim());
		}
	}

	private static boolean balanced(String text) {
		int depth = 0;
		boolean opened = false;
		boolean quoted = false;
		for (char c : text.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '{') {
				depth++;
				opened = true;
			} else if (!quoted && c == '}') {
				depth--;
			}
		}
		return opened && depth == 0;
	}

	private void execute(String command) {
		out.println("SQL> " + oneLine(command));
		try {
			Matcher export = EXPORT.matcher(command);
			Matcher create = CREATE_DATABASE.matcher(command);
			if (export.matches()) {
				export(export.group(1), export.group(2), export.group(3));
			} else if (command.toUpperCase().startsWith("IMPORT")) {
				importData(command);
			} else if (create.matches()) {
				createDatabase(create.group(1));
			} else {
				Statement statement = connection.createStatement();
				try {
					if (statement.execute(command)) {
						print(statement.getResultSet());
					} else {
						Matcher insert = INSERT.matcher(command);
						if (insert.find() && statement.getUpdateCount() > 0
								&& !Driver.ADMIN_DATABASE.equals(database)) {
							register(insert.group(1), statement.getUpdateCount());
						}
						out.println("Statement executed; " + Math.max(0, statement.getUpdateCount()) + " rows affected.");
					}
				} finally {
					statement.close();
				}
			}
		} catch (Exception e) {
			out.println("ERROR: " + oneLine(String.valueOf(e.getMessage())) + " (Error state HY000)");
		}
	}

	private void print(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();
		StringBuilder header = new StringBuilder();
		StringBuilder dashes = new StringBuilder();
		for (int i = 1; i <= columns; i++) {
			header.append(i > 1 ? " " : "").append(meta.getColumnLabel(i));
			dashes.append(i > 1 ? " " : "").append("--------------------");
		}
		out.println();
		out.println(header);
		out.println(dashes);
		int rows = 0;
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				String value = rs.getString(i);
				row.append(i > 1 ? " " : "").append(value == null ? "NULL" : value);
			}
			out.println(row);
			rows++;
		}
		out.println();
		out.println(rows + " rows fetched");
	}

	/** The rows an INSERT added: the store keeps them in a new data file of the table, entered into the catalog. */
	private void register(String qualified, int rows) throws SQLException {
		List<String> names = SandStore.names(qualified);
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			PreparedStatement file = adm.prepareStatement("INSERT INTO SDS_REPOSITORY.SDS_FILE (TABLEID, FILENAME,"
					+ " PATHNAME, ROWSCOUNT, REGISTERED) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)");
			file.setInt(1, SandStore.tableId(adm, database, names.get(0), names.get(1), null));
			file.setString(2, "insert_" + System.nanoTime() + ".sct");
			file.setString(3, new File(Driver.getStoreDir(), database).getPath());
			file.setLong(4, rows);
			file.executeUpdate();
			file.close();
		} finally {
			adm.close();
		}
	}

	/** .export: the query's rows into a file, columns and rows ended by the escape's separators. */
	private void export(String query, String file, String escape) throws Exception {
		List<String> separators = new ArrayList<String>();
		if (escape != null) {
			Matcher m = Pattern.compile("'([^']*)'").matcher(escape);
			while (m.find()) {
				separators.add(unescape(m.group(1)));
			}
		}
		String columnSeparator = separators.size() > 0 ? separators.get(0) : "|";
		String rowSeparator = separators.size() > 2 ? separators.get(2) : "\n";
		Statement statement = connection.createStatement();
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		int rows = 0;
		try {
			ResultSet rs = statement.executeQuery(query);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					String value = rs.getString(i);
					writer.write((i > 1 ? columnSeparator : "") + (value == null ? "" : value));
				}
				writer.write(rowSeparator);
				rows++;
			}
		} finally {
			writer.close();
			statement.close();
		}
		out.println(rows + " rows fetched");
	}

	/** CREATE DATABASE on the catalog: a new archive folder. */
	private void createDatabase(String name) throws Exception {
		if (!Driver.ADMIN_DATABASE.equals(database)) {
			throw new SQLException("CREATE DATABASE runs on the " + Driver.ADMIN_DATABASE + " database only");
		}
		name = name.toUpperCase();
		PreparedStatement query = connection.prepareStatement("SELECT 1 FROM SDS_CAT_DB WHERE NAME = ?");
		query.setString(1, name);
		boolean exists = query.executeQuery().next();
		query.close();
		if (exists) {
			throw new SQLException("DB '" + name + "' is already existed");
		}
		Driver.openH2(name, true).close();
		out.println("Database " + name + " created.");
	}

	/**
	 * IMPORT @<bcp file> [@<bcp file>...] { SCTFILE: @<sct file> [NULL "<null>"] RECORD { "<field>" *<terminator> [NULLIF ...] ... }
	 * "<schema>"."<table>" { <column> <"field" | 'literal' | number> ... } }: the BCP file's records as rows of the
	 * table, into the data file.
	 */
	private void importData(String block) throws Exception {
		String[] lines = block.split("\n");
		String bcp = lines[0].trim().replaceFirst("(?i)^IMPORT\\s*@?", "").trim();
		String sct = null;
		String nullValue = null;
		int record = block.indexOf("RECORD");
		for (String line : block.substring(0, record).split("\n")) {
			String trimmed = line.trim();
			if (trimmed.toUpperCase().startsWith("SCTFILE:")) {
				sct = trimmed.substring(8).trim().replaceFirst("^@", "");
			} else if (trimmed.toUpperCase().startsWith("NULL ")) {
				nullValue = unescape(trimmed.substring(5).trim().replaceAll("^\"|\"$", ""));
			}
		}
		int fieldsOpen = block.indexOf('{', record);
		int fieldsClose = block.indexOf('}', fieldsOpen);
		String fieldsText = block.substring(fieldsOpen + 1, fieldsClose);
		List<String> fields = new ArrayList<String>();
		List<String> terminators = new ArrayList<String>();
		Matcher field = FIELD.matcher(fieldsText);
		List<int[]> spans = new ArrayList<int[]>();
		while (field.find()) {
			fields.add(field.group(1));
			spans.add(new int[] { field.start(), field.end() });
		}
		for (int i = 0; i < spans.size(); i++) {
			int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : fieldsText.length();
			String terminator = fieldsText.substring(spans.get(i)[1], end).replaceAll("\\s+NULLIF\\s+\"[^\"]*\"\\s*==\\s*''\\s*$", "");
			terminators.add(unescape(terminator.replaceAll("[\r\n]", "").replaceAll("[ \t]+$", "")));
		}
		String rest = block.substring(fieldsClose + 1);
		int mapOpen = rest.indexOf('{');
		List<String> names = SandStore.names(rest.substring(0, mapOpen).trim());
		Map<String, String> mapping = new LinkedHashMap<String, String>();
		for (String line : rest.substring(mapOpen + 1, rest.lastIndexOf('}')).split("\n")) {
			Matcher m = MAPPING.matcher(line);
			if (m.matches() && !line.trim().equals("}")) {
				mapping.put(SandStore.names(m.group(1)).get(0), m.group(2));
			}
		}
		if (new File(sct).exists()) {
			throw new IllegalStateException("SCT file already exists: " + sct);
		}
		StringBuilder data = new StringBuilder();
		for (String file : bcp.split("\\s+@")) {
			data.append(new String(Files.readAllBytes(new File(file.trim()).toPath()), Charset.forName("UTF-8")));
		}
		SandStore.Sct out = new SandStore.Sct();
		out.schema = names.get(0);
		out.table = names.get(1);
		out.columns.addAll(mapping.keySet());
		int position = 0;
		while (position < data.length() && fields.size() > 0) {
			if (data.substring(position).trim().length() == 0) {
				break;
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (int i = 0; i < fields.size(); i++) {
				int end = data.indexOf(terminators.get(i), position);
				if (end < 0 || terminators.get(i).length() == 0) {
					end = data.length();
				}
				String value = data.substring(position, end);
				if (value.length() == 0 || (nullValue != null && value.equals(nullValue))) {
					value = null;
				}
				values.put(fields.get(i).toUpperCase(), value);
				position = Math.min(data.length(), end + terminators.get(i).length());
			}
			String[] row = new String[mapping.size()];
			int i = 0;
			for (String source : mapping.values()) {
				if (source.startsWith("\"")) {
					row[i++] = values.get(SandStore.names(source).get(0));
				} else if (source.startsWith("'")) {
					row[i++] = source.substring(1, source.length() - 1).replace("''", "'");
				} else {
					row[i++] = source;
				}
			}
			out.rows.add(row);
		}
		out.write(new File(sct));
		this.out.println(out.rows.size() + " rows imported from " + bcp + " into " + sct + ".");
	}

	/** The store's escapes: \xNN, \n, \r, \t. */
	static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				char n = text.charAt(i + 1);
				if ((n == 'x' || n == 'X') && i + 3 < text.length()) {
					out.append((char) Integer.parseInt(text.substring(i + 2, i + 4), 16));
					i += 3;
					continue;
				}
				out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	static String oneLine(String text) {
		return text.replaceAll("\\s*[\r\n]+\\s*", " ").trim();
	}

	/** Ends a tool's process in error: the message, on one line, on both its outputs. */
	static void fail(Exception e) {
		String message = "ERROR: " + oneLine(String.valueOf(e.getMessage()));
		System.out.println(message);
		System.err.println(message);
		Driver.exit(1);
	}
}
