package com.valmeto.fas.dao;

/**
 * Reports of the file archive jobs stored in the repository database.
 */
public interface ReportsDAO {

	/**
	 * Record a report of the given type for the job step.
	 */
	public void insertJobStepReport(Integer jobStepId, String reportType);

	/**
	 * Store a zip file produced by the job step.
	 */
	public void storeZIPToHomeDB(Integer jobStepId, String reportName, byte[] zip);
}
