// Stand-in for the RainStor (NParchive) DDL parser's CREATE TABLE statement: a table and its columns.
package com.clearpace.nparchive.viking.parser.statements;

import java.io.PrintWriter;
import java.util.List;

import com.clearpace.nparchive.viking.parser.TableRef;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.Environment;

public class CreateTableStatement extends Statement {

	private final TableRef table;
	private final List<ColumnData> columns;

	public CreateTableStatement(TableRef table, List<ColumnData> columns) {
		this.table = table;
		this.columns = columns;
	}

	public TableRef getTable() {
		return table;
	}

	public List<ColumnData> getColumns() {
		return columns;
	}

	@Override
	public void display(int indent, PrintWriter out, Environment env) {
		String prefix = indentOf(indent);
		out.println(prefix + "CREATE TABLE " + table + " (");
		for (int i = 0; i < columns.size(); i++) {
			out.println(prefix + "\t" + columns.get(i) + (i < columns.size() - 1 ? "," : ""));
		}
		out.println(prefix + ");");
	}
}
