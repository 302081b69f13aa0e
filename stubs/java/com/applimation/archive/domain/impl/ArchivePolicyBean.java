// Stand-in for the host's retention policy (com.applimation.archive.domain.impl.ArchivePolicyBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class ArchivePolicyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int policyId;
	private String policyName;
	private String policyDescription;
	private String recordsMgmtId;
	private int retentionSchedule;
	private String retentionScheduleType;
	private boolean updatable;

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

	public String getPolicyDescription() {
		return policyDescription;
	}

	public void setPolicyDescription(String policyDescription) {
		this.policyDescription = policyDescription;
	}

	public String getRecordsMgmtId() {
		return recordsMgmtId;
	}

	public void setRecordsMgmtId(String recordsMgmtId) {
		this.recordsMgmtId = recordsMgmtId;
	}

	public int getRetentionSchedule() {
		return retentionSchedule;
	}

	public void setRetentionSchedule(int retentionSchedule) {
		this.retentionSchedule = retentionSchedule;
	}

	public String getRetentionScheduleType() {
		return retentionScheduleType;
	}

	public void setRetentionScheduleType(String retentionScheduleType) {
		this.retentionScheduleType = retentionScheduleType;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}
}
