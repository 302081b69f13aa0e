package com.valmeto.fas.migration;

import java.io.Serializable;

/**
 * The row counts of a table in the legacy (Rain) archive store and in the new (Sand) one.
 * A meta table id of -1 marks a table of the AM home schema, 0 an archived table.
 */
public class RowCountBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int metaTableId;
	private String schemaName;
	private String tableName;
	private long legacyFASRowCount;
	private long newFASRowCount;

	public int getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public long getLegacyFASRowCount() {
		return legacyFASRowCount;
	}

	public void setLegacyFASRowCount(long legacyFASRowCount) {
		this.legacyFASRowCount = legacyFASRowCount;
	}

	public long getNewFASRowCount() {
		return newFASRowCount;
	}

	public void setNewFASRowCount(long newFASRowCount) {
		this.newFASRowCount = newFASRowCount;
	}
}
