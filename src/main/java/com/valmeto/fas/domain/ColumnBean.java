/*
 * Holds one column's metadata: its name, SQL type, table and schema, plus its display, sort,
 * search and format settings. It also classifies the column type against four type-name lists,
 * which are filled once at class load from FASConstants arrays. setColumnType sets formatData when
 * the upper-cased type is a number or date type. isValidDataFormat tries the dataFormat pattern on
 * a sample value. isExotic flags listed exotic types, and char types with length over 32768 or -1.
 * The lists are static and shared by every instance, so the static setters change classification
 * for all columns. Equality rests on id and columnName.
 */
package com.valmeto.fas.domain;

import com.valmeto.fas.connection.format.Format;
import com.valmeto.fas.constants.FASConstants;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnBean implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	/**
	 * setColumnType and isValidDataFormat look up the upper-cased column type in these lists, so
	 * entries must be upper case to match there; isExotic compares ignoring case.
	 */
	private static List<String> numberFormatColumnTypeList = new ArrayList<String>() ;
	private static List<String> dateFormatColumnTypeList = new ArrayList<String>() ;
	private static List<String> exoticColumnTypeList = new ArrayList<String>() ;
	private static List<String> charColumnTypeList = new ArrayList<String>() ;
	private long id ;
	private String columnName ;
	private String columnType ;
	private String sqlTypeDesc ;
	private int columnOrder;
	private String tableName ;
	private long tableId ;
	private String tableType ;
	private String schemaName;
	private Format formatter ;
	private String displayName ;
	private boolean exotic ;
	private boolean metaColumn ;
	private boolean Sort ;
	private boolean Search ;
	private boolean display ;
	private boolean formatData ;
	private String dataFormat ;
	private String columnValue;
	private int precision;
	private int length;
	private int scale;
	private String dataConversion;
	
	
	
	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public String getDataConversion() {
		return dataConversion;
	}

	public void setDataConversion(String dataConversion) {
		this.dataConversion = dataConversion;
	}


	/**
	 * Unlike the other flags, this one starts as true.
	 */
	private boolean formatResult = true ;
	
	static{
		for(String type : FASConstants.NUMBER_TYPES){
			numberFormatColumnTypeList.add(type);
		}
		for(String type : FASConstants.DATETIME_TYPES){
			dateFormatColumnTypeList.add(type);
		}
		for(String type : FASConstants.EXOTIC_TYPES){
			exoticColumnTypeList.add(type);
		}
		for(String type : FASConstants.CHAR_TYPES){
			charColumnTypeList.add(type);
		}
	}
	public boolean isFormatResult() {
		return formatResult;
	}

	public void setFormatResult(boolean formatResult) {
		this.formatResult = formatResult;
	}

	public boolean isFormatData() {
		return formatData;
	}

	public void setFormatData(boolean formatData) {
		this.formatData = formatData;
	}

	public boolean isSort() {
		return Sort;
	}

	public void setSort(boolean sort) {
		Sort = sort;
	}

	public boolean isSearch() {
		return Search;
	}

	public void setSearch(boolean search) {
		Search = search;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Format getFormatter() {
		return formatter;
	}

	public void setFormatter(Format formatter) {
		this.formatter = formatter;
	}

	/**
	 * Setting the type also overwrites formatData, so a value from setFormatData made before this
	 * call is lost.
	 */
	public void setColumnType(String columnType) {
		this.columnType = columnType;
		if(columnType!=null){
			// For example, a type listed in NUMBER_TYPES or DATETIME_TYPES gives true; an unlisted
			// type or null gives false.
			if(( numberFormatColumnTypeList.contains(columnType.toUpperCase()) ) || (dateFormatColumnTypeList.contains(columnType.toUpperCase()) ) ){
				formatData = true ;
			}else{
				formatData = false ;
			}
		}else{
			formatData = false ;
		}
	}
	
	/**
	 * Returns true when type or pattern is null, or when the type is neither number nor date;
	 * otherwise a pattern that DecimalFormat rejects on 0, or SimpleDateFormat rejects on the
	 * current time, returns false.
	 */
	public boolean isValidDataFormat(){
		if(columnType != null && dataFormat !=null){
			if( numberFormatColumnTypeList.contains(columnType.toUpperCase())){
				try {
					new DecimalFormat(dataFormat).format(0l) ;
				} catch (Throwable  t) {
					return false ;
				}			
			}else if(dateFormatColumnTypeList.contains(columnType.toUpperCase()) ){
				try {
					new SimpleDateFormat(dataFormat).format(Calendar.getInstance().getTime()) ;
				} catch (Throwable  t) {
					return false ;
				}		
			}
		}
		return true ;	
	}
	
	/**
	 * Builds a new map on each call, mapping every number and date type to true; a type in both
	 * lists appears once.
	 */
	public static Map<String,Boolean> getDataFormatEnableMap(){
		Map<String,Boolean> dataFormatEnableMap = new HashMap<String,Boolean>();
		for(String columnType : numberFormatColumnTypeList){
			dataFormatEnableMap.put(columnType, true);
		}
		for(String columnType : dateFormatColumnTypeList){
			dataFormatEnableMap.put(columnType, true);
		}
		return dataFormatEnableMap ;
	}
	
	/**
	 * Only id feeds the hash, so beans that are equal by id and name always share a hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColumnBean other = (ColumnBean) obj;
		if (id != other.id)
			return false;
		// Names are compared only when this bean's name is non-null; a null name on this side
		// matches any name with the same id.
		if (columnName != null && other != null && ( ! columnName.equals(other.columnName)) )
			return false;
		return true;
	}

	public String getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
	
	/**
	 * super.clone copies fields shallowly, so the copy shares the formatter object and the
	 * strings.
	 */
	@Override
	public ColumnBean clone() throws CloneNotSupportedException {
		return (ColumnBean) super.clone();
	}
	
	/**
	 * Falls back to columnName when no display name has been set.
	 */
	public String getDisplayName() {
		if(displayName == null){
			return columnName ;
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * For example, a char-list type with length 40000 or -1 is exotic, while the same type with
	 * length 100 is not.
	 */
	public boolean isExotic() {
		for(String type : exoticColumnTypeList){
			if(type.equalsIgnoreCase(columnType)){
				return true ;
			}
		}
		for(String type : charColumnTypeList){
			if(type.equalsIgnoreCase(columnType)){
				if(length > 32768 || length == -1){
					return true ;
				}
			}
		}
		return false;
	}

	public void setExotic(boolean exotic) {
		this.exotic = exotic;
	}

	/**
	 * Returns the live shared list, so changes made by a caller affect every instance.
	 */
	public static List<String> getNumberFormatColumnTypeList() {
		return numberFormatColumnTypeList;
	}

	public static void setNumberFormatColumnTypeList(
			List<String> numberFormatColumnTypeList) {
		ColumnBean.numberFormatColumnTypeList = numberFormatColumnTypeList;
	}

	public static List<String> getDateFormatColumnTypeList() {
		return dateFormatColumnTypeList;
	}

	public static void setDateFormatColumnTypeList(
			List<String> dateFormatColumnTypeList) {
		ColumnBean.dateFormatColumnTypeList = dateFormatColumnTypeList;
	}

	public static List<String> getExoticColumnTypeList() {
		return exoticColumnTypeList;
	}

	public static void setExoticColumnTypeList(List<String> exoticColumnTypeList) {
		ColumnBean.exoticColumnTypeList = exoticColumnTypeList;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isMetaColumn() {
		return metaColumn;
	}

	public void setMetaColumn(boolean metaColumn) {
		this.metaColumn = metaColumn;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getSqlTypeDesc() {
		return sqlTypeDesc;
	}

	public void setSqlTypeDesc(String sqlTypeDesc) {
		this.sqlTypeDesc = sqlTypeDesc;
	}
	
	/**
	 * Yields the unique index column when this column is non-null, else NULL; for columnName DOC
	 * and index ROW_ID it gives "( CASE when DOC is null then NULL else ROW_ID END )".
	 */
	public String getExoticExpression(String uniqueIndexColumnName){
		return "( CASE when " + columnName + " is null then NULL else " +uniqueIndexColumnName +" END )" ;	
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public int getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(int columnOrder) {
		this.columnOrder = columnOrder;
	}

}
