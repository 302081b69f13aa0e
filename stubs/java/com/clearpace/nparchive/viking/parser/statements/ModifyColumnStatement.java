// Stand-in for the RainStor (NParchive) DDL parser's ALTER TABLE ... MODIFY COLUMN statement (a column's new
// definition, e.g. a wider type).
package com.clearpace.nparchive.viking.parser.statements;

import java.io.PrintWriter;

import com.clearpace.nparchive.viking.parser.TableRef;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.Environment;

public class ModifyColumnStatement extends Statement {

	private final TableRef table;
	private final ColumnData column;

	public ModifyColumnStatement(TableRef table, ColumnData column) {
		this.table = table;
		this.column = column;
	}

	public TableRef getTable() {
		return table;
	}

	public ColumnData getColumn() {
		return column;
	}

	@Override
	public void display(int indent, PrintWriter out, Environment env) {
		out.println(indentOf(indent) + "ALTER TABLE " + table + " MODIFY COLUMN " + column + ";");
	}
}
