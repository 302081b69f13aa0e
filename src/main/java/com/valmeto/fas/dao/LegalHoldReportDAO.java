package com.valmeto.fas.dao;

import java.io.OutputStream;

/**
 * Reports on the records held by a legal hold case.
 */
public interface LegalHoldReportDAO {

	/**
	 * Write the report of the records of an entity in the target repository held by the legal hold case.
	 */
	public void generateLegalHoldRecordsReport(int targetRepId, int entityId, String entityName, int userId,
			String legalHoldName, OutputStream os) throws Exception;
}
