/*
 * Counts, per table of a restore entity, the rows in the source repository and the rows matching
 * the restore selection, and records both counts in a "View Row Count" job-step report. In
 * transaction mode the count queries come from the saved search criteria run over the entity's
 * tables. Any other mode builds them from an archive job id. A connection to the source repository
 * is then opened. Only when the definition's row-count report flag is "Y" are both queries run for
 * each table in the restore table map. The result set, statement and connection are closed in the
 * finally block in that order.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.QueryConstructUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerateCandidatesServiceImpl implements Service {
	/**
	 * Key of the optional user id in args; when absent the user id stays 0 for the metadata
	 * lookups.
	 */
	public static String PARAM_AM_USER_ID = "AM_USER_ID";
	/**
	 * Key whose value in transaction mode is parsed as an integer that selects the saved search
	 * criteria; when restore-all is YES the same value is also put into the criteria map under
	 * WHERE.
	 */
	public static String PARAM_WHERE_CLAUSE = "WHERE_CLAUSE";
	
	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {
	}

	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
		ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO)AMBeanFactory.get("archiveDefnDAO");
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO)AMBeanFactory.get("archiveMetadataDAO");
		DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		
		// The definition supplies the source platform id, which picks the platform-specific DAO,
		// factory and query beans fetched below.
		int definitionId = Integer.valueOf(args.get(RestoreDataServiceImpl.PARAM_DEFN_ID).toString());
		DefinitionBean definitionBean = archiveDefnDAO.getDefinitionDetails(definitionId);
		RestoreDataDAO restoreDataDAO = (RestoreDataDAO)AMBeanFactory.get("restoreDataDAO", definitionBean.getSourcePlatformId());
		ArchiveReportsDAOImpl archiveReportsDAO = (ArchiveReportsDAOImpl)AMBeanFactory.get("archiveReportsDAO", definitionBean.getSourcePlatformId());
		
		int srcRepoId = Integer.parseInt((String)(args.get(RestoreDataServiceImpl.PARAM_SRC_REPOSITORY_ID)));		
		String entityId = (String)(args.get(RestoreDataServiceImpl.PARAM_ENTITY_ID));
		// Only the text YES, in any case, counts; a missing value gives false.
		boolean isRestoreAll = "YES".equalsIgnoreCase((String)(args.get(RestoreDataServiceImpl.PARAM_RESTORE_ALL)));
		String restoreType = (String)(args.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE));		
		
		FASConnectionFactory connectionFactory = (FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory", definitionBean.getSourcePlatformId());
		Map<String, String> srcTableSchemaMap = restoreDataDAO.getTableSchemaMap(srcRepoId, Integer.valueOf(entityId), definitionBean.getSourcePlatformId());
		// The keys of this map are the tables the count loop walks, so each key needs an entry in
		// both count query maps.
		Map<String, Integer> restoreTableNameIdMap = restoreDataDAO.getRestoreTableNameIdMap(Integer.parseInt(entityId));
		Map<String, String> serachCriteria = new HashMap<String, String>();
		Map<String, String> serachQueryMap = null;
		int userId = 0;
		
		if(args.get(PARAM_AM_USER_ID) != null) {
			userId = Integer.valueOf((String)(args.get(PARAM_AM_USER_ID)));
		}
		
		// The restore type is matched without regard to case; any other value, including null,
		// takes the cycle branch, which requires the archive job id.
		if(RestoreDataServiceImpl.RESTORE_TYPE_TRANSACTION.equalsIgnoreCase(restoreType)) {
			//build search queries and create a map of table name and row count select query
			int whereClauseKey = Integer.valueOf(args.get(PARAM_WHERE_CLAUSE).toString());

			serachQueryMap = new HashMap<String, String>();
			
			//table name for the search criteria is the driving table name
			String drivingTableName = archiveMetadataDAO.getDrivingTableName(Integer.valueOf(entityId));
			serachCriteria.put("TABLE", drivingTableName);
			List<TableBean> entityTableList = ilmMetaDataDAO.getEntityTableBeans(
					srcRepoId,
					Integer.valueOf(entityId),
					userId, false, false);
			SearchCriteriaBean searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(whereClauseKey);

			TableBean drivingTableBean = ilmMetaDataDAO.getEntityDrivingTableBean(
					srcRepoId,
					Integer.valueOf(entityId),
					userId, false, false);
			
			if(isRestoreAll) {
				serachCriteria.put("WHERE", (String)args.get(PARAM_WHERE_CLAUSE));
			}
			QueryConstructUtil queryConstructUtil = (QueryConstructUtil)AMBeanFactory.get("queryConstructUtil", definitionBean.getSourcePlatformId());
			// The queries come back keyed by TableBean; the loop below re-keys them by table name
			// so lookups with the restore map's keys find them.
			Map<TableBean, String> searchQueryMapTemp = 
				queryConstructUtil.buildRowCountSelectQueryForEntity(	
					drivingTableBean, entityTableList, searchCriteriaBean, false, false, true);
			
			for(Map.Entry<TableBean, String> entry : searchQueryMapTemp.entrySet()) {
				serachQueryMap.put(entry.getKey().getName(), entry.getValue());
			}
		} else {			 
			int archiveJobId = Integer.parseInt((String)(args.get(RestoreDataServiceImpl.PARAM_JOB_ID)));
			serachQueryMap = restoreDataDAO.buildRowCountQueryMapForCycleRestore(
					archiveJobId, restoreTableNameIdMap.keySet(), srcTableSchemaMap);
		}
		// The connection is opened before the report flag is checked, so it is opened and closed
		// even when no counts are taken.
		FASConnection connection = (FASConnection)connectionFactory.getConnection(
			repDAO.getRepositoryDetails(srcRepoId), true, new ArrayList<String>(), new TableBean());
		
		Statement statement = null;
		ResultSet rs = null;
		try {
			// The flag is read per definition, entity and job step, and is compared without regard
			// to case.
			if("Y".equalsIgnoreCase(archiveDefnDAO.getRowCountReportFlag(definitionId, Integer.parseInt(entityId), jobStepId))) {
				int jobStepReportId = 0;
				try { 
					// Any exception here leaves the id at 0, which causes a new report row to be
					// inserted below.
					jobStepReportId = archiveReportsDAO.getAmJdbcTemplate().queryForInt("AM#REPORT_ID#SELECT", archiveReportsDAO.getHomePlatformId(), new Object[] { jobStepId, "View Row Count" });
				} catch (Exception e) { }
			
				//create a report with name "View Row Count"
				if(jobStepReportId == 0) {
					// Inserts the report row and then selects again by job step and name to learn
					// its id.
					archiveReportsDAO.getAmJdbcTemplate().update("AM#REPORT#INSERT", archiveReportsDAO.getHomePlatformId(), new Object[] { jobStepId, "View Row Count", Calendar.getInstance().getTime() });
					
					jobStepReportId = archiveReportsDAO.getAmJdbcTemplate().queryForInt("AM#REPORT_ID#SELECT", archiveReportsDAO.getHomePlatformId(), new Object[] { jobStepId, "View Row Count" });
				}
				
				Map<String, String> totalRowcountQueryMap = 
					restoreDataDAO.buildTotalRowCountQueryMap(restoreTableNameIdMap.keySet(), srcTableSchemaMap);
				int drivingTableId = restoreDataDAO.getDrivingTableId(Integer.parseInt(entityId));
				
				// One statement serves both queries of every table, each executeQuery reusing it.
				statement = connection.createStatement();
				
				for(String tableName : restoreTableNameIdMap.keySet()) {
					rs = statement.executeQuery(totalRowcountQueryMap.get(tableName));
					
					// Stays 0 when the total query returns no row.
					long totalRowcount = 0;
					if(rs.next()) {
						totalRowcount = rs.getLong(1);
					}
					
					if(rs != null ) {
						rs.close();
					}
					
					rs = statement.executeQuery(serachQueryMap.get(tableName));
					long restoreRowcount = 0;
					
					if(rs.next()) {
						restoreRowcount = rs.getLong(1);
					}
					
										
					// Stores the restore count and total count against the report id and the
					// table's id, with 0 as the last value.
					archiveReportsDAO.insertGCRowcountReportData(
							jobStepReportId,
							restoreTableNameIdMap.get(tableName),
							restoreRowcount, 
							totalRowcount, 
							0);
					
					//TODO call driving table specific function to execute the identity select sequence 
					//if in transaction restore mode or based on the select statement in cycle restore mode
					//insert the candidate ids for each segment 
					if(RestoreDataServiceImpl.RESTORE_TYPE_CYCLE.equalsIgnoreCase(restoreType) && restoreTableNameIdMap.get(tableName) == drivingTableId) {
						
					}				
				}
			}
		} finally {			
			if(rs != null && !rs.isClosed()) {
				rs.close();
			}
			if(statement != null && !statement.isClosed()) {
				statement.close();
			}	
			if(connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
	}
}
