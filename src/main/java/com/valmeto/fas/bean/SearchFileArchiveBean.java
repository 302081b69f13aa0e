/*
 * Holds one user's search and export choices for an archive area and turns them into a scheduled
 * export job. createExportJobSchedule looks up the export process by its fixed name and creates a
 * definition for it. It then writes one definition parameter for each program parameter and one
 * definition step for each program through SchedulerDAO, and returns a ScheduleJobBean for that
 * definition. The fields must be set before that call, because createProgramParam reads the user,
 * entity, repository, delimiter, export type, quote flag, criteria and DAO fields when a parameter
 * name matches.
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
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.FASResultSet;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.impl.ExportSearchDataServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchFileArchiveBean {

	private static final Log logger = LogFactory.getLog(SearchFileArchiveBean.class);
	/**
	 * Process name whose details, programs and parameters the export definition is built from.
	 */
	private static String PROCESS_SEARCH_ARCHIVE_EXPORT = "FAS_FILE_SEARCH_ARCHIVE_EXPORT"; 
	public static String BEAN_NAME = "searchFileArchiveBean";
	
	private int userId;
	private String userName ;
	private String selectedRepId;
	private String selectedEntityId;
	private SearchCriteriaBean searchCriteriaBean = null;
	
	private String exportDirectoryPath;
	private String exportType;
	private String colDelimiter;
	private String rowDelimiter;
	/**
	 * Kept as a String and passed through unchanged as both value and display of the matching
	 * parameter.
	 */
	private String isPutValueInQuotesChecked;


	
	
	private UserLoginBean userBeanObj;
	private String entityName;
	private String tableName;
	/**
	 * Stores the search criteria bean as blob data; it must be set before building a schedule
	 * whose process has the criteria parameter.
	 */
	private ILMMetadataDAOImpl ilmMetaDataDAO;
	private List<ApplicationAttrDataBean> archiveAreasList;
	
	private String searchCriteriaText;

	private FASResultSet fasResultSet;




	public List<ApplicationAttrDataBean> getArchiveAreasList() {
		return archiveAreasList;
	}

	public void setArchiveAreasList(List<ApplicationAttrDataBean> archiveAreasList) {
		this.archiveAreasList = archiveAreasList;
	}

	public String getSearchCriteriaText() {
		return searchCriteriaText;
	}

	public void setSearchCriteriaText(String searchCriteriaText) {
		this.searchCriteriaText = searchCriteriaText;
	}

	public FASResultSet getFasResultSet() {
		return fasResultSet;
	}

	public void setFasResultSet(FASResultSet fasResultSet) {
		this.fasResultSet = fasResultSet;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSelectedRepId() {
		return selectedRepId;
	}

	public void setSelectedRepId(String selectedRepId) {
		this.selectedRepId = selectedRepId;
	}

	public String getSelectedEntityId() {
		return selectedEntityId;
	}

	public void setSelectedEntityId(String selectedEntityId) {
		this.selectedEntityId = selectedEntityId;
	}

	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}

	public String getExportDirectoryPath() {
		return exportDirectoryPath;
	}

	public void setExportDirectoryPath(String exportDirectoryPath) {
		this.exportDirectoryPath = exportDirectoryPath;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public String getColDelimiter() {
		return colDelimiter;
	}

	public void setColDelimiter(String colDelimiter) {
		this.colDelimiter = colDelimiter;
	}

	public String getRowDelimiter() {
		return rowDelimiter;
	}

	public void setRowDelimiter(String rowDelimiter) {
		this.rowDelimiter = rowDelimiter;
	}

	public String getIsPutValueInQuotesChecked() {
		return isPutValueInQuotesChecked;
	}

	public void setIsPutValueInQuotesChecked(String isPutValueInQuotesChecked) {
		this.isPutValueInQuotesChecked = isPutValueInQuotesChecked;
	}

	

	public UserLoginBean getUserBeanObj() {
		return userBeanObj;
	}

	public void setUserBeanObj(UserLoginBean userBeanObj) {
		this.userBeanObj = userBeanObj;
	}
	

	public ILMMetadataDAOImpl getIlmMetaDataDAO() {
		return ilmMetaDataDAO;
	}

	public void setIlmMetaDataDAO(ILMMetadataDAOImpl ilmMetaDataDAO) {
		this.ilmMetaDataDAO = ilmMetaDataDAO;
	}
	
	
	

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	

	/**
	 * Creates the definition first, then its parameter rows and step rows, all carrying the new
	 * definition id. It returns a job bean whose parameter list holds the display values written
	 * during parameter creation. A DAO failure propagates, and any rows already written stay.
	 */
	public ScheduleJobBean createExportJobSchedule(String export_path) throws Exception {
		ArchiveWebDefnDAO archiveWebDefnDAO =  (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");
		ProcessBean exportProcess = archiveWebDefnDAO.getProcessDetailsForProcessName(PROCESS_SEARCH_ARCHIVE_EXPORT);
		SchedulerDAO schedulerDAO =  (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		// This must come before parameters and steps, since every row they create references
		// defnID.
		int defnID = createDefinition(exportProcess, schedulerDAO);
		
		List<ProgramDetailsBean> programDetailsBeanList = schedulerDAO.getProgramDetails(exportProcess.getProcessId());
		
		List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
		// Gathers the parameters of every program of the process into one list; a program without
		// parameters adds nothing.
		for (ProgramDetailsBean programBean : programDetailsBeanList) {
			params.addAll(schedulerDAO.getProgramParamDetails(programBean.getProgramId()));
		}
		// Each call also sets the display value on p, so the list given to setParams below shows
		// what was stored.
		for( ProgramParamBean p : params ){
			createProgramParam(exportType, export_path, schedulerDAO, defnID, p);
		}
		
		createProgramStep(schedulerDAO, defnID, programDetailsBeanList);
		//build the schedule job bean for the new definition
		ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
		scheduleJobBean.setDefId(defnID);
		// Joins the definition id and the current milliseconds, e.g. defnID 42 at 123456789 ms
		// gives "42,123456789".
		scheduleJobBean.setDatedDefnId("" + defnID + "," + System.currentTimeMillis());
		// The job name pairs the process name with tableName, while the definition name uses
		// entityName.
		scheduleJobBean.setDefName(exportProcess.getProcessName()+" - "+tableName);
		scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
		scheduleJobBean.setType("D");
		scheduleJobBean.setParams(params);
		
		return scheduleJobBean;
	}

	/**
	 * Source and destination repository are both 1, and the name is the process name, " - " and
	 * entityName. The id assigned by SchedulerDAO.createDefinition is returned.
	 */
	private int createDefinition(ProcessBean exportProcess,
			SchedulerDAO schedulerDAO) {
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId(exportProcess.getProcessId());
		definitionBean.setDestinationRepositoryId(1);
		definitionBean.setSourceRepositoryId(1);
		definitionBean.setName(exportProcess.getProcessName()+" - "+entityName);
		logger.debug("export process bean name is --->"+exportProcess.getProcessName()+"---"+tableName);
		
		definitionBean.setDescription(exportProcess.getProcessDesc());
		int defnID = schedulerDAO.createDefinition(definitionBean, userId);
		return defnID;
	}

	/**
	 * Writes one step per program in list order, each with sequence 1, the program name as its
	 * step name, pause, skip, notify and rowcount flags "N", and no pre- or post-process command.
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
	 * Matches the parameter name against the known export parameter names and takes the value from
	 * this bean's fields, not from p. All matches except the criteria one ignore case. For a
	 * match, the same text goes into the stored display and back into p. The exportType argument
	 * is not read; this.exportType is.
	 */
	private void createProgramParam(String exportType, String export_path,
			SchedulerDAO schedulerDAO, int defnID, ProgramParamBean p) throws Exception  {
		ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
		programDefinitionParamsBean.setDefnId(defnID);
		programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());
		String paramName = p.getParamName();
		if(ExportSearchDataServiceImpl.PARAM_AM_USER_ID.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+userId);
			// The value is the numeric user id, while the display and p show the user name.
			programDefinitionParamsBean.setPgmDefnParamValue(Integer.toString(userId));
			programDefinitionParamsBean.setPgmDefnParamDisplay(userName);
			p.setParamDisplayValue(userName);
		}else if(ExportSearchDataServiceImpl.PARAM_ENTITY_ID.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+selectedEntityId);
			programDefinitionParamsBean.setPgmDefnParamValue(selectedEntityId);
			// The value is the entity id, while the display is the entity name.
			programDefinitionParamsBean.setPgmDefnParamDisplay(entityName);
			p.setParamDisplayValue(entityName);
			
		}else if(ExportSearchDataServiceImpl.PARAM_EXPORT_DIRECTORY_PATH.equalsIgnoreCase(paramName)){
			logger.debug("SETTING EXPORT PATH!!!!!!!!!!!!!!!!!! ");
			logger.debug(paramName+"------>"+export_path);
			programDefinitionParamsBean.setPgmDefnParamValue(export_path);
			programDefinitionParamsBean.setPgmDefnParamDisplay(export_path);
			p.setParamDisplayValue(export_path);
			
		}else if(ExportSearchDataServiceImpl.PARAM_EXPORT_TYPE.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+this.exportType);
			programDefinitionParamsBean.setPgmDefnParamValue(this.exportType);
			programDefinitionParamsBean.setPgmDefnParamDisplay(this.exportType);
			p.setParamDisplayValue(this.exportType);
			
		}else if(ExportSearchDataServiceImpl.PARAM_COLUMN_DELIMITER.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+colDelimiter);
			programDefinitionParamsBean.setPgmDefnParamValue(colDelimiter);
			programDefinitionParamsBean.setPgmDefnParamDisplay(colDelimiter);
			p.setParamDisplayValue(colDelimiter);
			
		}else if(ExportSearchDataServiceImpl.PARAM_ROW_DELIMITER.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+rowDelimiter);
			programDefinitionParamsBean.setPgmDefnParamValue(rowDelimiter);
			programDefinitionParamsBean.setPgmDefnParamDisplay(rowDelimiter);
			p.setParamDisplayValue(rowDelimiter);
			
		}else if(ExportSearchDataServiceImpl.PARAM_REPOSITORY_ID.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+selectedRepId);
			// Throws if the repository id is not an integer or the lookup fails, which stops this
			// parameter row from being written.
			String archiveAreaName = getArchiveName(selectedRepId);
			
			programDefinitionParamsBean.setPgmDefnParamValue(selectedRepId);
			// The value stays the repository id, while the display shows the upper-cased archive
			// area name.
			programDefinitionParamsBean.setPgmDefnParamDisplay(archiveAreaName);
			p.setParamDisplayValue(archiveAreaName);
			
		}else if(ExportSearchDataServiceImpl.PARAM_IS_PUT_VALUE_IN_QUOTES.equalsIgnoreCase(paramName)){
			logger.debug(paramName+"------>"+isPutValueInQuotesChecked);
			programDefinitionParamsBean.setPgmDefnParamValue(isPutValueInQuotesChecked);
			programDefinitionParamsBean.setPgmDefnParamDisplay(isPutValueInQuotesChecked);
			p.setParamDisplayValue(isPutValueInQuotesChecked);
			
		}else if(ExportSearchDataServiceImpl.PARAM_SEARCH_CRITERIA_BEAN.equals(paramName)){
			// the criteria bean is stored as a blob; the param keeps its key and shows a link to it
			String key = ilmMetaDataDAO.insertSearchCriteriaBeanBlobData(searchCriteriaBean,defnID,userId);
			programDefinitionParamsBean.setPgmDefnParamValue(key);
			// The display is an HTML link passing the blob key and both ids in numeric form to
			// showBlob, e.g. entity " 007" becomes 7. A non-numeric id throws here, before the row
			// is written.
			programDefinitionParamsBean.setPgmDefnParamDisplay("<a href=\"#\" onclick=\"showBlob("+key+","+toNumericId(selectedEntityId)+","+toNumericId(selectedRepId)+")\"><strong>Criteria</strong></a>");
			// p keeps the blob key rather than the link markup.
			p.setParamDisplayValue(key);
		}
		else{
			// Unmatched parameters get no value, only the display text p already had.
			programDefinitionParamsBean.setPgmDefnParamDisplay(p.getParamDisplayValue());
		}
		// Every parameter, matched or not, yields exactly one definition parameter row.
		schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean, userId);
	}
	
	/**
	 * Trims, parses as a long and prints it back, so " 0012 " becomes "12". Non-numeric or
	 * out-of-range text throws NumberFormatException, and null throws NullPointerException.
	 */
	private static String toNumericId(String id) {
		return Long.toString(Long.parseLong(id.trim()));
	}

	/**
	 * Looks up the SM_ARCHIVE_NAME attribute of the given repository through DataRepositoryDAO and
	 * returns its value upper-cased. The id is parsed with Integer.parseInt, so surrounding spaces
	 * or non-digits throw. Any exception is printed and rethrown unchanged to the caller.
	 */
	private String getArchiveName(String repositoryId) throws Exception {
		String archiveName = null;
		 
		try{
			 DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			 RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", Integer.parseInt(repositoryId));
			 archiveName = repositoryAttributeBean.getAttributeValue();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		return archiveName.toUpperCase();
	}
	
}
