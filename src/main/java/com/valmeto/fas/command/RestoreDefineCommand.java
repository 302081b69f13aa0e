/*
 * Builds a scheduler job for a file-archive restore from a map of request values.
 * cretaeFileArchiveRestoreJobSchedule looks up the FILE_ARCHIVE_RESTORE process, creates a
 * definition first because its id is needed everywhere after, stores one definition parameter per
 * program parameter, then one definition step per program. It returns a ScheduleJobBean that
 * carries the same parameter objects, now holding display values. Process steps are loaded once
 * per instance and cached in processStepList. The repository and area list fields are only set and
 * read through accessors, and getArchiveAreaList delegates to a DAO per user.
 */
package com.valmeto.fas.command;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.RestoreRepositoryBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.impl.DeleteDataServiceImpl;
import com.valmeto.fas.services.impl.RestoreDataServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances carry state: DAOs taken from AMBeanFactory in field initializers when the object is
 * constructed, plus the lazily filled process step cache.
 */
public class RestoreDefineCommand implements FASConstants {
	private static final Log logger = LogFactory.getLog(RestoreDefineCommand.class);
	/**
	 * The same name drives both the process lookup for the job and the process step lookup used
	 * for step flags.
	 */
	private static final String PROCESS_FILE_ARCHIVE_RESTORE = "FILE_ARCHIVE_RESTORE";
	 ArchiveWebDefnDAO archiveDefnWebDAO = (ArchiveWebDefnDAO)AMBeanFactory.get("archiveWebDefnDAO");
	 List<RestoreRepositoryBean> dataRepList = null ;
     private List<ApplicationAttrDataBean> areaList;
     /**
      * Stays null until getProcessStepList first runs, which then fills it.
      */
     List<ProcessStepBean> processStepList;
     
	 public List<RestoreRepositoryBean> getDataRepList() {
			return dataRepList;
	}
	 
	public void setDataRepList(List<RestoreRepositoryBean> dataRepList) {
		this.dataRepList = dataRepList;
	}
     
	public List<ApplicationAttrDataBean> getAreaList() {
		return areaList;
	}
	
	public List<ProcessStepBean> getProcessStepList() {
		// Once filled, the list is reused for the life of this instance; nothing here resets it.
		if(processStepList == null){
			 // This takes two DAO calls: it resolves the process by name for its id, then fetches
			 // that process's steps.
			 processStepList = archiveDefnWebDAO.getProcessStepBean(archiveDefnWebDAO.getProcessDetailsForProcessName(PROCESS_FILE_ARCHIVE_RESTORE).getProcessId());
		}
		return processStepList;
	}
	
	public void setAreaList(List<ApplicationAttrDataBean> areaList) {
		this.areaList = areaList;
	}
	
	/**
	 * Both repository ids must be present in restoreParams as Strings holding integers; otherwise
	 * the cast or Integer.valueOf throws before anything is created.
	 */
	public ScheduleJobBean cretaeFileArchiveRestoreJobSchedule(Map<String, Object> restoreParams,UserLoginBean userBeanObj) {
		ProcessBean restoreProcess = archiveDefnWebDAO.getProcessDetailsForProcessName(PROCESS_FILE_ARCHIVE_RESTORE);
		// The description must be set before createDefinition, because it becomes the definition's
		// name and description and later the job name.
		restoreProcess.setProcessDesc(getProcessDesc(restoreParams, restoreProcess));
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		
		int srcRepId = Integer.valueOf((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SRC_REPOSITORY_ID));
		int destRepId = Integer.valueOf((String)restoreParams.get(RestoreDataServiceImpl.PARAM_DEST_REPOSITORY_ID));
		
		//Create the definition
		int defnID=  createDefinition(restoreProcess, schedulerDAO,userBeanObj,srcRepId,destRepId);		
		//Create the Step definitions
		List<ProgramDetailsBean> programDetailsBeanList =schedulerDAO.getProgramDetails(restoreProcess.getProcessId());
		// Parameters from every program are collected in program order. The same ProgramParamBean
		// objects get display values filled in below and are then attached to the returned job.
		List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
		for(ProgramDetailsBean programBean : programDetailsBeanList){			
			 params.addAll(schedulerDAO.getProgramParamDetails(programBean.getProgramId()));
		}

		//Set the parameters
		for(ProgramParamBean p: params){
			// Each call persists one definition parameter and also writes a display value onto p
			// as a side effect.
			createRestoreProgramParam(restoreProcess, restoreParams, schedulerDAO, defnID, p,userBeanObj);
		}
		
		//Create the Program Steps
		createProgramStep(schedulerDAO, defnID, programDetailsBeanList,userBeanObj);
		
		ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
		scheduleJobBean.setDefId(defnID);
		// The dated id joins the definition id with the current time in milliseconds, e.g.
		// definition 42 gives "42,<millis>".
		scheduleJobBean.setDatedDefnId(""+defnID+","+System.currentTimeMillis());
		scheduleJobBean.setDefName(restoreProcess.getProcessDesc());
		scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
		scheduleJobBean.setType("D");
		// The job carries the parameter beans, whose display values were set in
		// createRestoreProgramParam.
		scheduleJobBean.setParams(params);
		
		return scheduleJobBean;
		
	}

