// Stand-in for the RainStor (NParchive) DDL parser's column definition: name, data type, nullability, key flags and
// default value, written as DDL text by toString() (e.g. "ID" NUMERIC(38,0) NOT NULL).
package com.clearpace.nparchive.viking.parser.metaData;

import com.clearpace.nparchive.viking.parser.TableName;

public class ColumnData {

	private final String name;
	private final DataType type;
	private final boolean nullable;
	private final boolean primaryKey;
	private final boolean unique;
	private final String defaultValue;

	/** defaultValue: the default as DDL text (e.g. 'N' or 0), or null for none. */
	public ColumnData(String name, DataType type, boolean nullable, boolean primaryKey, boolean unique, String defaultValue) {
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.primaryKey = primaryKey;
		this.unique = unique;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isUnique() {
		return unique;
	}

	public String getDefault() {
		return defaultValue;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(TableName.quote(name)).append(' ').append(type);
		if (defaultValue != null) {
			text.append(" DEFAULT ").append(defaultValue);
		}
		text.append(nullable ? " NULL" : " NOT NULL");
		if (primaryKey) {
			text.append(" PRIMARY KEY");
		}
		if (unique) {
			text.append(" UNIQUE");
		}
		return text.toString();
	}
}
