/*
 * Deletes an entity's rows from the file archive for one job step, running one worker thread per
 * table. The job arguments choose one of two modes. In transaction mode the delete statements come
 * from a stored search criteria, or from a raw where clause when everything is restored. In cycle
 * mode the archive cycle's select queries are rewritten into deletes. A row count report is
 * created before any thread is built, and its id goes to every thread. On a rerun, unfinished job
 * step threads are rebuilt and resumed instead of new ones being registered. Any thread that
 * reports itself incomplete makes the whole step fail.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.Service;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.threads.DeleteFromFASThread;
import com.valmeto.fas.util.QueryConstructUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class DeleteDataServiceImpl implements Service, InformiaArchiveConstants{
	
	/**
	 * Stored by setAMHome.
	 */
	private DbDataRepositoryBean homeBean;
	/**
	 * Keys looked up in the args map passed to execute; all values are read as Strings except the
	 * definition id, which goes through toString.
	 */
	public static String PARAM_AM_USER_ID="AM_USER_ID";
	public static String RESTORE_TYPE_TRANSACTION="TRANSACTION";
	public static String RESTORE_TYPE_CYCLE="CYCLE";
	public static final String APPLIMATION_JOB_ID = "APPLIMATION_JOB_ID";
	public static final String APPLIMATION_SCHEMA_ID = "APPLIMATION_SCHEMA_ID";
	public static String PARAM_SRC_REPOSITORY_ID = "SRC_REPOSITORY_ID";
	public static String PARAM_DEST_REPOSITORY_ID="DEST_REPOSITORY_ID";
	public static String PARAM_ENTITY_ID="ENTITY_ID";
	public static String PARAM_UNIQ_RECORD_IDEX_FILE_PATH ="UNIQ_RECORD_IDEX_FILE_PATH";
	public static String PARAM_PURGE_AFTER_RESTORE = "PURGE_AFTER_RESTORE";
	public static String PARAM_WHERE_CLAUSE = "WHERE_CLAUSE";
	public static String PARAM_JOB_ID = "JOB_ID";
	public static String PARAM_RESTORE_TYPE = "RESTORE_TYPE";
	public static String PARAM_RESTORE_ALL = "RESTORE_ALL";
	public static String PARAM_INSERT_COMMIT_INTERVAL = "INSERT_COMMIT_INTERVAL";
	public static String PARAM_DELETE_COMMIT_INTERVAL = "DELETE_COMMIT_INTERVAL";
	public static String PARAM_PARALLEL_INSERT_DEGREE = "PARALLEL_INSERT_DEGREE";
	public static String PARAM_PARALLEL_DELETE_DEGREE = "PARALLEL_DELETE_DEGREE";
	/**
	 * Assigned in execute from the bean registered for the definition's source platform, so it
	 * reflects the last execute call on this instance.
	 */
	RestoreDataDAO restoreDataDAO = null;
	
	@Override
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {
		ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		int srcRepoId = Integer.parseInt((String) args.get(PARAM_SRC_REPOSITORY_ID));
		int targetRepoId = Integer.parseInt((String) args.get(PARAM_DEST_REPOSITORY_ID));
		String entityId = (String) args.get(PARAM_ENTITY_ID);
		String uniqueRecordIdexFilePath = (String) args.get(PARAM_UNIQ_RECORD_IDEX_FILE_PATH);
		// True only for a case-insensitive "YES"; a missing value gives false.
		boolean isRestoreAll = ("YES".equalsIgnoreCase((String) args.get(PARAM_RESTORE_ALL))?true:false);
		String restoreType = (String) args.get(PARAM_RESTORE_TYPE);
		// Stays 0 when AM_USER_ID is absent, and that 0 is passed on to the metadata lookups.
		int userId = 0;
		if(args.get(PARAM_AM_USER_ID)!=null){
			userId = Integer.valueOf((String) args.get(PARAM_AM_USER_ID));
		}
		// The definition id must be present; its source platform decides which connection factory,
		// DAO and query builder beans are used below.
		int definitionId =  Integer.valueOf(args.get(RestoreDataServiceImpl.PARAM_DEFN_ID).toString());
		ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO");
		DefinitionBean definitionBean =  archiveDefnDAO.getDefinitionDetails(definitionId);
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		FASConnectionFactory connectionFactory = (FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory", definitionBean.getSourcePlatformId());
		restoreDataDAO = (RestoreDataDAO) AMBeanFactory.get("restoreDataDAO", definitionBean.getSourcePlatformId());
		// Maps each delete table name to its metadata table id; every table name used for a thread
		// must have an entry, because the Integer is unboxed to an int parameter.
		Map<String, Integer> deleteTableNameIdMap = restoreDataDAO.getDeleteTableNameIdMap(Integer.valueOf(entityId));
		
		JdbcTemplate targetJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepoId,1,false);
		JdbcTemplate npSrcJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(srcRepoId),true, new ArrayList<String>(), new TableBean());

		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		Map<String, String> srcTableSchemaMap = restoreDataDAO.getTableSchemaMap(srcRepoId, Integer.valueOf(entityId), definitionBean.getSourcePlatformId());
		Map<String, List<ColumnBean>> tableColumnListMap = new HashMap<String, List<ColumnBean>>();
		Map<String, String> serachCriteria = new HashMap<String, String>();
		Map<String, String> serachQueryMap = null;
		String discoveElementFile = AMBeanFactory.mainPath + "/WEB-INF/DiscoveryElements.xml";
		String refLocation = "SOURCE";
		
		// Any restore type other than TRANSACTION (case-insensitive), including null, takes the
		// cycle branch.
		if(RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType)){
			serachQueryMap = new HashMap<String, String>();
			// WHERE_CLAUSE holds an integer key to a stored search criteria blob, not SQL text, so
			// it must parse as an int even in restore-all mode.
			int SearchCriteriaBeanKey = Integer.valueOf(args.get(PARAM_WHERE_CLAUSE).toString());
			String drivingTableName = archiveMetadataDAO.getDrivingTableName(Integer.valueOf(entityId));
			serachCriteria.put("TABLE", drivingTableName);
			List<TableBean> entityTableList = ilmMetaDataDAO.getEntityTableBeans(srcRepoId, Integer.valueOf(entityId).intValue(), userId,false,false);
			SearchCriteriaBean searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(SearchCriteriaBeanKey);
			TableBean drivingTableBean = ilmMetaDataDAO.getEntityDrivingTableBean(srcRepoId, Integer.valueOf(entityId), userId,false,false);
			// In restore-all mode serachQueryMap stays empty, so every thread gets a null delete
			// query and only the "WHERE" entry of serachCriteria.
			if(isRestoreAll){
				serachCriteria.put("WHERE", (String) args.get(PARAM_WHERE_CLAUSE));
			}else{
				QueryConstructUtil queryConstructUtil = (QueryConstructUtil)AMBeanFactory.get("queryConstructUtil", definitionBean.getSourcePlatformId());
				// The builder returns one delete statement per TableBean; the loop re-keys them by
				// table name, because threads look up their query by name, and a repeated name
				// keeps the last statement.
				Map<TableBean, String> searchQueryMapTemp =queryConstructUtil.buildDeleteStmtForEntity(drivingTableBean, entityTableList, searchCriteriaBean, false,false);
				for (Map.Entry<TableBean, String> entry : searchQueryMapTemp.entrySet())
				{
					serachQueryMap.put(entry.getKey().getName(), entry.getValue());
				}
			}
		}
		else{
			// In cycle mode JOB_ID is the archive job whose cycle is being removed; it is also
			// passed to each thread as the archive cycle id.
			int archiveJobId = Integer.parseInt((String) args.get(PARAM_JOB_ID));
			serachQueryMap = restoreDataDAO.buildSearchQueryMapForCycleRestore(archiveJobId, Integer.valueOf(entityId), srcRepoId, refLocation);
			// Rewrites each select in place into a DELETE over the same FROM/WHERE text.
			populateCyclerestoreQueriesWithDeleteClause(srcRepoId, Integer.valueOf(entityId), serachQueryMap, tableColumnListMap, targetJdbcTemplate);
		}
		
		// The report is created before the threads are built so that its id can be handed to every
		// thread.
		int jobStepReportId = restoreDataDAO.createRowCountReport(jobStepId, args, deleteTableNameIdMap, serachQueryMap, srcTableSchemaMap, srcRepoId);
		
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO");
		List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);
		List<AMThread> deleteThreadList = new ArrayList<AMThread>();
		// Existing unfinished thread records mean a rerun: threads are rebuilt from those records
		// instead of from the full delete table list.
		if(incompleteJobStepThreads!=null && incompleteJobStepThreads.size()>0){
			for(JobStepThreadBean jobStepThreadBean : incompleteJobStepThreads){
				// Thread names have the form "<jobStepId>_<tableName>"
				String tableName = jobStepThreadBean.getThreadName().substring(jobStepThreadBean.getThreadName().indexOf("_")+1);
				// Transaction mode passes 0 for both the commit interval and the archive cycle id;
				// cycle mode parses DELETE_COMMIT_INTERVAL and JOB_ID, which must then be present.
				DeleteFromFASThread restoreThread = buildDeleteThread(jobId, jobStepId,
																srcRepoId,
																(RESTORE_TYPE_TRANSACTION
																		.equalsIgnoreCase(restoreType) ? 0
																		: Integer
																				.parseInt((String) args
																						.get(PARAM_DELETE_COMMIT_INTERVAL))),
																npSrcJdbcTemplate, 
																																		srcTableSchemaMap,
																																		serachQueryMap,
																																		tableName,
																																		(RESTORE_TYPE_TRANSACTION
																																				.equalsIgnoreCase(restoreType) ? 0
																																				: Integer
																																						.parseInt((String) args
																																								.get(PARAM_JOB_ID))),
																																		Integer.valueOf(entityId),
																																		serachCriteria, deleteTableNameIdMap.get(tableName), jobStepReportId);
				// Reuses the stored thread id and status so the thread continues in the mode
				// recorded for it.
				restoreThread.setId(jobStepThreadBean.getJobStepThreadId());
				restoreThread.setRunOrResumeMode(jobStepThreadBean.getThreadStatus());
				deleteThreadList.add(restoreThread);
			}
		}else{
			// A fresh run registers one new job step thread record per delete table and starts
			// each in mode "N".
			for(String tableName: restoreDataDAO.getDeleteTableNameList(Integer.valueOf(entityId))){
				DeleteFromFASThread restoreThread = buildDeleteThread(jobId, jobStepId,
																srcRepoId,
																(RESTORE_TYPE_TRANSACTION
																		.equalsIgnoreCase(restoreType) ? 0
																		: Integer
																				.parseInt((String) args
																						.get(PARAM_DELETE_COMMIT_INTERVAL))),
																npSrcJdbcTemplate, 
																																		srcTableSchemaMap,
																																		serachQueryMap,
																																		tableName,
																																		(RESTORE_TYPE_TRANSACTION
																																				.equalsIgnoreCase(restoreType) ? 0
																																				: Integer
																																						.parseInt((String) args
																																								.get(PARAM_JOB_ID))),
																																		Integer.valueOf(entityId),
																																		serachCriteria, deleteTableNameIdMap.get(tableName), jobStepReportId);
				int newJobStepThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, restoreThread.getName(), null);
				restoreThread.setId(newJobStepThreadId);
				restoreThread.setRunOrResumeMode("N");
				deleteThreadList.add(restoreThread);
			}
		}
		// Each thread is queued in its own single-element list.
		for(AMThread deleteThread : deleteThreadList){
			List<AMThread> executeThreadList = new ArrayList<AMThread>();
			executeThreadList.add(deleteThread);
			AMThreadQueueManager.queueThreadList(executeThreadList);
		}
		boolean hasIncompleteThreads = false;
		
		// Sets the flag if any queued thread reports that it did not complete.
		for (AMThread amThread : deleteThreadList) {
			DeleteFromFASThread deleteFromNPArchiveThread = (DeleteFromFASThread) amThread;
			if(!deleteFromNPArchiveThread.isComplete()){
				hasIncompleteThreads = true;
			}
		}
		
		// Only transaction mode commits here; cycle-mode threads receive a commit interval
		// instead.
		if(RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType)){
			try{
				Connection commitCon = npSrcJdbcTemplate.getDataSource().getConnection();
				try{
					commitCon.commit();
				}finally{
					commitCon.close();
				}
			}finally{
				Connection con = null;
				
				con = npSrcJdbcTemplate.getDataSource().getConnection();
				if(con !=null && !con.isClosed())		
					con.close();
				
				con = targetJdbcTemplate.getDataSource().getConnection();
				if(con !=null && !con.isClosed())		
					con.close();
			}
			
				
		}
		// The exception is thrown only after the transaction-mode commit step, so that step runs
		// even when a thread failed.
		if(hasIncompleteThreads){
			
			throw new Exception("An error occurred while deleting the rows in the optimized file archive.");
		}
	}

	/**
	 * The thread name jobStepId_tableName is the form that the resume path parses back into a
	 * table name. The schema and delete query are looked up by table name, and a name missing from
	 * either map leaves that setting null.
	 */
	private DeleteFromFASThread buildDeleteThread(Integer jobId,
												  Integer jobStepId,
												  int srcRepoId, 
												  int deleteCommitInterval,
												  JdbcTemplate npSrcJdbcTemplate, 
												  Map<String, String> tableSchemaMap,
												  Map<String, String> serachQueryMap,
												  String tableName,
												  int archiveCycleId,
												  int entityId,
												  Map<String,String> serachCriteria,
												  int metaTableId,
												  int jobStepReportId)
	{
		DeleteFromFASThread restoreThread = new DeleteFromFASThread();
		restoreThread.setName(jobStepId+"_"+tableName);
		restoreThread.setJobId(jobId);
		restoreThread.setJobStepId(jobStepId);
		restoreThread.setTableName(tableName);
		restoreThread.setSchemaName(tableSchemaMap.get(tableName));
		restoreThread.setDeleteQuery(serachQueryMap.get(tableName));
		restoreThread.setNpSrcJdbcTemplate(npSrcJdbcTemplate);
		restoreThread.setSourceRepId(srcRepoId);
		restoreThread.setArchiveCycleId(archiveCycleId);
		restoreThread.setDeleteCommitInterval(deleteCommitInterval);
		restoreThread.setEntityId(entityId);
		restoreThread.setSerachCriteria(serachCriteria);
		restoreThread.setMetaTableId(metaTableId);
		restoreThread.setJobStepReportId(jobStepReportId);
		return restoreThread;
	}
	
	private void populateTransactionRestoreQueriesWithDeleteClause(int srcRepoId, int entityId, Map<String, String> serachQueryMap, Map<String, String> tableSchemaMap, JdbcTemplate targetJdbcTemplate) throws Exception{
		StringBuffer deleteQuery;
		for (Map.Entry<String, String> entry : serachQueryMap.entrySet())
		{
		    String existingQuery = entry.getValue();
		    String tableName = entry.getKey();
		    deleteQuery = new StringBuffer();
		    entry.setValue(deleteQuery.toString());
		}
	}

	/**
	 * Keeps everything from the first " from " (found case-insensitively) and puts "DELETE " in
	 * front: "SELECT a FROM T WHERE x=1" becomes "DELETE  FROM T WHERE x=1". A query without "
	 * from " makes indexOf return -1, and substring then throws.
	 */
	private void populateCyclerestoreQueriesWithDeleteClause(int srcRepoId, int entityId, Map<String, String> serachQueryMap, Map<String, List<ColumnBean>> tableColumnListMap, JdbcTemplate targetJdbcTemplate) throws Exception{
		String existingQuery;
		for (Map.Entry<String, String> entry : serachQueryMap.entrySet())
		{
		    existingQuery = entry.getValue();
		    existingQuery = "DELETE "+existingQuery.substring(existingQuery.toLowerCase().indexOf(" from "));
		    entry.setValue(existingQuery);
		}
	}

	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {
		this.homeBean = homeBean;
	}

}
