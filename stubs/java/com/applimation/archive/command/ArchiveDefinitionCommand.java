// Stand-in for the host's archive definition command of the web UI (com.applimation.archive.command.ArchiveDefinitionCommand):
// reads what a definition is made of (processes and their steps, repositories, entities, their params and policies,
// lookups) and stores definitions through ArchiveWebDefnDAO.
package com.applimation.archive.command;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.ArchiveWebAssociatePolicyDAO;
import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.archive.domain.impl.ArchiveDefinitionBean;
import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityParamBean;
import com.applimation.archive.domain.impl.StepSequenceBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveDefinitionCommand {

	protected ArchiveWebDefnDAO archiveDefnWebDAO;

	public ArchiveDefinitionCommand() {
		this.archiveDefnWebDAO = (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");
	}

	public void setArchiveDefnWebDAO(ArchiveWebDefnDAO archiveDefnWebDAO) {
		this.archiveDefnWebDAO = archiveDefnWebDAO;
	}

	/** True when the name is free: no definition has it yet. */
	public boolean getArcDefName(String definitionName) {
		return archiveDefnWebDAO.getDefId(definitionName) == 0;
	}

	/** The id of the definition of that name, 0 when there is none. */
	public int getArchiveDefinitionIdByName(String definitionName) {
		return archiveDefnWebDAO.getDefId(definitionName);
	}

	/** The process of that id, as a list (empty when there is none). */
	public List<ProcessBean> getProcessDetails(int processId) {
		return archiveDefnWebDAO.getProcessDetailsForProcessID(String.valueOf(processId));
	}

	/** The process of that name, or, when the text is a number and no process has it as its name, of that id. */
	public List<ProcessBean> getProcessDetailsForProcessName(String processName) {
		List<ProcessBean> processes = new ArrayList<ProcessBean>();
		ProcessBean process = archiveDefnWebDAO.getProcessDetailsForProcessName(processName);
		if (process != null) {
			processes.add(process);
		} else if (processName != null && processName.trim().matches("\\d+")) {
			processes.addAll(archiveDefnWebDAO.getProcessDetailsForProcessID(processName.trim()));
		}
		return processes;
	}

	/** The steps of the process, in sequence, with their default flags. */
	public List<ProcessStepBean> getProcessStepBeans(int processId) {
		return archiveDefnWebDAO.getProcessStepBean(processId);
	}

	/** The step orders a definition of a process can choose (lookup values of that type). */
	public List<StepSequenceBean> getStepSequenceList(String lookupType) {
		List<StepSequenceBean> sequences = new ArrayList<StepSequenceBean>();
		for (String[] lookup : getLookups(lookupType)) {
			StepSequenceBean sequence = new StepSequenceBean();
			sequence.setStepSequence(lookup[0]);
			sequence.setStepSequenceDesc(lookup[1]);
			sequences.add(sequence);
		}
		return sequences;
	}

	/** The report types an entity of a definition can choose: lookup values of that type, as {code, meaning}. */
	public List<String[]> getReportTypeList(String lookupType) {
		return getLookups(lookupType);
	}

	public DataRepositoryDefBean getRepositoryDetails(int repId) {
		return ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(repId);
	}

	/** The entity (its name, description, driving table), or null. */
	public EntityBean getEntityName(int entityId) {
		return ((ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO")).getEntityDetails(Integer.valueOf(entityId));
	}

	/** The params of the entity, in order. */
	public List<EntityParamBean> getEntityParamsList(final int entityId) {
		return jdbcTemplate().query("SELECT ENTITY_PARAM_ID, PARAM_NAME, PARAM_DATA_TYPE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID = ?"
				+ " ORDER BY ENTITY_PARAM_ID", new Object[] { entityId }, new RowMapper<EntityParamBean>() {
			public EntityParamBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				EntityParamBean param = new EntityParamBean();
				param.setEntityParamId(rs.getInt("ENTITY_PARAM_ID"));
				param.setEntityId(entityId);
				param.setParamName(rs.getString("PARAM_NAME"));
				param.setParamDataType(rs.getString("PARAM_DATA_TYPE"));
				return param;
			}
		});
	}

	/** The operators an entity param of the data type can be compared with, in display order. */
	public List<String> getEntityOperatorList(String dataType) {
		return jdbcTemplate().queryForList("SELECT OPERATOR FROM AM_OPERATORS WHERE UPPER(DATA_TYPE) = UPPER(?)"
				+ " ORDER BY DISPLAY_ORDER, OPERATOR", new Object[] { dataType == null ? "" : dataType.trim() }, String.class);
	}

	/** The retention policies associated with the entity's tables. */
	public List<AssociatePolicyBean> getPolicyDetails(int entityId) {
		return ((ArchiveWebAssociatePolicyDAO) AMBeanFactory.get("associatePolicyDAO")).getPolicyDetails(entityId);
	}

	/**
	 * Stores the definition: its row, its repositories' attribute values, its entities with their param values (when it
	 * has entities) and its steps (when it has steps).
	 *
	 * @param complete passed on to ArchiveWebDefnDAO.insertArcDefnDetails
	 */
	public void insertArcDefnDetails(ArchiveDefinitionBean definition, boolean complete) {
		archiveDefnWebDAO.insertArcDefnDetails(definition, complete);
		if (complete) {
			return;
		}
		archiveDefnWebDAO.insertArcDefnAttributes(definition);
		if (definition.getEntitiesList() != null) {
			archiveDefnWebDAO.insertEntityDetails(definition);
			archiveDefnWebDAO.insertEntityParamDetails(definition);
		}
		if (definition.getProcessStepBeanList() != null) {
			archiveDefnWebDAO.insertArcDefnStepDetails(definition);
		}
	}

	private List<String[]> getLookups(String lookupType) {
		return jdbcTemplate().query("SELECT LOOKUP_CODE, MEANING FROM AM_LOOKUPS WHERE LOOKUP_TYPE = ?"
				+ " ORDER BY DISPLAY_ORDER, LOOKUP_CODE", new Object[] { lookupType }, new RowMapper<String[]>() {
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new String[] { rs.getString("LOOKUP_CODE"), rs.getString("MEANING") };
			}
		});
	}

	private static JdbcTemplate jdbcTemplate() {
		return (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	}
}
