/*
 * Declares the steps of a restore job on an archive store and of deleting restored data from it.
 * The maps these methods return feed one another: table name-to-id maps and schema maps by table
 * name, search query maps built for an archive cycle and then extended with columns or row count
 * clauses, the row count report, and restoreData and deleteDataFromFAS for one table at a time.
 * All query maps are String-to-String maps keyed by table name.
 */
package com.valmeto.fas.dao;

import com.applimation.domain.impl.JobBean;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.domain.ColumnBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Restore of archived data from an archive store back to an application database, and deletion
 * of restored data from the archive store. One implementation per store flavour (bean
 * "restoreDataDAO" of the store's platform).
 */
public interface RestoreDataDAO {

	public List<ApplicationAttrDataBean> getArchiveAreaList(int amUserId) throws Exception;

	/**
	 * Returns a Map for all archived cycles; the overload below narrows by entity, takes entity_id
	 * as a String and returns a HashMap.
	 */
	public Map<String, JobBean> getArchivedCycles(int amUserId, int repID);

	public HashMap<String, JobBean> getArchivedCycles(String entity_id, int amUserId, int repID);

	public Map<String, String> getTableSchemaMap(int repId, int entityId, int sourcePlatformId) throws Exception;

	public boolean isSourceStructureSupported(int repID) throws Exception;

	public HashMap<String, String> getMetaColumnTypes(String tableName, boolean isRefTable, String entityId, int repId);

	/**
	 * The cycle version is limited to one archiveJobId, while buildTotalRowCountQueryMap below
	 * takes only the table set and schema map.
	 */
	public Map<String, String> buildRowCountQueryMapForCycleRestore(int archiveJobId, Set<String> restoreTableNameList,
			Map<String, String> tableSchemaMap) throws Exception;

	public Map<String, String> buildTotalRowCountQueryMap(Set<String> restoreTableNameList, Map<String, String> tableSchemaMap)
			throws Exception;

	public Map<String, Integer> getRestoreTableNameIdMap(int entityId);

	public int getDrivingTableId(int entityId);

	/**
	 * Takes the domain ColumnBean in tableColumnListMap, whereas populateQueriesWithColumns and
	 * restoreData take com.applimation.domain.impl.ColumnBean.
	 */
	public Map<String, String> populateQueriesWithRowCountClause(Set<String> restoreTableNameList, int srcRepoId, int entityId,
			Map<String, String> serachQueryMap, Map<String, List<ColumnBean>> tableColumnListMap,
			JdbcTemplate targetJdbcTemplate, int restoreJobId) throws Exception;

	public Map<String, String> buildSearchQueryMapForCycleRestore(int archiveJobId, Set<String> restoreTableNameList,
			Map<String, String> tableSchemaMap) throws Exception;

	public Map<String, String> populateQueriesWithColumns(Set<String> restoreTableNameList, int srcRepoId, int entityId,
			Map<String, String> serachQueryMap,
			Map<String, List<com.applimation.domain.impl.ColumnBean>> tableColumnListMap, JdbcTemplate targetJdbcTemplate,
			int restoreJobId) throws Exception;

	public String getTargetAppsSchemaName(int targetRepoId, int platformId) throws Exception;

	/**
	 * serachQueryMap and srcTableSchemaMap are expected in the shapes built by the query-map
	 * methods above, keyed by table name.
	 */
	public int createRowCountReport(Integer jobStepId, Map<String, Object> args, Map<String, Integer> restoreTableNameIdMap,
			Map<String, String> serachQueryMap, Map<String, String> srcTableSchemaMap, int srcRepoId) throws Exception;

	/**
	 * Overload that selects the tables from entityId, srcRepoId and refLocation instead of a given
	 * table set and schema map.
	 */
	public Map<String, String> buildSearchQueryMapForCycleRestore(int archiveJobId, int entityId, int srcRepoId,
			String refLocation) throws Exception;

	public Map<String, Integer> getDeleteTableNameIdMap(int entityId);

	public List<String> getDeleteTableNameList(int entityId);

	/**
	 * Restores one table per call and returns a long; commit interval, parallel insert degree and
	 * fetch size are passed on each call, with both source and target JdbcTemplate.
	 */
	public long restoreData(String tableName, String srcSchemaName, String destSchemaName,
			List<com.applimation.domain.impl.ColumnBean> tableColumnList, String selectQuery, JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate targetTemplate, int platformId, int targetRepId, int insertCommitInterval, int parallelInsertDegree,
			int fetchSize, int archiveCycleId, int jobStepId) throws Exception;

	/**
	 * Returns nothing; besides the delete query it takes the search criteria map and
	 * tableCountQuery, and reports against jobStepReportId.
	 */
	public void deleteDataFromFAS(int archiveCycleId, String deleteQuery, String tableName, int jobStepId,
			int deleteCommitInterval, String schemaName, int jobStepReportId, int sourceRepId, int metaTableId,
			Map<String, String> serachCriteria, JdbcTemplate srcFasJdbcTemplate, String tableCountQuery) throws Exception;
}
