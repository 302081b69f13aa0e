/*
 * Carries one entity's identifiers and names, its application and pfv ids, a reference data
 * location and a TransSearchCriteria for transaction searches. The class only stores these values
 * through getters and setters, and toString lists some of them for logging.
 */
package com.valmeto.fas.domain;

import com.valmeto.fas.search.TransSearchCriteria;

public class EntityBean {
	 /**
	  * Label values for the two data discovery sides, here "Destination" and "Source".
	  */
	 public static final String DATA_DISCOVERY_DESTINATION = "Destination";
	 
	 public static final String DATA_DISCOVERY_SOURFCE = "Source";
	 
	long entityId ;
	String entityName ;
	long applicationId ;
	long pfvId ;
	String metaApp ;
	String pfv;
	String pfName;
	TransSearchCriteria transactionCriteria ;
	/**
	 * Starts as an empty string rather than null, so toString prints "refDataLoc=" when it is
	 * unset.
	 */
	String refDataLoc = "" ;
	
	
	public String getRefDataLoc() {
		return refDataLoc;
	}
	public void setRefDataLoc(String refDataLoc) {
		this.refDataLoc = refDataLoc;
	}
	public long getEntityId() {
		return entityId;
	}
	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}
	public long getPfvId() {
		return pfvId;
	}
	public void setPfvId(long pfvId) {
		this.pfvId = pfvId;
	}
	public TransSearchCriteria getTransactionCriteria() {
		return transactionCriteria;
	}
	public void setTransactionCriteria(TransSearchCriteria transactionCriteria) {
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
	
	/**
	 * Puts each field on its own line after a leading newline; entityName, applicationId and
	 * transactionCriteria are not included.
	 */
	@Override
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		sb.append("\nEntity ID="+entityId);
		 sb.append("\npfv="+pfv);
		 sb.append("\npfvId="+pfvId);
		 sb.append("\npfName="+pfName);
		 sb.append("\nmetaApp="+metaApp);
		 sb.append("\nrefDataLoc="+refDataLoc);
		 return sb.toString();
		 
	 }
	 
	 
}
