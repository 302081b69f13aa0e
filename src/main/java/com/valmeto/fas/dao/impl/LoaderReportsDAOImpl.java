package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.JobStepParamsBean;
import com.applimation.domain.impl.JobStepsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.FASCLI;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.SandConnectionFactory;
import com.valmeto.fas.dao.LoaderReportsDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.SandConstants;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/** 
 * Intended to set up and populate the Loader Reports table
 * containing information on the status of the load
 */
public class LoaderReportsDAOImpl implements LoaderReportsDAO, SandConstants {
	private static final Log logger = LogFactory.getLog(LoaderReportsDAOImpl.class);
	private static final String QUOTE = "\"";

	private AMJdbcTemplate amHomeJdbcTemplate;
	private int homePlatformId = 1;
	/**
	 * @param homePlatformId the homePlatformId to set
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * @return the homePlatformId
	 */
	public int getHomePlatformId() {
		return homePlatformId;
	}

	public AMJdbcTemplate getAmHomeJdbcTemplate() {
		return amHomeJdbcTemplate;
	}

	public void setAmHomeJdbcTemplate(AMJdbcTemplate amHomeJdbcTemplate) {
		this.amHomeJdbcTemplate = amHomeJdbcTemplate;
	}

	public void insertLoaderHistory(Integer jobId, int archiveJobId) {
		// The old row for this job pair is deleted before inserting, so a rerun replaces the
		// history entry instead of adding a duplicate.
		getAmHomeJdbcTemplate().update("XA#CRAWLER_HISTORY#DELETE", getHomePlatformId(), new Object[] {Integer.valueOf(jobId), Integer.valueOf(archiveJobId)});
		getAmHomeJdbcTemplate().update("XA#CRAWLER_HISTORY#INSERT", getHomePlatformId(), new Object[] {Integer.valueOf(jobId), Integer.valueOf(archiveJobId)});
	}

	private boolean isSourceStructureSupported(int repId) throws Exception {
		boolean isSourceStructureSupported = false;
		// A repId of 0 is treated as unsupported without any lookup.
		if (repId != 0) {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = 
			dataRepositoryDAO.getRepositoryAttributeValue(
					"SUPPORT_SOURCE_STRUCTURE", repId);
			if (repositoryAttributeBean != null) {
				if ("Y"
						.equalsIgnoreCase(repositoryAttributeBean
										.getAttributeValue())) {
					isSourceStructureSupported = true;
				}
			}
		}
		return isSourceStructureSupported;
	}
	
	private int getEntityIdForArchiveJob(int jobId){
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
		JobBean jobBean = jobDAO.getJob(jobId);
		// Only the first step is read, so a job with no steps throws here.
		JobStepsBean jobStep = (JobStepsBean) jobBean.getSteps().get(0);
		List<JobStepParamsBean> stepParams = jobDAO.getJobStepParams(jobStep
				.getJobStepId());
		// Returns 0 when no ENTITY_ID parameter exists. A non-numeric value throws
		// NumberFormatException.
		int entityId = 0;
		for (JobStepParamsBean paramBean : stepParams) {
			if ("ENTITY_ID".equalsIgnoreCase(paramBean.getName())){
				entityId = Integer.parseInt(paramBean.getValue());
				break;
			}
		}
		return entityId;
	}
	
