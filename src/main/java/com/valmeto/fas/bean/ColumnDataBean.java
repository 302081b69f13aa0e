/*
 * Describes one column: its name, data type, value, description, job id, dummyColumn, an SQL query
 * string, and flags marking tag and legal-hold columns. The fields are package-private, so code in
 * the same package can read them without the accessors. The null indicator is derived rather than
 * simply stored: a non-empty value always overrides the flag.
 */
package com.valmeto.fas.bean;

public class ColumnDataBean {

	String columnName;
	String columnDataType;
	String columnValue;
	String applimationJobId;
	String columnDesc;
	String dummyColumn;
	String sqlQuery;
	boolean isTagColumn;
	boolean isLegalHoldColumn;
	
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}

	public String getApplimationJobId() {
		return applimationJobId;
	}

	public void setApplimationJobId(String applimationJobId) {
		this.applimationJobId = applimationJobId;
	}

	public String getColumnDataType() {
		return columnDataType;
	}

	public void setColumnDataType(String columnDataType) {
		this.columnDataType = columnDataType;
	}

	public String getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(String columnDesc) {
		this.columnDesc = columnDesc;
	}

	public String getDummyColumn() {
		return dummyColumn;
	}

	public void setDummyColumn(String dummyColumn) {
		this.dummyColumn = dummyColumn;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}
	boolean nullIndicator = false;

	/**
	 * A non-empty columnValue forces false, whatever flag was set. Otherwise the stored flag is
	 * returned. For example, value "42" with the flag true gives false, while value "" or null
	 * with the flag true gives true.
	 */
	public boolean getNullIndicator() {
		if (columnValue != null && columnValue.length() > 0){
			return false;			
		}
		return this.nullIndicator;
	}


	/**
	 * Setting true only takes effect while columnValue is null or empty.
	 */
	public void setNullIndicator(boolean nullIndicator) {
		this.nullIndicator = nullIndicator;
	}

	public boolean isTagColumn() {
		return isTagColumn;
	}

	public void setTagColumn(boolean isTagColumn) {
		this.isTagColumn = isTagColumn;
	}

	public boolean isLegalHoldColumn() {
		return isLegalHoldColumn;
	}

	public void setLegalHoldColumn(boolean isLegalHoldColumn) {
		this.isLegalHoldColumn = isLegalHoldColumn;
	}
}
