/*
 * Carries the settings for one retention job on an entity: a where clause and search criteria,
 * destination repository, schedule and its type, new retention date, retention type, policy ids
 * and names, flags for overwriting, reporting and pausing, and comments. Each setting is a String,
 * the yes/no ones included, and the class never parses or checks them. Several values have a raw
 * field and a separate display field, such as whereClause and displayWhereClause, and setting one
 * leaves the other untouched, so each must be set on its own.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.search.SearchCriteriaBean;

public class RetentionJobDetailsBean {

	private String whereClause;
	private String entityID;
	private String destRepID;
	private String retentionSchedule;
	private String retentionScheduleType;
	private String comments;
	private String newRetentionDate;
	private String displayEntityName;
	private String displayArchiveFolderName;
	private String displayRetentionScheduleType;

	private String displayWhereClause;
	private String retentionType;
	/**
	 * Like the report and pause flags, this is a String, so null, an empty string and any other
	 * text all pass through unchanged.
	 */
	private String overWriteExistingValue;
	private String isReportRequired;
	private String isPauseRequiredAfterReportGeneration;

	/**
	 * Independent of newEntityPolicyId below; neither field is derived from the other.
	 */
	private String newEntityPolicyIdList;
	private SearchCriteriaBean searchCriteriaBean;

	private String newEntityPolicyId;
	private String displayNewEntityPolicyName;
	private String existingEntityPolicyName;

	public String getNewEntityPolicyId() {
		return newEntityPolicyId;
	}

	public void setNewEntityPolicyId(String newEntityPolicyId) {
		this.newEntityPolicyId = newEntityPolicyId;
	}

	public String getDisplayNewEntityPolicyName() {
		return displayNewEntityPolicyName;
	}

	public void setDisplayNewEntityPolicyName(String displayNewEntityPolicyName) {
		this.displayNewEntityPolicyName = displayNewEntityPolicyName;
	}

	public String getExistingEntityPolicyName() {
		return existingEntityPolicyName;
	}

	public void setExistingEntityPolicyName(String existingEntityPolicyName) {
		this.existingEntityPolicyName = existingEntityPolicyName;
	}

	public String getDisplayEntityName() {
		return displayEntityName;
	}

	public void setDisplayEntityName(String displayEntityName) {
		this.displayEntityName = displayEntityName;
	}

	public String getDisplayArchiveFolderName() {
		return displayArchiveFolderName;
	}

	public void setDisplayArchiveFolderName(String displayArchiveFolderName) {
		this.displayArchiveFolderName = displayArchiveFolderName;
	}

	public String getDisplayRetentionScheduleType() {
		return displayRetentionScheduleType;
	}

	public void setDisplayRetentionScheduleType(String displayRetentionScheduleType) {
		this.displayRetentionScheduleType = displayRetentionScheduleType;
	}

	public String getDisplayWhereClause() {
		return displayWhereClause;
	}

	public void setDisplayWhereClause(String displayWhereClause) {
		this.displayWhereClause = displayWhereClause;
	}

	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * Sets only the raw clause; displayWhereClause keeps its own value.
	 */
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	/**
	 * @return the entityID
	 */
	public String getEntityID() {
		return entityID;
	}

	/**
	 * @param entityID
	 *            the entityID to set
	 */
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	/**
	 * @return the destRepID
	 */
	public String getDestRepID() {
		return destRepID;
	}

	/**
	 * @param destRepID
	 *            the destRepID to set
	 */
	public void setDestRepID(String destRepID) {
		this.destRepID = destRepID;
	}

	/**
	 * @return the retentionSchedule
	 */
	public String getRetentionSchedule() {
		return retentionSchedule;
	}

	/**
	 * @param retentionSchedule
	 *            the retentionSchedule to set
	 */
	public void setRetentionSchedule(String retentionSchedule) {
		this.retentionSchedule = retentionSchedule;
	}

	/**
	 * @return the retentionScheduleType
	 */
	public String getRetentionScheduleType() {
		return retentionScheduleType;
	}

	/**
	 * @param retentionScheduleType
	 *            the retentionScheduleType to set
	 */
	public void setRetentionScheduleType(String retentionScheduleType) {
		this.retentionScheduleType = retentionScheduleType;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the newRetentionDate
	 */
	public String getNewRetentionDate() {
		return newRetentionDate;
	}

	/**
	 * @param newRetentionDate
	 *            the newRetentionDate to set
	 */
	public void setNewRetentionDate(String newRetentionDate) {
		// Kept as a String with no date parsing, so its format is whatever the caller supplies.
		this.newRetentionDate = newRetentionDate;
	}

	public String getRetentionType() {
		return retentionType;
	}

	public void setRetentionType(String retentionType) {
		this.retentionType = retentionType;
	}

	public String getOverWriteExistingValue() {
		return overWriteExistingValue;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in overWriteExistingValue
	 * unchanged.
	 */
	public void setOverWriteExistingValue(String isOverWriteExistingValue) {
		this.overWriteExistingValue = isOverWriteExistingValue;
	}

	public String getNewEntityPolicyIdList() {
		return newEntityPolicyIdList;
	}

	public void setNewEntityPolicyIdList(String newEntityPolicyIdList) {
		this.newEntityPolicyIdList = newEntityPolicyIdList;
	}

	/**
	 * Returns the stored String rather than a boolean, despite the is prefix, so callers must
	 * compare its text themselves.
	 */
	public String isReportRequired() {
		return isReportRequired;
	}

	/**
	 * Sets the isReportRequired field, although the method name drops the field's is prefix.
	 */
	public void setReportRequired(String isReportRequired) {
		this.isReportRequired = isReportRequired;
	}

	/**
	 * Like isReportRequired, returns the raw String set by setPauseRequiredAfterReportGeneration.
	 */
	public String isPauseRequiredAfterReportGeneration() {
		return isPauseRequiredAfterReportGeneration;
	}

	public void setPauseRequiredAfterReportGeneration(String isPauseRequiredAfterReportGeneration) {
		this.isPauseRequiredAfterReportGeneration = isPauseRequiredAfterReportGeneration;
	}

	/**
	 * The search criteria object is held by reference, so later changes the caller makes to it
	 * show here.
	 */
	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}

}
