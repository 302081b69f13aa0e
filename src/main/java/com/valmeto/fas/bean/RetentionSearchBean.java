/*
 * Holds ten search criteria for retention policies and their entities, each a string behind a
 * plain getter and setter; the bean stores them as given, and any matching or filtering happens in
 * the code that reads them.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * The search criteria for retention policies and their entities; empty criteria match everything.
 */
public class RetentionSearchBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Policy criteria are the id, name, description, management id and retention period, all as
	 * text, so an id or a period is kept as given rather than as a number.
	 */
	private String policyID;
	private String policyName;
	private String policyDesc;
	private String policyMgmtId;
	private String retentionPeriod;
	/**
	 * Entity criteria are the id, name and description, again as text and null when unset.
	 */
	private String entityID;
	private String entityName;
	private String entityDesc;
	/**
	 * Source repository and archive folder criteria are names, not ids.
	 */
	private String sourceRepName;
	private String archiveFolderName;

	public String getPolicyID() {
		return policyID;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPolicyDesc() {
		return policyDesc;
	}

	public void setPolicyDesc(String policyDesc) {
		this.policyDesc = policyDesc;
	}

	public String getPolicyMgmtId() {
		return policyMgmtId;
	}

	public void setPolicyMgmtId(String policyMgmtId) {
		this.policyMgmtId = policyMgmtId;
	}

	public String getRetentionPeriod() {
		return retentionPeriod;
	}

	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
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

	public String getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	public String getSourceRepName() {
		return sourceRepName;
	}

	public void setSourceRepName(String sourceRepName) {
		this.sourceRepName = sourceRepName;
	}

	public String getArchiveFolderName() {
		return archiveFolderName;
	}

	public void setArchiveFolderName(String archiveFolderName) {
		this.archiveFolderName = archiveFolderName;
	}
}