	/**
	 * Writes a message to the engine log of the given job step.
	 * 
	 * @param jobStepId
	 * @param message
	 */
	protected void logMessage(int jobStepId, String message) {
		((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(
				jobStepId, message);
	}
	
	/**
	 * Counts the rows each entity table holds for the archive job and stores each count in the row
	 * count report.
	 */
	public void collectPostRowCount(HashMap<String, String> repAttrs, JobBean jobBean,
			DefinitionBean arcDefBean, int archiveJobId, int archiveJobStepId, 
			int jobId, int jobStepId,
			int repId, int platformId, 
			DataRepositoryDAO repDAO,File jobDir) throws Exception{
		this.logMessage(jobStepId, "Started Collecting Rowcount information for archive job : "+archiveJobId);
		logger.debug("Archive Job Step Id "+archiveJobStepId);
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory
				.get("archiveMetadataDAO", getHomePlatformId());
		int entityId = getEntityIdForArchiveJob(archiveJobId);
		logger.debug("entity Id for the archive job " + archiveJobId+" is "+entityId);
		List<EntityTableBean> entityTables = archiveMetadataDAO.getEntityTables(entityId);
		//get the connection for the repId 
		FASConnectionFactory connectionFactory = 
			(FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",platformId);
		JdbcTemplate jdbcTemplate = connectionFactory.getFASJdbcTemplate(
				repDAO.getRepositoryDetails(repId), true, new ArrayList<String>(), new TableBean());
		boolean isSourceStructureSupported = isSourceStructureSupported(repId);
		int arcJobStepReportId = 0;
		try{
		// The report id must exist for the archive job step. Any lookup failure aborts the run
		// before any table is counted.
		arcJobStepReportId = amHomeJdbcTemplate.queryForInt("AM#REPORT_ID#SELECT", getHomePlatformId(), 
				new Object[] { new Integer(archiveJobStepId), "View Row Count Report" });
		}catch(Exception e){
			throw new Exception("An exception occurred while running the View Row Count Report report.");
		}
		
		logger.debug("dealing with "+repDAO.getPlatformDetailsOfRepository(repId).getId());
		FASCLI cli = (FASCLI)AMBeanFactory.get("fasCLI",repDAO.getPlatformDetailsOfRepository(repId).getId());
		if (cli instanceof SandCLI) {
			logger.debug("dealing with sandcli.");
		}else if (cli instanceof RainCLI) {
			logger.debug("dealing with raincli");
		}
		
		logger.debug("jobdir is "+jobDir);
		for (EntityTableBean entityTable : entityTables) {
			List<String> commandList = new ArrayList<String>();
			// A connection is opened per table only to resolve the schema name, and it is closed
			// right after.
			FASConnection conn = (FASConnection)jdbcTemplate.getDataSource().getConnection();
			StringBuffer tableSql = new StringBuffer();
			tableSql.append("SELECT COUNT(*) \"COUNT\" FROM ");
			String schemaName = conn.getSchemaName(repId, entityTable.getSchema());
			conn.close();
			// Rain qualifies the table with its schema only when the repository supports source
			// structure. Every other CLI always qualifies it.
			if (cli instanceof RainCLI) {
				if (isSourceStructureSupported) {
					tableSql.append(StringUtil.surroundWith(schemaName,QUOTE)+ ".");
				}
			}else {
				tableSql.append(StringUtil.surroundWith(schemaName,QUOTE)+ ".");
			}
			this.logMessage(jobStepId, "Collecting rowcount for "+StringUtil.surroundWith(entityTable.getName(),QUOTE));
			tableSql.append(StringUtil.surroundWith(entityTable.getName(),QUOTE));
			// Only rows tagged with this archive job are counted. For job 42 the query is SELECT
			// COUNT(*) "COUNT" FROM "S"."T" WHERE APPLIMATION_JOB_ID=42;
			tableSql.append(" WHERE APPLIMATION_JOB_ID="+archiveJobId+";");
			logger.debug("Issuing Query for rowcount "+tableSql);
			logger.info("query for rowcount "+tableSql.toString());
			
			List<String> countString = null;
			long rowCount = 0;
			if (cli instanceof SandCLI) {
				// SM_ARCHIVE_NAME must be present, or toUpperCase() throws. The upper-cased name
				// becomes the database name in the URL.
				String archFolderName = repAttrs.get("SM_ARCHIVE_NAME").toUpperCase();
		    	
		    	SandConnectionFactory scf = (SandConnectionFactory) connectionFactory;
		    	// The static driver and URL are read only after getdriverandurl() has been called
		    	// on the factory.
		    	scf.getdriverandurl();
		    	Class.forName(SandConnectionFactory.SAND_DRIVER);
		    	String URLis = SandConnectionFactory.SAND_URL;
		    	URLis = URLis.replace("$USERNAME", repAttrs.get("SSA_ARCHIVE_USER"));
		    	URLis = URLis.replace("$HOSTNAME", repAttrs.get("SSA_HOST"));
		    	URLis = URLis.replace("$PORTNAME", repAttrs.get("SSA_PORT"));
		    	URLis = URLis.replace("$DATABASENAME", archFolderName);
		    	logger.info("url is "+URLis);
		    	Properties info = new Properties();
		    	info.put("user", repAttrs.get("SSA_ARCHIVE_USER"));
		    	String password = (String)repAttrs.get("SSA_ARCHIVE_PASSWORD");
		    	info.put("password", password);
		    	Connection connection = DriverManager.getConnection(URLis,info);
		    	Statement stmt = connection.createStatement();
		    	// The session setting is applied before the count query runs on the same
		    	// statement.
		    	stmt.execute("ALTER SESSION SET HIDEMETAFIELDS=0");
		    	ResultSet rs = stmt.executeQuery(tableSql.toString());
		    	// COUNT(*) always returns exactly one row, so the result of next() is not checked.
		    	rs.next();
		    	String rowcount = rs.getString(1);
		    	rowCount = Long.parseLong(rowcount);
		    	rs.close();
		    	stmt.close();
		    	connection.close();
			}else if (cli instanceof RainCLI) {
				File rowcountDir = new File(jobDir, "ROW_COUNT");
				// File.delete() does not remove a non-empty directory. Files from earlier tables
				// therefore remain, and mkdir() leaves the existing directory in place.
				if (rowcountDir.exists()) {
					rowcountDir.delete();
				}
				rowcountDir.mkdir();
				// One output file per table, named after the table.
				File randFile = new File(rowcountDir,entityTable.getName()+"_rowcount.out");
				logger.debug("creating file "+randFile.getAbsolutePath());
				if (!randFile.exists()) {
					randFile.createNewFile();
				}
	    		RandomAccessFile outFile = new RandomAccessFile(randFile,"rw");
	    		commandList.add(tableSql.toString());
	    		countString = cli.execCommand(repAttrs, true, commandList, outFile, "error in quering Row_Count_Report for ");
	    		outFile.close();
	    		for (String s : countString) {
		    		logger.debug("rowcount output"+s);
				}
	    		
	    		// the count is the last '|'-separated field of the second output line
	    		String[] countA = null;
	    		// Output with fewer than two lines throws IndexOutOfBoundsException here.
	    		countA = countString.get(1).split("\\|");
				int ind = 0;
				if (countA != null) {
					for (; ind < countA.length; ind++) {
		    			logger.debug("data is "+countA[ind]);
					}
				}

	    		// For a second line such as "A|B| 1234 ", the last field is trimmed and parsed to
	    		// 1234. A non-numeric field throws NumberFormatException.
	    		rowCount = Long.parseLong(countA[countA.length-1].trim());
			}
			// Each table's count is stored under the report id and the table's meta id. If the CLI
			// is neither Sand nor Rain, the count stays 0 and is still written.
			amHomeJdbcTemplate.update("ARCHIVE#POSTSTEP_ROWCOUNT_REPORT#UPDATE", getHomePlatformId(), 
					new Object[]{new Long(rowCount),new Integer(arcJobStepReportId),entityTable.getMetaTableId()});
    		logger.debug("Table " + 
    				StringUtil.surroundWithQuotes(entityTable.getName()) + " archive rowcount=" + rowCount);

		}
    	}

	

}
