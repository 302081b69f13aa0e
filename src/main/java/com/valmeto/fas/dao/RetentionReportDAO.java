/*
 * Declares the report side of a retention job. It fills and clears report data and calculated
 * retention data by job. It generates detail, summary and retention calculation reports as byte
 * arrays, records a job step's report and stores its PDF. notify mails a set of reports, given as
 * a map from a String key to bytes.
 */
package com.valmeto.fas.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Retention reports: data of expired and calculated retention, the PDF reports and their mailing.
 */
public interface RetentionReportDAO {

	public byte[] generateDetailReport(Integer jobId, Integer jobStepId, int targetRepId) throws Exception;

	public byte[] generateSummaryReport(Integer jobId, Integer jobStepId, int targetRepId) throws Exception;

	public void insertJobStepReport(Integer jobStepId, String reportType);

	public void storePDFToHomeDB(Integer jobStepId, String reportName, byte[] pdf);

	public void notify(String to, int jobId, int jobStepId, HashMap<String, byte[]> reports) throws Exception;

	public void insertReportData(Integer jobId, Integer jobStepId, int repId, boolean isDetailRep, Integer entityId)
			throws Exception;

	public void deleteReportData(Integer jobId) throws Exception;

	/**
	 * Takes an int job id while deleteReportData takes an Integer, so only the latter can be
	 * handed a null id.
	 */
	public void deleteCalculatedRetentionData(int jobId) throws Exception;

	public byte[] generateRetentionCalculationReport(Integer jobId, Integer jobStepId, int repId,
			HashMap<String, Object> reportParamMap) throws Exception;

	/**
	 * Returns a HashMap<String, Object>, the same type that generateRetentionCalculationReport
	 * takes as its parameter map.
	 */
	public HashMap<String, Object> insertCalculatedRetentionData(Integer jobId, Integer jobStepId, Map<String, Object> args)
			throws Exception;
}
