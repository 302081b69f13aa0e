// Stand-in for RainStor's npa_query tool: npa_query -U<user> -P<password> -S<host> -p<port> [-L<language>,...]
// [-i<command file>] runs a session, one statement a line, read from the command file or else from its input:
// "use <archive>", "desc <schema.table>", "export sql as bcp [with fieldseparator <f> and rowseparator <r>] to <file>
// <query> ;", SQL statements (with or without ';') and "quit". A query prints a header line, one line a row
// (|value|value|) and "(n rows)"; other statements print the rows they changed the same way; desc prints the columns
// (|name|type|NULL|); an export writes the rows to the file and prints "Outputting record <n>". A failed statement
// prints "Error: message" and the session ends with exit value 1 (a desc of an unknown table does not fail it).
package com.clearpace.nparchive.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.clearpace.nparchive.viking.parser.TableRef;

public class NpaQuery {

	private static final Pattern EXPORT = Pattern.compile("(?is)export\\s+sql\\s+as\\s+bcp\\s+(?:with\\s+fieldseparator\\s+(\\S+)"
			+ "\\s+and\\s+rowseparator\\s+(\\S+)\\s+)?to\\s+(\\S+)\\s+(.*?)\\s*;?\\s*");

	private final RainStore store;

	private Connection connection;

	NpaQuery(RainStore store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		RainStore store = new RainStore(args);
		NpaQuery session = new NpaQuery(store);
		List<String> lines;
		try {
			RainStore.lockStore();
			lines = readSession(store);
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
			return;
		}
		boolean failed = false;
		for (String line : lines) {
			String statement = line.trim();
			if (statement.equalsIgnoreCase("quit") || statement.equalsIgnoreCase("exit")) {
				break;
			}
			if (statement.replace(";", "").trim().length() == 0) {
				continue;
			}
			try {
				session.execute(statement, System.out);
			} catch (RainStore.StoreException e) {
				System.out.println("Error: " + e.getMessage());
				failed = failed || !e.getMessage().startsWith("-6000");
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
				failed = true;
			}
		}
		session.close();
		System.out.flush();
		System.exit(failed ? 1 : 0);
	}

	/** The session's lines: the command file (-i) or the standard input. */
	static List<String> readSession(RainStore store) throws Exception {
		String commandFile = store.options.get('i');
		if (commandFile != null) {
			return RainStore.readLines(new File(commandFile.replace("\"", "")));
		}
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines.add(line);
		}
		return lines;
	}

	void execute(String statement, PrintStream out) throws Exception {
		String[] words = statement.replaceAll(";\\s*$", "").trim().split("\\s+", 2);
		String verb = words[0].toLowerCase();
		if (verb.equals("use")) {
			close();
			connection = store.open(words.length > 1 ? words[1].trim() : "");
			return;
		}
		if (connection == null) {
			throw new RainStore.StoreException("No archive in use");
		}
		if (verb.equals("desc") || verb.equals("describe")) {
			describe(RainStore.tableRef(words.length > 1 ? words[1] : ""), out);
			return;
		}
		Matcher export = EXPORT.matcher(statement);
		if (export.matches()) {
			export(export.group(4), new File(export.group(3)), export.group(1) == null ? "," : export.group(1),
					export.group(2) == null ? "\n" : NpaLoadData.unescape(export.group(2)), out);
			return;
		}
		Statement sql = connection.createStatement();
		try {
			if (sql.execute(statement.replaceAll(";\\s*$", ""))) {
				print(sql.getResultSet(), out);
			} else {
				out.println("|rows_affected|");
				out.println("|" + sql.getUpdateCount() + "|");
				out.println("(1 rows)");
			}
		} finally {
			sql.close();
		}
	}

	private void describe(TableRef table, PrintStream out) throws Exception {
		String schema = RainStore.schemaOf(table);
		if (!store.tableExists(connection, schema, table.getTableName())) {
			throw new RainStore.StoreException("-6000: table not registered: " + schema + "." + table.getTableName());
		}
		List<String[]> columns = store.columns(connection, schema, table.getTableName(), false);
		out.println("|column_name|type|nullable|");
		for (String[] column : columns) {
			out.println("|" + column[0] + "|" + column[1] + "|NULL|");
		}
		out.println("(" + columns.size() + " rows)");
	}

	private void print(ResultSet rs, PrintStream out) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		StringBuilder header = new StringBuilder("|");
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			header.append(meta.getColumnLabel(i)).append('|');
		}
		out.println(header);
		int rows = 0;
		while (rs.next()) {
			StringBuilder row = new StringBuilder("|");
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.append(RainStore.valueOf(rs.getString(i))).append('|');
			}
			out.println(row);
			rows++;
		}
		out.println("(" + rows + " rows)");
	}

	private void export(String query, File file, String fieldSeparator, String rowSeparator, PrintStream out) throws Exception {
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		Statement sql = connection.createStatement();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		int rows = 0;
		try {
			ResultSet rs = sql.executeQuery(query);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					writer.write((i > 1 ? fieldSeparator : "") + RainStore.valueOf(rs.getString(i)));
				}
				writer.write(rowSeparator);
				rows++;
			}
		} finally {
			writer.close();
			sql.close();
		}
		out.println("Outputting record " + rows);
	}

	void close() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
