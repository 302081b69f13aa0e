// Stand-in for the host's archive definition DAO of the web UI (com.applimation.archive.dao.ArchiveWebDefnDAO, bean
// "archiveWebDefnDAO"): processes and their steps (AM_PROCESS, AM_PROCESS_STEPS, AM_PROGRAMS), the repositories and
// definition attributes a definition can use, and definitions with their steps, attribute values, entities and entity
// param values (AM_DEFN, AM_DEFN_STEPS, AM_DATA_REP_DEFN_ATTR_VALUES, XA_DEFN_ENTITY, XA_DEFN_ENTITY_PARAM_VALUES).
package com.applimation.archive.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.archive.domain.impl.ArchiveDefinitionBean;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityParamBean;
import com.applimation.domain.impl.DataRepositoryBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveWebDefnDAO {

	private static final Log logger = LogFactory.getLog(ArchiveWebDefnDAO.class);

	private static final String PROCESS_SQL = "SELECT PROCESS_ID, PROCESS_NAME, PROCESS_DESC FROM AM_PROCESS";

	private static final RowMapper<ProcessBean> PROCESS_MAPPER = new RowMapper<ProcessBean>() {
		public ProcessBean mapRow(ResultSet rs, int rowNum) throws SQLException {
			ProcessBean process = new ProcessBean();
			process.setProcessId(rs.getInt("PROCESS_ID"));
			process.setProcessName(rs.getString("PROCESS_NAME"));
			process.setProcessDesc(rs.getString("PROCESS_DESC"));
			return process;
		}
	};

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The process of that name, or null. */
	public ProcessBean getProcessDetailsForProcessName(String processName) {
		List<ProcessBean> processes = amJdbcTemplate.query(PROCESS_SQL + " WHERE PROCESS_NAME = ? ORDER BY PROCESS_ID",
				new Object[] { processName }, PROCESS_MAPPER);
		return processes.isEmpty() ? null : processes.get(0);
	}

	/** The process of that id (the id as text), as a list: empty when there is none. */
	public List<ProcessBean> getProcessDetailsForProcessID(String processId) {
		return amJdbcTemplate.query(PROCESS_SQL + " WHERE PROCESS_ID = ?", new Object[] { Integer.valueOf(processId.trim()) },
				PROCESS_MAPPER);
	}

	/** The steps of the process in sequence, with the programs they run and their default and allowed flags. */
	public List<ProcessStepBean> getProcessStepBean(int processId) {
		return amJdbcTemplate.query("SELECT PS.PROCESS_STEP_ID, PS.PROCESS_ID, PS.PROGRAM_ID, P.PROGRAM_NAME, P.PROGRAM_DESC,"
				+ " PS.STEP_SEQUENCE, PS.PRE_PROCESS_CMD, PS.POST_PROCESS_CMD, PS.SKIP_FLAG, PS.PAUSE_FLAG, PS.NOTIFY_FLAG,"
				+ " PS.ROWCOUNT_REPORT_FLAG, PS.PAUSE_ALLOWED_FLAG, PS.NOTIFY_ALLOWED_FLAG, PS.ROWCOUNT_REPORT_ALLOWED_FLAG"
				+ " FROM AM_PROCESS_STEPS PS LEFT JOIN AM_PROGRAMS P ON P.PROGRAM_ID = PS.PROGRAM_ID"
				+ " WHERE PS.PROCESS_ID = ? ORDER BY PS.STEP_SEQUENCE, PS.PROCESS_STEP_ID", new Object[] { processId },
				new RowMapper<ProcessStepBean>() {
					public ProcessStepBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						ProcessStepBean step = new ProcessStepBean();
						step.setProcessStepId(rs.getInt("PROCESS_STEP_ID"));
						step.setProcessId(rs.getInt("PROCESS_ID"));
						step.setProgramId(rs.getInt("PROGRAM_ID"));
						step.setProgramName(rs.getString("PROGRAM_NAME"));
						step.setProgramDesc(rs.getString("PROGRAM_DESC"));
						step.setStepSequence(rs.getString("STEP_SEQUENCE"));
						step.setPreProcessCMD(rs.getString("PRE_PROCESS_CMD"));
						step.setPostprocessCMD(rs.getString("POST_PROCESS_CMD"));
						step.setSkipFlag(flag(rs.getString("SKIP_FLAG")));
						step.setPauseFlag(flag(rs.getString("PAUSE_FLAG")));
						step.setNotifyFlag(flag(rs.getString("NOTIFY_FLAG")));
						step.setRowCountReportFlag(flag(rs.getString("ROWCOUNT_REPORT_FLAG")));
						step.setPauseAllowedFlag(flag(rs.getString("PAUSE_ALLOWED_FLAG")));
						step.setNotifyAllowedFlag(flag(rs.getString("NOTIFY_ALLOWED_FLAG")));
						step.setRowCountReportAllowedFlag(flag(rs.getString("ROWCOUNT_REPORT_ALLOWED_FLAG")));
						return step;
					}
				});
	}

	/** The repositories of a repository type (1 source, 2 target), by name. */
	public List<DataRepositoryBean> getDestRepositoryList(int repTypeId) {
		return amJdbcTemplate.query("SELECT REP_ID, REP_NAME, PLATFORM_ID FROM AM_DATA_REPOSITORY WHERE REP_TYPE_ID = ?"
				+ " ORDER BY REP_NAME, REP_ID", new Object[] { repTypeId }, new RowMapper<DataRepositoryBean>() {
			public DataRepositoryBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				DataRepositoryBean repository = new DataRepositoryBean();
				repository.setRepId(rs.getInt("REP_ID"));
				repository.setRepName(rs.getString("REP_NAME"));
				repository.setPlatformId(rs.getInt("PLATFORM_ID"));
				return repository;
			}
		});
	}

	/**
	 * The attributes a definition of the process has for a repository of the platform and repository type, with
	 * their default values.
	 */
	public List<RepositoryAttributeBean> getRepositoryAttrList(int platformId, int repTypeId, int processId) {
		return amJdbcTemplate.query("SELECT REP_DEFN_ATTR_ID, ATTR_NAME, ATTR_PROMPT, ATTR_DISPLAY_ELEMENT, ATTR_DEFAULT_VALUE"
				+ " FROM AM_DATA_REP_DEFN_ATTR WHERE PLATFORM_ID = ? AND (REP_TYPE_ID IS NULL OR REP_TYPE_ID = ?)"
				+ " AND (PROCESS_ID IS NULL OR PROCESS_ID = ?) ORDER BY DISPLAY_ORDER, REP_DEFN_ATTR_ID",
				new Object[] { platformId, repTypeId, processId }, new RowMapper<RepositoryAttributeBean>() {
					public RepositoryAttributeBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						RepositoryAttributeBean attribute = new RepositoryAttributeBean();
						attribute.setAttributeId(rs.getInt("REP_DEFN_ATTR_ID"));
						attribute.setAttributeName(rs.getString("ATTR_NAME"));
						attribute.setAttributePrompt(rs.getString("ATTR_PROMPT"));
						attribute.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
						attribute.setAttributeValue(rs.getString("ATTR_DEFAULT_VALUE"));
						return attribute;
					}
				});
	}

	/** Whether the definitions that write to the repository take the entities' reference data along. */
	public boolean getIncludeRefData(int destRepId) {
		return amJdbcTemplate.queryForInt("SELECT COUNT(*) FROM AM_DEFN WHERE DEST_REP_ID = ?"
				+ " AND UPPER(INCLUDE_REF_DATA) IN ('Y', 'TRUE')", new Object[] { destRepId }) > 0;
	}

	/** The id of the definition of that name (the latest when there are several), 0 when there is none. */
	public int getDefId(String definitionName) {
		List<Integer> ids = amJdbcTemplate.queryForList("SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME = ? ORDER BY DEFN_ID DESC",
				new Object[] { definitionName }, Integer.class);
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * Creates the definition and sets its id on the bean. When {@code complete}, also stores its steps (the bean's, or
	 * the process's default ones), its attribute values and its entities with their param values; otherwise the
	 * caller stores those with the insert methods below.
	 */
	public void insertArcDefnDetails(final ArchiveDefinitionBean definition, boolean complete) {
		final Timestamp created = timestamp(definition.getCreatedDate());
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO AM_DEFN (DEFN_NAME, DEFN_DESC, PROCESS_ID, SRC_REP_ID,"
						+ " DEST_REP_ID, CREATED_BY, CREATION_DATE, INCLUDE_REF_DATA, STEP_SEQUENCE, RESTORE_FLAG, STAGING_FLAG)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] { "DEFN_ID" });
				ps.setString(1, definition.getArcDefName());
				ps.setString(2, definition.getArcDefDesc());
				ps.setInt(3, definition.getSelectedProcessId());
				ps.setInt(4, definition.getSelectedSrcRepId());
				ps.setInt(5, definition.getSelectedDestRepId());
				ps.setInt(6, definition.getUserId());
				ps.setTimestamp(7, created);
				ps.setString(8, definition.getIncludeRefData());
				ps.setString(9, definition.getStepSequence());
				ps.setString(10, definition.isRestoreFlag() ? "Y" : "N");
				ps.setString(11, definition.isStagingFlag() ? "Y" : "N");
				return ps;
			}
		}, keyHolder);
		definition.setArcDefId(keyHolder.getKey().intValue());
		logger.debug("Created definition " + definition.getArcDefId() + " " + definition.getArcDefName());
		if (complete) {
			if (definition.getProcessStepBeanList() == null) {
				definition.setProcessStepBeanList(getProcessStepBean(definition.getSelectedProcessId()));
			}
			insertArcDefnStepDetails(definition);
			insertArcDefnAttributes(definition);
			if (definition.getEntitiesList() != null) {
				insertEntityDetails(definition);
				insertEntityParamDetails(definition);
			}
		}
	}

	/** Stores the definition's steps, one per process step of the bean, with their flags. */
	public void insertArcDefnStepDetails(ArchiveDefinitionBean definition) {
		amJdbcTemplate.update("DELETE FROM AM_DEFN_STEPS WHERE DEFN_ID = ?", new Object[] { definition.getArcDefId() });
		if (definition.getProcessStepBeanList() == null) {
			return;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int position = 0;
		for (ProcessStepBean step : definition.getProcessStepBeanList()) {
			position++;
			int sequence = position;
			if (step.getStepSequence() != null && step.getStepSequence().trim().matches("\\d+")) {
				sequence = Integer.parseInt(step.getStepSequence().trim());
			}
			amJdbcTemplate.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_SEQ, DEFN_STEP_NAME, PROGRAM_NAME,"
					+ " PRE_PROCESS_CMD, POST_PROCESS_CMD, SKIP_FLAG, PAUSE_FLAG, NOTIFY_FLAG, ROWCOUNT_REPORT_FLAG, CREATED_BY,"
					+ " CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { definition.getArcDefId(), step.getProcessStepId(), sequence, step.getProgramDesc(),
							step.getProgramName(), step.getPreProcessCMD(), step.getPostprocessCMD(), yn(step.getSkipFlag()),
							yn(step.getPauseFlag()), yn(step.getNotifyFlag()), yn(step.getRowCountReportFlag()),
							definition.getUserId(), now },
					new int[] { Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
							Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
							Types.TIMESTAMP });
		}
	}

	/** Stores the attribute values the definition gives its source and destination repositories. */
	public void insertArcDefnAttributes(ArchiveDefinitionBean definition) {
		amJdbcTemplate.update("DELETE FROM AM_DATA_REP_DEFN_ATTR_VALUES WHERE DEFN_ID = ?", new Object[] { definition.getArcDefId() });
		insertAttributeValues(definition.getArcDefId(), definition.getSelectedSrcRepId(), definition.getSrcRepositoryAttrBeanList());
		insertAttributeValues(definition.getArcDefId(), definition.getSelectedDestRepId(),
				definition.getDestRepositoryAttrBeanList());
	}

	private void insertAttributeValues(int definitionId, int repId, List<RepositoryAttributeBean> attributes) {
		if (attributes == null) {
			return;
		}
		for (RepositoryAttributeBean attribute : attributes) {
			amJdbcTemplate.update("INSERT INTO AM_DATA_REP_DEFN_ATTR_VALUES (DEFN_ID, REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (?, ?, ?, ?)",
					new Object[] { definitionId, repId, attribute.getAttributeName(), attribute.getAttributeValue() },
					new int[] { Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR });
		}
	}

	/** Stores the entities the definition archives, with their policies and report types. */
	public void insertEntityDetails(ArchiveDefinitionBean definition) {
		if (definition.getEntitiesList() == null) {
			return;
		}
		for (EntityBean entity : definition.getEntitiesList()) {
			amJdbcTemplate.update("INSERT INTO XA_DEFN_ENTITY (DEFN_ID, ENTITY_ID, POLICY_ID, ENTITY_POLICY_ID, REPORT_TYPE,"
					+ " ENABLED_TYPE) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { definition.getArcDefId(), entity.getEntityId(), entity.getPolicyId(), entity.getEntityPolicyId(),
							entity.getReportType(), entity.getEnabledType() },
					new int[] { Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR });
		}
	}

	/** Stores the param values of the definition's entities. */
	public void insertEntityParamDetails(ArchiveDefinitionBean definition) {
		if (definition.getEntitiesList() == null) {
			return;
		}
		for (EntityBean entity : definition.getEntitiesList()) {
			amJdbcTemplate.update("DELETE FROM XA_DEFN_ENTITY_PARAM_VALUES WHERE DEFN_ID = ? AND ENTITY_ID = ?",
					new Object[] { definition.getArcDefId(), entity.getEntityId() });
			if (entity.getEntityParams() == null) {
				continue;
			}
			for (EntityParamBean param : entity.getEntityParams()) {
				amJdbcTemplate.update("INSERT INTO XA_DEFN_ENTITY_PARAM_VALUES (DEFN_ID, ENTITY_ID, ENTITY_PARAM_ID, PARAM_NAME,"
						+ " PARAM_VALUE) VALUES (?, ?, ?, ?, ?)",
						new Object[] { definition.getArcDefId(), entity.getEntityId(), param.getEntityParamId(), param.getParamName(),
								param.getParamValue() },
						new int[] { Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR });
			}
		}
	}

	/** Replaces the definition's entities by the bean's (param values of entities no longer there are dropped). */
	public void updateEntityDetails(ArchiveDefinitionBean definition) {
		List<Integer> kept = new ArrayList<Integer>();
		if (definition.getEntitiesList() != null) {
			for (EntityBean entity : definition.getEntitiesList()) {
				kept.add(entity.getEntityId());
			}
		}
		for (Integer entityId : amJdbcTemplate.queryForList("SELECT ENTITY_ID FROM XA_DEFN_ENTITY WHERE DEFN_ID = ?",
				new Object[] { definition.getArcDefId() }, Integer.class)) {
			if (!kept.contains(entityId)) {
				amJdbcTemplate.update("DELETE FROM XA_DEFN_ENTITY_PARAM_VALUES WHERE DEFN_ID = ? AND ENTITY_ID = ?",
						new Object[] { definition.getArcDefId(), entityId });
			}
		}
		amJdbcTemplate.update("DELETE FROM XA_DEFN_ENTITY WHERE DEFN_ID = ?", new Object[] { definition.getArcDefId() });
		insertEntityDetails(definition);
	}

	/**
	 * The definition as the web UI edits it: its fields, its repositories' attributes in it, its process with the
	 * steps as the definition sets them, and its entities with their param values; null when there is none.
	 */
	public ArchiveDefinitionBean getArchiveDefDetails(int definitionId) {
		List<ArchiveDefinitionBean> definitions = amJdbcTemplate.query("SELECT D.DEFN_ID, D.DEFN_NAME, D.DEFN_DESC, D.PROCESS_ID,"
				+ " D.SRC_REP_ID, D.DEST_REP_ID, D.CREATED_BY, D.CREATION_DATE, D.INCLUDE_REF_DATA, D.STEP_SEQUENCE, D.RESTORE_FLAG,"
				+ " D.STAGING_FLAG, U.USER_NAME FROM AM_DEFN D LEFT JOIN AM_USERS U ON U.USER_ID = D.CREATED_BY WHERE D.DEFN_ID = ?",
				new Object[] { definitionId }, new RowMapper<ArchiveDefinitionBean>() {
					public ArchiveDefinitionBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						ArchiveDefinitionBean definition = new ArchiveDefinitionBean();
						definition.setArcDefId(rs.getInt("DEFN_ID"));
						definition.setArcDefName(rs.getString("DEFN_NAME"));
						definition.setArcDefDesc(rs.getString("DEFN_DESC"));
						definition.setSelectedProcessId(rs.getInt("PROCESS_ID"));
						definition.setSelectedSrcRepId(rs.getInt("SRC_REP_ID"));
						definition.setSelectedDestRepId(rs.getInt("DEST_REP_ID"));
						definition.setUserId(rs.getInt("CREATED_BY"));
						definition.setCreatedBy(rs.getString("USER_NAME"));
						Timestamp created = rs.getTimestamp("CREATION_DATE");
						definition.setCreatedDate(created == null ? null : created.toString());
						definition.setIncludeRefData(rs.getString("INCLUDE_REF_DATA"));
						definition.setStepSequence(rs.getString("STEP_SEQUENCE"));
						definition.setRestoreFlag(flag(rs.getString("RESTORE_FLAG")));
						definition.setStagingFlag(flag(rs.getString("STAGING_FLAG")));
						return definition;
					}
				});
		if (definitions.isEmpty()) {
			return null;
		}
		ArchiveDefinitionBean definition = definitions.get(0);
		DefinitionAttributes attributes = new DefinitionAttributes(amJdbcTemplate);
		definition.setSrcRepositoryAttrBeanList(new ArrayList<RepositoryAttributeBean>(attributes.of(
				definition.getSelectedSrcRepId(), definitionId, definition.getSelectedProcessId()).values()));
		definition.setDestRepositoryAttrBeanList(new ArrayList<RepositoryAttributeBean>(attributes.of(
				definition.getSelectedDestRepId(), definitionId, definition.getSelectedProcessId()).values()));
		definition.setProcessBeanList(getProcessDetailsForProcessID(String.valueOf(definition.getSelectedProcessId())));
		definition.setProcessStepBeanList(getDefinitionSteps(definitionId, definition.getSelectedProcessId()));
		definition.setEntitiesList(getDefinitionEntities(definitionId));
		return definition;
	}

	/** The process's steps as the definition sets them (flags and commands from its steps where it has them). */
	private List<ProcessStepBean> getDefinitionSteps(int definitionId, int processId) {
		List<ProcessStepBean> steps = getProcessStepBean(processId);
		List<ProcessStepBean> chosen = new ArrayList<ProcessStepBean>();
		List<Map<String, Object>> definitionSteps = amJdbcTemplate.queryForList("SELECT PROCESS_STEP_ID, DEFN_STEP_SEQ,"
				+ " PRE_PROCESS_CMD, POST_PROCESS_CMD, SKIP_FLAG, PAUSE_FLAG, NOTIFY_FLAG, ROWCOUNT_REPORT_FLAG FROM AM_DEFN_STEPS"
				+ " WHERE DEFN_ID = ? ORDER BY DEFN_STEP_SEQ", definitionId);
		if (definitionSteps.isEmpty()) {
			return steps;
		}
		for (Map<String, Object> row : definitionSteps) {
			for (ProcessStepBean step : steps) {
				Number processStepId = (Number) row.get("PROCESS_STEP_ID");
				if (processStepId != null && processStepId.intValue() == step.getProcessStepId()) {
					step.setStepSequence(String.valueOf(row.get("DEFN_STEP_SEQ")));
					step.setPreProcessCMD((String) row.get("PRE_PROCESS_CMD"));
					step.setPostprocessCMD((String) row.get("POST_PROCESS_CMD"));
					step.setSkipFlag(flag((String) row.get("SKIP_FLAG")));
					step.setPauseFlag(flag((String) row.get("PAUSE_FLAG")));
					step.setNotifyFlag(flag((String) row.get("NOTIFY_FLAG")));
					step.setRowCountReportFlag(flag((String) row.get("ROWCOUNT_REPORT_FLAG")));
					chosen.add(step);
					break;
				}
			}
		}
		return chosen;
	}

	private List<EntityBean> getDefinitionEntities(final int definitionId) {
		List<EntityBean> entities = amJdbcTemplate.query("SELECT DE.ENTITY_ID, E.ENTITY_NAME, E.ENTITY_DESC,"
				+ " E.ENTITY_DRIVING_TABLE_ID, DE.POLICY_ID, DE.ENTITY_POLICY_ID, DE.REPORT_TYPE, DE.ENABLED_TYPE"
				+ " FROM XA_DEFN_ENTITY DE LEFT JOIN XA_ENTITIES E ON E.ENTITY_ID = DE.ENTITY_ID WHERE DE.DEFN_ID = ?"
				+ " ORDER BY DE.ENTITY_ID", new Object[] { definitionId }, new RowMapper<EntityBean>() {
			public EntityBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				EntityBean entity = new EntityBean();
				entity.setEntityId(rs.getInt("ENTITY_ID"));
				entity.setEntityName(rs.getString("ENTITY_NAME"));
				entity.setEntityDesc(rs.getString("ENTITY_DESC"));
				entity.setDrivingTableId(rs.getString("ENTITY_DRIVING_TABLE_ID"));
				entity.setPolicyId(rs.getInt("POLICY_ID"));
				entity.setEntityPolicyId(rs.getInt("ENTITY_POLICY_ID"));
				entity.setReportType(rs.getString("REPORT_TYPE"));
				entity.setEnabledType(rs.getString("ENABLED_TYPE"));
				return entity;
			}
		});
		for (final EntityBean entity : entities) {
			entity.setEntityParams(amJdbcTemplate.query("SELECT P.ENTITY_PARAM_ID, P.PARAM_NAME, P.PARAM_DATA_TYPE, V.PARAM_VALUE"
					+ " FROM XA_ENTITY_PARAMS P LEFT JOIN XA_DEFN_ENTITY_PARAM_VALUES V ON V.DEFN_ID = ? AND V.ENTITY_ID = P.ENTITY_ID"
					+ " AND V.PARAM_NAME = P.PARAM_NAME WHERE P.ENTITY_ID = ? ORDER BY P.ENTITY_PARAM_ID",
					new Object[] { definitionId, entity.getEntityId() }, new RowMapper<EntityParamBean>() {
						public EntityParamBean mapRow(ResultSet rs, int rowNum) throws SQLException {
							EntityParamBean param = new EntityParamBean();
							param.setEntityParamId(rs.getInt("ENTITY_PARAM_ID"));
							param.setEntityId(entity.getEntityId());
							param.setParamName(rs.getString("PARAM_NAME"));
							param.setParamDataType(rs.getString("PARAM_DATA_TYPE"));
							param.setParamValue(rs.getString("PARAM_VALUE"));
							return param;
						}
					}));
		}
		return entities;
	}

	private static boolean flag(String value) {
		return value != null && ("Y".equalsIgnoreCase(value.trim()) || "TRUE".equalsIgnoreCase(value.trim()));
	}

	private static String yn(boolean flag) {
		return flag ? "Y" : "N";
	}

	/** The bean's creation date (Timestamp text), else now. */
	private static Timestamp timestamp(String text) {
		if (text != null) {
			try {
				return Timestamp.valueOf(text.trim());
			} catch (IllegalArgumentException e) {
				logger.debug("Creation date " + text + " is not a timestamp; using now");
			}
		}
		return new Timestamp(System.currentTimeMillis());
	}
}
