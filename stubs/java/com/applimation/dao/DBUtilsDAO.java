// Stand-in for the host's database utility DAO (com.applimation.dao.DBUtilsDAO, bean "dbUtilsDAO", served for any
// application database platform): looks at the tables of an application database through JDBC metadata, and writes
// CREATE TABLE scripts.
package com.applimation.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.domain.impl.ColumnBean;

public class DBUtilsDAO {

	private static final String NEW_LINE = System.getProperty("line.separator");

	/** Column types that take no length in a column definition. */
	private static final String[] TYPES_WITHOUT_LENGTH = { "DATE", "TIMESTAMP", "DATETIME", "CLOB", "NCLOB", "BLOB", "LOB",
			"LONG", "LONG RAW", "XMLTYPE", "BFILE", "INTEGER", "INT", "SMALLINT", "BIGINT", "TINYINT", "DOUBLE", "FLOAT",
			"REAL", "BOOLEAN", "TEXT", "IMAGE", "CHARACTER LARGE OBJECT", "BINARY LARGE OBJECT" };

	/** Whether the table exists in the schema (any case; a null or empty schema means any schema). */
	public boolean doesTableExist(final String tableName, final Object schemaName, JdbcTemplate jdbcTemplate) {
		return jdbcTemplate.execute(new ConnectionCallback<Boolean>() {
			public Boolean doInConnection(Connection con) throws SQLException {
				ResultSet tables = con.getMetaData().getTables(null, null, null, new String[] { "TABLE", "VIEW" });
				try {
					while (tables.next()) {
						if (tableName.equalsIgnoreCase(tables.getString("TABLE_NAME"))
								&& matchesSchema(schemaName, tables.getString("TABLE_SCHEM"))) {
							return Boolean.TRUE;
						}
					}
					return Boolean.FALSE;
				} finally {
					tables.close();
				}
			}
		}).booleanValue();
	}

	/** The columns of the table in column order, with their type, length, precision, scale, nullability and key. */
	public List<ColumnBean> getColumnDetails(final String tableName, final String schemaName, JdbcTemplate jdbcTemplate) {
		return jdbcTemplate.execute(new ConnectionCallback<List<ColumnBean>>() {
			public List<ColumnBean> doInConnection(Connection con) throws SQLException {
				DatabaseMetaData metaData = con.getMetaData();
				List<ColumnBean> columns = new ArrayList<ColumnBean>();
				String tableSchema = null;
				String tableExactName = null;
				ResultSet rs = metaData.getColumns(null, null, null, null);
				try {
					while (rs.next()) {
						if (!tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))
								|| !matchesSchema(schemaName, rs.getString("TABLE_SCHEM"))) {
							continue;
						}
						if (tableSchema == null) {
							tableSchema = rs.getString("TABLE_SCHEM");
							tableExactName = rs.getString("TABLE_NAME");
						} else if (!tableSchema.equals(rs.getString("TABLE_SCHEM"))
								|| !tableExactName.equals(rs.getString("TABLE_NAME"))) {
							continue;
						}
						ColumnBean column = new ColumnBean();
						column.setColumnName(rs.getString("COLUMN_NAME"));
						column.setColumnType(rs.getString("TYPE_NAME").toUpperCase());
						column.setLength(rs.getInt("COLUMN_SIZE"));
						column.setPrecision(rs.getInt("COLUMN_SIZE"));
						column.setScale(rs.getInt("DECIMAL_DIGITS"));
						column.setOrder(rs.getInt("ORDINAL_POSITION"));
						column.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
						columns.add(column);
					}
				} finally {
					rs.close();
				}
				if (tableSchema != null) {
					Set<String> keyColumns = new HashSet<String>();
					ResultSet keys = metaData.getPrimaryKeys(null, tableSchema, tableExactName);
					try {
						while (keys.next()) {
							keyColumns.add(keys.getString("COLUMN_NAME"));
						}
					} finally {
						keys.close();
					}
					for (ColumnBean column : columns) {
						column.setPrimaryKey(keyColumns.contains(column.getColumnName()));
					}
				}
				java.util.Collections.sort(columns, new java.util.Comparator<ColumnBean>() {
					public int compare(ColumnBean a, ColumnBean b) {
						return a.getOrder() - b.getOrder();
					}
				});
				return columns;
			}
		});
	}

	/** CREATE TABLE script of the columns (schema-qualified when a schema is given), without a closing ';'. */
	public String getCreateTableScript(String tableName, String schemaName, List<ColumnBean> columns) {
		StringBuilder script = new StringBuilder("CREATE TABLE ");
		if (schemaName != null && schemaName.trim().length() > 0) {
			script.append(schemaName).append('.');
		}
		script.append(tableName).append(NEW_LINE).append('(').append(NEW_LINE);
		for (int i = 0; i < columns.size(); i++) {
			ColumnBean column = columns.get(i);
			script.append('\t').append(column.getColumnName()).append(' ').append(column.getColumnType());
			if (takesLength(column.getColumnType())) {
				if (column.getPrecision() > 0 && column.getScale() > 0) {
					script.append('(').append(column.getPrecision()).append(',').append(column.getScale()).append(')');
				} else if (column.getLength() > 0) {
					script.append('(').append(column.getLength()).append(')');
				}
			}
			if (!column.isNullable()) {
				script.append(" NOT NULL");
			}
			script.append(i < columns.size() - 1 ? "," : "").append(NEW_LINE);
		}
		return script.append(')').toString();
	}

	private static boolean takesLength(String columnType) {
		if (columnType == null || columnType.indexOf('(') >= 0) {
			return false;
		}
		for (String type : TYPES_WITHOUT_LENGTH) {
			if (type.equalsIgnoreCase(columnType.trim())) {
				return false;
			}
		}
		return true;
	}

	private static boolean matchesSchema(Object schemaName, String tableSchema) {
		return schemaName == null || schemaName.toString().trim().length() == 0
				|| schemaName.toString().equalsIgnoreCase(tableSchema);
	}
}
