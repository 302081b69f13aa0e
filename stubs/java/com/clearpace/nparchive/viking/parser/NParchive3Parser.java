// Stand-in for the RainStor (NParchive) DDL parser: reads a DDL file with the SQL parser JSqlParser and hands out its
// CREATE TABLE, ALTER TABLE ... ADD COLUMN and ALTER TABLE ... MODIFY COLUMN statements as this parser's statements
// (other statements, e.g. constraints or indexes, define no columns and are passed over).
package com.clearpace.nparchive.viking.parser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.DataType;
import com.clearpace.nparchive.viking.parser.statements.AddColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.ModifyColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.Statement;

public class NParchive3Parser implements StatementSource {

	private static final Log logger = LogFactory.getLog(NParchive3Parser.class);

	private final List<Statement> statements;

	protected NParchive3Parser(List<Statement> statements) {
		this.statements = Collections.unmodifiableList(statements);
	}

	/** Parses a DDL file; null if the file cannot be read. */
	public static NParchive3Parser create(File ddl) throws IOException {
		if (ddl == null || !ddl.isFile() || !ddl.canRead()) {
			return null;
		}
		try {
			return new NParchive3Parser(parse(FileUtils.readFileToString(ddl, "UTF-8")));
		} catch (ParseException e) {
			throw new IOException("Cannot parse the DDL in " + ddl + ": " + e.getMessage(), e);
		}
	}

	/** Parses DDL text. */
	public static List<Statement> parse(String ddl) throws ParseException {
		List<Statement> result = new ArrayList<Statement>();
		String code = ddl.replaceAll("(?m)--.*$", "").replaceAll("(?s)/\\*.*?\\*/", "");
		if (code.replace(";", "").trim().length() == 0) {
			return result;
		}
		for (net.sf.jsqlparser.statement.Statement parsed : CCJSqlParserUtil.newParser(ddl).Statements()) {
			if (parsed instanceof CreateTable) {
				CreateTable create = (CreateTable) parsed;
				result.add(new CreateTableStatement(toTableRef(create.getTable()), toColumns(create)));
			} else if (parsed instanceof Alter && ((Alter) parsed).getAlterExpressions() != null) {
				TableRef table = toTableRef(((Alter) parsed).getTable());
				for (AlterExpression expression : ((Alter) parsed).getAlterExpressions()) {
					if (expression.getColDataTypeList() == null) {
						logger.debug("Passed over: " + expression);
						continue;
					}
					for (ColumnDefinition column : expression.getColDataTypeList()) {
						if (expression.getOperation() == AlterOperation.ADD) {
							result.add(new AddColumnStatement(table, toColumn(column, false)));
						} else if (expression.getOperation() == AlterOperation.MODIFY) {
							result.add(new ModifyColumnStatement(table, toColumn(column, false)));
						} else {
							logger.debug("Passed over: " + expression);
						}
					}
				}
			} else {
				logger.debug("Passed over: " + parsed);
			}
		}
		return result;
	}

	@Override
	public List<Statement> getStatements() {
		return statements;
	}

	private static TableRef toTableRef(Table table) {
		String catalog = table.getDatabase() == null ? null : unquote(table.getDatabase().getDatabaseName());
		return new TableName(new String[] { catalog, unquote(table.getSchemaName()), unquote(table.getName()) });
	}

	private static List<ColumnData> toColumns(CreateTable create) {
		Set<String> keyColumns = new HashSet<String>();
		if (create.getIndexes() != null) {
			for (Index index : create.getIndexes()) {
				if ("PRIMARY KEY".equalsIgnoreCase(index.getType())) {
					for (String name : index.getColumnsNames()) {
						keyColumns.add(unquote(name));
					}
				}
			}
		}
		List<ColumnData> columns = new ArrayList<ColumnData>();
		if (create.getColumnDefinitions() != null) {
			for (ColumnDefinition column : create.getColumnDefinitions()) {
				columns.add(toColumn(column, keyColumns.contains(unquote(column.getColumnName()))));
			}
		}
		return columns;
	}

	/** A column definition: its type, and the NULL, NOT NULL, PRIMARY KEY, UNIQUE and DEFAULT x specs. */
	private static ColumnData toColumn(ColumnDefinition column, boolean primaryKey) {
		ColDataType type = column.getColDataType();
		boolean nullable = true;
		boolean unique = false;
		String defaultValue = null;
		List<String> specs = column.getColumnSpecs() == null ? Collections.<String> emptyList() : column.getColumnSpecs();
		for (int i = 0; i < specs.size(); i++) {
			String spec = specs.get(i).toUpperCase();
			String next = i + 1 < specs.size() ? specs.get(i + 1).toUpperCase() : "";
			if (spec.equals("NOT") && next.equals("NULL")) {
				nullable = false;
				i++;
			} else if (spec.equals("PRIMARY") && next.equals("KEY")) {
				primaryKey = true;
				i++;
			} else if (spec.equals("UNIQUE")) {
				unique = true;
			} else if (spec.equals("DEFAULT") && i + 1 < specs.size()) {
				defaultValue = specs.get(++i);
			}
		}
		if (primaryKey) {
			nullable = false;
		}
		return new ColumnData(unquote(column.getColumnName()), DataType.create(type.getDataType(), type.getArgumentsStringList()),
				nullable, primaryKey, unique, defaultValue);
	}

	private static String unquote(String name) {
		if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		return name;
	}
}
