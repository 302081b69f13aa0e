/*
 * Carries search-screen state for one entity: application, product family version and entity
 * identifiers and names, messages, flags, and collections describing tables, columns and per-table
 * driving table checks. Most members are plain accessors. The logic sits in four lookups
 * (getDisplay, getSearch, getSort, getPrompt), which walk an EntityBean's transaction criteria
 * tables to find one column by table name and column name. It also sits in two builders that tag
 * column types as exotic or not against a static list loaded once from FASConstants.EXOTIC_TYPES.
 * Each builder fills its list only while that list is empty, so later calls keep the first result.
 */
package com.valmeto.fas.search.command;

import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.EntityBean;
import com.valmeto.fas.domain.TableBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBean {

	private String pfversion;
	private String pfVersionName;
	private String appName;
	private String metaAppName;
	private String entityId;
	/**
	 * Numeric value kept alongside the String entityId; nothing in this class keeps the two in
	 * step, so callers must set both.
	 */
	private long entityIdInt;
	private String entityBean;
	private Integer applicationId;
	private String entityNamesId;
	/**
	 * Defaults to "N" rather than null, so readers can compare it without a null check.
	 */
	private String fromMenu = "N";
	private String hiddenpfvid;
	private String metaApplicationId;
	private String searchTableName;
	private String entityName;
	private String hiddenMetaTableId;
	private String msg;
	private String errMsg;
	private String popTable;
	private boolean viewPopup;
	private boolean edit;
	/**
	 * Primitive, so it reads 0 until set; it is separate from the String hiddenpfvid.
	 */
	private long pfvId;

	private String refDataLoc;



	private String editSearchCriteria;

	private EntityBean preSelectedData;

	private String flag;

	private boolean entityExists;

	private String saveSearchElements;

	private String onDisplay;
	private String onSearch;
	private String onSort;
	private boolean addTableFlag;

	public boolean isAddTableFlag() {
		return addTableFlag;
	}

	public void setAddTableFlag(boolean addTableFlag) {
		this.addTableFlag = addTableFlag;
	}

	private EntityBean editEntityInterimBean;

	public EntityBean getEditEntityInterimBean() {
		return editEntityInterimBean;
	}

	public void setEditEntityInterimBean(EntityBean editEntityInterimBean) {
		this.editEntityInterimBean = editEntityInterimBean;
	}

	public String getRefDataLoc() {
		return this.refDataLoc;
	}

	public void setRefDataLoc(String refLocat) {
		this.refDataLoc = refLocat;
	}

	public String getSaveSearchElements() {
		return saveSearchElements;
	}

	public void setSaveSearchElements(String saveSearchElements) {
		this.saveSearchElements = saveSearchElements;
	}

	private Map<String, String> columnsDesc = new HashMap<String, String>();

	/**
	 * Each key maps to a list of string-array rows; the map starts empty and is handed out live by
	 * its getter.
	 */
	private Map<String, List<String[]>> tablesData = new HashMap<String, List<String[]>>();

	private Map<String, Map<String, String>> selectedTableData = new HashMap<String, Map<String, String>>();

	/**
	 * Public and also exposed by accessors, so code can replace it either way.
	 */
	public Map<String, String> tableColsDesc = new HashMap<String, String>();

	public Map<String, String> getTableColsDesc() {
		return tableColsDesc;
	}

	public void setTableColsDesc(Map<String, String> tableColsDesc) {
		this.tableColsDesc = tableColsDesc;
	}

	/**
	 * Starts as an empty list, so callers can add DrivingTableCheckBean entries without a null
	 * check.
	 */
	private List<DrivingTableCheckBean> drivingTableCheck = new ArrayList<DrivingTableCheckBean>();

	public List<DrivingTableCheckBean> getDrivingTableCheck() {
		return drivingTableCheck;
	}

	public void setDrivingTableCheck(List<DrivingTableCheckBean> drivingTableCheck) {
		this.drivingTableCheck = drivingTableCheck;
	}

	public String getOnSearch() {
		return onSearch;
	}

	public void setOnSearch(String onSearch) {
		this.onSearch = onSearch;
	}

	public String getOnSort() {
		return onSort;
	}

	public void setOnSort(String onSort) {
		this.onSort = onSort;
	}

	public Map<String, String> getColumnsDesc() {
		return columnsDesc;
	}

	public void setColumnsDesc(Map<String, String> columnsDesc) {
		this.columnsDesc = columnsDesc;
	}

	public Map<String, List<String[]>> getTablesData() {
		return tablesData;
	}

	public void setTablesData(Map<String, List<String[]>> tablesData) {
		this.tablesData = tablesData;
	}

	public Map<String, Map<String, String>> getSelectedTableData() {
		return selectedTableData;
	}

	public void setSelectedTableData(Map<String, Map<String, String>> selectedTableData) {
		this.selectedTableData = selectedTableData;
	}

	private List<String[]> drivingTableColumns = new ArrayList<String[]>();

	private List<String> entityTablesList = new ArrayList<String>();

	private Map<String, Boolean> tableColsChecks = new HashMap<String, Boolean>();

	public List<String[]> getDrivingTableColumns() {
		return drivingTableColumns;
	}

	public void setDrivingTableColumns(List<String[]> drivingTableColumns) {
		this.drivingTableColumns = drivingTableColumns;
	}

	public List<String> getEntityTablesList() {
		return entityTablesList;
	}

	public void setEntityTablesList(List<String> entityTablesList) {
		this.entityTablesList = entityTablesList;
	}

	public Map<String, Boolean> getTableColsChecks() {
		return tableColsChecks;
	}

	public void setTableColsChecks(Map<String, Boolean> tableColsChecks) {
		this.tableColsChecks = tableColsChecks;
	}

	public String getOnDisplay() {
		return onDisplay;
	}

	public void setOnDisplay(String onDisplay) {
		this.onDisplay = onDisplay;
	}

	public boolean isEntityExists() {
		return entityExists;
	}

	public void setEntityExists(boolean entityExists) {
		this.entityExists = entityExists;
	}

	public String getEditSearchCriteria() {
		return editSearchCriteria;
	}

	public void setEditSearchCriteria(String editSearchCriteria) {
		this.editSearchCriteria = editSearchCriteria;
	}

	public String getFlagPopup() {
		return flagPopup;
	}

	public void setFlagPopup(String flagPopup) {
		this.flagPopup = flagPopup;
	}

	/**
	 * Declared after its accessors; field order has no effect in Java, and it stays null until
	 * set.
	 */
	private String flagPopup;

	public long getPfvId() {
		return pfvId;
	}

	public void setPfvId(long pfvId) {
		this.pfvId = pfvId;
	}

	/**
	 * Starts as a fresh EntityBean, so getSearchEntityBean is non-null unless a caller sets null.
	 */
	private EntityBean searchEntityBean = new EntityBean();

	private String entityDrivingTable;

	public String getEntityDrivingTable() {
		return entityDrivingTable;
	}

	public void setEntityDrivingTable(String entityDrivingTable) {
		this.entityDrivingTable = entityDrivingTable;
	}

	private List<AssociatePolicyBean> productFamilyVersionList = new ArrayList<AssociatePolicyBean>();

	public List<AssociatePolicyBean> getProductFamilyVersionList() {
		return productFamilyVersionList;
	}

	public void setProductFamilyVersionList(List<AssociatePolicyBean> productFamilyVersionList) {
		this.productFamilyVersionList = productFamilyVersionList;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPfVersionName() {
		return pfVersionName;
	}

	public void setPfVersionName(String pfVersionName) {
		this.pfVersionName = pfVersionName;
	}

	private List<EntityBean> entityBeanList = new ArrayList<EntityBean>();

	public List<EntityBean> getEntityBeanList() {
		return entityBeanList;
	}

	public void setEntityBeanList(List<EntityBean> entityBeanList) {
		this.entityBeanList = entityBeanList;
	}

	public String getHiddenMetaTableId() {
		return hiddenMetaTableId;
	}

	public void setHiddenMetaTableId(String hiddenMetaTableId) {
		this.hiddenMetaTableId = hiddenMetaTableId;
	}

	public String getPfversion() {
		return pfversion;
	}

	public void setPfversion(String pfversion) {
		this.pfversion = pfversion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getMetaAppName() {
		return metaAppName;
	}

	public void setMetaAppName(String metaappName) {
		this.metaAppName = metaappName;
	}

	public String getPopTable() {
		return popTable;
	}

	public void setPopTable(String popTable) {
		this.popTable = popTable;
	}

	public boolean isViewPopup() {
		return viewPopup;
	}

	public void setViewPopup(boolean viewPopup) {
		this.viewPopup = viewPopup;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public long getEntityIdInt() {
		return entityIdInt;
	}

	public void setEntityIdInt(long entityIdInt) {
		this.entityIdInt = entityIdInt;
	}

	public String getEntityBean() {
		return entityBean;
	}

	public void setEntityBean(String entityBean) {
		this.entityBean = entityBean;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public String getEntityNamesId() {
		return entityNamesId;
	}

	public void setEntityNamesId(String entityNamesId) {
		this.entityNamesId = entityNamesId;
	}

	public String getFromMenu() {
		return fromMenu;
	}

	public void setFromMenu(String fromMenu) {
		this.fromMenu = fromMenu;
	}

	public String getHiddenpfvid() {
		return hiddenpfvid;
	}

	public void setHiddenpfvid(String hiddenpfvid) {
		this.hiddenpfvid = hiddenpfvid;
	}

	public String getMetaApplicationId() {
		return metaApplicationId;
	}

	public void setMetaApplicationId(String metaApplicationId) {
		this.metaApplicationId = metaApplicationId;
	}

	public String getSearchTableName() {
		return searchTableName;
	}

	public void setSearchTableName(String searchTableName) {
		this.searchTableName = searchTableName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @return the preSelectedData
	 */
	public EntityBean getPreSelectedData() {
		return preSelectedData;
	}

	/**
	 * @param preSelectedData
	 *            the preSelectedData to set
	 */
	public void setPreSelectedData(EntityBean preSelectedData) {
		this.preSelectedData = preSelectedData;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public EntityBean getSearchEntityBean() {
		return searchEntityBean;
	}

	public void setSearchEntityBean(EntityBean searchEntityBean) {
		this.searchEntityBean = searchEntityBean;
	}

	/**
	 * Returns true only when a table named tableName holds a column named colName whose display
	 * flag is true. A false match does not stop the scan, so among duplicate table or column names
	 * any true entry wins. A null entityBean gives false. Precondition: the transaction criteria,
	 * its table list, and every table and column name must be non-null, or the for-each loops and
	 * equals calls throw. Example: table ORDERS with column ID twice, display false then true,
	 * returns true.
	 */
	public boolean getDisplay(EntityBean entityBean, String tableName, String colName) {
		if (entityBean != null) {
			List<TableBean> transTables = entityBean.getTransactionCriteria().getTableBeans();
			for (TableBean table : transTables) {

				if (table.getName().equals(tableName)) {
					List<ColumnBean> columns = table.getColumnList();

					for (ColumnBean column : columns) {
						if (column.getColumnName().equals(colName)) {

							if (column.isDisplay()) {
								return column.isDisplay();
							}

						}

					}

				}
			}
		}
		return false;
	}

	/**
	 * Same walk as getDisplay but tests the search flag; a matching column with search false keeps
	 * the scan going, and no true match ends in false.
	 */
	public boolean getSearch(EntityBean entityBean, String tableName, String colName) {
		if (entityBean != null) {
			List<TableBean> transTables = entityBean.getTransactionCriteria().getTableBeans();
			for (TableBean table : transTables) {

				if (table.getName().equals(tableName)) {
					List<ColumnBean> columns = table.getColumnList();

					for (ColumnBean column : columns) {
						if (column.getColumnName().equals(colName)) {

							if (column.isSearch()) {
								return column.isSearch();
							}

						}

					}

				}
			}
		}
		return false;
	}

	/**
	 * Same walk as getDisplay but tests the sort flag, with the same null and duplicate behaviour.
	 */
	public boolean getSort(EntityBean entityBean, String tableName, String colName) {
		if (entityBean != null) {
			List<TableBean> transTables = entityBean.getTransactionCriteria().getTableBeans();
			for (TableBean table : transTables) {

				if (table.getName().equals(tableName)) {
					List<ColumnBean> columns = table.getColumnList();

					for (ColumnBean column : columns) {
						if (column.getColumnName().equals(colName)) {

							if (column.isSort()) {
								return column.isSort();
							}

						}

					}

				}
			}
		}
		return false;
	}

	/**
	 * Returns the first matching column's display name when it is non-null and non-empty,
	 * otherwise colDesc. Example: a display name of "Order No" returns "Order No"; a display name
	 * of "" or null falls through and, with no later match, returns colDesc. A null entityBean
	 * returns colDesc at once.
	 */
	public String getPrompt(EntityBean entityBean, String tableName, String colName,
			String colDesc) {
		if (entityBean == null) {
			return colDesc;
		}
		if (entityBean != null) {
			List<TableBean> transTables = entityBean.getTransactionCriteria().getTableBeans();
			for (TableBean table : transTables) {

				if (table.getName().equals(tableName)) {
					List<ColumnBean> columns = table.getColumnList();

					for (ColumnBean column : columns) {
						if (column.getColumnName().equals(colName)) {
							if (column.getDisplayName() != null
									&& column.getDisplayName().length() > 0) {
								return column.getDisplayName();
							}
						}

					}

				}
			}
		}
		return colDesc;
	}

	public Map<String, Boolean> getDataFormatEnableMap() {
		// Comes from a static method on ColumnBean, not from this instance's state.
		return ColumnBean.getDataFormatEnableMap();
	}

	// Column types treated as exotic, shared by all instances
	private static List<String> exoticColumnTypeList = new ArrayList<String>();

	static {
		// Runs once at class load; later matching against these entries ignores case.
		for (String type : FASConstants.EXOTIC_TYPES) {
			exoticColumnTypeList.add(type);
		}
	}

	/**
	 * Public field as well as getter; each entry is a two-element array of the column type and
	 * "yes" or "no".
	 */
	public List<String[]> exoticColumns = new ArrayList<String[]>();

	/**
	 * A separate list from exoticColumns, so the two can be built from different type lists
	 * without affecting each other.
	 */
	public List<String[]> exoticColumnsForChild = new ArrayList<String[]>();

	/**
	 * For each input type, appends {type, "yes"} if it equals any exotic entry ignoring case, else
	 * {type, "no"}. Input order is kept, with one entry per input, duplicates included. Example:
	 * if the shared list held "blob", input ["BLOB", "VARCHAR"] gives [["BLOB","yes"],
	 * ["VARCHAR","no"]]. The build runs only while the list is empty, so a second call with other
	 * types changes nothing, and a null columnTypes then throws only on the first call.
	 */
	public void setExoticColumns(List<String> columnTypes) {

		if (exoticColumns.size() == 0) {
			for (String colType : columnTypes) {
				// This local int shadows the String field flag; it only records whether the inner
				// loop found a match.
				int flag = 0;
				for (String exoticType : exoticColumnTypeList) {

					if (colType.equalsIgnoreCase(exoticType)) {

						exoticColumns.add(new String[] { colType, "yes" });
						flag = 1;
						// Stops at the first match so each column type adds exactly one entry.
						break;
					}

				}
				if (flag != 1) {
					exoticColumns.add(new String[] { colType, "no" });
				}
			}
		}
	}

	/**
	 * Same tagging as setExoticColumns, written into exoticColumnsForChild and guarded by that
	 * list's own emptiness.
	 */
	public void setExoticColumnsForChild(List<String> columnTypes) {

		if (exoticColumnsForChild.size() == 0) {
			for (String colType : columnTypes) {
				int flag = 0;
				for (String exoticType : exoticColumnTypeList) {

					if (colType.equalsIgnoreCase(exoticType)) {

						exoticColumnsForChild.add(new String[] { colType, "yes" });
						flag = 1;
						break;
					}

				}
				if (flag != 1) {
					exoticColumnsForChild.add(new String[] { colType, "no" });
				}
			}
		}
	}

	/**
	 * Returns the live list, so callers that modify it also change what the empty-check in
	 * setExoticColumns sees.
	 */
	public List<String[]> getExoticColumns() {
		return exoticColumns;
	}

	/**
	 * Returns the live child list; clearing it lets setExoticColumnsForChild build again.
	 */
	public List<String[]> getExoticColumnsForChild() {
		return exoticColumnsForChild;
	}

}
