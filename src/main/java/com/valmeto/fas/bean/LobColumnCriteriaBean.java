/*
 * Carries the schema, table, column and column type of one column, together with a unique column
 * name and value and an operator, all as nullable Strings with no validation. Two accessor pairs
 * share the unique value: getValue and setValue read and write the same field as
 * getUniqueColumnValue and setUniqueColumnValue, so either pair sees the other's writes.
 */
package com.valmeto.fas.bean;

public class LobColumnCriteriaBean {

	private String schemaName;
	private String tableName;
	private String columnName;
	private String columnType;
	private String uniqueColumnName;
	private String uniqueColumnValue;
	/**
	 * Kept as a String here, so a caller holding a numeric repository id must convert it before
	 * calling setRepId.
	 */
	private String repId;
	private String operator;

	public String getUniqueColumnName() {
		return uniqueColumnName;
	}

	public void setUniqueColumnName(String uniqueColumnName) {
		this.uniqueColumnName = uniqueColumnName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getRepId() {
		return repId;
	}

	public void setRepId(String repId) {
		this.repId = repId;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName
	 *            the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the uniqueColumnValue
	 */
	public String getUniqueColumnValue() {
		return uniqueColumnValue;
	}

	/**
	 * Alias of getUniqueColumnValue; both return the same field.
	 */
	public String getValue() {
		return uniqueColumnValue;
	}

	/**
	 * @param uniqueColumnValue
	 *            the value to set
	 */
	public void setValue(String uniqueColumnValue) {
		// Overwrites whatever setUniqueColumnValue stored earlier, since both write
		// uniqueColumnValue.
		this.uniqueColumnValue = uniqueColumnValue;
	}

	/**
	 * @param uniqueColumnValue
	 *            the uniqueColumnValue to set
	 */
	public void setUniqueColumnValue(String uniqueColumnValue) {
		this.uniqueColumnValue = uniqueColumnValue;
	}


}
