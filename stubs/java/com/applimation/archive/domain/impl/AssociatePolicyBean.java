// Stand-in for the host's entity-table policy association (com.applimation.archive.domain.impl.AssociatePolicyBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class AssociatePolicyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int entityPolicyId;
	private int policyId;
	private String policyName;
	private int entityId;
	private String entityName;
	private int entityTableId;
	private String entityTableName;
	private int metaTableId;
	private int retentionColumnId;
	private String retentionColumnName;
	private int metaApplicationId;
	private String metaApplicationName;
	private int pfvId;
	private String pfvName;

	public int getEntityPolicyId() {
		return entityPolicyId;
	}

	public void setEntityPolicyId(int entityPolicyId) {
		this.entityPolicyId = entityPolicyId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public int getEntityTableId() {
		return entityTableId;
	}

	public void setEntityTableId(int entityTableId) {
		this.entityTableId = entityTableId;
	}

	public String getEntityTableName() {
		return entityTableName;
	}

	public void setEntityTableName(String entityTableName) {
		this.entityTableName = entityTableName;
	}

	public int getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}

	public int getRetentionColumnId() {
		return retentionColumnId;
	}

	public void setRetentionColumnId(int retentionColumnId) {
		this.retentionColumnId = retentionColumnId;
	}

	public String getRetentionColumnName() {
		return retentionColumnName;
	}

	public void setRetentionColumnName(String retentionColumnName) {
		this.retentionColumnName = retentionColumnName;
	}

	public int getMetaApplicationId() {
		return metaApplicationId;
	}

	public void setMetaApplicationId(int metaApplicationId) {
		this.metaApplicationId = metaApplicationId;
	}

	public String getMetaApplicationName() {
		return metaApplicationName;
	}

	public void setMetaApplicationName(String metaApplicationName) {
		this.metaApplicationName = metaApplicationName;
	}

	public int getPfvId() {
		return pfvId;
	}

	public void setPfvId(int pfvId) {
		this.pfvId = pfvId;
	}

	public String getPfvName() {
		return pfvName;
	}

	public void setPfvName(String pfvName) {
		this.pfvName = pfvName;
	}
}
