/*
 * Applies a retention-policy change for one table inside a framework thread. Callers set the
 * fields through the setters. run() then passes them unchanged to
 * RetentionEngine.modifyRetentionPolicy between the base class's pre- and post-processing hooks.
 * Any failure goes to the error hook and makes run() return false.
 */
package com.valmeto.fas.services.threads;

import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.util.Date;

public class RetentionThread extends ArchiveThread {

	private TableBean tableBean;
	private int destRepId;
	private int jobId;
	private int entityPolicyId;
	private Date policyRelativeDate;
	private int userId;
	private int jobStepId;
	private SearchCriteriaBean searchCriteriaBean;	
	/**
	 * These three default to off or null, and run() passes them as they are when the caller never
	 * sets them.
	 */
	private boolean relatedTables = false;
	private boolean conflictResolve = false;
	private TableBean parentTableBean = null;
	private int entityId;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public TableBean getParentTableBean() {
		return parentTableBean;
	}

	public void setParentTableBean(TableBean parentTableBean) {
		this.parentTableBean = parentTableBean;
	}

	public boolean run() {

		try {
			// The pre-process hook is inside the try, so a failure there also reaches
			// threadErrorProcess and returns false.
			threadPreProcess();
			RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
			retentionEngine.modifyRetentionPolicy(destRepId, tableBean, policyRelativeDate, entityPolicyId, jobId, userId, jobStepId, searchCriteriaBean, 
							conflictResolve, relatedTables, parentTableBean ,entityId);
			// Post-processing runs only when the engine call returned without throwing.
			threadPostProcess();
			
			return true;
		} catch (Exception e) {
			threadErrorProcess(e);
			return false;
		} catch (Error re) {
			// The Error is wrapped in a RuntimeException with its message and cause, so the error
			// hook always receives an Exception.
			threadErrorProcess(new RuntimeException(re.getMessage(), re.getCause()));
			return false;
		}
	}

	public TableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(TableBean tableBean) {
		this.tableBean = tableBean;
	}

	public int getDestRepId() {
		return destRepId;
	}

	public void setDestRepId(int destRepId) {
		this.destRepId = destRepId;
	}

	/**
	 * Overridden to keep the id in this class's own field, which is the value run() passes to the
	 * engine.
	 */
	@Override
	public int getJobId() {
		return jobId;
	}

	@Override
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getEntityPolicyId() {
		return entityPolicyId;
	}

	public void setEntityPolicyId(int entityPolicyId) {
		this.entityPolicyId = entityPolicyId;
	}

	public Date getPolicyRelativeDate() {
		return policyRelativeDate;
	}
	
	public void setPolicyRelativeDate(Date policyRelativeDate) {
		this.policyRelativeDate = policyRelativeDate;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Overridden like the job id, so the step id set here is the one run() hands to the engine.
	 */
	@Override
	public int getJobStepId() {
		return jobStepId;
	}

	@Override
	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}
	
	public boolean isRelatedTables() {
		return relatedTables;
	}

	public void setRelatedTables(boolean relatedTables) {
		this.relatedTables = relatedTables;
	}

	public boolean isConflictResolve() {
		return conflictResolve;
	}

	public void setConflictResolve(boolean conflictResolve) {
		this.conflictResolve = conflictResolve;
	}
}
