package com.valmeto.fas.bean;

import com.applimation.domain.impl.DomainImpl;

import java.util.List;

/**
 * Each value field has a matching ...Label string field that holds its display text. The label is
 * set separately and is not derived from the value.
 */
public class AppRetrPolicyBean extends DomainImpl  {
	   
	
	private static final long serialVersionUID = 1L;
	private String policyIdLabel;
	private String policyNameLabel;
	private String policyDescriptionLabel;
	private String retentionScheduleLabel;
	private String retentionScheduleTypeLabel;
	
	private Integer policyId;
	private String policyName;
	private String policyDescription;
	private Integer retentionSchedule;
	private String retentionScheduleType;
	private List<AppRetrRoleBean> retrRoleList;
	/**
	 * This count is stored on its own and is not computed from retrRoleList. setRetrRoleList
	 * leaves it unchanged, so callers must keep the two in step.
	 */
	private Integer retrRoleListSize;
	
	/**
	 * @return the retentionColumnName
	 */
	public String getRetentionColumnName() {
		return retentionColumnName;
	}

	/**
	 * @param _retentionColumnName the retentionColumnName to set
	 */
	public void setRetentionColumnName(String _retentionColumnName) {
		retentionColumnName = _retentionColumnName;
	}

	/**
	 * This field is declared after its accessors. Field order has no effect on behaviour here.
	 */
	private String  retentionColumnName;


	/**
	 * @return the policyId
	 */
	public Integer getPolicyId() {
		return policyId;
	}
	
	/**
	 * @param _policyId the policyId to set
	 */
	public void setPolicyId(Integer _policyId) {
		this.policyId = _policyId;
	}
	
	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}
	
	/**
	 * @param _policyName the policyName to set
	 */
	public void setPolicyName(String _policyName) {
		this.policyName = _policyName;
	}
	
	/**
	 * @return the policyDescription
	 */
	public String getPolicyDescription() {
		return policyDescription;
	}

	/**
	 * @param _policyDescription the policyDescription to set
	 */
	public void setPolicyDescription(String _policyDescription) {
		this.policyDescription = _policyDescription;
	}
	
	/**
	 * @return the retentionSchedule
	 */
	public Integer getRetentionSchedule() {
		return retentionSchedule;
	}

	/**
	 * @param _retentionSchedule the retentionSchedule to set
	 */
	public void setRetentionSchedule(Integer _retentionSchedule) {
		this.retentionSchedule = _retentionSchedule;
	}
	
	/**
	 * @return the retentionScheduleType
	 */
	public String getRetentionScheduleType() {
		return retentionScheduleType;
	}

	/**
	 * @param _retentionScheduleType the retentionScheduleType to set
	 */
	public void setRetentionScheduleType(String _retentionScheduleType) {
		this.retentionScheduleType = _retentionScheduleType;
	}		

	
	
	/**
	 * @return the policyNameLabel
	 */
	public String getPolicyNameLabel() {
		return policyNameLabel;
	}

	/**
	 * @param _policyNameLabel the policyNameLabel to set
	 */
	public void setPolicyNameLabel(String _policyNameLabel) {
		this.policyNameLabel = _policyNameLabel;
	}
	
	/**
	 * @return the policyDescriptionLabel
	 */
	public String getPolicyDescriptionLabel() {
		return policyDescriptionLabel;
	}

	/**
	 * @param _policyDescriptionLabel the policyDescriptionLabel to set
	 */
	public void setPolicyDescriptionLabel(String _policyDescriptionLabel) {
		this.policyDescriptionLabel = _policyDescriptionLabel;
	}	 
	
	

	/**
	 * @return the policyIdLabel
	 */
	public String getPolicyIdLabel() {
		return policyIdLabel;
	}

	/**
	 * @param _policyIdLabel the policyIdLabel to set
	 */
	public void setPolicyIdLabel(String _policyIdLabel) {
		this.policyIdLabel = _policyIdLabel;
	}
	
	/**
	 * @return the retentionScheduleLabel
	 */
	public String getRetentionScheduleLabel() {
		return retentionScheduleLabel;
	}

	/**
	 * @param _retentionScheduleLabel the retentionScheduleLabel to set
	 */
	public void setRetentionScheduleLabel(String _retentionScheduleLabel) {
		this.retentionScheduleLabel = _retentionScheduleLabel;
	}
	
	/**
	 * @return the retentionScheduleTypeLabel
	 */
	public String getRetentionScheduleTypeLabel() {
		return retentionScheduleTypeLabel;
	}

	/**
	 * @param _retentionScheduleTypeLabel the retentionScheduleTypeLabel to set
	 */
	public void setRetentionScheduleTypeLabel(String _retentionScheduleTypeLabel) {
		this.retentionScheduleTypeLabel = _retentionScheduleTypeLabel;
	}	 
	
	/**
	 * @return the retrRoleList
	 */
	public List<AppRetrRoleBean> getRetrRoleList() {
		// Returns the stored list itself, so changes made through it affect this bean.
		return retrRoleList;
	}

	/**
	 * @param _retrRoleList the retrRoleList to set
	 */
	public void setRetrRoleList(List<AppRetrRoleBean> _retrRoleList) {
		// Keeps the caller's list reference without copying it. Later changes by the caller show
		// through, and null is accepted.
		this.retrRoleList = _retrRoleList;
	}
	
	/**
	 * @return the retrRoleListSize
	 */
	public Integer getRetrRoleListSize() {
		return retrRoleListSize;
	}

	/**
	 * @param _retrRoleListSize the retrRoleListSize to set
	 */
	public void setRetrRoleListSize(Integer _retrRoleListSize) {
		this.retrRoleListSize = _retrRoleListSize;
	}
	

}
