package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.dao.CopyTableDataDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.ColumnBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.LoaderEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class RestoreDataForRainDAOImpl extends RestoreDataDAOImpl {
	
	/**
	 * Deletes and recreates the checkpoint file so that a shorter index does not leave trailing
	 * bytes of a longer earlier one; the index is written with the platform default charset.
	 */
	private void writeMaxRestoresdNpauniqueRecordIdex(int jobStepId, String tableName, String recordIndex)
			throws FileNotFoundException, IOException {

		String maxRecordIndexFie = getMaxRestoredRecordIndexFile(jobStepId, tableName);
		File indexFile = new File(maxRecordIndexFie);
		if (indexFile.exists()) {
			indexFile.delete();

		}
		indexFile.createNewFile();
		RandomAccessFile raf = new RandomAccessFile(new File(maxRecordIndexFie), "rw");
		try {
			raf.write(recordIndex.getBytes());
		} finally {
			raf.close();
		}
	}

	@Override
	public long restoreData(String tableName, String srcSchemaName, String destSchemaName,
			List<ColumnBean> tableColumnList, String selectQuery, JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate targetTemplate, int platformId, int targetRepId, int insertCommitInterval,
			int parallelInsertDegree, int fetchSize, int archiveCycleId, int jobStepId) throws Exception {
		CopyTableDataDAO copyTableDAO = (CopyTableDataDAO) AMBeanFactory.get("copyTableDataDAO", platformId);

		long restoreRowCount = 0;
		
		// A non-zero cycle is copied in batches with a resumable checkpoint; cycle 0 copies the
		// whole query in one call.
		if(archiveCycleId != 0) {

			// The cycle path always uses a template built for targetRepId, replacing the one
			// passed in.
			targetTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepId, 1, false);
			// Restore the cycle in batches, resuming after the last restored record index
			while (true) {
				

				// Null means no checkpoint exists for this job step and table, so the first batch
				// starts from the beginning of the cycle.
				String maxRestoredNpaUniquerecordIndex = getMaxRestoresdNpauniqueRecordIdex(jobStepId, tableName);
				String cycleRestoreSelectQuery = null; 
				logger.info("npa unique index is npa_unique_record_index");
				String uniqueRecordIndexQuery = "SELECT npa_unique_record_index FROM " + srcSchemaName + "."+tableName+" WHERE APPLIMATION_JOB_ID = " + archiveCycleId;

				if (maxRestoredNpaUniquerecordIndex != null) {
					// Indexes are compared as quoted SQL strings, so batches follow the database's
					// text ordering of the index.
					cycleRestoreSelectQuery = selectQuery+ " AND npa_unique_record_index > '" + maxRestoredNpaUniquerecordIndex + "'";
					uniqueRecordIndexQuery = uniqueRecordIndexQuery+ " AND npa_unique_record_index > '" + maxRestoredNpaUniquerecordIndex + "'";

				} else {
					cycleRestoreSelectQuery = selectQuery;
				}

				
				Connection sourceConnection = sourceJdbcTemplate.getDataSource().getConnection();
				Statement stmt = sourceConnection.createStatement();
				
				int rowCount = 0;
				String maxRecordIndexToBerestored = null;

				try {
					ResultSet resultSet = stmt.executeQuery(uniqueRecordIndexQuery);
					while (resultSet.next()) {
						rowCount++;
						maxRecordIndexToBerestored = resultSet.getString("npa_unique_record_index");
						// The batch's upper bound is the index of the insertCommitInterval-th row
						// read. With an interval of 1000, rows above the checkpoint are read until
						// the 1000th, and its index becomes the bound. An interval of 0 or less
						// stops after one row.
						if (rowCount >= insertCommitInterval)
							break;
					}
				} finally {
					stmt.close();
					sourceConnection.close();
				}

				
				// The loop ends only when no index above the checkpoint remains.
				if (rowCount == 0 || maxRecordIndexToBerestored == null) {
					break;
				}
				cycleRestoreSelectQuery = cycleRestoreSelectQuery+ " AND npa_unique_record_index <= '"  + maxRecordIndexToBerestored  + "'";
				
				restoreRowCount += copyTableDAO.copyTableDataUsingJDBC(tableName, destSchemaName, tableColumnList,
						cycleRestoreSelectQuery, sourceJdbcTemplate, targetTemplate, -1, platformId, -1, targetRepId,
						null, Integer.toString(fetchSize), Integer.toString(parallelInsertDegree), null, false, false);

				targetTemplate.getDataSource().getConnection().commit();
				// The checkpoint is written only after the copy, so a failure in between repeats
				// this batch when the job is rerun.
				writeMaxRestoresdNpauniqueRecordIdex(jobStepId, tableName, maxRecordIndexToBerestored);
			}

		} else {
			restoreRowCount = copyTableDAO.copyTableDataUsingJDBC(tableName, destSchemaName, tableColumnList,
					selectQuery, sourceJdbcTemplate, targetTemplate, -1, platformId, -1, targetRepId,
					Integer.toString(insertCommitInterval), Integer.toString(fetchSize),
					Integer.toString(parallelInsertDegree), null, false, true);
			
		}

		return restoreRowCount;
	}
	
	public int executeUpdateQuery(String query, int repId,String comment) throws Exception {
		int rowsAffected=0;
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(repId);
		repDAO.getPlatformIdOfRepository(repId);
		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		LoaderEngine loaderEngine = (LoaderEngine) AMBeanFactory
				.get("loaderEngine", repDAO.getPlatformIdOfRepository(repId));
		// The directory name comes from the current time in milliseconds, so each call gets its
		// own directory.
		File cmdDir = new File(AMBeanFactory.mainPath + "tmp" +  File.separator + System.currentTimeMillis());
		String CommandFilepath=LoaderEngine.createCommandFile(cmdDir, new String[] {"use "+repAttrs.get("SM_ARCHIVE_NAME")+" ", query + ";"});
		String command="npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P"
				+ encryptor.decrypt(repAttrs.get("SM_ARCHIVE_PASSWORD"))+ " -S" 
				+repAttrs.get("SM_HOST") + " -p"
				+ repAttrs.get("SM_PORT") +" -Lsql92,addFieldMetadata=true -i"+CommandFilepath;
		List<String> output = loaderEngine.runProcess(command, comment);
		// Deleting command file and directory.
		new File(CommandFilepath).delete();
		cmdDir.delete();
		// The count is the second pipe-separated field of the second output line. For a line "|5|"
		// the split gives "" and "5", which returns 5. Fewer than two output lines throws.
		rowsAffected = Integer.valueOf(output.get(1).split("\\|")[1]);
	
		return rowsAffected;
	}

	@Override
	public void deleteDataFromFAS(int archiveCycleId,String deleteQuery, String tableName,
			int jobStepId,int deleteCommitInterval,String schemaName,
			int jobStepReportId,int sourceRepId ,int metaTableId,
			Map<String, String>serachCriteria,
			JdbcTemplate srcFasJdbcTemplate,
			String tableCountQuery)  throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		ArchiveReportsDAOImpl archiveReportsDAO = (ArchiveReportsDAOImpl) AMBeanFactory
				.get("archiveReportsDAO");
		int deleteRowCount = 0;	
		FASConnectionFactory connectionFactory=(FASConnectionFactory) AMBeanFactory
				.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(sourceRepId));
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		// The passed template may hold a closed connection, so a fresh one is built for the source
		// repository.
		if(isConnectionClosed(srcFasJdbcTemplate)) {
			    logger.info("connection is closed getting new connection ");
				srcFasJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(sourceRepId), true, new ArrayList<>(), new TableBean());
			}
			Connection connection = srcFasJdbcTemplate.getDataSource().getConnection();
			Statement stmt = connection.createStatement();
		try {
		if (archiveCycleId != 0) {
			// Delete the cycle in batches, skipping records under legal hold
			while (true) {
				

				// Uses the same checkpoint lookup as restoreData for this job step and table.
				String maxRestoredNpaUniquerecordIndex = getMaxRestoresdNpauniqueRecordIdex(jobStepId, tableName);
				String cycleRestoreDeleteQuery = null; 
				String uniqueRecordIndexQuery = "SELECT npa_unique_record_index,npa_legal_hold FROM " + StringUtil.surroundWithQuotes(schemaName) + "."+StringUtil.surroundWithQuotes(tableName)+" WHERE APPLIMATION_JOB_ID = " + archiveCycleId;

				if (maxRestoredNpaUniquerecordIndex != null) {
					cycleRestoreDeleteQuery = deleteQuery+ " AND npa_unique_record_index > '" + maxRestoredNpaUniquerecordIndex + "'";
					uniqueRecordIndexQuery = uniqueRecordIndexQuery+ " AND npa_unique_record_index > '" + maxRestoredNpaUniquerecordIndex + "'";
				} else {
					cycleRestoreDeleteQuery = deleteQuery;
			}

				
				ResultSet resultSet = stmt.executeQuery(uniqueRecordIndexQuery);
				int rowCount = 0;
				String maxRecordIndexToBerestored = null;
				List<String> legalHoldRecordIndexList = new ArrayList<String>();
				

					while (resultSet.next()) {
						rowCount++;
						maxRecordIndexToBerestored = resultSet.getString("npa_unique_record_index");
						// Rows under legal hold still count toward the batch size and can set the
						// upper bound. They are excluded from the delete but are passed over by
						// the checkpoint.
						if (resultSet.getString("npa_legal_hold") != null)
							legalHoldRecordIndexList.add(resultSet.getString("npa_unique_record_index"));
						if (rowCount >= deleteCommitInterval)
							break;
					}
			
					if (rowCount == 0 || maxRecordIndexToBerestored == null) {
						break;
					}
					cycleRestoreDeleteQuery = cycleRestoreDeleteQuery+ " AND npa_unique_record_index <= '" + maxRecordIndexToBerestored + "' AND npa_legal_hold is null";
					

					deleteRowCount += executeUpdateQuery(cycleRestoreDeleteQuery, sourceRepId, "Delete data failed ");
					// The count in this message is cumulative across batches, not per batch.
					amEngineLogAdvice.message(jobStepId,"Deleted "+ deleteRowCount +" records for the table : "+ tableName);

					if (legalHoldRecordIndexList.size() > 0) {
						updateExpirydate(legalHoldRecordIndexList);
					}
					writeMaxRestoredNpauniqueRecordIdex(jobStepId, tableName, maxRecordIndexToBerestored);
				

			}

		} else {
			deleteRowCount = executeUpdateQuery(deleteQuery, sourceRepId, "Delete data failed ");
		}
		} finally {
			stmt.close();
			connection.close();
		}
		amEngineLogAdvice.message(jobStepId,"Completed Deleting data for the table : "+ tableName);
		
		if(jobStepReportId!=0){
			// Runs after all deletes, so it records the table's remaining row count.
			long preRestoreTableRowCount = srcFasJdbcTemplate.queryForLong(tableCountQuery);
			archiveReportsDAO.updateRowCount(false, jobStepReportId, metaTableId, preRestoreTableRowCount);
		}

	}

	private void updateExpirydate(List<String> recordIndexList)  throws Exception{

	
	}
	

	/**
	 * Splits a comma-separated value and removes single quotes and surrounding spaces from each
	 * entry.
	 */
	private List<String> getRecordIndexList(Map<String, String >serachCriteria){
		String[] recordIndexArry= serachCriteria.get("npa_unique_record_index").split(",");
		List<String>recordIndexList = new ArrayList<String>();
		for(String recordsIndex: recordIndexArry){
			recordIndexList.add(recordsIndex.replace("'", "").trim());
		}
			
		return recordIndexList;
	}
	
	
	
	
}