	/**
	 * The CYCLE match ignores case, and any other value, including null, yields the Transaction
	 * text. For example, type "cycle" and ENTITY_NAME "Orders" give "File Archive Cycle Restore -
	 * Orders".
	 */
	private String getProcessDesc(Map<String, Object> restoreParams,
			ProcessBean restoreProcess) {
		if("CYCLE".equalsIgnoreCase((String)restoreParams.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE))){
			return "File Archive Cycle Restore - "+restoreParams.get("ENTITY_NAME");
		}else {
			return  "File Archive Transaction Restore - "+restoreParams.get("ENTITY_NAME");
		}
	} 
	
	/**
	 * Creates the definition with the process id, both repository ids and the process description
	 * as name and description. It returns the id the scheduler DAO assigns.
	 */
	private int createDefinition(ProcessBean exportProcess, SchedulerDAO schedulerDAO, 
			UserLoginBean userBeanObj, int srcRepId, int destRepId) {
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId(exportProcess.getProcessId());
		definitionBean.setDestinationRepositoryId(destRepId);
		definitionBean.setSourceRepositoryId(srcRepId);
		definitionBean.setName(exportProcess.getProcessDesc());
		definitionBean.setDescription(exportProcess.getProcessDesc());
		
		int defnID = schedulerDAO.createDefinition(definitionBean, userBeanObj.getUserID());	
		return defnID;
	}
	
	/**
	 * This is a linear search over the cached step list. It returns null when no step has the
	 * given id.
	 */
	private ProcessStepBean getProcessStep(int processStepId){
		for(ProcessStepBean processStep:getProcessStepList()){
			if(processStep.getProcessStepId() == processStepId){
				return processStep;
			}
		}
		return null;
	}	
	
	/**
	 * Creates one definition step per program. The step's sequence and name come from the program,
	 * and its flags and commands come from the process step with the matching id.
	 */
	private void createProgramStep(SchedulerDAO schedulerDAO, int defnID, 
			List<ProgramDetailsBean> programDetailsBeanList,UserLoginBean userBeanObj) {
		ProgramDefinitionStepsBean pgmDefnStepsBean = null;
		for (ProgramDetailsBean pdb : programDetailsBeanList) {
			pgmDefnStepsBean = new ProgramDefinitionStepsBean();
			pgmDefnStepsBean.setDefnId(defnID);
			ProcessStepBean processStep = getProcessStep(pdb.getProcessStepId());
			pgmDefnStepsBean.setProcessStepId(pdb.getProcessStepId());
			pgmDefnStepsBean.setProgramName(pdb.getProgramName());
			pgmDefnStepsBean.setDefnStepSeq(pdb.getProcessStepSequence());
			pgmDefnStepsBean.setDefnStepName(pdb.getProgramDesc());
			// Each boolean flag on the process step is stored as "Y" or "N".
			pgmDefnStepsBean.setPauseFlag(processStep.getPauseFlag()?"Y":"N");
			pgmDefnStepsBean.setSkipFlag(processStep.getSkipFlag()?"Y":"N");
			pgmDefnStepsBean.setNotifyFlag(processStep.getNotifyFlag()?"Y":"N");
			pgmDefnStepsBean.setPreProcessCmd(processStep.getPreProcessCMD());
			pgmDefnStepsBean.setPostProcessCmd(processStep.getPostprocessCMD());
			pgmDefnStepsBean.setRowcountReportFlag(processStep.getRowCountReportFlag()?"Y":"N");
			schedulerDAO.createDefinitionSteps(pgmDefnStepsBean, userBeanObj.getUserID());
		}
	}

	/**
	 * The parameter name is matched case-insensitively against the known names, and only the first
	 * matching branch runs. That branch sets the stored value and display text from restoreParams
	 * and mirrors the display onto p.
	 */
	private void createRestoreProgramParam(ProcessBean restoreProcess,
			Map<String, Object> restoreParams, SchedulerDAO schedulerDAO,
			int defnID, ProgramParamBean p, UserLoginBean userBeanObj) {
		 ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
		 programDefinitionParamsBean.setDefnId(defnID);
		 programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());
		 // Both DAOs are fetched on every call, once per parameter.
		 ILMMetadataDAO ilmMetaDataDAO =(ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		 DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		 String paramName =p.getParamName();
		 if(RestoreDataServiceImpl.PARAM_ENTITY_ID.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_ENTITY_ID));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get("ENTITY_NAME"));
			 p.setParamDisplayValue((String)restoreParams.get("ENTITY_NAME"));
		 }else if(RestoreDataServiceImpl.PARAM_DEFN_ID.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue(Integer.toString(defnID));
			 programDefinitionParamsBean.setPgmDefnParamDisplay(restoreProcess.getProcessDesc());
			 p.setParamDisplayValue((String)restoreParams.get(restoreProcess.getProcessDesc()));
		 }else if(RestoreDataServiceImpl.PARAM_UNIQ_RECORD_IDEX_FILE_PATH.equalsIgnoreCase(paramName)){			
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_UNIQ_RECORD_IDEX_FILE_PATH));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_UNIQ_RECORD_IDEX_FILE_PATH));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_UNIQ_RECORD_IDEX_FILE_PATH));
		 }else if(RestoreDataServiceImpl.PARAM_SRC_REPOSITORY_ID.equalsIgnoreCase(paramName)){
			 // The display uses the repository's SM_ARCHIVE_NAME attribute. getArchiveName returns
			 // null if the lookup fails.
			 String archiveAreaName = getArchiveName((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SRC_REPOSITORY_ID));
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SRC_REPOSITORY_ID));
			 programDefinitionParamsBean.setPgmDefnParamDisplay(archiveAreaName);
			 p.setParamDisplayValue(archiveAreaName);
		 }else if(RestoreDataServiceImpl.PARAM_DEST_REPOSITORY_ID.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_DEST_REPOSITORY_ID));
			 // The destination repository's name is fetched by its numeric id for display.
			 String targetRepoName = dataRepositoryDAO.getRepositoryDetails(Integer.valueOf((String)restoreParams.get(RestoreDataServiceImpl.PARAM_DEST_REPOSITORY_ID))).getRepositoryName();
			 programDefinitionParamsBean.setPgmDefnParamDisplay(targetRepoName);
			 p.setParamDisplayValue(targetRepoName);
		 }else if(RestoreDataServiceImpl.PARAM_WHERE_CLAUSE.equalsIgnoreCase(paramName)){
			 String key="";
			 // This equals is exact, so only uppercase "CYCLE" takes this path. Cycle restores
			 // store the text "APPLIMATION_JOB_ID=<job id>" as blob data, and every other type
			 // stores the SearchCriteriaBean. Either way the returned key becomes the parameter
			 // value.
			 if(restoreParams.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE).equals("CYCLE")){
				  key = ilmMetaDataDAO.insertStringBlobData("APPLIMATION_JOB_ID="+restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID), defnID,userBeanObj.getUserID());
			 }
			 else{
				  // paramName matched PARAM_WHERE_CLAUSE only ignoring case, so this map lookup
				  // uses the name spelled as in the program parameter.
				  key = ilmMetaDataDAO.insertSearchCriteriaBeanBlobData((SearchCriteriaBean)(restoreParams.get(paramName)), defnID,userBeanObj.getUserID());
			 }
			 programDefinitionParamsBean.setPgmDefnParamValue(key);
			 // By default the display is a link that passes the blob key to showBlob. An entry in
			 // the map replaces it just below.
			 programDefinitionParamsBean.setPgmDefnParamDisplay("<a href=\"#\" onclick=\"showBlob("+key+")\"><strong>View Query</strong></a>");
			 p.setParamDisplayValue("");
			 // When the map holds a where-clause entry, its toString becomes the display text for
			 // both beans.
			 if(restoreParams.get(RestoreDataServiceImpl.PARAM_WHERE_CLAUSE)!=null){
				 programDefinitionParamsBean.setPgmDefnParamDisplay(restoreParams.get(RestoreDataServiceImpl.PARAM_WHERE_CLAUSE).toString());
				 p.setParamDisplayValue(restoreParams.get(RestoreDataServiceImpl.PARAM_WHERE_CLAUSE).toString());
			 }
		 }else if(RestoreDataServiceImpl.PARAM_RESTORE_TYPE.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE));
		 }else if(RestoreDataServiceImpl.PARAM_INSERT_COMMIT_INTERVAL.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_INSERT_COMMIT_INTERVAL));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_INSERT_COMMIT_INTERVAL));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_INSERT_COMMIT_INTERVAL));
		 }else if(RestoreDataServiceImpl.PARAM_PARALLEL_INSERT_DEGREE.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_PARALLEL_INSERT_DEGREE));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_PARALLEL_INSERT_DEGREE));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_PARALLEL_INSERT_DEGREE));
		 }
		 else if(DeleteDataServiceImpl.PARAM_DELETE_COMMIT_INTERVAL.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(DeleteDataServiceImpl.PARAM_DELETE_COMMIT_INTERVAL));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(DeleteDataServiceImpl.PARAM_DELETE_COMMIT_INTERVAL));
			 p.setParamDisplayValue((String)restoreParams.get(DeleteDataServiceImpl.PARAM_DELETE_COMMIT_INTERVAL));
		 }else if(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT.equalsIgnoreCase(paramName)){
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT));
		 }else if(RestoreDataServiceImpl.PARAM_SELECTED_TRANSACTION_COUNT.equalsIgnoreCase(paramName)){				
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SELECTED_TRANSACTION_COUNT));
			 programDefinitionParamsBean.setPgmDefnParamDisplay((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SELECTED_TRANSACTION_COUNT));
			 p.setParamDisplayValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_SELECTED_TRANSACTION_COUNT));
		 }		
		 else if(RestoreDataServiceImpl.PARAM_JOB_ID.equalsIgnoreCase(paramName)){				
			 programDefinitionParamsBean.setPgmDefnParamValue((String)restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID));
			 // With a job id, the display is "<id> -  <job name>". Without one, the definition
			 // display is "N/A".
			 if(restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID)!=null){
				 programDefinitionParamsBean.setPgmDefnParamDisplay(restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID)+ " -  "+restoreParams.get("JOB_NAME"));
				 p.setParamDisplayValue(restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID)+ " -  "+restoreParams.get("JOB_NAME"));
			 }
			 else{
				 programDefinitionParamsBean.setPgmDefnParamDisplay("N/A");
				 p.setParamDisplayValue(restoreParams.get(RestoreDataServiceImpl.PARAM_JOB_ID)+ " -  "+restoreParams.get("JOB_NAME"));
			 }
		 }else {
			 // Any other parameter gets no value here, and its display is copied from p's existing
			 // display value.
			 programDefinitionParamsBean.setPgmDefnParamDisplay(p.getParamDisplayValue());
		 }
		 // Runs for every branch, so each program parameter yields exactly one stored definition
		 // parameter.
		 schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean, userBeanObj.getUserID());
	}
	
	/**
	 * Returns null, after logging, when the id is not an integer or the attribute lookup throws.
	 */
	private String getArchiveName(String repositoryId) {
		String archiveName = null;
		try{		
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME",Integer.parseInt(repositoryId));
			archiveName = repositoryAttributeBean.getAttributeValue();
		}catch (Exception e) {
			logger.error("Exceptio occurred in getArchiveName method:"+e.getMessage());
		}
		return archiveName;
	}
	
	/**
	 * Like the DAO field at the top, this is resolved when the instance is constructed.
	 */
	RestoreDataDAO restoreDataDAO = (RestoreDataDAO)AMBeanFactory.get("restoreDataDAO");
	
	/**
	 * Any exception from the DAO propagates to the caller.
	 */
	public List<ApplicationAttrDataBean> getArchiveAreaList(int amUserId) throws Exception{
		return restoreDataDAO.getArchiveAreaList(amUserId);
	}
}
