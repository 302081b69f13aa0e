package com.valmeto.fas.dao;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.io.OutputStream;
import java.util.List;

/**
 * Legal hold operations on the records of an archive store. One implementation per store
 * flavour (bean "legalHoldDAO" of the store's platform).
 */
public interface LegalHoldDAO {

	/**
	 * Put the records of a table (and of the entity tables below it) on hold in the given legal hold case.
	 */
	public void applyLegalHold(int repId, String caseName, String comments, TableBean tableBean, int currJobId, int jobStepId,
			String eventType, boolean applicationLevel, SearchCriteriaBean searchCriteriaBean, TableBean parentTableBean,
			boolean isAllRowsSelected) throws Exception;

	/**
	 * Release the records of a table from the given legal hold case.
	 */
	public void removeLegalHold(int repId, String caseName, String comments, TableBean tableBean, int jobId,
			boolean applicationLevel, int jobStepId) throws Exception;

	/**
	 * Open the legal hold case in the archive store for the records listed in the given file.
	 */
	public void openLegalHoldCaseForAllTables(String caseName, String comments, String tableBCPFilePath, int repId)
			throws Exception;

	/**
	 * Comments stored with the legal hold case on the driving table's records.
	 */
	public List<String> getLegalHoldCaseComments(String caseName, int repId, TableBean drivingTableBean) throws Exception;

	/**
	 * Write the report of the records of an entity held by the legal hold case.
	 */
	public void generateLegalHoldRecordsReport(int entityId, String entityName, List<ColumnBean> displayColumnList, int userId,
			String legalHoldName, DataRepositoryDefBean targetRepositoryDefinition, OutputStream os);
}
