/*
 * Restores one table's rows from a source repository into a destination schema, as a job-step
 * thread that reports a true or false result. Callers fill the fields through the setters, then
 * call run. run counts the target table's rows before and after the copy and hands the copy itself
 * to a restore DAO picked by the source repository's platform. It then records the restored count
 * and logs progress. Failures go to threadErrorProcess instead of propagating, and when
 * archiveCycleId is nonzero the finally block closes connections.
 */
package com.valmeto.fas.services.threads;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.archive.dao.impl.InsertIntoTableDAOImpl;
import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.ColumnBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.RestoreDataDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class RestoreFromFASThread extends ArchiveThread implements FASConstants {

	private static final Log logger = LogFactory.getLog(InsertIntoTableDAOImpl.class);
	
	private String disableTriggers;
	private int fetchSize;
	private int insertCommitInterval;
	private Connection connection;
	private int platformId;
	private String srcSchemaName;
	private String destSchemaName;
	private String selectQuery;
	private int sourceRepId;
	private List<ColumnBean> tableColumnList;
	private String tableName;
	private int targetRepId;
	private JdbcTemplate targetTemplate;
	private JdbcTemplate sourceJdbcTemplate;
	/**
	 * A value above 1 adds a PARALLEL hint to the count query, and the value is also passed to
	 * restoreData.
	 */
	private int parallelInsertDegree;
	/**
	 * Besides being passed to restoreData, a nonzero value makes run close a connection obtained
	 * from the target data source, and the injected connection, once it finishes.
	 */
	private int archiveCycleId;
	/**
	 * Zero turns off both the pre-restore and the post-restore row counts written through
	 * archiveReportsDAO.
	 */
	private int jobStepReportId;
	private int metaTableId;
	
	public JdbcTemplate getSourceJdbcTemplate() {
		return sourceJdbcTemplate;
	}

	public void setSourceJdbcTemplate(JdbcTemplate sourceJdbcTemplate) {
		this.sourceJdbcTemplate = sourceJdbcTemplate;
	}

	public int getMetaTableId() {
		return metaTableId;
	}
	
	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public int getJobStepReportId() {
		return jobStepReportId;
	}

	public void setJobStepReportId(int jobStepReportId) {
		this.jobStepReportId = jobStepReportId;
	}

	public int getParallelInsertDegree() {
		return parallelInsertDegree;
	}


	public void setParallelInsertDegree(int parallelInsertDegree) {
		this.parallelInsertDegree = parallelInsertDegree;
	}


	public int getArchiveCycleId() {
		return archiveCycleId;
	}


	public void setArchiveCycleId(int archiveCycleId) {
		this.archiveCycleId = archiveCycleId;
	}

	public String getDisableTriggers() {
		return disableTriggers;
	}


	public int getFetchSize() {
		return fetchSize;
	}


	public int getInsertCommitInterval() {
		return insertCommitInterval;
	}


	public int getPlatformId() {
		return platformId;
	}


	public String getSelectQuery() {
		return selectQuery;
	}


	public int getSourceRepId() {
		return sourceRepId;
	}


	public List<ColumnBean> getTableColumnList() {
		return tableColumnList;
	}


	public String getTableName() {
		return tableName;
	}


	public int getTargetRepId() {
		return targetRepId;
	}


	public JdbcTemplate getTargetTemplate() {
		return targetTemplate;
	}

	
	/**
	 * Returns true only if every step from the pre-count to threadPostProcess completes. Any
	 * Exception or Error returns false after threadErrorProcess has handled it.
	 */
	public boolean run() {
		
		threadPreProcess();
		
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		ArchiveReportsDAOImpl archiveReportsDAO = (ArchiveReportsDAOImpl) AMBeanFactory.get("archiveReportsDAO");
		
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// The DAO is looked up by the platform of sourceRepId, not by the platformId field, which
		// is only passed through to restoreData.
		RestoreDataDAO restoreDataDAO = (RestoreDataDAO) AMBeanFactory.get("restoreDataDAO", 
				repDAO.getPlatformIdOfRepository(sourceRepId));
		
		String tableCountQuery = "SELECT COUNT(*) " + 
								 ( parallelInsertDegree > 1 ? " /*+ PARALLEL (A,"+parallelInsertDegree+") */" : "") +
								 " from " + destSchemaName+"."+StringUtil.surroundWith(tableName,"\"") + " A ";
		
		long restoreRowCount = 0;
		
		try {
		// The baseline count, sent with flag true, is taken only for a fresh run that has a report
		// row. Resume runs skip it.
		if(jobStepReportId != 0  && !isResumeMode()) {
			long preRestoreTableRowCount = targetTemplate.queryForLong(tableCountQuery);
			archiveReportsDAO.updateRowCount(true, jobStepReportId, metaTableId, preRestoreTableRowCount);
		}
		

			amEngineLogAdvice.message(getJobStepId(),"Started restoring data for table <" + tableName + ">");
						
			// Columns typed ROWID, matched case-insensitively, are dropped before the column list
			// reaches restoreData. getColumnType must not return null here.
			List<ColumnBean> cblist = new ArrayList<ColumnBean>();
			for(ColumnBean cb : tableColumnList) {
				if(!cb.getColumnType().equalsIgnoreCase("ROWID"))
					cblist.add(cb);
			}
			
			// The field itself is replaced, so getTableColumnList returns the filtered list after
			// run has reached this point.
			tableColumnList = cblist;
			
			restoreRowCount = restoreDataDAO.restoreData(tableName, srcSchemaName, destSchemaName,
												tableColumnList, 
												selectQuery, 
												sourceJdbcTemplate, 
												targetTemplate, 
												platformId, 
												targetRepId,
												insertCommitInterval, 
												parallelInsertDegree,
												fetchSize,
												archiveCycleId,
												getJobStepId());
			
			ArchiveMetadataDAO archiveMetadataDao = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO",getHomePlatformId());
			
			// The restored count is stored against the job id and metaTableId, through the
			// metadata DAO for the home platform.
			archiveMetadataDao.insertRowCountInRowCountValidationTable(getJobId(),metaTableId,restoreRowCount);
			
			amEngineLogAdvice.message(getJobStepId(),"Restored "+restoreRowCount + " records for the table : " + tableName);
			amEngineLogAdvice.message(getJobStepId(),"Completed restoring data for table <" + tableName + ">");
			
			// Unlike the baseline, the after-restore count, sent with flag false, is also taken in
			// resume mode.
			if(jobStepReportId != 0) {
				long preRestoreTableRowCount = targetTemplate.queryForLong(tableCountQuery);
				archiveReportsDAO.updateRowCount(false, jobStepReportId, metaTableId, preRestoreTableRowCount);
			}
			
			threadPostProcess();
						
			return true;
		} catch (Exception e) {
			threadErrorProcess(e);
			return false;
		} catch (Error re) {
			// The Error is not passed on directly. Its message and cause are copied into a new
			// RuntimeException so that threadErrorProcess receives an Exception.
			threadErrorProcess(new RuntimeException(re.getMessage(), re.getCause()));
			return false;
		}finally {
			// Connections are closed only for a nonzero archiveCycleId. With zero, both the target
			// data source and the injected connection are left as they are.
			if(archiveCycleId != 0) {
				try {
					targetTemplate.getDataSource().getConnection().close();
					if(connection != null)
						if(!connection.isClosed())
							connection.close();
					
				} catch (SQLException e) {
					new RuntimeException(e.getMessage(), e.getCause());
				}
			}
		}
	}

	
	public void setDisableTriggers(String disableTriggers) {
		this.disableTriggers = disableTriggers;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public void setInsertCommitInterval(int insertCommitInterval) {
		this.insertCommitInterval = insertCommitInterval;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public String getSrcSchemaName() {
		return srcSchemaName;
	}

	public void setSrcSchemaName(String srcSchemaName) {
		this.srcSchemaName = srcSchemaName;
	}

	public String getDestSchemaName() {
		return destSchemaName;
	}

	public void setDestSchemaName(String destSchemaName) {
		this.destSchemaName = destSchemaName;
	}

	public void setSelectQuery(String selectQuery) {
		this.selectQuery = selectQuery;
	}

	public void setSourceRepId(int sourceRepId) {
		this.sourceRepId = sourceRepId;
	}

	public void setTableColumnList(List<ColumnBean> tableColumnList) {
		this.tableColumnList = tableColumnList;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTargetRepId(int targetRepId) {
		this.targetRepId = targetRepId;
	}

	public void setTargetTemplate(JdbcTemplate targetTemplate) {
		this.targetTemplate = targetTemplate;
	}
	
}
