// Stand-in for the host's archive metadata DAO (com.applimation.archive.dao.ArchiveMetadataDAO, bean
// "archiveMetadataDAO"): reads entities (XA_ENTITIES), their tables (XA_ENTITY_TABLES, XA_ENTITY_REF_TABLES over
// AM_META_TABLES/AM_META_SCHEMAS) and steps (XA_ENTITY_STEPS), the entity an archive job ran for, and keeps the row
// counts a restore and the following delete compare (XA_ROW_COUNT_VALIDATION), in the repository database.
package com.applimation.archive.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityStepBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveMetadataDAO {

	private static final Log logger = LogFactory.getLog(ArchiveMetadataDAO.class);

	/** Entity step type that copies a table's rows (XA_ENTITY_STEPS.STEP_TYPE). */
	public static final String STEP_INSERT_INTO_TABLE = "INSERT_INTO_TABLE";

	/** Entity step type that deletes a table's rows from the application (XA_ENTITY_STEPS.STEP_TYPE). */
	public static final String STEP_DELETE_FROM_APPS = "DELETE_FROM_APPS";

	private static final String ENTITY_TABLES_SQL = "SELECT ET.ENTITY_TABLE_ID, ET.ENTITY_ID, ET.META_TABLE_ID, MT.META_TABLE_NAME,"
			+ " MT.META_TABLE_DESC, MS.META_SCHEMA_NAME FROM XA_ENTITY_TABLES ET"
			+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = ET.META_TABLE_ID"
			+ " LEFT JOIN AM_META_SCHEMAS MS ON MS.META_SCHEMA_ID = MT.META_SCHEMA_ID";

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The entity (without its params and policies), or null when there is none with this id. */
	public EntityBean getEntityDetails(Integer entityId) {
		List<EntityBean> entities = amJdbcTemplate.query("SELECT ENTITY_ID, ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID,"
				+ " ENABLED_TYPE FROM XA_ENTITIES WHERE ENTITY_ID = ?", new Object[] { entityId }, new RowMapper<EntityBean>() {
			public EntityBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				EntityBean entity = new EntityBean();
				entity.setEntityId(rs.getInt("ENTITY_ID"));
				entity.setEntityName(rs.getString("ENTITY_NAME"));
				entity.setEntityDesc(rs.getString("ENTITY_DESC"));
				entity.setDrivingTableId(rs.getString("ENTITY_DRIVING_TABLE_ID"));
				entity.setEnabledType(rs.getString("ENABLED_TYPE"));
				return entity;
			}
		});
		return entities.isEmpty() ? null : entities.get(0);
	}

	/** The tables of the entity, in the order they were added. */
	public List<EntityTableBean> getEntityTables(int entityId) {
		return amJdbcTemplate.query(ENTITY_TABLES_SQL + " WHERE ET.ENTITY_ID = ? ORDER BY ET.ENTITY_TABLE_ID",
				new Object[] { entityId }, new RowMapper<EntityTableBean>() {
					public EntityTableBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						EntityTableBean table = new EntityTableBean();
						table.setId(rs.getInt("ENTITY_TABLE_ID"));
						table.setEntityId(rs.getInt("ENTITY_ID"));
						table.setMetaTableId(rs.getInt("META_TABLE_ID"));
						table.setName(rs.getString("META_TABLE_NAME"));
						table.setDesc(rs.getString("META_TABLE_DESC"));
						table.setSchema(rs.getString("META_SCHEMA_NAME"));
						return table;
					}
				});
	}

	/** The meta table ids of the entity's tables, in the order they were added. */
	public List<Integer> getEntityMetaTableIds(int entityId) {
		return amJdbcTemplate.queryForList("SELECT META_TABLE_ID FROM XA_ENTITY_TABLES WHERE ENTITY_ID = ? ORDER BY ENTITY_TABLE_ID",
				new Object[] { entityId }, Integer.class);
	}

	/** The name of the entity's driving table, or null when the entity names none. */
	public String getDrivingTableName(Integer entityId) {
		List<String> names = amJdbcTemplate.queryForList("SELECT MT.META_TABLE_NAME FROM XA_ENTITIES E"
				+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = E.ENTITY_DRIVING_TABLE_ID WHERE E.ENTITY_ID = ?",
				new Object[] { entityId }, String.class);
		return names.isEmpty() ? null : names.get(0);
	}

	/** Whether the meta table is the entity's driving table. */
	public boolean isEntityDrivingTable(int entityId, int metaTableId) {
		return amJdbcTemplate.queryForInt("SELECT COUNT(*) FROM XA_ENTITIES WHERE ENTITY_ID = ? AND ENTITY_DRIVING_TABLE_ID = ?",
				new Object[] { entityId, metaTableId }) > 0;
	}

	/**
	 * Table name -> schema name of the entity's tables and reference tables (a table of the entity wins over a
	 * reference table of the same name).
	 */
	public Map<String, String> getTableSchemaMap(Integer entityId) {
		final Map<String, String> tableSchemas = new LinkedHashMap<String, String>();
		RowMapper<Object> collect = new RowMapper<Object>() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				if (!tableSchemas.containsKey(rs.getString(1))) {
					tableSchemas.put(rs.getString(1), rs.getString(2));
				}
				return null;
			}
		};
		amJdbcTemplate.query("SELECT MT.META_TABLE_NAME, MS.META_SCHEMA_NAME FROM XA_ENTITY_TABLES ET"
				+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = ET.META_TABLE_ID"
				+ " LEFT JOIN AM_META_SCHEMAS MS ON MS.META_SCHEMA_ID = MT.META_SCHEMA_ID"
				+ " WHERE ET.ENTITY_ID = ? ORDER BY ET.ENTITY_TABLE_ID", new Object[] { entityId }, collect);
		amJdbcTemplate.query("SELECT MT.META_TABLE_NAME, MS.META_SCHEMA_NAME FROM XA_ENTITY_REF_TABLES RT"
				+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = RT.META_TABLE_ID"
				+ " LEFT JOIN AM_META_SCHEMAS MS ON MS.META_SCHEMA_ID = MT.META_SCHEMA_ID"
				+ " WHERE RT.ENTITY_ID = ? ORDER BY RT.ENTITY_REF_TABLE_ID", new Object[] { entityId }, collect);
		return tableSchemas;
	}

	/** The schema of the entity's table (or reference table) of that name, or null. */
	public String getSchemaName(int entityId, String tableName) {
		for (Map.Entry<String, String> table : getTableSchemaMap(entityId).entrySet()) {
			if (table.getKey().equalsIgnoreCase(tableName)) {
				return table.getValue();
			}
		}
		return null;
	}

	/** The steps of the entity, in step order. */
	public List<EntityStepBean> getEntitySteps(int entityId) {
		return amJdbcTemplate.query("SELECT ENTITY_STEP_ID, ENTITY_ID, ENTITY_TABLE_ID, STEP_NAME, STEP_SEQ, STEP_TYPE, STATEMENT,"
				+ " COPY_TO_STAGING_FLAG, DELETE_FROM_SOURCE_FLAG FROM XA_ENTITY_STEPS WHERE ENTITY_ID = ?"
				+ " ORDER BY STEP_SEQ, ENTITY_STEP_ID", new Object[] { entityId }, new RowMapper<EntityStepBean>() {
			public EntityStepBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				EntityStepBean step = new EntityStepBean();
				step.setId(rs.getInt("ENTITY_STEP_ID"));
				step.setEntityId(rs.getInt("ENTITY_ID"));
				step.setEntityTableId(rs.getInt("ENTITY_TABLE_ID"));
				step.setStepName(rs.getString("STEP_NAME"));
				step.setStepSequence(rs.getInt("STEP_SEQ"));
				step.setStepType(rs.getString("STEP_TYPE"));
				step.setStatement(rs.getString("STATEMENT"));
				step.setPartOfCopyToStagingStep("Y".equalsIgnoreCase(rs.getString("COPY_TO_STAGING_FLAG")));
				step.setPartOfDeleteFromSourceStep("Y".equalsIgnoreCase(rs.getString("DELETE_FROM_SOURCE_FLAG")));
				return step;
			}
		});
	}

	/** Whether the step copies its table's rows into a table. */
	public boolean isStepInsertIntoTable(EntityStepBean step) {
		return STEP_INSERT_INTO_TABLE.equalsIgnoreCase(step.getStepType());
	}

	/** Whether the step deletes its table's rows from the application. */
	public boolean isStepDeleteFromApps(EntityStepBean step) {
		return STEP_DELETE_FROM_APPS.equalsIgnoreCase(step.getStepType());
	}

	/** The entity an archive job ran for: the ENTITY_ID param of its first step that has one, else 0. */
	public int getEntityIdForArchiveJob(int archiveJobId) {
		List<String> values = amJdbcTemplate.queryForList("SELECT P.PARAM_VALUE FROM AM_JOB_STEPS S"
				+ " JOIN AM_JOB_STEP_PARAMS P ON P.JOB_STEP_ID = S.JOB_STEP_ID"
				+ " WHERE S.JOB_ID = ? AND UPPER(P.PARAM_NAME) = 'ENTITY_ID' AND P.PARAM_VALUE IS NOT NULL"
				+ " ORDER BY S.JOB_STEP_ID", new Object[] { archiveJobId }, String.class);
		return values.isEmpty() ? 0 : Integer.parseInt(values.get(0).trim());
	}

	/** Records how many rows of the table a job copied (restored). */
	public void insertRowCountInRowCountValidationTable(int jobId, int metaTableId, long rowCount) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int updated = amJdbcTemplate.update("UPDATE XA_ROW_COUNT_VALIDATION SET INSERTED_ROW_COUNT = ?, LAST_UPDATE_DATE = ?"
				+ " WHERE JOB_ID = ? AND META_TABLE_ID = ?", new Object[] { rowCount, now, jobId, metaTableId });
		if (updated == 0) {
			amJdbcTemplate.update("INSERT INTO XA_ROW_COUNT_VALIDATION (JOB_ID, META_TABLE_ID, INSERTED_ROW_COUNT, LAST_UPDATE_DATE)"
					+ " VALUES (?, ?, ?, ?)", new Object[] { jobId, metaTableId, rowCount, now });
		}
	}

	/** Records how many rows of the table a job is about to delete. */
	public void updateRowCountInRowCountValidationTable(int jobId, int metaTableId, long rowCount) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int updated = amJdbcTemplate.update("UPDATE XA_ROW_COUNT_VALIDATION SET DELETE_ROW_COUNT = ?, LAST_UPDATE_DATE = ?"
				+ " WHERE JOB_ID = ? AND META_TABLE_ID = ?", new Object[] { rowCount, now, jobId, metaTableId });
		if (updated == 0) {
			amJdbcTemplate.update("INSERT INTO XA_ROW_COUNT_VALIDATION (JOB_ID, META_TABLE_ID, DELETE_ROW_COUNT, LAST_UPDATE_DATE)"
					+ " VALUES (?, ?, ?, ?)", new Object[] { jobId, metaTableId, rowCount, now });
		}
	}

	/**
	 * Checks that the rows a job is about to delete from a table are as many as it copied; throws when they differ.
	 * Nothing to check when the job copied nothing of the table (a delete without a restore).
	 */
	public void validateRowCount(int jobId, int metaTableId) {
		List<Map<String, Object>> rows = amJdbcTemplate.queryForList("SELECT INSERTED_ROW_COUNT, DELETE_ROW_COUNT"
				+ " FROM XA_ROW_COUNT_VALIDATION WHERE JOB_ID = ? AND META_TABLE_ID = ?", jobId, metaTableId);
		if (rows.isEmpty() || rows.get(0).get("INSERTED_ROW_COUNT") == null) {
			logger.debug("No copied row count of table " + metaTableId + " in job " + jobId + " to validate against");
			return;
		}
		Number inserted = (Number) rows.get(0).get("INSERTED_ROW_COUNT");
		Number toDelete = (Number) rows.get(0).get("DELETE_ROW_COUNT");
		if (toDelete == null || inserted.longValue() != toDelete.longValue()) {
			throw new IllegalStateException("Row count validation failed for table " + metaTableId + " in job " + jobId + ": "
					+ inserted + " rows were copied but " + toDelete + " rows are to be deleted");
		}
	}
}
