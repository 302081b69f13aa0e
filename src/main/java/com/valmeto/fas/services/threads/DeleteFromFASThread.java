/*
 * Deletes the rows matched by deleteQuery from one table in a source repository, as a job step
 * thread. When a report row is given and the job is not resuming, run first counts the whole
 * table. It then counts the rows the delete query matches, stores that count in the row count
 * validation table and calls validateRowCount. The delete itself is done by the platform's
 * restoreDataDAO, which receives a JDBC template and the whole-table count query. The platform of
 * sourceRepId selects both the DAO and the connection factory. schemaName, tableName, deleteQuery
 * and sourceRepId must be set before run, and any failure goes to threadErrorProcess and makes run
 * return false.
 */
package com.valmeto.fas.services.threads;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.dao.impl.RestoreDataDAOImpl;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DeleteFromFASThread extends ArchiveThread implements FASConstants{
	private static final Log logger = LogFactory.getLog(DeleteFromFASThread.class);
	
	
	/**
	 * Passed unchanged to deleteDataFromFAS, which decides how it is applied.
	 */
	private int deleteCommitInterval;
	private JdbcTemplate npSrcJdbcTemplate;
	/**
	 * Wrapped in double quotes, like tableName, to build the whole-table count query, so it must
	 * match the identifier's exact case.
	 */
	private String schemaName;
	/**
	 * Must contain FROM, because run builds its match count query from the text starting at the
	 * first FROM.
	 */
	private String deleteQuery;
	/**
	 * Used to look up the platform, which selects the DAO and connection factory, and to fetch the
	 * connection details for every connection and template.
	 */
	private int sourceRepId;
	private String  tableName;
	private int archiveCycleId;
	private int entityId;
	/**
	 * Passed to deleteDataFromFAS, and read by getRecordIndexList under the key
	 * npa_unique_record_index.
	 */
	private Map<String,  String> serachCriteria;
	/**
	 * Zero skips the table count taken before the delete in run.
	 */
	private int jobStepReportId;
	private int metaTableId;
	/**
	 * @return the metaTableId
	 */
	public int getMetaTableId() {
		return metaTableId;
	}

	/**
	 * @param metaTableId the metaTableId to set
	 */
	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}

	/**
	 * @return the jobStepReportId
	 */
	public int getJobStepReportId() {
		return jobStepReportId;
	}

	/**
	 * @param jobStepReportId the jobStepReportId to set
	 */
	public void setJobStepReportId(int jobStepReportId) {
		this.jobStepReportId = jobStepReportId;
	}

	/**
	 * @return the serachCriteria
	 */
	public Map<String, String> getSerachCriteria() {
		return serachCriteria;
	}

	/**
	 * @param serachCriteria the serachCriteria to set
	 */
	public void setSerachCriteria(Map<String, String> serachCriteria) {
		this.serachCriteria = serachCriteria;
	}
	/**
	 * @return the entityId
	 */
	public int getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	/**
	 * @return the deleteCommitInterval
	 */
	public int getDeleteCommitInterval() {
		return deleteCommitInterval;
	}

	/**
	 * @param deleteCommitInterval the deleteCommitInterval to set
	 */
	public void setDeleteCommitInterval(int deleteCommitInterval) {
		this.deleteCommitInterval = deleteCommitInterval;
	}

	/**
	 * @return the deleteQuery
	 */
	public String getDeleteQuery() {
		return deleteQuery;
	}

	/**
	 * @param deleteQuery the deleteQuery to set
	 */
	public void setDeleteQuery(String deleteQuery) {
		this.deleteQuery = deleteQuery;
	}

	/**
	 * @return the archiveCycleId
	 */
	public int getArchiveCycleId() {
		return archiveCycleId;
	}

	/**
	 * @param archiveCycleId the archiveCycleId to set
	 */
	public void setArchiveCycleId(int archiveCycleId) {
		this.archiveCycleId = archiveCycleId;
	}

	public JdbcTemplate getNpSrcJdbcTemplate() {
		return npSrcJdbcTemplate;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public int getSourceRepId() {
		return sourceRepId;
	}

	public String getTableName() {
		return tableName;
	}
	
public boolean run() {
		

		this.threadPreProcess();
		
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");
		ArchiveReportsDAOImpl archiveReportsDAO=(ArchiveReportsDAOImpl)AMBeanFactory.get("archiveReportsDAO");
		// For schema APP and table ORDERS this gives SELECT COUNT(*) from "APP"."ORDERS". The same
		// query is also passed to deleteDataFromFAS.
		String tableCountQuery ="SELECT COUNT(*) from " + StringUtil.surroundWith(this.schemaName, "\"") + "."
				+ StringUtil.surroundWith(this.tableName, "\"");
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		RestoreDataDAO restoreDataDAO=(RestoreDataDAO)AMBeanFactory.get("restoreDataDAO", repDAO.getPlatformIdOfRepository(this.sourceRepId));
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(this.sourceRepId));
		JdbcTemplate srcFasJdbcTemplate=null;
		Statement stmt=null;
		Connection conn = null;
		try {
			conn = connectionFactory.getConnection(repDAO.getRepositoryDetails(this.sourceRepId), true, new ArrayList(),
                    new TableBean());
            srcFasJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(this.sourceRepId), true, new ArrayList(),
                    new TableBean());
            // The table count is taken before any delete, and only for a nonzero report id outside
            // resume mode; in resume mode the stored count is left as it is.
            if (this.jobStepReportId != 0 && !isResumeMode()) {
           	 long preRestoreTableRowCount = srcFasJdbcTemplate.queryForLong(tableCountQuery);
           	 archiveReportsDAO.updateRowCount(true, this.jobStepReportId,this.metaTableId,preRestoreTableRowCount);
			}
            // If the connection is found closed after the count, it is replaced with a new one
            // built from the same repository details.
            if (conn.isClosed()) {
               conn = connectionFactory.getConnection(repDAO.getRepositoryDetails(this.sourceRepId), true, new ArrayList(),
                       new TableBean());
            }
           // count the rows matched by the delete query before deleting them
			String rowCountBeforeDeleteSQL=" SELECT COUNT (*)  ";
			// The text from the first FROM, matched without regard to case, is appended, so DELETE
			// FROM S.T WHERE ID < 10 becomes SELECT COUNT (*)  FROM S.T WHERE ID < 10. A query
			// without FROM gives an index of -1, substring throws, and run ends in the Exception
			// branch.
			rowCountBeforeDeleteSQL=rowCountBeforeDeleteSQL+deleteQuery.substring(deleteQuery.toUpperCase().indexOf("FROM"));
			ArchiveMetadataDAO archiveMetadataDao = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO", getHomePlatformId());
			 // A template whose connection is closed is rebuilt from the repository details before
			 // the match count runs.
			 if (RestoreDataDAOImpl.isConnectionClosed(srcFasJdbcTemplate)) {
		           srcFasJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(this.sourceRepId), true, new ArrayList(),
		                    new TableBean());
		         }
				// Counting, storing and validation all come before deleteDataFromFAS, so the
				// stored figure is the number of rows the delete query matched before any were
				// removed.
				long rowCountBeforeDelete = srcFasJdbcTemplate.queryForLong(rowCountBeforeDeleteSQL);
					  archiveMetadataDao.updateRowCountInRowCountValidationTable(this.getJobId(), this.getMetaTableId(), rowCountBeforeDelete);
			          archiveMetadataDao.validateRowCount(this.getJobId(), this.getMetaTableId());
					  amEngineLogAdvice.message(getJobStepId(), "Started Deleting data for the table : "+this.tableName);
					  srcFasJdbcTemplate.getDataSource().getConnection().close();
					  // The DAO does the delete and receives the commit interval, the report and
					  // table ids, the search criteria, the template and the whole-table count
					  // query.
					  restoreDataDAO.deleteDataFromFAS(	this.archiveCycleId, this.deleteQuery, this.tableName,getJobStepId(), this.deleteCommitInterval, schemaName, 
																	this.jobStepReportId, sourceRepId, this.metaTableId,this.serachCriteria,srcFasJdbcTemplate,tableCountQuery);
				  srcFasJdbcTemplate.getDataSource().getConnection().close();
			this.threadPostProcess();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			logger.error("Error While Deleting the records for the table "+this.tableName, e);
		    this.threadErrorProcess(e);
			return false;
		}catch(Error re){
			logger.error("Error While Deleting the records for the table "+this.tableName, re);
			re.printStackTrace();
			this.threadErrorProcess(new RuntimeException(re.getMessage(), re.getCause()));
			return false;
		}finally {
            try {
                if (stmt != null && !stmt.isClosed()) {
                    stmt.close();
                }
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException sqle) {
            }
        }
	}

	/**
	 * Splits the npa_unique_record_index entry on commas, then removes single quotes and trims
	 * spaces, so 'A1', 'B2' gives [A1, B2]. If the key is missing, split throws a
	 * NullPointerException.
	 */
	private List<String> getRecordIndexList() {
		String recordIndexConcatenatedValues = serachCriteria.get("npa_unique_record_index");
        String[] recordIndexArry = recordIndexConcatenatedValues.split(",");
        List<String> recordIndexList = new ArrayList<String>();
        for (String recordsIndex : recordIndexArry) {
            recordIndexList.add(recordsIndex.replace("'", "").trim());
        }
		return recordIndexList;
	}

	private void updateExpirydate(List<String> recordIndexList) throws Exception {
	}

	public void setNpSrcJdbcTemplate(JdbcTemplate npSrcJdbcTemplate) {
		this.npSrcJdbcTemplate = npSrcJdbcTemplate;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setSourceRepId(int sourceRepId) {
		this.sourceRepId = sourceRepId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}



	
}
