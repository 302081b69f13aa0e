// Stand-in for RainStor's npa_translate_oracle tool: npa_translate_oracle <Oracle DDL file> create_archive
// [--allow-one-column-tables] writes the DDL's tables in the store's SQL92 types on its output (VARCHAR2 -> VARCHAR,
// NUMBER -> NUMERIC, DATE -> TIMESTAMP, ...). A type it cannot translate fails with "Parsing <file>" and
// "Error: ... (line n)", n counted as the store does (two lines before the column's line).
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.clearpace.nparchive.viking.parser.NParchive3Parser;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.DataType;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.Statement;

public class NpaTranslateOracle {

	public static void main(String[] args) throws Exception {
		RainStore store = new RainStore(args);
		if (store.arguments.isEmpty()) {
			System.err.println("Error: Missing argument DDL file");
			System.exit(1);
		}
		File ddl = new File(store.arguments.get(0));
		List<String> lines = null;
		List<Statement> statements;
		try {
			lines = RainStore.readLines(ddl);
			StringBuilder text = new StringBuilder();
			for (String line : lines) {
				text.append(line).append('\n');
			}
			statements = NParchive3Parser.parse(text.toString().replaceAll("\\(\\s*\\*\\s*,", "(38,"));
		} catch (Exception e) {
			System.err.println("Parsing " + ddl.getPath());
			System.err.println("Error: Parse error " + e.getMessage().split("\n")[0] + " (line 1)");
			System.exit(1);
			return;
		}
		PrintWriter out = new PrintWriter(System.out);
		for (Statement statement : statements) {
			if (!(statement instanceof CreateTableStatement)) {
				continue;
			}
			CreateTableStatement create = (CreateTableStatement) statement;
			List<ColumnData> columns = new ArrayList<ColumnData>();
			for (ColumnData column : create.getColumns()) {
				DataType type = translate(column.getType());
				if (type == null) {
					System.err.println("Parsing " + ddl.getPath());
					System.err.println("Error: Unsupported data type " + column.getType().getName() + " (line "
							+ (lineOf(lines, create.getTable().getTableName(), column.getName()) - 2) + ")");
					System.exit(1);
				}
				columns.add(new ColumnData(column.getName(), type, column.isNullable(), column.isPrimaryKey(),
						column.isUnique(), column.getDefault()));
			}
			new CreateTableStatement(create.getTable(), columns).display(0, out, null);
		}
		out.flush();
	}

	/** The store's type of an Oracle type; null if it has none. */
	static DataType translate(DataType type) {
		String name = type.getName();
		List<String> args = new ArrayList<String>();
		for (String argument : type.getArguments()) {
			for (String word : argument.split("[\\s,]+")) {
				if (word.matches("-?\\d+|\\*")) {
					args.add(word);
				}
			}
		}
		if (name.matches("N?VARCHAR2?|CHARACTER VARYING")) {
			return new DataType("VARCHAR", args.isEmpty() ? new String[] { "4000" } : args.toArray(new String[0]));
		}
		if (name.matches("N?CHAR|CHARACTER")) {
			return new DataType("CHAR", args.isEmpty() ? new String[] { "1" } : args.toArray(new String[0]));
		}
		if (name.matches("NUMBER|NUMERIC|DECIMAL")) {
			if (args.isEmpty() || args.get(0).equals("*")) {
				return DataType.create("NUMERIC", java.util.Arrays.asList("127", "40"));
			}
			return DataType.create("NUMERIC", java.util.Arrays.asList(args.get(0), args.size() > 1 ? args.get(1) : "0"));
		}
		if (name.matches("INTEGER|INT|SMALLINT|BIGINT")) {
			return DataType.create("NUMERIC", java.util.Arrays.asList("38", "0"));
		}
		if (name.matches("FLOAT|BINARY_FLOAT|BINARY_DOUBLE|REAL|DOUBLE PRECISION|DOUBLE")) {
			return new DataType("DOUBLE PRECISION");
		}
		if (name.matches("DATE|TIMESTAMP.*|DATETIME")) {
			return DataType.create("TIMESTAMP", null);
		}
		if (name.matches("N?CLOB|LONG|XMLTYPE|SYS\\.XMLTYPE")) {
			return new DataType("CLOB");
		}
		if (name.matches("BLOB|LONG RAW|BFILE")) {
			return new DataType("BLOB");
		}
		if (name.equals("RAW")) {
			return new DataType("VARBINARY", args.toArray(new String[0]));
		}
		return null;
	}

	private static int lineOf(List<String> lines, String table, String column) {
		boolean inTable = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.contains("CREATE TABLE ")) {
				inTable = line.contains("\"" + table + "\"");
			} else if (inTable && line.trim().startsWith("\"" + column + "\"")) {
				return i + 1;
			}
		}
		return 3;
	}
}
