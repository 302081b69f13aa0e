// Stand-in for the host's result-set metadata helpers (com.applimation.util.MetaDataUtil): column names, their type
// names, the exotic (LOB, binary, XML) columns, and whether a type name is numeric.
package com.applimation.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataUtil {

	/** The retention expiry pseudo-column that results of a legacy (Rain) archive carry. */
	private static final String EXPIRY_DATE_COLUMN = "npa_expiry_date";

	private static final Set<String> NUMERIC_TYPES = new HashSet<String>(Arrays.asList("NUMBER", "NUMERIC", "DECIMAL",
			"DEC", "INTEGER", "INT", "SMALLINT", "TINYINT", "BIGINT", "FLOAT", "DOUBLE", "DOUBLE PRECISION", "REAL",
			"MONEY", "SMALLMONEY", "BINARY_FLOAT", "BINARY_DOUBLE", "DECFLOAT", "SERIAL", "BIGSERIAL"));

	private static final Set<String> EXOTIC_TYPES = new HashSet<String>(Arrays.asList("CLOB", "NCLOB", "BLOB", "LONG",
			"LONG RAW", "RAW", "BFILE", "IMAGE", "TEXT", "NTEXT", "XMLTYPE", "XML", "BINARY", "VARBINARY",
			"BINARY VARYING", "BINARY LARGE OBJECT", "CHARACTER LARGE OBJECT", "LONGVARBINARY", "LONGVARCHAR", "GRAPHIC",
			"VARGRAPHIC", "DBCLOB", "JAVA_OBJECT", "OTHER"));

	private static final Set<Integer> EXOTIC_SQL_TYPES = new HashSet<Integer>(Arrays.asList(Types.CLOB, Types.NCLOB,
			Types.BLOB, Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.LONGVARCHAR, Types.LONGNVARCHAR,
			Types.SQLXML, Types.JAVA_OBJECT, Types.OTHER));

	/**
	 * The names (labels) of the result's columns in order; the retention expiry pseudo-column is left out unless
	 * {@code includeExpiryDate}.
	 */
	public static List<String> getColumnNameList(ResultSetMetaData metaData, boolean includeExpiryDate)
			throws SQLException {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = metaData.getColumnLabel(i);
			if (includeExpiryDate || !EXPIRY_DATE_COLUMN.equalsIgnoreCase(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** Column name (label) -> database type name. */
	public static Map<String, String> getColumnDataTypeMap(ResultSetMetaData metaData) throws SQLException {
		Map<String, String> types = new LinkedHashMap<String, String>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			types.put(metaData.getColumnLabel(i), metaData.getColumnTypeName(i));
		}
		return types;
	}

	/** Names (labels) of the columns whose values are LOBs, binary or XML, which can't be shown as text. */
	public static Collection<String> getExoticColumnList(ResultSetMetaData metaData) throws SQLException {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String typeName = metaData.getColumnTypeName(i);
			if (EXOTIC_SQL_TYPES.contains(metaData.getColumnType(i))
					|| (typeName != null && EXOTIC_TYPES.contains(typeName.trim().toUpperCase()))) {
				names.add(metaData.getColumnLabel(i));
			}
		}
		return names;
	}

	/** Whether the database type name (e.g. "NUMBER", "DECIMAL(10,2)", "int") is a numeric type. */
	public static boolean isNumeric(String typeName) {
		if (typeName == null) {
			return false;
		}
		String type = typeName.trim().toUpperCase();
		int paren = type.indexOf('(');
		if (paren >= 0) {
			type = type.substring(0, paren).trim();
		}
		if (type.endsWith(" UNSIGNED")) {
			type = type.substring(0, type.length() - " UNSIGNED".length()).trim();
		}
		return NUMERIC_TYPES.contains(type);
	}
}
