package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the SQL run against an archive store (bean "queryConstructUtil" per store platform): searches over an
 * entity's tables, legal hold, retention and purge selections, data browsing. Each store flavour writes its own
 * dialect (SandQueryConstructUtil, RainQueryConstructUtil); the helpers here are shared.
 */
public abstract class QueryConstructUtil {

	private static final Log logger = LogFactory.getLog(QueryConstructUtil.class);

	/** The column every archived row carries with the archive job that loaded it. */
	protected static final String APPLIMATION_JOB_ID = "APPLIMATION_JOB_ID";

	public abstract String buildSelectQuery(TableBean table, TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, boolean isRefTable, Map<String, Integer> ids) throws Exception;

	public abstract String buildSelectQuery(TableBean table, TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, boolean isRefTable, boolean isMaskingRequired, Map<String, Integer> ids)
			throws Exception;

	public abstract Map<TableBean, String> buildSelectQueryForEntity(TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow, Map<String, Integer> ids) throws Exception;

	public abstract Map<TableBean, String> buildSelectQueryForEntity(TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow, Map<String, Integer> ids,
			Map<String, List<TableBean>> childToParent, boolean exportAll, int homePlatformId,
			List<TableBean> refTableList) throws Exception;

	public abstract Map<TableBean, String> buildSelectQueryForEntity(TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow, Map<String, List<TableBean>> childToParent,
			boolean exportAll, int homePlatformId, List<TableBean> refTableList, boolean isMaskingRequired,
			Map<String, Integer> ids) throws Exception;

	public abstract Map<TableBean, String> buildSelectQueryForEntityReferenceTables(TableBean drivingTable,
			List<TableBean> entityTableList, List<TableBean> listOfRefTables, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow,
			Map<String, Integer> ids, Map<String, List<TableBean>> childToParent, boolean exportAll,
			int homePlatformId) throws Exception;

	public abstract Map<TableBean, String> buildSelectQueryForEntityReferenceTables(TableBean drivingTable,
			List<TableBean> entityTableList, List<TableBean> listOfRefTables, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow,
			Map<String, List<TableBean>> childToParent, boolean exportAll, int homePlatformId,
			boolean isMaskingRequired, Map<String, Integer> ids) throws Exception;

	protected abstract String buildCriteria(StringBuffer query, TableBean table, TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId) throws Exception;

	public abstract Map<TableBean, String> buildDeleteStmtForEntity(TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId) throws Exception;

	public abstract String buildSelectQueryForLegalHold(TableBean tableBean, TableBean parentTableBean,
			String legalHoldCaseName);

	public abstract String buildSelectQueryForLegalHold(String schemaName, TableBean tableBean,
			TableBean parentTableBean, String legalHoldCaseName, String comments, String parentSchemaName);

	public abstract String buildSelectQueryForRetentionTopTable(TableBean drivingTable,
			SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList,
			RetentionPolicyBean retentionPolicyBean, Date newRetentionDate) throws Exception;

	public abstract String buildSelectQueryForRetentionTopTable(TableBean drivingTable,
			SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList,
			RetentionPolicyBean retentionPolicyBean, Date newRetentionDate, List<String> primaryKeyColumns)
			throws Exception;

	public abstract String buildSelectQueryForRetention(String schemaName, TableBean tableBean,
			TableBean parentTableBean, String policyText);

	public abstract String buildSelectQueryForRetention(String schemaName, TableBean tableBean,
			TableBean parentTableBean, String policyText, List<String> primaryKeyColumns,
			List<String> childKeyColumns, RetentionPolicyBean retentionPolicyBean);

	public abstract String buildRetentionModifyReportQuery(TableBean drivingTable,
			SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList,
			RetentionPolicyBean retentionPolicyBean, Date newRetentionDate, List<String> primaryKeyColumns,
			HashMap<String, Object> reportParams, Map<String, Integer> ids) throws Exception;

	public abstract String getExpiredLegalHoldRecordsQuery(String table, String schemaName,
			String policyDetailsText, String jobId);

	public abstract ArrayList<String> getExpiredRecordColumnNames(String schemaName, TableBean drivingTableBean,
			String jobId, String policyText);

	public abstract StringBuffer generateSelectQueryForBrowseData(String entityId, String schemaName,
			String tableId, String tableName, List<ColumnBean> columnsList, String whereClause, String orderByClause,
			String noOfRows, Integer repId, String userId, String uniqueIndexColumnName, Map<String, Integer> ids)
			throws Exception;

