/*
 * Groups the three audit settings, store, level and retention, into one plain holder with no
 * defaults or checks.
 */
package com.valmeto.fas.audit;

public class Configuration {
	private AuditStore auditStore;
	private AuditLevel auditLevel;
	private Retention retention;
	
	public AuditStore getAuditStore() {
		return auditStore;
	}
	public void setAuditStore(AuditStore auditStore) {
		this.auditStore = auditStore;
	}
	public AuditLevel getAuditLevel() {
		return auditLevel;
	}
	public void setAuditLevel(AuditLevel auditLevel) {
		this.auditLevel = auditLevel;
	}
	public Retention getRetention() {
		return retention;
	}
	public void setRetention(Retention retention) {
		this.retention = retention;
	}	
}
