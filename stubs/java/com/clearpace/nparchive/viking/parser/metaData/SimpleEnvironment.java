// Stand-in for the RainStor (NParchive) DDL parser's in-memory environment: keeps settings and the column lists of
// the tables created, and checks each statement processed (a table is created once, has distinct column names and at
// least two columns unless allowOneColumnTables is true; a column is added to a known table once, a modified column
// exists).
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.clearpace.nparchive.viking.parser.TableRef;
import com.clearpace.nparchive.viking.parser.statements.AddColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.ModifyColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.Statement;

public class SimpleEnvironment implements Environment {

	private static final Log logger = LogFactory.getLog(SimpleEnvironment.class);

	private final Map<String, String> settings = new HashMap<String, String>();

	/** Table (schema.table, upper case) -> its columns. */
	private final Map<String, List<ColumnData>> tables = new HashMap<String, List<ColumnData>>();

	private final List<String> errors = new ArrayList<String>();

	@Override
	public void put(String key, String value) {
		settings.put(key, value);
	}

	@Override
	public String get(String key) {
		return settings.get(key);
	}

	@Override
	public void process(Statement statement) {
		if (statement instanceof CreateTableStatement) {
			create((CreateTableStatement) statement);
		} else if (statement instanceof AddColumnStatement) {
			AddColumnStatement add = (AddColumnStatement) statement;
			List<ColumnData> columns = columnsOf(add.getTable());
			if (columns == null) {
				error("Unknown table " + add.getTable());
			} else if (indexOf(columns, add.getColumn().getName()) >= 0) {
				error("Column " + add.getColumn().getName() + " already exists in table " + add.getTable());
			} else {
				columns.add(add.getColumn());
			}
		} else if (statement instanceof ModifyColumnStatement) {
			ModifyColumnStatement modify = (ModifyColumnStatement) statement;
			List<ColumnData> columns = columnsOf(modify.getTable());
			int index = columns == null ? -1 : indexOf(columns, modify.getColumn().getName());
			if (index < 0) {
				error("Unknown column " + modify.getColumn().getName() + " in table " + modify.getTable());
			} else {
				columns.set(index, modify.getColumn());
			}
		}
	}

	private void create(CreateTableStatement create) {
		List<ColumnData> columns = create.getColumns();
		String key = keyOf(create.getTable());
		if (tables.containsKey(key)) {
			error("Table " + create.getTable() + " is defined twice");
			return;
		}
		if (columns.isEmpty() || (columns.size() == 1 && !"true".equalsIgnoreCase(get("allowOneColumnTables")))) {
			error("Table " + create.getTable() + " has " + columns.size() + " column(s); at least two are needed");
			return;
		}
		Set<String> names = new HashSet<String>();
		for (ColumnData column : columns) {
			if (!names.add(column.getName().toUpperCase())) {
				error("Column " + column.getName() + " is defined twice in table " + create.getTable());
				return;
			}
		}
		tables.put(key, new ArrayList<ColumnData>(columns));
	}

	@Override
	public int getErrorCount() {
		return errors.size();
	}

	public List<String> getErrors() {
		return errors;
	}

	private void error(String message) {
		logger.error(message);
		errors.add(message);
	}

	private List<ColumnData> columnsOf(TableRef table) {
		return tables.get(keyOf(table));
	}

	private static String keyOf(TableRef table) {
		return (table.getSchemaName() == null ? "" : table.getSchemaName().toUpperCase()) + "." + table.getTableName().toUpperCase();
	}

	private static int indexOf(List<ColumnData> columns, String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