	/**
	 * Hands the flavour the constructor that brings column beans in line with the archived tables; flavours that
	 * read column types some other way ignore it.
	 */
	public void setsandCBConstructor(SandColumnBeanConstructor sandCBConstructor) {
		logger.debug(getClass().getSimpleName() + " does not use a column bean constructor");
	}

	/**
	 * For each table of the entity, a query counting the rows the search criteria select (as buildSelectQueryForEntity
	 * selects them).
	 */
	public Map<TableBean, String> buildRowCountSelectQueryForEntity(TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow) throws Exception {
		Map<TableBean, String> selectQueryMap = buildSelectQueryForEntity(drivingTable, entityTableList,
				searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, null);
		Map<TableBean, String> rowCountQueryMap = new HashMap<TableBean, String>();
		for (Map.Entry<TableBean, String> entry : selectQueryMap.entrySet()) {
			rowCountQueryMap.put(entry.getKey(), "SELECT COUNT(*) FROM ( " + entry.getValue().trim()
					+ " ) ROW_COUNT_QUERY");
		}
		return rowCountQueryMap;
	}

	/** A query counting all rows of an archived table. */
	public String getCountQuery(TableBean tableBean) {
		StringBuffer query = new StringBuffer("SELECT COUNT(*) FROM ");
		if (tableBean.getFasSchema() != null && tableBean.getFasSchema().length() > 0) {
			query.append(StringUtil.surroundWith(tableBean.getFasSchema(), "\"")).append(".");
		}
		query.append(StringUtil.surroundWith(tableBean.getName(), "\""));
		return query.toString();
	}

	/**
	 * Appends to a browse query on a table the condition that restricts it to the rows the user may see: the rows
	 * loaded by the archive jobs of the entities that hold the table and that are accessible to the user.
	 */
	protected void appendSecuritySql(String userId, String tableName, String tableId, StringBuffer securitySql) {
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		Set<Integer> jobIds = new LinkedHashSet<Integer>();
		if (userId != null && userId.trim().length() > 0 && tableId != null) {
			for (String entityId : ilmMetadataDAO.getTableEntities(tableId)) {
				if (ilmMetadataDAO.isEntityAccesibleToUser(userId.trim(), entityId) > 0) {
					for (String jobId : ilmMetadataDAO.getEntityJobIds(entityId)) {
						jobIds.add(Integer.valueOf(jobId.trim()));
					}
				}
			}
		}
		if (jobIds.isEmpty()) {
			logger.info("User " + userId + " may not see any rows of " + tableName);
			securitySql.append(" AND 1=0 ");
			return;
		}
		securitySql.append(" AND ").append(StringUtil.surroundWith(tableName, "\"")).append(".")
				.append(StringUtil.surroundWith(APPLIMATION_JOB_ID, "\"")).append(" IN ( ");
		int count = 0;
		for (Integer jobId : jobIds) {
			if (count++ > 0) {
				securitySql.append(", ");
			}
			securitySql.append(jobId);
		}
		securitySql.append(" ) ");
	}

	/**
	 * The driving table's displayed columns (large objects aside), qualified by the table name that the queries use
	 * as its alias, separated by commas; fits both a select list and a GROUP BY.
	 */
	protected String getAliasTablesColumns(TableBean table) {
		StringBuffer columns = new StringBuffer();
		for (ColumnBean columnBean : table.getColumnList()) {
			if (!columnBean.isDisplay() || columnBean.isExotic()) {
				continue;
			}
			if (columns.length() > 0) {
				columns.append(" , ");
			}
			columns.append(StringUtil.surroundWith(table.getName(), "\"")).append(".")
					.append(StringUtil.surroundWith(columnBean.getColumnName(), "\""));
		}
		return columns.toString();
	}

	/** The table of the entity with the given name (quoted or not, in any case), or null when it has none. */
	protected TableBean pickTable(String tableName, List<TableBean> entityTableList) {
		if (tableName == null || entityTableList == null) {
			return null;
		}
		String name = tableName.trim();
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		for (TableBean table : entityTableList) {
			if (name.equalsIgnoreCase(table.getName())) {
				return table;
			}
		}
		return null;
	}

	/** The columns as a select list, each under its own name: "A" "A" , "B" "B". */
	protected String getColumnList(List<String> columnNames) {
		StringBuffer columns = new StringBuffer();
		for (String columnName : columnNames) {
			if (columns.length() > 0) {
				columns.append(" , ");
			}
			columns.append(StringUtil.surroundWith(columnName, "\"")).append(" ")
					.append(StringUtil.surroundWith(columnName, "\""));
		}
		return columns.toString();
	}
}
