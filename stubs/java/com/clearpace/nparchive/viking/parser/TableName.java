// Stand-in for the RainStor (NParchive) DDL parser's table name: catalog, schema and table, of which only the table
// is required (new TableName(new String[] { null, schema, table })).
package com.clearpace.nparchive.viking.parser;

public class TableName extends TableRef {

	private final String catalogName;
	private final String schemaName;
	private final String tableName;

	/** parts: { catalog, schema, table }, { schema, table } or { table }; a null part is left out. */
	public TableName(String[] parts) {
		int n = parts.length;
		this.tableName = parts[n - 1];
		this.schemaName = n > 1 ? parts[n - 2] : null;
		this.catalogName = n > 2 ? parts[n - 3] : null;
	}

	public String getCatalogName() {
		return catalogName;
	}

	@Override
	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { catalogName, schemaName, tableName }) {
			if (part != null) {
				if (text.length() > 0) {
					text.append('.');
				}
				text.append(quote(part));
			}
		}
		return text.toString();
	}

	/** A name as a quoted DDL identifier. */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
