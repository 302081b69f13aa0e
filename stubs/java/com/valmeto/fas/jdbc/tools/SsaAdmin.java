// Stand-in for the Sand archive store's administration tool ssaadmin (run by stubs/bin/ssaadmin):
//   ssaadmin -h <host> -p <port> -l <user>/<password> <command> [arguments]
// one command a run: REGTABLE <database> "schema"."table" <registration file>; REGSCT <database> <data file>...;
// UPDATETABLES [+systemcolumns] <file>; DELETEEXPIRED "schema"."table"."ilm_expiry_date"; PURGE "schema"."table";
// CREATEDB <database>. Errors are lines starting with "ERROR:" and a non-zero exit value.
package com.valmeto.fas.jdbc.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valmeto.fas.jdbc.Driver;
import com.valmeto.fas.jdbc.SandStore;

public class SsaAdmin {

	public static void main(String[] args) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-h") || args[i].equals("-p") || args[i].equals("-l")) {
				i++;
			} else {
				words.add(args[i]);
			}
		}
		try {
			if (words.isEmpty()) {
				throw new IllegalArgumentException("Usage: ssaadmin -h <host> -p <port> -l <user>/<password> <command>"
						+ " [arguments]");
			}
			String command = words.remove(0).toUpperCase();
			if (command.equals("REGTABLE") && words.size() >= 3) {
				regTable(words.get(0), words.get(1), new File(words.get(2)));
			} else if (command.equals("REGSCT") && words.size() >= 2) {
				regSct(words.get(0), words.subList(1, words.size()));
			} else if (command.equals("UPDATETABLES") && words.size() >= 1) {
				System.out.println(SandStore.updateTables(new File(words.get(words.size() - 1))) + " rows updated");
			} else if ((command.equals("DELETEEXPIRED") || command.equals("PURGE")) && words.size() >= 1) {
				List<String> names = SandStore.names(words.get(0));
				int count = SandStore.deleteExpired(names.get(0), names.get(1));
				System.out.println(count + " expired rows " + (command.equals("PURGE") ? "purged" : "deleted") + " from "
						+ words.get(0));
			} else if (command.equals("CREATEDB") && words.size() >= 1) {
				Driver.openH2(words.get(0), true).close();
				System.out.println("Database " + words.get(0).toUpperCase() + " created.");
			} else {
				throw new IllegalArgumentException("Unknown command or missing arguments: " + command + " " + words);
			}
			Driver.exit(0);
		} catch (Exception e) {
			SsaSql.fail(e);
		}
	}

	/**
	 * Registers a table: its registration file lists the table's archivable columns and its updatable ones (the
	 * metafields), which data files of the table are split into.
	 */
	static void regTable(String database, String qualified, File regFile) throws Exception {
		List<String> names = SandStore.names(qualified);
		Connection connection = Driver.openH2(database, false);
		Map<String, Boolean> columns;
		try {
			columns = SandStore.columns(connection, names.get(0), names.get(1));
		} finally {
			connection.close();
		}
		if (columns.isEmpty()) {
			System.out.println("ERROR: Table " + qualified + " not found in the system tables of " + database.toUpperCase());
			return;
		}
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(regFile), "UTF-8"));
		try {
			out.write("DATABASE\t" + database.toUpperCase() + "\n");
			out.write("TABLE\t" + names.get(0) + "\t" + names.get(1) + "\n");
			for (Map.Entry<String, Boolean> column : columns.entrySet()) {
				out.write((column.getValue() ? "ARCHIVABLE\t" : "UPDATABLE\t") + column.getKey() + "\n");
			}
		} finally {
			out.close();
		}
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			SandStore.tableId(adm, database, names.get(0), names.get(1), regFile.getAbsolutePath());
		} finally {
			adm.close();
		}
		System.out.println("Table " + qualified + " registered in " + database.toUpperCase() + ".");
	}

	/**
	 * Registers data files: the rows of each data file (the archivable and updatable parts of one split file
	 * together, row by row) become rows of its table, and the files are entered into the catalog.
	 */
	static void regSct(String database, List<String> files) throws Exception {
		Map<String, List<File>> groups = new LinkedHashMap<String, List<File>>();
		for (String name : files) {
			File file = new File(name).getAbsoluteFile();
			String base = file.getPath().replaceAll("_[au]\\.sct$", ".sct");
			if (!groups.containsKey(base)) {
				groups.put(base, new ArrayList<File>());
			}
			groups.get(base).add(file);
		}
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		Connection connection = Driver.openH2(database, false);
		try {
			for (List<File> group : groups.values()) {
				regSctGroup(adm, connection, database, group);
			}
		} finally {
			connection.close();
			adm.close();
		}
	}

	private static void regSctGroup(Connection adm, Connection connection, String database, List<File> group)
			throws Exception {
		List<SandStore.Sct> parts = new ArrayList<SandStore.Sct>();
		StringBuilder names = new StringBuilder(group.size() == 2 ? "Register pair files" : "Register files");
		for (File file : group) {
			names.append(' ').append(file.getPath());
		}
		System.out.println(names);
		for (File file : group) {
			if (!file.isFile()) {
				throw new IllegalStateException("Data file " + file + " is not present.");
			}
			PreparedStatement registered = adm.prepareStatement("SELECT 1 FROM SDS_REPOSITORY.SDS_FILE WHERE"
					+ " FILENAME = ? AND PATHNAME = ?");
			registered.setString(1, file.getName());
			registered.setString(2, file.getParent());
			boolean known = registered.executeQuery().next();
			registered.close();
			if (known) {
				System.out.println("ERROR: This file is already registered: " + file.getName());
				return;
			}
			parts.add(SandStore.Sct.read(file));
		}
		SandStore.Sct first = parts.get(0);
		List<String> columns = new ArrayList<String>();
		for (SandStore.Sct part : parts) {
			if (part.rows.size() != first.rows.size() || !part.table.equals(first.table)) {
				throw new IllegalStateException("The data files " + group + " do not belong together");
			}
			columns.addAll(part.columns);
		}
		if (SandStore.columns(connection, first.schema, first.table).isEmpty()) {
			throw new IllegalStateException("Table \"" + first.schema + "\".\"" + first.table + "\" not found in "
					+ database.toUpperCase());
		}
		StringBuilder columnNames = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String column : columns) {
			columnNames.append(columnNames.length() > 0 ? ", " : "").append(SandStore.quote(column));
			marks.append(marks.length() > 0 ? ", " : "").append("?");
		}
		connection.setAutoCommit(false);
		PreparedStatement insert = connection.prepareStatement("INSERT INTO " + SandStore.quote(first.schema) + "."
				+ SandStore.quote(first.table) + " (" + columnNames + ") VALUES (" + marks + ")");
		try {
			for (int r = 0; r < first.rows.size(); r++) {
				int index = 1;
				for (SandStore.Sct part : parts) {
					for (String value : part.rows.get(r)) {
						insert.setObject(index++, SandStore.value(value));
					}
				}
				insert.addBatch();
			}
			insert.executeBatch();
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		} finally {
			insert.close();
			connection.setAutoCommit(true);
		}
		int tableId = SandStore.tableId(adm, database, first.schema, first.table, null);
		for (int i = 0; i < group.size(); i++) {
			PreparedStatement file = adm.prepareStatement("INSERT INTO SDS_REPOSITORY.SDS_FILE (TABLEID, FILENAME,"
					+ " PATHNAME, ROWSCOUNT, REGISTERED) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)");
			file.setInt(1, tableId);
			file.setString(2, group.get(i).getName());
			file.setString(3, group.get(i).getParent());
			file.setLong(4, parts.get(i).rows.size());
			file.executeUpdate();
			file.close();
		}
		System.out.println(group.size() + " files were registered successfully.");
		System.out.println(first.rows.size() + " rows added to \"" + first.schema + "\".\"" + first.table + "\".");
	}
}
