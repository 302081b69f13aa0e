/*
 * Declares the repository reads and writes behind retention. It reads policies and entities
 * filtered by a RetentionSearchBean and a user id, and an entity's policies and its
 * table-to-schema map. It also reads a job's entity parameter values and names of meta tables and
 * columns. Associations between an entity and a policy are written in a short and a long form.
 */
package com.valmeto.fas.dao;

import com.applimation.archive.domain.impl.ArchivePolicyBean;
import com.valmeto.fas.bean.RetentionEntityBean;
import com.valmeto.fas.bean.RetentionEntityParamBean;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.bean.RetentionSearchBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retention policies, their entities and jobs kept in the repository database.
 */
public interface RetentionMetadataDAO {

	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * logger, named after the interface rather than after the implementing class.
	 */
	public static final Log logger = LogFactory.getLog(RetentionMetadataDAO.class);

	/**
	 * getPolicies is overloaded; the form without arguments takes neither a search filter nor a
	 * user id.
	 */
	public List<RetentionPolicyBean> getPolicies(RetentionSearchBean retentionSearchBean, int amUserId) throws Exception;

	public List<RetentionEntityBean> getEntities(RetentionSearchBean retentionSearchBean, int amUserId) throws Exception;

	public List<RetentionEntityBean> getEntitiesByPolicy(RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception;

	public List<RetentionPolicyBean> getEntityPoliciesDetails(int entityId) throws Exception;

	public List<RetentionPolicyBean> getPoliciesByEntityID(RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception;

	public Map<String, String> getTableSchemaMap(int entity_id);

	public RetentionPolicyBean getRetentionBean(int entityPolicyId);

	public List<RetentionEntityParamBean> getEntityParamValues(int job_id) throws Exception;

	public List<RetentionPolicyBean> getAssosiatedEntityPoliciesDetails(int entityId);

	public List<RetentionPolicyBean> getPolicies() throws Exception;

	public List<RetentionPolicyBean> getEntityPolicyList(int entityId);

	/**
	 * The longer associatePolicy overload also carries the meta table id, the retention column id
	 * and an expression; this short one passes only the two ids.
	 */
	public void associatePolicy(int entityId, int policyId) throws Exception;

	public void associatePolicy(int entityId, int policyId, int metaTableId, int retentionColumnId, String expression)
			throws Exception;

	public String getMetaTableName(int entityId, int entityTableId);

	public String getMetaColumnName(int metaColumnId);

	public List<ArchivePolicyBean> getArchivePolicyList();
}
