/*
 * Holds, for one table, string-keyed maps of check flags, prompts, data formats, format enable
 * flags and data conversions, plus a check box type. Each map starts empty and non-null. Each
 * getter returns the stored map itself, so a caller that fills it changes this bean directly. Each
 * setter stores the caller's map by reference, with no copy.
 */
package com.valmeto.fas.search.command;

import com.valmeto.fas.domain.TableBean;

import java.util.HashMap;
import java.util.Map;

public class DrivingTableCheckBean {

	/**
	 * Null until setTableBean is called; nothing in this class links the map keys to this table's
	 * contents.
	 */
	private TableBean tableBean;

	/**
	 * A key that was never put gives null from get, not false, so callers reading flags must treat
	 * a missing key separately.
	 */
	private Map<String, Boolean> drivingTableCheckMap = new HashMap<String, Boolean>();

	private Map<String, String> drivingTablePromptMap = new HashMap<String, String>();
	
	// Data format
	private Map<String, String> drivingTableDataFormatMap = new HashMap<String, String>();
	/**
	 * Kept apart from the format strings, so a key can carry a format while its enable flag is
	 * absent or false.
	 */
	private Map<String, Boolean> drivingTableDataFormatEnableMap = new HashMap<String, Boolean>();
	
	// Data conversion
	private Map<String, String> drivingTableDataConversionMap = new HashMap<String, String>();
	

	/**
	 * Free-form string, null until set; no value is checked here.
	 */
	private String checkBoxType;

	public Map<String, String> getDrivingTableDataConversionMap() {
		return drivingTableDataConversionMap;
	}

	public void setDrivingTableDataConversionMap(
			Map<String, String> drivingTableDataConversionMap) {
		// Replaces the whole map; passing null leaves the getter returning null, and callers that
		// then call get on it fail.
		this.drivingTableDataConversionMap = drivingTableDataConversionMap;
	}

	public Map<String, Boolean> getDrivingTableDataFormatEnableMap() {
		return drivingTableDataFormatEnableMap;
	}

	public void setDrivingTableDataFormatEnableMap(
			Map<String, Boolean> drivingTableDataFormatEnableMap) {
		this.drivingTableDataFormatEnableMap = drivingTableDataFormatEnableMap;
	}

	public Map<String, String> getDrivingTableDataFormatMap() {
		return drivingTableDataFormatMap;
	}

	public void setDrivingTableDataFormatMap(
			Map<String, String> drivingTableDataFormatMap) {
		this.drivingTableDataFormatMap = drivingTableDataFormatMap;
	}

	public Map<String, String> getDrivingTablePromptMap() {
		return drivingTablePromptMap;
	}

	public void setDrivingTablePromptMap(
			Map<String, String> drivingTablePromptMap) {
		this.drivingTablePromptMap = drivingTablePromptMap;
	}

	public String getCheckBoxType() {
		return checkBoxType;
	}

	public void setCheckBoxType(String checkBoxType) {
		this.checkBoxType = checkBoxType;
	}

	public TableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(TableBean tableBean) {
		this.tableBean = tableBean;
	}

	public Map<String, Boolean> getDrivingTableCheckMap() {
		return drivingTableCheckMap;
	}

	public void setDrivingTableCheckMap(
			Map<String, Boolean> drivingTableCheckMap) {
		this.drivingTableCheckMap = drivingTableCheckMap;
	}

}
