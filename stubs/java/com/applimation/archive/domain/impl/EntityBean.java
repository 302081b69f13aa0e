// Stand-in for the host's archive entity (com.applimation.archive.domain.impl.EntityBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;
import java.util.List;

public class EntityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int entityId;
	private String entityName;
	private String entityDesc;
	private String drivingTableId;
	private String enabledType;
	private int entityPolicyId;
	private int policyId;
	private String reportType;
	private List reportTypeBean;
	private List<EntityParamBean> entityParams;
	private List<AssociatePolicyBean> associatedPolicyList;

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

	public String getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	public String getDrivingTableId() {
		return drivingTableId;
	}

	public void setDrivingTableId(String drivingTableId) {
		this.drivingTableId = drivingTableId;
	}

	public String getEnabledType() {
		return enabledType;
	}

	public void setEnabledType(String enabledType) {
		this.enabledType = enabledType;
	}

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

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public List getReportTypeBean() {
		return reportTypeBean;
	}

	public void setReportTypeBean(List reportTypeBean) {
		this.reportTypeBean = reportTypeBean;
	}

	public List<EntityParamBean> getEntityParams() {
		return entityParams;
	}

	public void setEntityParams(List<EntityParamBean> entityParams) {
		this.entityParams = entityParams;
	}

	public List<AssociatePolicyBean> getAssociatedPolicyList() {
		return associatedPolicyList;
	}

	public void setAssociatedPolicyList(List<AssociatePolicyBean> associatedPolicyList) {
		this.associatedPolicyList = associatedPolicyList;
	}
}
