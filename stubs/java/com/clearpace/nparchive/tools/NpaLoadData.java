// Stand-in for RainStor's npa_load_data tool: npa_load_data <archive> <load file> 1 -U<user> -P<password> -S<host>
// -p<port> [-q] imports delimited (bcp) files into a stored table as one task. The load file is a properties XML file:
// table1 (schema.table), table1.bcpData (a file) or table1.bcpDataPattern (folder/*.ext), fieldDelimiter,
// rowDelimiter ("\n" for a new line), dateFormat/datetimeSeparator/timeFormat, insertSourceFieldN with .value (a
// constant column), table1.setExpiryDateField (the column giving npa_expiry_date) or table1.retentionPeriod. Each
// record gets its metafields (unique record index, partition = task id, expiry date). It prints "Scheduled task id: n";
// on failure it prints that, "npa_load_data Failed" and the error on the error output, and the task keeps the error
// in its log (task_children / task_output of npa_admin).
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.clearpace.nparchive.viking.parser.TableName;
import com.clearpace.nparchive.viking.parser.TableRef;

public class NpaLoadData {

	private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[-\\sT](\\d{1,2})[.:](\\d{2})[.:](\\d{2})(?:[.:](\\d+))?)?");

	public static void main(String[] args) throws Exception {
		RainStore store = new RainStore(args);
		long taskId = 0;
		long childId = 0;
		String archive = null;
		File loadFile = null;
		try {
			archive = store.argument(0, "archive");
			loadFile = new File(store.argument(1, "load file").replace("\"", ""));
			RainStore.lockStore();
			Connection system = store.openSystem();
			taskId = next(system, "NPA_TASK_SEQ");
			childId = next(system, "NPA_TASK_SEQ");
			system.close();
			System.out.println("Scheduled task id: " + taskId);
			long records = load(store, archive, loadFile, taskId, childId);
			System.out.println("Imported " + records + " records, task " + childId);
			System.exit(0);
		} catch (Exception e) {
			String message = e instanceof RainStore.StoreException ? e.getMessage() : e.toString();
			if (taskId > 0) {
				try {
					Connection system = store.openSystem();
					task(system, taskId, 0, archive, loadFile, "FAILED", 0, "");
					task(system, childId, taskId, archive, loadFile, "FAILED", 0, "Error: " + message);
					system.close();
				} catch (Exception ignored) {
					// the failure is reported below
				}
				System.err.println("Scheduled task id: " + taskId);
			}
			System.err.println("npa_load_data Failed");
			System.err.println("Error: " + message);
			System.exit(1);
		}
	}

	static long load(RainStore store, String archive, File loadFile, long taskId, long childId) throws Exception {
		Properties load = new Properties();
		InputStream in = new FileInputStream(loadFile);
		try {
			load.loadFromXML(in);
		} finally {
			in.close();
		}
		Connection connection = store.open(archive);
		connection.setAutoCommit(false);
		try {
			if ("true".equals(store.setting(connection, "queue_blocked", "false"))) {
				throw new RainStore.StoreException("The import queue of archive " + archive + " is blocked");
			}
			TableRef table = RainStore.tableRef(load.getProperty("table1", ""));
			String schema = RainStore.schemaOf(table);
			if (!store.tableExists(connection, schema, table.getTableName())) {
				throw new RainStore.StoreException("-6000: table not registered: " + schema + "." + table.getTableName());
			}
			List<String> sourceFields = new ArrayList<String>();
			List<String> sourceValues = new ArrayList<String>();
			for (int i = 1; load.getProperty("insertSourceField" + i) != null; i++) {
				sourceFields.add(load.getProperty("insertSourceField" + i).trim());
				sourceValues.add(load.getProperty("insertSourceField" + i + ".value", ""));
			}
			List<String[]> dataColumns = new ArrayList<String[]>();
			for (String[] column : store.columns(connection, schema, table.getTableName(), true)) {
				if (indexOf(sourceFields, column[0]) < 0) {
					dataColumns.add(column);
				}
			}
			String expiryField = load.getProperty("table1.setExpiryDateField");
			Timestamp expiry = RainStore.expiryOf(load.getProperty("table1.retentionPeriod",
					store.setting(connection, "default_retention", "-1")));

			StringBuilder sql = new StringBuilder("INSERT INTO " + RainStore.quoted(new String[] { schema, table.getTableName() }) + " (");
			StringBuilder marks = new StringBuilder();
			List<String> names = new ArrayList<String>();
			for (String[] column : dataColumns) {
				names.add(column[0]);
			}
			for (String field : sourceFields) {
				names.add(field.equalsIgnoreCase("NPA_EXPIRY_DATE") ? "npa_expiry_date" : field);
			}
			if (indexOf(sourceFields, "NPA_EXPIRY_DATE") < 0) {
				names.add("npa_expiry_date");
			}
			names.addAll(Arrays.asList("npa_partition_id", "npa_source_record_index", "npa_unique_record_index"));
			for (String name : names) {
				sql.append(marks.length() == 0 ? "" : ", ").append(TableName.quote(name));
				marks.append(marks.length() == 0 ? "?" : ", ?");
			}
			PreparedStatement insert = connection.prepareStatement(sql.append(") VALUES (").append(marks).append(")").toString());
			String fieldDelimiter = unescape(load.getProperty("fieldDelimiter", "|"));
			String rowDelimiter = unescape(load.getProperty("rowDelimiter", "\n"));
			int expiryColumn = expiryField == null ? -1 : indexOfColumn(dataColumns, expiryField);
			long records = 0;
			for (File file : dataFiles(load)) {
				String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
				long sourceIndex = 0;
				for (String row : text.split(Pattern.quote(rowDelimiter), -1)) {
					if (row.trim().length() == 0) {
						continue;
					}
					String[] values = row.split(Pattern.quote(fieldDelimiter), -1);
					int p = 1;
					for (int i = 0; i < dataColumns.size(); i++) {
						insert.setString(p++, value(i < values.length ? values[i] : null, dataColumns.get(i)[1]));
					}
					for (String value : sourceValues) {
						insert.setString(p++, value.length() == 0 ? null : value);
					}
					if (indexOf(sourceFields, "NPA_EXPIRY_DATE") < 0) {
						String expiryValue = expiryColumn < 0 || expiryColumn >= values.length ? null
								: value(values[expiryColumn], "TIMESTAMP");
						if (expiryValue != null) {
							insert.setString(p++, expiryValue);
						} else {
							insert.setTimestamp(p++, expiryField == null ? expiry : null);
						}
					}
					insert.setString(p++, String.valueOf(taskId));
					insert.setLong(p++, ++sourceIndex);
					insert.setString(p++, String.format("%020d", next(connection, "NPA_RECORD_SEQ")));
					insert.addBatch();
					records++;
				}
			}
			insert.executeBatch();
			insert.close();
			Connection system = store.openSystem();
			try {
				task(system, taskId, 0, archive, loadFile, "DONE", records, "");
				task(system, childId, taskId, archive, loadFile, "DONE", records, "Imported " + records + " records into "
						+ schema + "." + table.getTableName());
				PreparedStatement audit = system.prepareStatement("INSERT INTO AUDIT_IMPORT_SUMMARY (ARCHIVE, TABLE_NAME, "
						+ "TASK_ID, SOURCE_FILE, RECORDS, IMPORTED) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
				audit.setString(1, archive);
				audit.setString(2, schema + "." + table.getTableName());
				audit.setLong(3, taskId);
				audit.setString(4, loadFile.getAbsolutePath());
				audit.setLong(5, records);
				audit.executeUpdate();
				audit.close();
			} finally {
				system.close();
			}
			connection.commit();
			return records;
		} finally {
			connection.close();
		}
	}

	/** The data files the load file names. */
	static List<File> dataFiles(Properties load) throws RainStore.StoreException {
		List<File> files = new ArrayList<File>();
		if (load.getProperty("table1.bcpData") != null) {
			files.add(new File(load.getProperty("table1.bcpData").trim()));
		} else if (load.getProperty("table1.bcpDataPattern") != null) {
			File pattern = new File(load.getProperty("table1.bcpDataPattern").trim());
			String regex = pattern.getName().replace(".", "\\.").replace("*", ".*");
			File[] candidates = pattern.getParentFile().listFiles();
			for (File file : candidates == null ? new File[0] : candidates) {
				if (file.isFile() && file.getName().matches(regex)) {
					files.add(file);
				}
			}
		}
		for (File file : files) {
			if (!file.isFile()) {
				throw new RainStore.StoreException("Cannot read the data file " + file);
			}
		}
		return files;
	}

	/** A field as the column's value: empty is NULL; dates in the load's date and time format become SQL timestamps. */
	static String value(String field, String type) {
		if (field == null || field.length() == 0) {
			return null;
		}
		if (type.startsWith("TIMESTAMP") || type.startsWith("DATE")) {
			Matcher m = DATE_TIME.matcher(field.trim());
			if (m.matches()) {
				return m.group(2) == null ? m.group(1) : m.group(1) + " " + m.group(2) + ":" + m.group(3) + ":" + m.group(4)
						+ (m.group(5) == null ? "" : "." + m.group(5));
			}
		}
		return field;
	}

	static String unescape(String delimiter) {
		return delimiter.replace("\\n", "\n").replace("\\t", "\t").replace("\\r", "\r");
	}

	static int indexOf(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	static int indexOfColumn(List<String[]> columns, String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i)[0].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	static long next(Connection connection, String sequence) throws Exception {
		java.sql.ResultSet rs = connection.createStatement().executeQuery("SELECT NEXT VALUE FOR " + sequence);
		rs.next();
		long value = rs.getLong(1);
		rs.getStatement().close();
		return value;
	}

	static void task(Connection system, long taskId, long parentId, String archive, File source, String status,
			long records, String log) throws Exception {
		PreparedStatement merge = system.prepareStatement("MERGE INTO NPA_TASK (TASK_ID, PARENT_ID, ARCHIVE, TASK_TYPE, "
				+ "STATUS, SOURCE_FILE, STARTED, ENDED, RECORDS, LOG) KEY (TASK_ID) VALUES (?, ?, ?, ?, ?, ?, "
				+ "CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ?, ?)");
		merge.setLong(1, taskId);
		merge.setLong(2, parentId);
		merge.setString(3, archive);
		merge.setString(4, parentId == 0 ? "schedule" : "import");
		merge.setString(5, status);
		merge.setString(6, source == null ? null : source.getAbsolutePath());
		merge.setLong(7, records);
		merge.setString(8, log);
		merge.executeUpdate();
		merge.close();
	}
}
