/*
 * Expires and purges archived table records by running command-line tools through RainCLI, using
 * connection attributes loaded for the destination repository. Logical expiry first counts the
 * expired rows with a SQL query over an FASConnection. It then exports the expiry query's rows to
 * a bcp file under the repository staging directory and passes that file to an
 * expire_records_by_file command. Purging runs npa_purge_records, then
 * PurgeUtil.removeRedundantFiles, and reads the purged count from any output line that starts with
 * "Removed". The output of each RainCLI command goes through logOutput, which turns a line that
 * mentions an exception into a thrown Exception.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.PurgeDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.PurgeUtil;
import com.valmeto.fas.util.RainQueryConstructUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RainPurgeDAOImpl implements PurgeDAO {
	
	private static final Log logger = LogFactory.getLog(RainPurgeDAOImpl.class);
	
	/* (non-Javadoc)
	 * @see com.valmeto.fas.dao.PurgeDAO#expireRecordsLogically(com.valmeto.fas.domain.TableBean, int, int, int)
	 */
	public void expireRecordsLogically(TableBean tableBean, int destRepId, int jobId, int jobStepId) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		// The count is taken before the expire command runs. If counting fails,
		// getNumberOfExpiredRecords prints the error and returns 0 instead of stopping the expiry.
		int count = getNumberOfExpiredRecords(tableBean, destRepId);
		try {
			HashMap<String, String> repAttrs = getRepAttrs(destRepId);
			String schemaName = getSchemaName(tableBean.getMetaSchema(),destRepId);
			RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
			String sqlQuery = rainQueryConstructUtil.constructQueryToGetExpiryRecords(schemaName,tableBean.getName());
			logger.debug(sqlQuery);
			// The export must finish before the expire step, because the path returned here is the
			// input file that expire_records_by_file reads.
			String bcpFilePath = createBCPFileForExpiryRecords(tableBean.getName(), sqlQuery, jobId, repAttrs);
			// With a null comment, runExpireCommandForLogicalDelete appends no trailing comment
			// argument.
			runExpireCommandForLogicalDelete(bcpFilePath, null, repAttrs);
		} catch (Exception e) {
			throw e;
		}
		// This is reached only if every step above succeeded, so a failed expiry logs no count.
		logAdvice.message(jobStepId, count + " records expired from table : "+tableBean.getName());
	}

	/* (non-Javadoc)
	 * @see com.valmeto.fas.dao.PurgeDAO#purgeRecords(com.valmeto.fas.domain.TableBean, int, int, int)
	 */
	public synchronized void purgeRecords(TableBean tableBean, int destRepId, int jobId, int jobStepId) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		try{
			HashMap<String,String> repAttrs = getRepAttrs( destRepId );
			String schemaName = getSchemaName(tableBean.getMetaSchema(),destRepId);
			// The arguments are joined with single spaces. SM_ARCHIVE_PASSWORD holds the value
			// that getRepAttrs has already decrypted.
			StringBuffer command = new StringBuffer(" npa_purge_records ");
			command.append(repAttrs.get("SM_ARCHIVE_NAME"));
			command.append(" ");
			command.append(schemaName+".");
			command.append(tableBean.getName());
			command.append(" ");
			command.append("-S");
			command.append(repAttrs.get("SM_HOST"));
			command.append(" ");
			command.append("-p");
			command.append(repAttrs.get("SM_PORT"));
			command.append(" ");
			command.append("-U");
			command.append(repAttrs.get("SM_ARCHIVE_USER"));
			command.append(" ");
			command.append("-P");
			command.append(repAttrs.get("SM_ARCHIVE_PASSWORD"));
			
			RainCLI rainCLI = new RainCLI();
			List<String> output = rainCLI.execCommand( repAttrs, false,"",null, "Error in Purging expire records for "+tableBean.getName(), command.toString());
			logOutput(output);
			
			PurgeUtil purgeUtil = new PurgeUtil();
			// The connection values are passed both one by one and as the whole repAttrs map.
			List<String> result = purgeUtil.removeRedundantFiles(jobId, jobStepId, repAttrs.get("SM_HOST"), repAttrs.get("SM_PORT"), repAttrs.get("SM_ARCHIVE_NAME"), repAttrs.get("SM_ARCHIVE_USER"), repAttrs.get("SM_ARCHIVE_PASSWORD"), repAttrs);
			int count = 0;
			// For each line starting with "Removed", the first run of digits becomes the count.
			// For example, "Removed 12 ..." logs "12 records purged". count is not reset between
			// lines, so a "Removed" line with no digits reuses the previous value, which starts at
			// 0.
			for (String o : result) {
			    if(o.startsWith("Removed")){
				Pattern p = Pattern.compile("[\\d]+");
			    Matcher matcher = p.matcher(o);
			    if(matcher.find()) {
			    	count = Integer.parseInt(matcher.group());
			    }
			    // One message is logged for each "Removed" line, so output with no such line logs
			    // nothing.
			    if(count>0){
			    	logAdvice.message(jobStepId, count + " records purged from table : "+tableBean.getName());
			    } else{
			    	logAdvice.message(jobStepId, "There are no expired records to remove from table : "+tableBean.getName());
			    }
			    }
			}
			
		} catch (Exception e){
			throw e;
		}
	}
	
	/**
	 * Builds the path from REP_DIRECTORY, the job id and the table name. For example, "/stage",
	 * job 42 and ORDERS give "/stage/42/ORDERS_purge.bcp" with a '/' separator. The export
	 * statement is sent as input to npa_query.
	 */
	private String createBCPFileForExpiryRecords(final String tableName, final String sqlQuery, final int jobId, HashMap<String,String> repAttrs) throws Exception {

		String bcpFilePath = null;
		String stagingDirectory = repAttrs.get("REP_DIRECTORY");
		String bcpFileDirectory = stagingDirectory + File.separatorChar + jobId;
		bcpFilePath = bcpFileDirectory + File.separatorChar+tableName+ "_purge" +".bcp";

		StringBuffer command = new StringBuffer("export sql as bcp to ");
		command.append(bcpFilePath);
		command.append(" ");
		command.append(sqlQuery);
		command.append(" ; ");
		
		RainCLI rainCLI = new RainCLI();
		// The -L option is built from fixed text, separate from the repository attributes.
		String query = "npa_query -U"+repAttrs.get("SM_ARCHIVE_USER")+" -P"+repAttrs.get("SM_ARCHIVE_PASSWORD")+" -S"+repAttrs.get("SM_HOST")+" -p"+repAttrs.get("SM_PORT")+" -Loracle,addFieldMetadata=true";
		List<String> output = rainCLI.execCommand( repAttrs, false,command.toString().trim(),null, "error", query.trim());
		logger.debug("command = "+command);
		logOutput(output);
		logger.debug("BCP file path -----> "+bcpFilePath);
		logger.debug("output ---> "+output.toString());
		return bcpFilePath;
	}
	
	/**
	 * The expire command's arguments are comma-separated: archive name, the bcp file, the fixed
	 * exclude_date_check flag, then a log file path. That path comes from replacing ".bcp" with
	 * "_log.bcp", so "/stage/42/ORDERS_purge.bcp" becomes "/stage/42/ORDERS_purge_log.bcp".
	 */
	private void runExpireCommandForLogicalDelete( final String tableBCPFilePath, final String comment, HashMap<String, String> repAttrs ) throws Exception{
		try{
		StringBuffer command = new StringBuffer(" expire_records_by_file ");
		command.append(repAttrs.get( "SM_ARCHIVE_NAME" ));
		command.append(" , ");
		command.append(tableBCPFilePath);
		command.append(" , exclude_date_check, ");
		command.append(tableBCPFilePath.replace(".bcp", "_log.bcp"));
		if( comment != null ){
			command.append(" , ");
			command.append(comment);
		}
		logger.debug("command = "+command);
		RainCLI rainCLI = new RainCLI();
		String query = "npa_admin -U"+repAttrs.get("SM_ARCHIVE_USER")+" -P"+repAttrs.get("SM_ARCHIVE_PASSWORD")+" -S"+repAttrs.get("SM_HOST")+" -p"+repAttrs.get("SM_PORT");
		List<String> output = rainCLI.execCommand( repAttrs, false,command.toString().trim(),null, "Error  in expiring record logically ", query.trim() );
		logOutput(output);
		} catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * This method gets the repository related attributes from the repository id.
	 * @param destRepId - Repository id.
	 * @return - hash map of repository attribute name and value.
	 * @throws Exception - if failed.
	 */
	private HashMap<String, String> getRepAttrs( int destRepId ) throws Exception{
		HashMap<String, String> repAttrs = null;
		try{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue( destRepId );
			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
			// The decrypted password overwrites the stored value in the returned map, so every
			// caller can put it straight into command arguments.
			String password = encryptor.decrypt( repAttrs.get("SM_ARCHIVE_PASSWORD" ));
			repAttrs.put("SM_ARCHIVE_PASSWORD", password);
		}catch ( Exception e ) {
			throw e;
		}
		return repAttrs;
	}
	
	/**
	 * This method gets the schema name from the meta-schema name and the repository id.
	 * @param metaSchemaName - meta-schema name.
	 * @param destRepId - Repository id.
	 * @return schema name.
	 */
	private String getSchemaName( String metaSchemaName, int destRepId ){
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
		int platFormId = repositoryBean.getPlatformId();
		
		// The FASConnection bean is looked up by the repository's platform id, and that bean
		// resolves the real schema name for the meta-schema.
		FASConnection fasConnection = ( FASConnection ) AMBeanFactory.get("FASConnection", platFormId );
		String schemaName = fasConnection.getSchemaName( destRepId, metaSchemaName);
		return schemaName;
		
	}
	
	/**
	 * Scans a copy of the output in order. An "already applied" line ends the scan, so an
	 * exception line that comes after it is not raised. Only the three listed spellings of
	 * "exception" cause a throw, with the whole line as the message.
	 */
	private void logOutput( List<String> output ) throws Exception{
		ArrayList<String> outputs = new ArrayList<String>( output );
		logger.debug( "----------Output of Command--------------" );
		for(String out : outputs) {
			logger.debug("out ="+out);
			if (out.contains("already applied")) {
				break;
			}
			if (out.contains("Exception") || out.contains("exception") || out.contains("EXCEPTION")) {
				throw new Exception(out);
			}
		};
	}

	/**
	 * Maps each policy name from the audit query to its expired-record count. If a policy name
	 * appears in more than one row, the later row's count replaces the earlier one.
	 */
	@Override
	public HashMap<String, Integer> getHashMapForExpiredRecords(final TableBean drivingTableBean, final int destRepId)
			throws Exception {
		HashMap<String, Integer> expiredCountMap = new HashMap<String, Integer>();
		String schemaName = getSchemaName(drivingTableBean.getMetaSchema(), destRepId);
		RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
		String sqlQuery = rainQueryConstructUtil.getQueryToGetExpiredRecordCountForAuditing(schemaName,drivingTableBean.getName());
		Statement statement = null;
		FASConnection connection = null;
		ResultSet rs = null;
		try {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",
					repositoryBean.getPlatformId());
			// A null column list is replaced by an empty list before the connection is requested.
			if (drivingTableBean.getColumnList() != null) {
				connection = (FASConnection) connectionFactory.getConnection(repositoryBean, true,
						drivingTableBean.getColumnList(), drivingTableBean);
			} else {
				connection = (FASConnection) connectionFactory.getConnection(repositoryBean, true,
						new ArrayList<>(), drivingTableBean);
			}
			schemaName = getSchemaName(drivingTableBean.getMetaSchema(), destRepId);
			statement = connection.createStatement();
			rs = statement.executeQuery(sqlQuery);
			// If the query returns no rows, the method returns an empty map.
			if (rs != null) {
				while (rs.next()) {
					String policyName = rs.getString(1);
					int count = rs.getInt(2);
					expiredCountMap.put(policyName, count);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The result set, statement and connection are closed in that order. Closing the
			// statement or connection is skipped when it is already closed.
			try {
				if (rs != null)
					rs.close();

				if (statement != null) {
					if (!statement.isClosed())
						statement.close();
				}
				if (connection != null) {
					if (!connection.isClosed())
						connection.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return expiredCountMap;
	}
	
	/**
	 * Adds up the per-policy counts, so {A=3, B=5} gives 8. Any failure prints its stack trace and
	 * returns 0, because the map is built before any summing starts.
	 */
	public int getNumberOfExpiredRecords(final TableBean drivingTableBean, final int destRepId) {
		int count = 0;
		try {
			HashMap<String, Integer> expiredRecordMap = getHashMapForExpiredRecords(drivingTableBean, destRepId);
			for (Map.Entry<String, Integer> entrySet : expiredRecordMap.entrySet()) {
				count = count + entrySet.getValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
