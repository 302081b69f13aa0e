// Stand-in for the host's archive definition reader (com.applimation.archive.dao.ArchiveDefnDAO, bean
// "archiveDefnDAO"): a definition (AM_DEFN) with its repositories' platforms and attributes, the entity an archive
// job ran for, and whether a definition step makes a row count report (AM_DEFN_STEPS), in the repository database.
package com.applimation.archive.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.DefinitionBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveDefnDAO {

	private static final Log logger = LogFactory.getLog(ArchiveDefnDAO.class);

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * The definition with its source and destination repositories, their platforms and their attributes in this
	 * definition (repository attributes overridden by the definition's own values).
	 */
	public DefinitionBean getDefinitionDetails(int definitionId) {
		List<DefinitionBean> definitions = amJdbcTemplate.query("SELECT DEFN_ID, DEFN_NAME, DEFN_DESC, PROCESS_ID, SRC_REP_ID,"
				+ " DEST_REP_ID, CREATED_BY FROM AM_DEFN WHERE DEFN_ID = ?", new Object[] { definitionId },
				new RowMapper<DefinitionBean>() {
					public DefinitionBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						DefinitionBean definition = new DefinitionBean();
						definition.setId(rs.getInt("DEFN_ID"));
						definition.setName(rs.getString("DEFN_NAME"));
						definition.setDescription(rs.getString("DEFN_DESC"));
						definition.setProcessId(rs.getInt("PROCESS_ID"));
						definition.setSourceRepositoryId(rs.getInt("SRC_REP_ID"));
						definition.setDestinationRepositoryId(rs.getInt("DEST_REP_ID"));
						definition.setUserId(rs.getInt("CREATED_BY"));
						return definition;
					}
				});
		if (definitions.isEmpty()) {
			throw new IllegalArgumentException("There is no definition " + definitionId);
		}
		DefinitionBean definition = definitions.get(0);
		DefinitionAttributes attributes = new DefinitionAttributes(amJdbcTemplate);
		definition.setSourcePlatformId(attributes.platformOf(definition.getSourceRepositoryId()));
		definition.setDestinationPlatformId(attributes.platformOf(definition.getDestinationRepositoryId()));
		definition.setSourceRepositoryAttributes(attributes.of(definition.getSourceRepositoryId(), definitionId,
				definition.getProcessId()));
		definition.setDestinationRepositoryAttributes(attributes.of(definition.getDestinationRepositoryId(), definitionId,
				definition.getProcessId()));
		return definition;
	}

	/**
	 * The entity an archive job ran for: the ENTITY_ID param of its steps, else the (first) entity of the job's
	 * definition; 0 when neither names one.
	 */
	public int getEntityId(Integer archiveJobId) {
		List<String> params = amJdbcTemplate.queryForList("SELECT P.PARAM_VALUE FROM AM_JOB_STEPS S"
				+ " JOIN AM_JOB_STEP_PARAMS P ON P.JOB_STEP_ID = S.JOB_STEP_ID"
				+ " WHERE S.JOB_ID = ? AND UPPER(P.PARAM_NAME) = 'ENTITY_ID' AND P.PARAM_VALUE IS NOT NULL"
				+ " ORDER BY S.JOB_STEP_ID", new Object[] { archiveJobId }, String.class);
		if (!params.isEmpty()) {
			return Integer.parseInt(params.get(0).trim());
		}
		List<Integer> entities = amJdbcTemplate.queryForList("SELECT DE.ENTITY_ID FROM AM_JOBS J"
				+ " JOIN XA_DEFN_ENTITY DE ON DE.DEFN_ID = J.DEFN_ID WHERE J.JOB_ID = ? ORDER BY DE.ENTITY_ID",
				new Object[] { archiveJobId }, Integer.class);
		return entities.isEmpty() ? 0 : entities.get(0);
	}

	/**
	 * "Y" when the definition step that the job step runs is set to make a row count report, else "N". The job step's
	 * definition step is the one of the same program, or else of the same place in the sequence.
	 */
	public String getRowCountReportFlag(int definitionId, int entityId, Integer jobStepId) {
		List<Map<String, Object>> steps = amJdbcTemplate.queryForList("SELECT DS.ROWCOUNT_REPORT_FLAG,"
				+ " CASE WHEN DS.PROGRAM_NAME = P.PROGRAM_NAME THEN 0 ELSE 1 END MATCH_ORDER"
				+ " FROM AM_JOB_STEPS JS JOIN AM_DEFN_STEPS DS ON DS.DEFN_ID = ?"
				+ " LEFT JOIN AM_PROGRAMS P ON P.PROGRAM_ID = JS.PROGRAM_ID"
				+ " WHERE JS.JOB_STEP_ID = ? AND (DS.PROGRAM_NAME = P.PROGRAM_NAME OR DS.DEFN_STEP_SEQ = JS.STEP_SEQUENCE)"
				+ " ORDER BY MATCH_ORDER, DS.DEFN_STEP_SEQ", definitionId, jobStepId);
		String flag = steps.isEmpty() ? null : (String) steps.get(0).get("ROWCOUNT_REPORT_FLAG");
		logger.debug("Row count report of definition " + definitionId + " (entity " + entityId + "), job step " + jobStepId
				+ ": " + flag);
		return "Y".equalsIgnoreCase(flag) ? "Y" : "N";
	}
}
