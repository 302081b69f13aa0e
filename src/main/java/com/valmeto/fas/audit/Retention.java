/*
 * Holds the retention policy being edited: its id, a duration and a selected type, together with
 * the offered types in the order MONTHS, YEARS, INFINITE.
 */
package com.valmeto.fas.audit;

import com.applimation.audit.AuditRetentionType;

import java.util.ArrayList;
import java.util.List;

public class Retention {
	/**
	 * -1 until a stored policy id is set.
	 */
	private int policyId = -1;
	/**
	 * Stored as an int, not as an AuditRetentionType, and 0 until set.
	 */
	private int selectedRetentionType;
	private List<AuditRetentionType> retentionTypes;
	/**
	 * Defaults to 0. Nothing here checks it against the selected type.
	 */
	private int duration;
	
	public Retention(){
		retentionTypes = new ArrayList<AuditRetentionType>();
		retentionTypes.add(AuditRetentionType.MONTHS);
		retentionTypes.add(AuditRetentionType.YEARS);
		retentionTypes.add(AuditRetentionType.INFINITE);		
	}
	
	public List<AuditRetentionType> getRetentionTypes() {
		return retentionTypes;
	}

	public void setRetentionTypes(List<AuditRetentionType> retentionTypes) {
		this.retentionTypes = retentionTypes;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public int getSelectedRetentionType() {
		return selectedRetentionType;
	}

	public void setSelectedRetentionType(int selectedRetentionType) {
		this.selectedRetentionType = selectedRetentionType;
	}
}
