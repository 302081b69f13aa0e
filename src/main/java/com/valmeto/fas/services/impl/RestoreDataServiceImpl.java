/*
 * Restores archived entity data from a file-archive source repository into a target database. It
 * builds one select query per table, records a row-count report, moves attachment files, then runs
 * one restore thread per table. execute reads most arguments from the args map as strings and
 * resolves schema names and column lists. It builds the per-table query map from a stored search
 * criteria for a transaction restore, or from the archive cycle otherwise. buildRestoreThread
 * configures each thread, and the static helpers isMultiSchemaEntity and getRestoreTableNameList
 * decide destination schemas and table order. setAMHome must be called before a transaction
 * restore that builds queries, because the home platform id is read there.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.archive.dao.impl.MoveFileDAOImpl;
import com.applimation.archive.domain.impl.EntityStepBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.domain.impl.ColumnBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.Service;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.applimation.util.SQLTextUtil;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.threads.RestoreFromFASThread;
import com.valmeto.fas.util.QueryConstructUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class RestoreDataServiceImpl implements Service ,FASConstants{
	/**
	 * Home repository set through setAMHome; only its platform id is read, when the transaction
	 * query builder is called.
	 */
	private DbDataRepositoryBean homeBean;
	
	/**
	 * Values of the RESTORE_TYPE argument, compared ignoring case; any value other than
	 * TRANSACTION takes the cycle restore path in execute.
	 */
	public static String RESTORE_TYPE_TRANSACTION = "TRANSACTION";
	public static String RESTORE_TYPE_CYCLE = "CYCLE";
	public static final String APPLIMATION_JOB_ID = "APPLIMATION_JOB_ID";
	public static final String APPLIMATION_SCHEMA_ID = "APPLIMATION_SCHEMA_ID";
	
	/**
	 * Keys into the args map given to execute; most of their values are cast to String and parsed,
	 * so a missing or non-numeric value ends execute with an exception.
	 */
	public static String PARAM_SRC_REPOSITORY_ID = "SRC_REPOSITORY_ID";
	public static String PARAM_DEST_REPOSITORY_ID = "DEST_REPOSITORY_ID";
	public static String PARAM_ENTITY_ID = "ENTITY_ID";
	public static String PARAM_DEFN_ID = "DEFINITION_ID";
	public static String PARAM_UNIQ_RECORD_IDEX_FILE_PATH = "UNIQ_RECORD_IDEX_FILE_PATH";
	public static String PARAM_PURGE_AFTER_RESTORE = "PURGE_AFTER_RESTORE";
	/**
	 * Under this key execute reads the integer key of a stored search criteria; for a restore-all
	 * transaction restore the same value is also put in as WHERE text.
	 */
	public static String PARAM_WHERE_CLAUSE = "WHERE_CLAUSE";
	public static String PARAM_JOB_ID = "JOB_ID";
	public static String PARAM_RESTORE_TYPE = "RESTORE_TYPE";
	public static String PARAM_RESTORE_ALL = "RESTORE_ALL" ;
	public static String PARAM_INSERT_COMMIT_INTERVAL = "INSERT_COMMIT_INTERVAL";
	public static String PARAM_PARALLEL_INSERT_DEGREE = "PARALLEL_INSERT_DEGREE";
	public static String PARAM_PARALLEL_DELETE_DEGREE = "PARALLEL_DELETE_DEGREE";
	
	public static String PARAM_TOTAL_TRANSACTION_COUNT = "TOTAL_TRANSACTION_COUNT";
	public static String PARAM_SELECTED_TRANSACTION_COUNT = "SELECTED_TRANSACTION_COUNT";
	
	/**
	 * Runs the restore as one job step: gathers metadata, builds the per-table select queries,
	 * records the row-count report, moves attachments, then queues the table threads and fails if
	 * any did not complete.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Integer jobId, Integer jobStepId,Map<String, Object> args) throws Exception {
		
		ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		//Get the source and Target Archive Id	
		int srcRepoId = Integer.parseInt((String)args.get(PARAM_SRC_REPOSITORY_ID));
		int targetRepoId = Integer.parseInt((String)args.get(PARAM_DEST_REPOSITORY_ID));
		String entityId = (String) args.get(PARAM_ENTITY_ID);
		String uniqueRecordIdexFilePath = (String)args.get(PARAM_UNIQ_RECORD_IDEX_FILE_PATH);
		// Only the text YES, in any case, turns on restore-all; a missing value reads as false.
		boolean isRestoreAll = "YES".equalsIgnoreCase((String)args.get(PARAM_RESTORE_ALL));
		
		String restoreType = (String)args.get(PARAM_RESTORE_TYPE);
		
		//Create jdbcTemplate of appsdb as target (Restore folder and database)
		JdbcTemplate targetJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepoId, 1 ,false);
		
		//Get the dao object to get the definition
		ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO");
		
		// Both values are read via toString, so they may arrive as numbers or strings; the
		// WHERE_CLAUSE value here is a search criteria key, not SQL text.
		int definitionId = Integer.valueOf(args.get(PARAM_DEFN_ID).toString());
		int SearchCriteriaBeanKey = Integer.valueOf(args.get(PARAM_WHERE_CLAUSE).toString());
		
		DefinitionBean definitionBean = archiveDefnDAO.getDefinitionDetails(definitionId);
		
		//Create jdbcTemplate of source schema (Archivalfolder and database)	
		DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		FASConnectionFactory connectionFactory = 
                        (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 
                                                                 definitionBean.getSourcePlatformId());
		
		// The DAO and the connection factory are both looked up by the definition's source
		// platform id, so the source side uses platform-specific implementations.
		RestoreDataDAO restoreDataDAO = (RestoreDataDAO)AMBeanFactory.get("restoreDataDAO", definitionBean.getSourcePlatformId());
		JdbcTemplate npSrcJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(srcRepoId),true,
				new ArrayList<>(),new TableBean());
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO)AMBeanFactory.get("archiveMetadataDAO");
		//get the metadata details
		//**************METADATA************************
			Map<String, Integer> restoreTableNameIdMap = restoreDataDAO.getRestoreTableNameIdMap(Integer.parseInt(entityId));
		//**************METADATA************************
		
		//**************SCHEMA NAME BUILD*********************
			int platformId = dataRepositoryDAO.getPlatformIdOfRepository(targetRepoId);
			String targetAppsSchemaName = restoreDataDAO.getTargetAppsSchemaName(targetRepoId,platformId);
			Map<String, String> srcTableSchemaMap = restoreDataDAO.getTableSchemaMap(srcRepoId, 
					Integer.valueOf(entityId),definitionBean.getSourcePlatformId());
			Map<String, String> targetTableSchemaMap = archiveMetadataDAO.getTableSchemaMap(Integer.valueOf(entityId)); 	
			// Ordered table list from the entity steps; in a fresh run it decides which tables get
			// a thread and the order in which they are chained.
			List<String> restoreTableNameList = getRestoreTableNameList(Integer.valueOf(entityId));
			// True when the restored tables do not all share one target schema; buildRestoreThread
			// then picks the schema per table.
			boolean isMuiltiSchemaEntity = isMultiSchemaEntity(targetTableSchemaMap, restoreTableNameList);
		//**************SCHEMA NAME BUILD*********************
			
			//**********QUERY BUILD *****************
			Map<String, List<ColumnBean>> tableColumnListMap = new HashMap<String, List<ColumnBean>>();
			Map<String, String> serachCriteria = new HashMap<String, String>();
			Map<String, String> serachQueryMap = null;
			// User id 0 is passed to every metadata and query builder call below.
			int userId = 0;
			List<TableBean> entityTableList = ilmMetaDataDAO.getEntityTableBeans(srcRepoId, Integer.valueOf(entityId).intValue(), userId,false, false);
			List<ColumnBean> appColBeanList = null;
			ColumnBean appColBean = null;
			// Transaction restore: queries come from a saved search over the driving table and the
			// entity's other tables.
			if(RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType)){
				//************BUILD SEARCH QUERY FOR TRANSACTION RESTORE ********************
				serachQueryMap = new HashMap<String, String>();
				String drivingTableName = archiveMetadataDAO.getDrivingTableName(Integer.valueOf(entityId));
				serachCriteria.put("TABLE", drivingTableName);
				SearchCriteriaBean searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(SearchCriteriaBeanKey);
				TableBean drivingTableBean = ilmMetaDataDAO.getEntityDrivingTableBean(srcRepoId, Integer.valueOf(entityId),
						userId, false, false);
				ArchiveWebDefnDAO webDefn = (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO", platformId);
				// When reference data is included, APPLIMATION_JOB_ID stays in the column lists;
				// otherwise it and ROWID columns are removed from the driving table and every
				// entity table before queries are built.
				boolean restoreToHist = webDefn.getIncludeRefData(definitionBean.getDestinationRepositoryId());
				if(!restoreToHist)
				{
					List<com.valmeto.fas.domain.ColumnBean> drivingTableColumns = new ArrayList<com.valmeto.fas.domain.ColumnBean>();
					for(com.valmeto.fas.domain.ColumnBean columnBean : drivingTableBean.getColumnList())
					{
						String columnName = columnBean.getColumnName().trim(); 
						if(!columnName.equalsIgnoreCase("APPLIMATION_JOB_ID") && !columnBean.getColumnType().equalsIgnoreCase("ROWID"))
						{
							drivingTableColumns.add(columnBean);
						}
					}
					drivingTableBean.setColumnList(drivingTableColumns);
				}
				
				if(!restoreToHist)
				{
					for(int i=0; i<entityTableList.size();i++){
					
						List<com.valmeto.fas.domain.ColumnBean> tableColumns = new ArrayList<com.valmeto.fas.domain.ColumnBean>();
						TableBean tb = entityTableList.get(i);
						for(com.valmeto.fas.domain.ColumnBean columnBean : tb.getColumnList())
						{
							String columnName = columnBean.getColumnName().trim(); 
							if(!columnName.equalsIgnoreCase("APPLIMATION_JOB_ID") && !columnBean.getColumnType().equalsIgnoreCase("ROWID"))
							{
								tableColumns.add(columnBean);
							}
						}
						// The list is replaced on the same TableBean, so the beans later handed to
						// the query builder carry the trimmed columns.
						entityTableList.get(i).setColumnList(tableColumns);
					}
				}
					
				
				// Converts each table's columns to the ColumnBean type the threads use, keyed by
				// table name; ROWID is always dropped, e.g. ID, ROWID, APPLIMATION_JOB_ID gives ID
				// and APPLIMATION_JOB_ID with reference data and only ID without.
				for(TableBean tableBean : entityTableList){
					appColBeanList = new ArrayList<ColumnBean>();
					for(com.valmeto.fas.domain.ColumnBean colBean : tableBean.getColumnList()){
						appColBean = new ColumnBean();
						appColBean.setColumnName(colBean.getColumnName());
						appColBean.setColumnType(colBean.getColumnType());
						if((appColBean.getColumnName().trim().equalsIgnoreCase(APPLIMATION_JOB_ID) && !restoreToHist)
								|| appColBean.getColumnType().equalsIgnoreCase("ROWID")) continue;
						appColBeanList.add(appColBean);
					}	
					tableColumnListMap.put(tableBean.getName(), appColBeanList);
				}
				// With restore-all no query builder call is made here; only the else branch puts
				// entries into serachQueryMap.
				if(isRestoreAll){
					serachCriteria.put("WHERE", (String) args.get(PARAM_WHERE_CLAUSE));
				}else{
					QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory.get("queryConstructUtil",definitionBean.getSourcePlatformId());
					// Identifiers passed to the query builder, with restore set to 1 and repId
					// holding the target repository.
					Map<String,Integer> ids = new HashMap<String,Integer>();
					ids.put("userId", userId);
					ids.put("entityId", Integer.parseInt(entityId));
					ids.put("repId", targetRepoId);
					ids.put("restore", 1);
					// Maps each child table name to a two-element list of child and parent; if a
					// table is a child of several tables, the parent met last in entityTableList
					// is the one kept.
					Map<String,List<TableBean>> childToParentMap = new HashMap<String,List<TableBean>>();
					for (TableBean tb : entityTableList) {
						Set<TableBean> children = ilmMetaDataDAO.getChildTableSet(tb,entityTableList);
						for (TableBean child : children) {
							List<TableBean> childParentList = new ArrayList<TableBean>();
							childParentList.add(child);
							childParentList.add(tb);
							childToParentMap.put(child.getName(),childParentList);
						}
					}
					// Exotic columns get result formatting turned off on the driving table and all
					// entity tables before the query is built.
					List<com.valmeto.fas.domain.ColumnBean> drvingcolbean = drivingTableBean.getColumnList();
					for(com.valmeto.fas.domain.ColumnBean cb : drvingcolbean){
						if(cb.isExotic()) cb.setFormatResult(false);
					}
					for(TableBean tb : entityTableList){
						for(com.valmeto.fas.domain.ColumnBean cb : tb.getColumnList()){
							if(cb.isExotic()) cb.setFormatResult(false);
						}
					}
					Map<TableBean, String> searchQueryMapTemp = null;
					searchQueryMapTemp = queryConstructUtil.buildSelectQueryForEntity(drivingTableBean,entityTableList,searchCriteriaBean,false ,false,true,ids,childToParentMap,true,homeBean.getPlatformId(),null);
					// The builder keys its result by TableBean; it is rekeyed by table name
					// because threads look their query up by name.
					for (Map.Entry<TableBean, String> entry : searchQueryMapTemp.entrySet()) {
						serachQueryMap.put(entry.getKey().getName(), entry.getValue());
					}
				}	
				//*******END BUILD QUERY MAP FOR TRANSACTION RESTORE **************************
			}else{
				//**********QUERY BUILD *****************
			
			int archiveJobId = Integer.parseInt((String)args.get(PARAM_JOB_ID));	
			// Cycle restore: the archive job id selects the archived data, and the queries are
			// then passed through populateQueriesWithColumns along with the column map and target
			// template.
			serachQueryMap = restoreDataDAO.buildSearchQueryMapForCycleRestore(archiveJobId, restoreTableNameIdMap.keySet(), srcTableSchemaMap);
			serachQueryMap = restoreDataDAO.populateQueriesWithColumns(restoreTableNameIdMap.keySet(),srcRepoId,Integer.valueOf(entityId),serachQueryMap, tableColumnListMap, targetJdbcTemplate, jobId);
			}		
			//**********QUERY BUILD *****************
			
			int jobStepReportId = restoreDataDAO.createRowCountReport(jobStepId,args,restoreTableNameIdMap,serachQueryMap,srcTableSchemaMap,srcRepoId);
			
			//****Moving Siebel Attachments
						
			FASConnection fasConn=(FASConnection)npSrcJdbcTemplate.getDataSource().getConnection();
			String schemaName = fasConn.getSchemaName(srcRepoId, "", "AM_ATTACHMENTS");
			restoreAttachments(targetRepoId, entityId, npSrcJdbcTemplate,
					restoreTableNameIdMap.keySet(), serachQueryMap, schemaName);
			//****Moving Siebel Attachments
		
			//get incomplete job step threads
			//do not resume if it is a transaction restore
			JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO");
			// Threads left unfinished by an earlier run of this job step; they are resumed only
			// for cycle restores, while a transaction restore always builds fresh threads.
			List<JobStepThreadBean> incompleteJobStepThreads = 
					amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);
			//create individual restore threads for each table and queue them for execution
			List<AMThread> restoreThreadList = new ArrayList<AMThread>();
			int[] parentThreadIds = null;
			// Resume path: one thread per unfinished stored thread, not per table in
			// restoreTableNameList.
			if(!RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType) && incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0){
				for(JobStepThreadBean jobStepThreadBean : incompleteJobStepThreads){
					// Thread names are jobStepId_tableName, so the text after the first underscore
					// is the table name, e.g. 57_ORDER_LINES gives ORDER_LINES.
					String tableName = jobStepThreadBean.getThreadName().substring(jobStepThreadBean.getThreadName().indexOf("_")+1);
					// In this branch the type is never TRANSACTION, so the commit interval and
					// archive job id are always parsed from args; parallel insert degree defaults
					// to 1 when absent.
					RestoreFromFASThread restoreThread = buildRestoreThread(jobId, jobStepId, srcRepoId, targetRepoId, RESTORE_TYPE_TRANSACTION.
							equalsIgnoreCase(restoreType) ? 0 : Integer.parseInt((String)args.get(PARAM_INSERT_COMMIT_INTERVAL)), targetJdbcTemplate, npSrcJdbcTemplate,
							targetAppsSchemaName, platformId, srcTableSchemaMap, targetTableSchemaMap, isMuiltiSchemaEntity, 
							tableColumnListMap, serachQueryMap, tableName, RESTORE_TYPE_TRANSACTION.
							equalsIgnoreCase(restoreType) ? 0 : Integer.parseInt((String)args.get(PARAM_JOB_ID)),restoreTableNameIdMap.get(tableName),jobStepReportId ,
							args.get(PARAM_PARALLEL_INSERT_DEGREE)!=null ? Integer.valueOf((String)args.get(PARAM_PARALLEL_INSERT_DEGREE)) : 1);
					// The stored id, parent ids and status are reused so the resumed thread keeps
					// its place in the original chain.
					restoreThread.setId(jobStepThreadBean.getJobStepThreadId());
					restoreThread.setParentIds(jobStepThreadBean.getParentThreadIds());
					restoreThread.setRunOrResumeMode(jobStepThreadBean.getThreadStatus());
					restoreThreadList.add(restoreThread);
				}
			}else{
				// Fresh run: each table gets a new job step thread row whose parent is the
				// previous table's thread, chaining them in list order; e.g. tables A, B, C with
				// ids 11, 12, 13 get parents none, 11, 12.
				for(String tableName : restoreTableNameList){
					RestoreFromFASThread restoreThread = buildRestoreThread(jobId, jobStepId, srcRepoId, targetRepoId, RESTORE_TYPE_TRANSACTION.
							equalsIgnoreCase(restoreType) ? 0 : Integer.parseInt((String)args.get(PARAM_INSERT_COMMIT_INTERVAL)), targetJdbcTemplate, npSrcJdbcTemplate,
							targetAppsSchemaName, platformId, srcTableSchemaMap, targetTableSchemaMap, isMuiltiSchemaEntity,
							tableColumnListMap, serachQueryMap, tableName, RESTORE_TYPE_TRANSACTION.
							equalsIgnoreCase(restoreType) ? 0 : Integer.parseInt((String)args.get(PARAM_JOB_ID)),restoreTableNameIdMap.get(tableName),jobStepReportId ,
							args.get(PARAM_PARALLEL_INSERT_DEGREE)!=null ? Integer.valueOf((String)args.get(PARAM_PARALLEL_INSERT_DEGREE)) : 1);
					int newJobStepThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, restoreThread.getName(), null);
					restoreThread.setId(newJobStepThreadId);
					restoreThread.setParentIds(parentThreadIds);
					restoreThread.setRunOrResumeMode("N");
					parentThreadIds = new int[1];
					parentThreadIds[0] = newJobStepThreadId;
					restoreThreadList.add(restoreThread);
				}
			}
			// Completion is checked once this call returns, and a single thread reporting itself
			// incomplete makes the whole step fail.
			AMThreadQueueManager.queueThreadList(restoreThreadList);
			
			boolean hasIncompleteThreads = false;
			for(AMThread amThread : restoreThreadList){
				RestoreFromFASThread restoreFromNPArchiveThread = (RestoreFromFASThread) amThread;
				if(!restoreFromNPArchiveThread.isComplete()){
					hasIncompleteThreads = true;
				}
			}
			if(hasIncompleteThreads) throw new Exception("The File Archive Restore job could not be completed.");
			
			//commit the target database
			if(RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType)){
				try{
					targetJdbcTemplate.getDataSource().getConnection().commit();
				}finally{
					targetJdbcTemplate.getDataSource().getConnection().close();
				}
			}
		
	}
	
	/**
	 * Moves attachment files for each attachment-details table of the entity that is also being
	 * restored, matched after trimming and ignoring case, first match only. The table's query is
	 * cut past FROM as found by SQLTextUtil.indexOf, e.g. SELECT A FROM S.T WHERE X=1 leaves S.T
	 * WHERE X=1, and that text goes to moveFile as the insert statement.
	 */
	private void restoreAttachments(int targetRepoId, String entityId,
			JdbcTemplate npSrcJdbcTemplate, Set<String> restoreTableNameList,
			Map<String, String> serachQueryMap, String schemaName) throws Exception {
		MoveFileDAOImpl moveFileDAOImpl = new MoveFileDAOImpl();	
		boolean hasExternalAttachments = false;
		String whereClauseToMoveSiebelAttachments = null;
									
		List<String> lstAttachmentDetailsTableName = moveFileDAOImpl.getAttachmentDetailsTableName(Integer.parseInt(entityId));
		// An empty or null list of attachment-details tables leaves the method without moving
		// anything.
		if(lstAttachmentDetailsTableName!=null && lstAttachmentDetailsTableName.size()>0)
			hasExternalAttachments =  true;
		if(hasExternalAttachments){
			for (String attachmentDetailsTableName : lstAttachmentDetailsTableName) {
				for(String tableNAme: restoreTableNameList){
					if( attachmentDetailsTableName.trim().equalsIgnoreCase(tableNAme)){
						whereClauseToMoveSiebelAttachments = serachQueryMap.get(tableNAme);
						whereClauseToMoveSiebelAttachments = whereClauseToMoveSiebelAttachments.substring(SQLTextUtil.indexOf(whereClauseToMoveSiebelAttachments.toUpperCase(), "FROM")+4);
						EntityTableBean entityTableBean=new EntityTableBean();
						entityTableBean.setName(attachmentDetailsTableName);
						entityTableBean.setInsertStmt(whereClauseToMoveSiebelAttachments);					
						moveFileDAOImpl.moveFile(npSrcJdbcTemplate, targetRepoId, entityTableBean, schemaName);
						break;
					}
				}
				
			}
			}
	}
	
	/**
	 * Creates one thread for a table, named jobStepId_tableName, the form execute parses when
	 * resuming; source schema, columns and query are looked up by table name, so a table absent
	 * from those maps gets null.
	 */
	private RestoreFromFASThread buildRestoreThread(
			Integer jobId,
			Integer jobStepId, 
			int srcRepoId, 
			int targetRepoId, 
			int insertCommitInterval, 
			JdbcTemplate targetJdbcTemplate,
			JdbcTemplate fasConnection,
			String targetAppsSchemaName, 
			int platformId, 
			Map<String, String> srcTableSchemaMap,
			Map<String, String> targetTableSchemaMap,
			boolean isMuiltiSchemaEntity,
			Map<String, List<ColumnBean>> tableColumnListMap,
			Map<String, String> serachQueryMap,
			String tableName,int archiveCycleId, int metaTableId,
			int jobStepReportId,
			int parallelInsertDegree){
		RestoreFromFASThread restoreThread = new RestoreFromFASThread();
		restoreThread.setName(jobStepId + "_" + tableName);
		
		restoreThread.setJobId(jobId);
		restoreThread.setJobStepId(jobStepId);
		restoreThread.setTableName(tableName);
		String destSchemaName = null;
		// For a multi-schema entity the table's own target schema is used, with the apps schema
		// name's text from its dot appended when the dot is not first, e.g. HR with APPS.DBO gives
		// HR.DBO.
		if(isMuiltiSchemaEntity){
			if(targetAppsSchemaName.indexOf('.')>0)
				destSchemaName = targetTableSchemaMap.get(tableName) + targetAppsSchemaName.substring(targetAppsSchemaName.indexOf('.'));
			else
				destSchemaName = targetTableSchemaMap.get(tableName);
		}else{
			destSchemaName = targetAppsSchemaName;
		}
		restoreThread.setDestSchemaName(destSchemaName);
		restoreThread.setSrcSchemaName(srcTableSchemaMap.get(tableName));
		restoreThread.setTableColumnList(tableColumnListMap.get(tableName));
		restoreThread.setSelectQuery(serachQueryMap.get(tableName));
		restoreThread.setTargetTemplate(targetJdbcTemplate);
		restoreThread.setSourceJdbcTemplate(fasConnection);
		restoreThread.setPlatformId(platformId);
		restoreThread.setSourceRepId(srcRepoId);
		restoreThread.setTargetRepId(targetRepoId);
		restoreThread.setArchiveCycleId(archiveCycleId);
		restoreThread.setInsertCommitInterval(insertCommitInterval);
		restoreThread.setParallelInsertDegree(parallelInsertDegree);
		restoreThread.setMetaTableId(metaTableId);
		restoreThread.setJobStepReportId(jobStepReportId);
		return restoreThread;
	}
	
	/**
	 * True when the restore tables do not all share the schema of the first one, found by counting
	 * values equal to it, e.g. SALES, SALES, HR gives 3 against 2. Names go through a map first,
	 * so a repeated name counts once; an empty table list fails on reading the first value.
	 */
	public static boolean isMultiSchemaEntity(Map<String, String> tableSchemaMap, List<String> restoreTableNameList){
		List<String> schemaList = new ArrayList<String>();
		Map<String, String> restoreTableSchemaMap = new HashMap<String, String>();
		for(String tableName : restoreTableNameList){
			restoreTableSchemaMap.put(tableName, tableSchemaMap.get(tableName));
		}
		schemaList.addAll(restoreTableSchemaMap.values());
		return (schemaList.size() != CollectionUtils.countMatches(schemaList, PredicateUtils.equalPredicate(schemaList.get(0))));
	}
	
	/**
	 * Lists, in entity step order and each once, the tables written by insert steps of the
	 * copy-to-staging phase; for each step the first entity table with the step's table id and not
	 * yet listed is added, then the next step is scanned.
	 */
	public static List<String> getRestoreTableNameList(int entityId){
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO)AMBeanFactory.get("archiveMetadataDAO");
		List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);
		List<EntityStepBean> entityStepList = archiveMetadataDAO.getEntitySteps(entityId);
		List<String> tableNameList = new ArrayList<String>();
		
		for(EntityStepBean entityStepBean : entityStepList){
			for(EntityTableBean entityTableBean : entityTableList){
				if(entityStepBean.isPartOfCopyToStagingStep() && 
						archiveMetadataDAO.isStepInsertIntoTable(entityStepBean) && 
						!tableNameList.contains(entityTableBean.getName()) && 
						entityStepBean.getEntityTableId() == entityTableBean.getId()){
					tableNameList.add(entityTableBean.getName());
					break;
				}
			}
		}
		return tableNameList;
	}

	/**
	 * Stores the home repository whose platform id execute passes to the transaction query
	 * builder.
	 */
	public void setAMHome(DbDataRepositoryBean homeBean){
		this.homeBean=homeBean;
	}
}
