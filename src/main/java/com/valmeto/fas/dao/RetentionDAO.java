/*
 * Declares the retention work that each archive store flavour carries out. Two methods set a new
 * policy and start date on the records chosen by a TableBean and a SearchCriteriaBean. Others turn
 * an expression into retention dates, count expired and legal hold records, and map a repository's
 * job policies. Every method declares Exception, so callers must handle store failures themselves.
 */
package com.valmeto.fas.dao;

import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Retention of archived records: new expiration dates and policies, counts of expired records.
 * One implementation per store flavour (bean "retentionDAO" of the store's platform).
 */
public interface RetentionDAO {

	/**
	 * Differs from modifyRetentionPolicyForEntity in taking no entity id and no parent TableBean.
	 * conflictResolve and policyText are handed to the implementation as they are.
	 */
	public void modifyRetentionPolicyForUnrelatedTablesEntity(int destRepId, TableBean tableBean, Date startDate,
			int entityPolicyId, int jobId, int userId, int jobStepId, SearchCriteriaBean searchCriteria,
			boolean conflictResolve, String policyText) throws Exception;

	public void modifyRetentionPolicyForEntity(int destRepId, TableBean tableBean, Date startDate, int entityPolicyId,
			int entityId, int jobId, int userId, int jobStepId, SearchCriteriaBean searchCriteria, boolean conflictResolve,
			TableBean parentBean, String policyText) throws Exception;

	public List<String> getRetentionDateFromExpression(String expression, int repId, TableBean tableBean) throws Exception;

	/**
	 * Both count methods take the job id as a String, unlike the int job ids of the modify
	 * methods.
	 */
	public int getExpiredRecordsCount(String drivingTableName, String schemaName, int repId, String policyDetailsText,
			String jobId) throws Exception;

	public int getExpiredLegalHoldRecordsCount(String drivingTableName, String schemaName, int repId,
			String policyDetailsText, String jobId) throws Exception;

	public HashMap<String, String> getJobPolices(int repId) throws Exception;
}
