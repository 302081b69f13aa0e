/*
 * Gathers the inputs for changing retention on an entity: area and entity ids and names, policy
 * and job ids, lists of areas and policies, two existence flags, and page and date strings. Every
 * field is a plain value set and read through its accessors, with no rules across fields. The
 * lists are stored and returned by reference, so changes a caller makes to a list it passed in or
 * got back show in the bean.
 */
package com.valmeto.fas.bean;

import java.util.List;

public class ModifyRetentionBean {

	private String areaID;
	private String entityID;
	private String entityName;
	private String policyName;
	private String jobID;
	private List<ApplicationAttrDataBean> areaList;
	private String entityData;
	/**
	 * Defaults to false, as does applimationExpirityDateExists, until its setter is called.
	 */
	private boolean applimationJOBIDExists;
	private String metaTableName;
	private boolean applimationExpirityDateExists;
	private String pageType;
	/**
	 * The explicit null matches the Java default, so callers must check for null before iterating.
	 */
	private List<RetentionPolicyBean> policyList = null;
	private String policyMgmtId;
	/**
	 * Kept as a String; this class does no parsing or formatting of it.
	 */
	private String currentDate;
	/**
	 * Has package access, so classes in this package can reach it without the accessors. It is
	 * separate from policyList, and neither list is filled from the other.
	 */
	List<RetentionPolicyBean> entityPolicyList;

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public List<RetentionPolicyBean> getEntityPolicyList() {
		return entityPolicyList;
	}

	public void setEntityPolicyList(List<RetentionPolicyBean> entityPolicyList) {
		this.entityPolicyList = entityPolicyList;
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public List<ApplicationAttrDataBean> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<ApplicationAttrDataBean> areaList) {
		this.areaList = areaList;
	}

	public String getEntityData() {
		return entityData;
	}

	public void setEntityData(String entityData) {
		this.entityData = entityData;
	}

	public boolean isApplimationJOBIDExists() {
		return applimationJOBIDExists;
	}

	public void setApplimationJOBIDExists(boolean applimationJOBIDExists) {
		this.applimationJOBIDExists = applimationJOBIDExists;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public boolean isApplimationExpirityDateExists() {
		return applimationExpirityDateExists;
	}

	public void setApplimationExpirityDateExists(boolean applimationExpirityDateExists) {
		this.applimationExpirityDateExists = applimationExpirityDateExists;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public List<RetentionPolicyBean> getPolicyList() {
		return policyList;
	}

	public void setPolicyList(List<RetentionPolicyBean> policyList) {
		this.policyList = policyList;
	}

	public String getPolicyMgmtId() {
		return policyMgmtId;
	}

	public void setPolicyMgmtId(String policyMgmtId) {
		this.policyMgmtId = policyMgmtId;
	}

}
