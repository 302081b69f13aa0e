/*
 * Carries the filters for one search: entity, application and pfv identifiers and names, a
 * reference data location, and nested transaction criteria, all set and read through plain
 * accessors.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.search.TransSearchCriteria;

public class SearchCriteria {
	/**
	 * Fields have package access, so classes in this package can read them without getters;
	 * Integer ids may be null when unset.
	 */
	Integer entityId;
	String entityName;
	Integer applicationId;
	Integer pfvId;
	String metaApp;
	String pfv;
	String pfName;
	TransSearchCriteria transactionCriteria;

	String refDataLoc;

	public String getRefDataLoc() {
		return refDataLoc;
	}

	public void setRefDataLoc(String refDataLoc) {
		this.refDataLoc = refDataLoc;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public Integer getPfvId() {
		return pfvId;
	}

	public void setPfvId(Integer pfvId) {
		this.pfvId = pfvId;
	}

	public TransSearchCriteria getTransactionCriteria() {
		return transactionCriteria;
	}

	public void setTransactionCriteria(
			TransSearchCriteria transactionCriteria) {
		this.transactionCriteria = transactionCriteria;
	}

	public String getMetaApp() {
		return metaApp;
	}

	public void setMetaApp(String metaApp) {
		this.metaApp = metaApp;
	}

	public String getPfv() {
		return pfv;
	}

	public void setPfv(String pfv) {
		this.pfv = pfv;
	}
	
	public String getPfName() {
		return pfName;
	}

	public void setPfName(String pfName) {
		this.pfName = pfName;
	}

	@Override
	public String toString() {
		// Prints six fields, each on its own line that starts with a newline; applicationId,
		// entityName and transactionCriteria are not included, and an unset field prints as null,
		// e.g. entityId 5 with pfv unset gives "\nEntity ID=5\npfv=null".
		StringBuilder sb = new StringBuilder();
		sb.append("\nEntity ID=" + entityId).append("\npfv=" + pfv)
				.append("\npfvId=" + pfvId).append("\npfName=" + pfName);
		sb.append("\nmetaApp=" + metaApp).append("\nrefDataLoc=" + refDataLoc);
		return sb.toString();
	}

}
