/*
 * Holds the state of one data-browse session: the selected repository, entity, schema and table,
 * the chosen columns, the where and order-by text, and a row limit. It passes this state to
 * BrowseDataEngine, either to fetch result rows or to build the SELECT text. getTableData first
 * rebuilds the list of exotic display columns, then resolves each display column name through
 * availableColumnBeanMap and stores either the engine's result or an error message.
 * createExportJobSchedule turns the same state into a scheduler definition: it creates the
 * definition, fills one parameter row per program parameter, adds one step per program, and
 * returns a job bean. Each of these calls reads the fields directly, so the setters must run
 * first.
 */
package com.valmeto.fas.bean;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserRoleBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.browsedata.BrowseDataEngine;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.services.impl.ExportBrowseDataServiceImpl;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataBrowseCommand {
	
	public static String BEAN_NAME = "dataBrowseCommand";
	
	/**
	 * Process name that createExportJobSchedule looks up; the definition, its programs and its
	 * parameters all derive from this process.
	 */
	private static String PROCESS_BROWSE_DATA_EXPORT = "FAS_BROWSE_DATA_EXPORT";
	
	private int userId;
	
	private String userName;
	
	private List<ApplicationAttrDataBean> archiveAreaList;

	private String selectedRepId;

	private List<UserRoleBean> userRoleBeanList;

	private String selectedEntityId;

	private String entityName;

	private String schemaName;

	private String tableId;

	private String tableName;

	/**
	 * Maps a column name, as held in displayColumnList, to its ColumnBean. getTableData,
	 * getSelectQuery and the column-list export parameter all resolve each selected name through
	 * this map.
	 */
	private Map<String, ColumnBean> availableColumnBeanMap = new HashMap<String, ColumnBean>();
	private List<String> availableColumnList = new ArrayList<String>();

	private List<String> displayColumnList = new ArrayList<String>();

	private String whereClause;

	private String orderByClause;

	/**
	 * Row limit passed to the engine and written to the max-row-count export parameter; it starts
	 * at 100.
	 */
	private Integer rowCount = 100;

	private FASResultSetDataBean fasResultSetDataBean;

	private String displayResults;

	/**
	 * Holds "Y" or "N" and is recomputed by setSelectedRepId each time the repository changes.
	 */
	private String isSourceStructureSupported;
	
	/**
	 * Stays empty until getTableData catches an exception. It then holds a message key, a fixed
	 * text or the raw exception message, and a later successful call does not clear it.
	 */
	private String exceptionMessage = "";
	
	/**
	 * Comma-separated names of the exotic display columns. setExoticColumnsAsString appends to it,
	 * so resetExoticColumnsAsString must run first, as getTableData does.
	 */
	private StringBuffer exoticColumnsAsString = new StringBuffer();
	
	private int exoticDisplayColumnCount = 0;

	/**
	 * Resolved from AMBeanFactory when the instance is built and cast to the implementation class;
	 * createProgramParam uses it to store the export query as a blob.
	 */
	private ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl) AMBeanFactory
			.get("ILMMetadataDAO");
	
	public List<ApplicationAttrDataBean> getArchiveAreaList() {
		return archiveAreaList;
	}

	public void setArchiveAreaList(List<ApplicationAttrDataBean> archiveAreaList) {
		this.archiveAreaList = archiveAreaList;
	}

	public ILMMetadataDAOImpl getIlmMetaDataDAO() {
		return ilmMetaDataDAO;
	}

	public void setIlmMetaDataDAO(ILMMetadataDAOImpl ilmMetaDataDAO) {
		this.ilmMetaDataDAO = ilmMetaDataDAO;
	}

	private static final Log logger = LogFactory
			.getLog(DataBrowseCommand.class);

	
	/**
	 * Engine that runs the browse query and builds the SELECT text; it is resolved once per
	 * instance.
	 */
	BrowseDataEngine browseDataEngine = (BrowseDataEngine)com.applimation.factory.AMBeanFactory.get("browseDataEngine");

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public String getSelectedRepId() {
		return selectedRepId;
	}

	/**
	 * Besides storing the id, derives isSourceStructureSupported. It is "Y" only when the id is
	 * non-blank and the metadata DAO reports support for its integer value; a null or blank id
	 * gives "N". A non-numeric id makes parseInt throw, after the field has already been assigned.
	 */
	public void setSelectedRepId(String selectedRepId) {
		ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");
		this.selectedRepId = selectedRepId;
		if (selectedRepId != null && !selectedRepId.trim().isEmpty()
				&& iLMMetadataDAO.isSourceStructureSupported(Integer
						.parseInt(selectedRepId))) {
			isSourceStructureSupported = "Y";
		} else {
			isSourceStructureSupported = "N";
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<UserRoleBean> getUserRoleBeanList() {
		return userRoleBeanList;
	}

	public void setUserRoleBeanList(List<UserRoleBean> userRoleBeanList) {
		this.userRoleBeanList = userRoleBeanList;
	}

	public String getSelectedEntityId() {
		return selectedEntityId;
	}

	public void setSelectedEntityId(String selectedEntityId) {
		this.selectedEntityId = selectedEntityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Stores the URL-decoded form, so "MY%20TABLE" becomes "MY TABLE"; URLDecoder also turns "+"
	 * into a space.
	 */
	public void setTableName(String tableName) throws Exception {
		this.tableName = URLDecoder.decode(tableName, "UTF-8");
	}

	public List<String> getAvailableColumnList() {
		return availableColumnList;
	}

	public Map<String, ColumnBean> getAvailableColumnBeanMap() {
		return availableColumnBeanMap;
	}

	public void setAvailableColumnBeanMap(
			Map<String, ColumnBean> availableColumnBeanMap) {
		this.availableColumnBeanMap = availableColumnBeanMap;
	}

	public void setAvailableColumnList(List<String> availableColumnList) {
		this.availableColumnList = availableColumnList;
	}

	public List<String> getDisplayColumnList() {
		return displayColumnList;
	}

	public void setDisplayColumnList(List<String> displayColumnList) {
		this.displayColumnList = displayColumnList;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereByClause) {
		this.whereClause = whereByClause;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public StringBuffer getExoticColumnsAsString() {
		return exoticColumnsAsString;
	}

	/**
	 * Walks displayColumnList in order and appends each name whose ColumnBean is known and exotic,
	 * counting each one. For example, display columns A, B and C with A and C exotic give "A , C"
	 * and a count of 2. Names absent from the map are skipped, and a name listed twice is appended
	 * twice.
	 */
	public void setExoticColumnsAsString() {
		for(String col : displayColumnList){
			ColumnBean columnBean = availableColumnBeanMap.get(col);
			if(columnBean != null && columnBean.isExotic()){
				logger.debug(columnBean.getColumnName() + " is exotic!!!");
				// An empty buffer means this is the first exotic name, so no separator is written
				// before it.
				if(exoticColumnsAsString.length() < 1){
					exoticColumnsAsString.append(col);
					exoticDisplayColumnCount ++;
				}else{
					exoticColumnsAsString.append(" , ");
					exoticColumnsAsString.append(col);
					exoticDisplayColumnCount ++;
				}
			}
		}
	}
	
	/**
	 * Replaces the buffer instead of clearing it, so a reference obtained earlier from
	 * getExoticColumnsAsString keeps the old text.
	 */
	public void resetExoticColumnsAsString() {
		this.exoticColumnsAsString = new StringBuffer();
		exoticDisplayColumnCount = 0;
	}

	public int getExoticDisplayColumnCount() {
		return exoticDisplayColumnCount;
	}

	public void setExoticDisplayColumnCount(int exoticDisplayColumnCount) {
		this.exoticDisplayColumnCount = exoticDisplayColumnCount;
	}

	/**
	 * Returns nothing; it runs the browse query and leaves the outcome in fasResultSetDataBean on
	 * success or in exceptionMessage on failure.
	 */
	public void getTableData() {
		resetExoticColumnsAsString();
		setExoticColumnsAsString();
		logger.debug("Exotic Columns are----------- " + exoticColumnsAsString + "    " + exoticDisplayColumnCount);
		try {
			// Keeps the display order: the engine receives ColumnBeans in the same order as
			// displayColumnList, with null for any name the map lacks.
			List<ColumnBean> displayColumnBeanList = new ArrayList<ColumnBean>();
			for (String col : displayColumnList) {
				displayColumnBeanList.add(availableColumnBeanMap.get(col));
			}
			// A blank entity id is sent as null, while null and non-blank ids are sent unchanged;
			// the user id is sent as text.
			FASResultSetDataBean fasResultSetDataBean = browseDataEngine.getTableData(selectedEntityId != null
					&& selectedEntityId.trim().length() == 0 ? null : selectedEntityId, schemaName,
					tableId, tableName, displayColumnBeanList,
					whereClause, orderByClause, userId + "", selectedRepId,
					rowCount);
			// Set only on success; if the query fails, the previous result set stays in place.
			setFasResultSetDataBean(fasResultSetDataBean);
		} catch (Exception e) {
			logger.debug("Exception-->" + e.getMessage());
			// Case-insensitive suffix test: a message ending in this phrase, in any letter case,
			// is mapped to a message key instead of text.
			String match = "Query task failed";
			String errorMsg = e.getMessage();
			if(errorMsg != null && errorMsg.toUpperCase().endsWith(match.toUpperCase())){	
				setExceptionMessage("FAS.DATABROWSE.QUERY.TASK.FAILED");
			}else if(errorMsg != null && errorMsg.contains("Connection refused")){
				setExceptionMessage("The File Archive Service is not available. Restart the service to ensure that it is running.");
			}else {
				setExceptionMessage(errorMsg);
			}
		}
	}

	/**
	 * Builds the same column list as getTableData but asks the engine for the SELECT text without
	 * running it. The row limit is sent as a string and the repository id is parsed, so a null or
	 * non-numeric selectedRepId throws NumberFormatException.
	 */
	public StringBuffer getSelectQuery() throws NumberFormatException, Exception {
		List<ColumnBean> displayColumnBeanList = new ArrayList<ColumnBean>();
		for (String col : displayColumnList) {
			displayColumnBeanList.add(availableColumnBeanMap.get(col));
		}
		return browseDataEngine.generateSelectQuery(selectedEntityId != null
				&& selectedEntityId.trim().length() == 0 ? null
				: selectedEntityId, schemaName, tableId, tableName,
				displayColumnBeanList, whereClause, orderByClause, rowCount
						+ "", Integer.parseInt(selectedRepId), userId + "", null);
	}

	public String getDisplayResults() {
		return displayResults;
	}

	public void setDisplayResults(String displayResults) {
		this.displayResults = displayResults;
	}

	public Integer getRowCount() {
		return rowCount;
	}

	public void setRowCount(Integer rowCount) {
		this.rowCount = rowCount;
	}

	public String getIsSourceStructureSupported() {
		return isSourceStructureSupported;
	}

	public void setIsSourceStructureSupported(
			String isSourceStructureSupported) {
		this.isSourceStructureSupported = isSourceStructureSupported;
	}
	
	public FASResultSetDataBean getFasResultSetDataBean() {
		return fasResultSetDataBean;
	}

	public void setFasResultSetDataBean(
			FASResultSetDataBean fasResultSetDataBean) {
		this.fasResultSetDataBean = fasResultSetDataBean;
	}

	
	/**
	 * The definition must be created first, because its id keys the parameter rows, the steps and
	 * the query blob. Parameters are gathered across every program of the export process and
	 * filled from this object's fields. The same ProgramParamBean objects, with their display
	 * values updated, are returned in the job bean.
	 */
	public ScheduleJobBean createExportJobSchedule(String exportType, String export_path, StringBuffer query) throws Exception {

		ArchiveWebDefnDAO archiveWebDefnDAO = (ArchiveWebDefnDAO) com.applimation.factory.AMBeanFactory.get("archiveWebDefnDAO");
		ProcessBean exportProcess = archiveWebDefnDAO.getProcessDetailsForProcessName(PROCESS_BROWSE_DATA_EXPORT);

		SchedulerDAO schedulerDAO = (SchedulerDAO) com.applimation.factory.AMBeanFactory.get("schedulerDAO");

		int defnID = createDefinition(exportProcess, schedulerDAO);
		
		List<ProgramDetailsBean> programDetailsBeanList = schedulerDAO.getProgramDetails(exportProcess.getProcessId());
		
		List<ProgramParamBean> params  = new ArrayList<ProgramParamBean>();
		
		for(ProgramDetailsBean programBean : programDetailsBeanList){
		    // Parameters from every program go into one list, so a name defined by two programs
		    // gets a value row for each.
		    params.addAll(schedulerDAO.getProgramParamDetails(programBean.getProgramId()));
		}

		for(ProgramParamBean p : params){
			createProgramParam(exportType, export_path, schedulerDAO, defnID, p,query);
		}
		
		createProgramStep(schedulerDAO, defnID, programDetailsBeanList);
		
		ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
		
		scheduleJobBean.setDefId(defnID);
		// Joins the definition id with the current millisecond clock; definition 42, for example,
		// gives "42," followed by the millisecond count.
		scheduleJobBean.setDatedDefnId("" + defnID + "," + System.currentTimeMillis());
		scheduleJobBean.setDefName(exportProcess.getProcessName() + " - " + tableName);
		scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
		scheduleJobBean.setType("D");
		scheduleJobBean.setParams(params);

		return scheduleJobBean;
	}
	
	
	
	/**
	 * Creates the definition row with source and destination repositories fixed at 1 and a name of
	 * the form "process name - table name", and returns the id the scheduler assigns.
	 */
	private int createDefinition(ProcessBean exportProcess, SchedulerDAO schedulerDAO) {
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId(exportProcess.getProcessId());
		definitionBean.setDestinationRepositoryId(1);
		definitionBean.setSourceRepositoryId(1);
		definitionBean.setName(exportProcess.getProcessName() + " - " + tableName);
		definitionBean.setDescription(exportProcess.getProcessDesc());
		int defnID = schedulerDAO.createDefinition(definitionBean, userId);
		return defnID;
	}

	/**
	 * Adds one step per program of the process. Every step has sequence 1, is named after its
	 * program, has no pre- or post-process command, and sets the pause, skip, notify and row-count
	 * flags to "N".
	 */
	private void createProgramStep(SchedulerDAO schedulerDAO, int defnID,
			List<ProgramDetailsBean> programDetailsBeanList) {
		ProgramDefinitionStepsBean pgmDefnStepsBean = null;
		for (ProgramDetailsBean pdb : programDetailsBeanList) {
			pgmDefnStepsBean = new ProgramDefinitionStepsBean();
			pgmDefnStepsBean.setDefnId(defnID);
			pgmDefnStepsBean.setProcessStepId(pdb.getProcessStepId());
			pgmDefnStepsBean.setProgramName(pdb.getProgramName());
			pgmDefnStepsBean.setDefnStepSeq(1);
			pgmDefnStepsBean.setDefnStepName(pdb.getProgramName());
			pgmDefnStepsBean.setPauseFlag("N");
			pgmDefnStepsBean.setSkipFlag("N");
			pgmDefnStepsBean.setNotifyFlag("N");
			pgmDefnStepsBean.setPreProcessCmd(null);
			pgmDefnStepsBean.setPostProcessCmd(null);
			pgmDefnStepsBean.setRowcountReportFlag("N");
			schedulerDAO.createDefinitionSteps(pgmDefnStepsBean, userId);
		}
	}

	/**
	 * Matches the parameter name case-insensitively against the export service's constants and
	 * sets the row's value and display from the matching field. The same display text is copied
	 * back into p so the returned job bean shows it. Each call writes exactly one parameter row.
	 */
	private void createProgramParam(String exportType, String export_path, SchedulerDAO schedulerDAO,
			int defnID, ProgramParamBean p, StringBuffer query) throws Exception {
		ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
		programDefinitionParamsBean.setDefnId(defnID);
		programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());

		String paramName = p.getParamName();

		if (ExportBrowseDataServiceImpl.PARAM_AM_USER_ID
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + userId);
			programDefinitionParamsBean
					.setPgmDefnParamValue(Integer.toString(userId));
			programDefinitionParamsBean.setPgmDefnParamDisplay(userName);
			p.setParamDisplayValue(userName);
		} else if (ExportBrowseDataServiceImpl.PARAM_ENTITY_ID
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + selectedEntityId);
			programDefinitionParamsBean.setPgmDefnParamValue(selectedEntityId);
			programDefinitionParamsBean.setPgmDefnParamDisplay(entityName);
			p.setParamDisplayValue(entityName);
		} else if (ExportBrowseDataServiceImpl.PARAM_EXPORT_PATH
				.equalsIgnoreCase(paramName)) {
			logger.debug("SETTING EXPORT PATH!!!!!!!!!!!!!!!!!! ");
			logger.debug(paramName + "------>" + export_path);
			programDefinitionParamsBean.setPgmDefnParamValue(export_path);
			programDefinitionParamsBean.setPgmDefnParamDisplay(export_path);
			p.setParamDisplayValue(export_path);
		} else if (ExportBrowseDataServiceImpl.PARAM_EXPORT_TYPE
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + exportType);
			programDefinitionParamsBean.setPgmDefnParamValue(exportType);
			// The value keeps the caller's letter case; only the display text is upper-cased.
			programDefinitionParamsBean.setPgmDefnParamDisplay(exportType.toUpperCase());
			p.setParamDisplayValue(exportType.toUpperCase());
		} else if (ExportBrowseDataServiceImpl.PARAM_MAX_ROW_COUNT
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + rowCount);
			programDefinitionParamsBean
					.setPgmDefnParamValue(Integer.toString(rowCount
							.intValue()));
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(Integer.toString(rowCount
							.intValue()));
			p.setParamDisplayValue(Integer.toString(rowCount.intValue()));
		} else if (ExportBrowseDataServiceImpl.PARAM_ORDERBY_CLAUSE
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + orderByClause);
			programDefinitionParamsBean
					.setPgmDefnParamValue(orderByClause);
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(orderByClause);
			p.setParamDisplayValue(orderByClause);
		} else if (ExportBrowseDataServiceImpl.PARAM_REPOSITORY_ID
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + selectedRepId);
			// The value keeps the repository id, while the display shows the upper-cased archive
			// name, or null if the lookup fails.
			String archiveAreaName = getArchiveName(selectedRepId);
			programDefinitionParamsBean.setPgmDefnParamValue(selectedRepId);
			programDefinitionParamsBean.setPgmDefnParamDisplay(archiveAreaName);
			p.setParamDisplayValue(archiveAreaName);
		} else if (ExportBrowseDataServiceImpl.PARAM_TABLE_ID
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + tableId);
			programDefinitionParamsBean.setPgmDefnParamValue(tableId);
			programDefinitionParamsBean.setPgmDefnParamDisplay(tableId);
			p.setParamDisplayValue(tableId);
		} else if (ExportBrowseDataServiceImpl.PARAM_SCHEMA_NAME
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + schemaName);
			programDefinitionParamsBean.setPgmDefnParamValue(schemaName);
			programDefinitionParamsBean.setPgmDefnParamDisplay(schemaName);
			p.setParamDisplayValue(schemaName);
		} else if (ExportBrowseDataServiceImpl.PARAM_TABLE_NAME
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + tableName);
			programDefinitionParamsBean.setPgmDefnParamValue(tableName);
			programDefinitionParamsBean.setPgmDefnParamDisplay(tableName);
			p.setParamDisplayValue(tableName);
		} else if (ExportBrowseDataServiceImpl.PARAM_WHERE_CLAUSE
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + whereClause);
			programDefinitionParamsBean.setPgmDefnParamValue(whereClause);
			programDefinitionParamsBean.setPgmDefnParamDisplay(whereClause);
			p.setParamDisplayValue(whereClause);
		} else if (ExportBrowseDataServiceImpl.PARAM_QUERY
				.equalsIgnoreCase(paramName)) {
			logger.debug(paramName + "------>" + query);
			// the query text is stored as a blob; the parameter keeps only its key
			String key = ilmMetaDataDAO.insertStringBlobData(query.toString(), defnID, userId);
			programDefinitionParamsBean.setPgmDefnParamValue(key);
			// The display is an HTML link that calls showBlob with the blob key, while p keeps the
			// full query text.
			programDefinitionParamsBean.setPgmDefnParamDisplay("<a href=\"#\" onclick=\"showBlob("+key+")\"><strong>View Query</strong></a>");
			p.setParamDisplayValue(query.toString());
		} else if (ExportBrowseDataServiceImpl.PARAM_COLUMN_LIST
				.equalsIgnoreCase(paramName)) {
			// Joins the real column names of the display columns with "@##@" in selection order,
			// trimming each name before the map lookup. For example, A, B and C give
			// "A@##@B@##@C", and an empty display list gives "".
			String concatColumnList = "";
			int count = 0;
			for (String columnName : displayColumnList) {
				if (count == 0) {
					concatColumnList = concatColumnList
							+ availableColumnBeanMap.get(columnName.trim())
									.getColumnName();
				} else {
					concatColumnList = concatColumnList
							+ "@##@"
							+ availableColumnBeanMap.get(columnName.trim())
									.getColumnName();
				}
				count++;
			}
			logger.debug(paramName + "------>" + concatColumnList);
			programDefinitionParamsBean.setPgmDefnParamValue(concatColumnList);
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(concatColumnList);
			p.setParamDisplayValue(concatColumnList);
		} else {
			// Unrecognised parameter names get no value; the row takes whatever display value p
			// already had.
			programDefinitionParamsBean.setPgmDefnParamDisplay(p.getParamDisplayValue());
		}

		schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean,
				userId);
	}
	
	/**
	 * Reads the repository's SM_ARCHIVE_NAME attribute and upper-cases it. Any exception, such as
	 * a non-numeric id, is printed and results in null.
	 */
	private String getArchiveName(String repositoryId) {
		String archiveName = null;
		try {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO
					.getRepositoryAttributeValue(
							"SM_ARCHIVE_NAME",
							Integer.parseInt(repositoryId));
			archiveName = repositoryAttributeBean.getAttributeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return archiveName == null ? null : archiveName.toUpperCase();
	}
}
