// Stand-in for RainStor's npa_admin tool: npa_admin -U<user> -P<password> -S<host> -p<port> [-i<command file>] runs
// administration commands, one a line, from the command file or else from its input ("use <archive>" and "quit" are
// taken too). A command is its name and its arguments separated by commas: list_archives; configure_archive <a>,
// <setting>[, <value>]; enable_record_expiry <a>, <period>; create_metafield <a>, metafieldN; block_queue,
// drain_queue, undrain_queue, unblock_queue <a>; task_children <a>, <task>; task_output <a>, <task>, task_log_file;
// update_metafield <a>, <metafield>, <file of "record index,value" lines>[, comment];
// expire_records_by_file <a>, <file of record indexes>, exclude_date_check, <log file>[, comment];
// remove_redundant_files <a>; legal_hold_open_case <a>, <case>, <file of record indexes>, <comments>;
// legal_hold_add_case_records <a>, <case>, <file>, <comments>; legal_hold_close_case <a>, <case>, <comments>;
// legal_hold_list_case_comments <a>, <case>. A record held by a case has "[case]" in its npa_legal_hold.
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NpaAdmin {

	private final RainStore store;

	NpaAdmin(RainStore store) {
		this.store = store;
	}

	public static void main(String[] args) {
		final RainStore store = new RainStore(args);
		RainStore.run("npa_admin", new RainStore.Tool() {
			public void run(PrintStream out) throws Exception {
				NpaAdmin admin = new NpaAdmin(store);
				for (String line : NpaQuery.readSession(store)) {
					String command = line.trim();
					if (command.equalsIgnoreCase("quit") || command.equalsIgnoreCase("exit")) {
						break;
					}
					if (command.length() > 0 && !command.toLowerCase().startsWith("use ")) {
						admin.execute(command, out);
					}
				}
			}
		});
	}

	void execute(String command, PrintStream out) throws Exception {
		String[] words = command.split("\\s+", 2);
		String name = words[0].toLowerCase();
		List<String> args = new ArrayList<String>();
		if (words.length > 1) {
			for (String arg : words[1].split(",")) {
				args.add(arg.trim());
			}
		}
		if (name.equals("list_archives")) {
			for (String archive : store.listArchives()) {
				out.println(archive);
			}
			return;
		}
		if (args.isEmpty()) {
			throw new RainStore.StoreException("Missing archive name: " + command);
		}
		if (name.equals("task_children") || name.equals("task_output")) {
			taskCommand(name, arg(args, 1, command), out);
			return;
		}
		String archive = args.get(0);
		Connection connection = store.open(archive);
		try {
			if (name.equals("configure_archive")) {
				String setting = arg(args, 1, command);
				if (args.size() > 2) {
					store.setSetting(connection, setting, args.get(2));
				}
				out.println(setting + " = " + store.setting(connection, setting, "false"));
			} else if (name.equals("enable_record_expiry")) {
				store.setSetting(connection, "record_expiry_enabled", "true");
				store.setSetting(connection, "default_retention", args.size() > 1 ? args.get(1) : "-1");
				out.println("Record expiry enabled for " + archive);
			} else if (name.equals("create_metafield")) {
				createMetafield(connection, archive, arg(args, 1, command), out);
			} else if (name.matches("(un)?(block|drain)_queue")) {
				store.setSetting(connection, name.contains("block") ? "queue_blocked" : "queue_drained",
						String.valueOf(!name.startsWith("un")));
				out.println("Queue of " + archive + ": " + name.replace('_', ' ') + " done");
			} else if (name.equals("update_metafield")) {
				updateMetafield(connection, arg(args, 1, command), new File(arg(args, 2, command)), out);
			} else if (name.equals("expire_records_by_file")) {
				expireRecords(connection, new File(arg(args, 1, command)), args.contains("exclude_date_check"),
						args.size() > 3 ? new File(args.get(3)) : null, out);
			} else if (name.equals("remove_redundant_files")) {
				ResultSet rs = connection.createStatement().executeQuery("SELECT NVL(SUM(RECORDS), 0) FROM NPA_REDUNDANT");
				rs.next();
				long removed = rs.getLong(1);
				rs.getStatement().close();
				RainStore.execute(connection, "DELETE FROM NPA_REDUNDANT");
				out.println("Removed " + removed + " redundant records from " + archive);
			} else if (name.startsWith("legal_hold_")) {
				legalHold(connection, name, args, command, out);
			} else {
				throw new RainStore.StoreException("Unknown command " + words[0]);
			}
		} finally {
			connection.close();
		}
	}

	private static String arg(List<String> args, int index, String command) throws RainStore.StoreException {
		if (args.size() <= index || args.get(index).length() == 0) {
			throw new RainStore.StoreException("Missing argument " + (index + 1) + " of: " + command);
		}
		return args.get(index);
	}

	private void createMetafield(Connection connection, String archive, String metafield, PrintStream out) throws Exception {
		String column = metafield.toLowerCase().startsWith("npa_") ? metafield.toLowerCase() : "npa_" + metafield.toLowerCase();
		if (!column.matches("npa_metafield\\d+")) {
			throw new RainStore.StoreException("Not a metafield: " + metafield);
		}
		List<String> metafields = store.metafields(connection);
		if (metafields.contains(column)) {
			throw new RainStore.StoreException("Metafield " + column + " already exists in " + archive);
		}
		String type = RainStore.metafieldType(column);
		for (String[] table : store.tables(connection)) {
			RainStore.execute(connection, "ALTER TABLE " + RainStore.quoted(table) + " ADD COLUMN \"" + column + "\" " + type);
			PreparedStatement insert = connection.prepareStatement("INSERT INTO SYSCOLUMNS (TABLE_SCHEM, TABLE_NAME, "
					+ "COLUMN_NAME, TYPE_NAME, SQL_TYPE_DESCRIPTION, ORDINAL_POSITION) SELECT ?, ?, ?, ?, ?, MAX(ORDINAL_POSITION) + 1 "
					+ "FROM SYSCOLUMNS WHERE TABLE_SCHEM = ? AND TABLE_NAME = ?");
			Object[] values = { table[0], table[1], column, type.replaceAll("\\(.*", ""), type, table[0], table[1] };
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			insert.executeUpdate();
			insert.close();
		}
		metafields.add(column);
		StringBuilder list = new StringBuilder();
		for (String field : metafields) {
			list.append(list.length() == 0 ? "" : ",").append(field);
		}
		store.setSetting(connection, "metafields", list.toString());
		out.println("Metafield " + column + " created in " + archive);
	}

	/** Sets a metafield of the records a file names: "record index,value" a line (an empty value clears it). */
	private void updateMetafield(Connection connection, String metafield, File file, PrintStream out) throws Exception {
		String column = metafield.toLowerCase().startsWith("npa_") ? metafield.toLowerCase() : "npa_" + metafield.toLowerCase();
		if (!column.equals("npa_expiry_date") && !column.equals("npa_record_tag") && !store.metafields(connection).contains(column)) {
			throw new RainStore.StoreException("Unknown metafield " + metafield);
		}
		List<String[]> updates = new ArrayList<String[]>();
		for (String line : RainStore.readLines(file)) {
			if (line.trim().length() > 0) {
				int comma = line.indexOf(',');
				String value = comma < 0 ? "" : line.substring(comma + 1).trim().replaceAll("^'(.*)'$", "$1");
				updates.add(new String[] { (comma < 0 ? line : line.substring(0, comma)).trim(), value });
			}
		}
		long updated = 0;
		for (String[] table : store.tables(connection)) {
			PreparedStatement update = connection.prepareStatement("UPDATE " + RainStore.quoted(table) + " SET \"" + column
					+ "\" = ? WHERE \"npa_unique_record_index\" = ?");
			for (String[] row : updates) {
				update.setString(1, row[1].length() == 0 ? null : NpaLoadData.value(row[1], "TIMESTAMP"));
				update.setString(2, row[0]);
				update.addBatch();
			}
			for (int count : update.executeBatch()) {
				updated += Math.max(count, 0);
			}
			update.close();
		}
		out.println("Updated " + column + " of " + updated + " records");
	}

	/** Expires the records a file names (their expiry date becomes now), writing the expired ones to the log file. */
	private void expireRecords(Connection connection, File file, boolean excludeDateCheck, File log, PrintStream out) throws Exception {
		List<String> records = new ArrayList<String>();
		for (String line : RainStore.readLines(file)) {
			if (line.trim().length() > 0) {
				records.add(line.split(",")[0].trim());
			}
		}
		Timestamp now = new Timestamp(System.currentTimeMillis() - 1000);
		List<String> expired = new ArrayList<String>();
		for (String[] table : store.tables(connection)) {
			PreparedStatement update = connection.prepareStatement("UPDATE " + RainStore.quoted(table) + " SET \"npa_expiry_date\" = ? "
					+ "WHERE \"npa_unique_record_index\" = ?" + (excludeDateCheck ? "" : " AND (\"npa_expiry_date\" IS NULL OR \"npa_expiry_date\" > ?)"));
			for (String record : records) {
				update.setTimestamp(1, now);
				update.setString(2, record);
				if (!excludeDateCheck) {
					update.setTimestamp(3, now);
				}
				if (update.executeUpdate() > 0) {
					expired.add(record);
				}
			}
			update.close();
		}
		if (log != null) {
			PrintWriter writer = new PrintWriter(log, "UTF-8");
			for (String record : expired) {
				writer.println(record);
			}
			writer.close();
		}
		out.println("Expired " + expired.size() + " records");
	}

	private void legalHold(Connection connection, String name, List<String> args, String command, PrintStream out) throws Exception {
		String caseName = arg(args, 1, command);
		PreparedStatement query = connection.prepareStatement("SELECT STATUS FROM NPA_LEGAL_HOLD_CASE WHERE CASE_NAME = ?");
		query.setString(1, caseName);
		ResultSet rs = query.executeQuery();
		String status = rs.next() ? rs.getString(1) : null;
		query.close();
		if (name.equals("legal_hold_open_case")) {
			if (status != null) {
				throw new RainStore.StoreException("Legal hold case " + caseName + " already exists");
			}
			update(connection, "INSERT INTO NPA_LEGAL_HOLD_CASE (CASE_NAME, STATUS, OPENED) VALUES (?, 'OPEN', CURRENT_TIMESTAMP)", caseName);
			out.println("Legal hold case " + caseName + " opened; " + hold(connection, caseName, new File(arg(args, 2, command))) + " records held");
			comment(connection, caseName, "open", args, 3);
		} else if (status == null || (!status.equals("OPEN") && !name.equals("legal_hold_list_case_comments"))) {
			throw new RainStore.StoreException("Could not find legal hold case " + caseName);
		} else if (name.equals("legal_hold_add_case_records")) {
			out.println(hold(connection, caseName, new File(arg(args, 2, command))) + " records added to legal hold case " + caseName);
			comment(connection, caseName, "add records", args, 3);
		} else if (name.equals("legal_hold_close_case")) {
			long released = 0;
			for (String[] table : store.tables(connection)) {
				PreparedStatement release = connection.prepareStatement("UPDATE " + RainStore.quoted(table) + " SET \"npa_legal_hold\" = "
						+ "NULLIF(REPLACE(\"npa_legal_hold\", ?, ''), '') WHERE \"npa_legal_hold\" LIKE ?");
				release.setString(1, "[" + caseName + "]");
				release.setString(2, "%[" + caseName + "]%");
				released += release.executeUpdate();
				release.close();
			}
			update(connection, "UPDATE NPA_LEGAL_HOLD_CASE SET STATUS = 'CLOSED', CLOSED = CURRENT_TIMESTAMP WHERE CASE_NAME = ?", caseName);
			comment(connection, caseName, "close", args, 2);
			out.println("Legal hold case " + caseName + " closed; " + released + " records released");
		} else if (name.equals("legal_hold_list_case_comments")) {
			PreparedStatement comments = connection.prepareStatement("SELECT COMMENTS FROM NPA_LEGAL_HOLD_COMMENT WHERE CASE_NAME = ? ORDER BY CREATED");
			comments.setString(1, caseName);
			ResultSet list = comments.executeQuery();
			while (list.next()) {
				out.println(list.getString(1));
			}
			comments.close();
		} else {
			throw new RainStore.StoreException("Unknown command " + name);
		}
	}

	/** Adds the case to the npa_legal_hold of the records the file names (one record index a line). */
	private long hold(Connection connection, String caseName, File file) throws Exception {
		List<String> records = new ArrayList<String>();
		for (String line : RainStore.readLines(file)) {
			if (line.trim().length() > 0) {
				records.add(line.split(",")[0].trim());
			}
		}
		long held = 0;
		for (String[] table : store.tables(connection)) {
			PreparedStatement update = connection.prepareStatement("UPDATE " + RainStore.quoted(table) + " SET \"npa_legal_hold\" = "
					+ "NVL(\"npa_legal_hold\", '') || ? WHERE \"npa_unique_record_index\" = ? AND NVL(\"npa_legal_hold\", ' ') NOT LIKE ?");
			for (String record : records) {
				update.setString(1, "[" + caseName + "]");
				update.setString(2, record);
				update.setString(3, "%[" + caseName + "]%");
				held += update.executeUpdate();
			}
			update.close();
		}
		return held;
	}

	private static void comment(Connection connection, String caseName, String action, List<String> args, int from) throws Exception {
		String comments = from < args.size() ? String.join(", ", args.subList(from, args.size())) : "";
		PreparedStatement insert = connection.prepareStatement("INSERT INTO NPA_LEGAL_HOLD_COMMENT (CASE_NAME, CREATED, ACTION, COMMENTS) "
				+ "VALUES (?, CURRENT_TIMESTAMP, ?, ?)");
		insert.setString(1, caseName);
		insert.setString(2, action);
		insert.setString(3, comments);
		insert.executeUpdate();
		insert.close();
	}

	private static void update(Connection connection, String sql, String value) throws Exception {
		PreparedStatement update = connection.prepareStatement(sql);
		update.setString(1, value);
		update.executeUpdate();
		update.close();
	}

	/** task_children: four header lines, then "child <task>" a line; task_output: nine header lines, then the log. */
	private void taskCommand(String name, String taskId, PrintStream out) throws Exception {
		Connection system = store.openSystem();
		try {
			PreparedStatement query = system.prepareStatement(name.equals("task_children")
					? "SELECT TASK_ID FROM NPA_TASK WHERE PARENT_ID = ? ORDER BY TASK_ID"
					: "SELECT TASK_ID, ARCHIVE, TASK_TYPE, STATUS, SOURCE_FILE, STARTED, ENDED, RECORDS, LOG FROM NPA_TASK WHERE TASK_ID = ?");
			query.setLong(1, Long.parseLong(taskId.trim()));
			ResultSet rs = query.executeQuery();
			if (name.equals("task_children")) {
				List<String> children = new ArrayList<String>();
				while (rs.next()) {
					children.add("child " + rs.getLong(1));
				}
				out.println("Task: " + taskId);
				out.println("Children: " + children.size());
				out.println("Status: listed");
				out.println("--------");
				for (String child : children) {
					out.println(child);
				}
			} else {
				if (!rs.next()) {
					throw new RainStore.StoreException("Unknown task " + taskId);
				}
				List<String> labels = Arrays.asList("Task", "Archive", "Type", "Status", "Source", "Started", "Ended", "Records");
				for (int i = 0; i < labels.size(); i++) {
					out.println(labels.get(i) + ": " + RainStore.valueOf(rs.getString(i + 1)));
				}
				out.println("--------");
				for (String line : RainStore.valueOf(rs.getString(9)).split("\n")) {
					out.println(line);
				}
			}
			query.close();
		} finally {
			system.close();
		}
	}
}
