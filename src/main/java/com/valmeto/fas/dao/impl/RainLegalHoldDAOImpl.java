/*
 * Applies, closes and queries legal-hold cases in an archive repository by building admin commands
 * and running them through RainCLI. Each public entry point first loads the repository's attribute
 * map with getRepAttrs, then builds a command naming the archive, the case and, for opening a case
 * or adding records, a bcp file of record keys. Applying a hold first produces that bcp file,
 * either exported by a query or written directly from a comma-separated value list, then passes it
 * to legal_hold_add_case_records and deletes it afterwards. Every command's output goes through
 * logOutput, which turns error lines into exceptions and extracts the exported record count.
 * Per-table row counts live in a static map shared by all instances and calls, and applyLegalHold
 * reads it back for its success message.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.dao.LegalHoldDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.RainQueryConstructUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RainLegalHoldDAOImpl implements LegalHoldDAO {

	private static final Log logger = LogFactory.getLog(RainLegalHoldDAOImpl.class);
	/**
	 * Keyed by table name and holding the latest count stored by either bcp-building method;
	 * entries are overwritten but never removed here, so a table's count stays in the map across
	 * jobs and instances.
	 */
	private static HashMap<String,Integer> rowEffectedMap=new HashMap<String, Integer>();
	/**
	 * The applicationLevel flag picks the whole-table path, otherwise the entity path that uses
	 * the parent table and search criteria. The closing message reads whatever count is stored
	 * under the table name, falling back to 0 when the table has no entry.
	 */
	@Override
	public void applyLegalHold(int repId, String caseName, String comments,TableBean tableBean, int currJobId, int jobStepId, String eventType, boolean applicationLevel, SearchCriteriaBean searchCriteriaBean, TableBean parentTableBean,boolean isAllRowsSelected) throws Exception {
		AMEngineLogAdvice logAdvice=(AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");

		try {
			logAdvice.message(jobStepId, "Applying legal hold "+ caseName +  " on table " + tableBean.getName());
			HashMap<String, String> repAttrs = this.getRepAttrs(repId);
			if(applicationLevel) {
				applyLegalHoldforAllTables(repId, caseName, comments, tableBean, currJobId, jobStepId, repAttrs);
			}else{
				applyLegalHoldforEntity(repId, caseName, comments, tableBean,parentTableBean, currJobId, jobStepId, eventType, repAttrs,searchCriteriaBean);
			}

		} catch (Exception e) {
			// The failure is logged against the job step and the same exception is rethrown, so
			// the caller still sees the original cause.
			logAdvice.message(jobStepId, "Error in applying legal hold"+ caseName +  " on table " + tableBean.getName());
			throw e;
		}
	    
		if(rowEffectedMap.containsKey(tableBean.getName())){
			logAdvice.message(jobStepId, " Legal hold " + caseName + " applied successfully on table : " +tableBean.getName()+ " on " + rowEffectedMap.get(tableBean.getName()) + " rows .");
		}else{
			logAdvice.message(jobStepId, " Legal hold " + caseName + " applied successfully on table : " +tableBean.getName()+ " on 0 rows .");
		}
	}

	/**
	 * Exports the table's rows for the case into a bcp file under the job's staging directory,
	 * then adds those records to the case; the file is deleted inside addRecordsToLegalHoldCase
	 * whether or not the add succeeds.
	 */
	private void applyLegalHoldforAllTables(int repId, String caseName,	String comments, TableBean tableBean, int currJobId,	int jobStepId, HashMap<String, String> repAttrs) throws Exception {
		try{
			logger.debug("In apply legal hold impl");
			String schemaName=this.getSchemaName(tableBean.getMetaSchema(),repId);
			RainQueryConstructUtil rainQueryConstructUtil=new RainQueryConstructUtil();
			String sqlQueryForBcp=rainQueryConstructUtil.constructSqlQueryForLHBcp(schemaName,tableBean.getName(),null,caseName);
			String bcpFilePath=this.createLHBCPFile(tableBean.getName(), sqlQueryForBcp,currJobId,repAttrs);
			addRecordsToLegalHoldCase(caseName, comments, bcpFilePath,repAttrs);
		}catch(Exception e){
			throw e;
		}
	}



	/**
	 * Both branches end in the same add step and differ only in how the bcp file of keys is
	 * produced.
	 */
	private void applyLegalHoldforEntity(int repId, String caseName, String comments, TableBean tableBean, TableBean parentTableBean,int currJobId, int jobStepId, String eventType, HashMap<String, String> repAttrs,SearchCriteriaBean searchCriteriaBean) throws Exception {
		String bcpFilePath=null;
		try{
			logger.debug("In apply legal hold impl");
			if(tableBean.isDrivingTable()){
				// driving table: the record keys come from the first search criterion's value list
				bcpFilePath=this.createLHBCPFileFromValues(tableBean.getName(), searchCriteriaBean.getCriteriaList().get(0).getValue().toString(),currJobId,repAttrs);
			}else{
				RainQueryConstructUtil rainQueryConstructUtil=new RainQueryConstructUtil();
				// Non-driving tables are resolved through a query built from this table and its
				// parent table bean.
				String sqlQueryForBcp=rainQueryConstructUtil.constructSqlQueryForEntityLHBcp(tableBean, parentTableBean, caseName);
				bcpFilePath=this.createLHBCPFile(tableBean.getName(), sqlQueryForBcp,currJobId,repAttrs);
			}
			addRecordsToLegalHoldCase(caseName, comments, bcpFilePath,repAttrs);
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Loads repository attributes and delegates to the overload that issues the close-case
	 * command, bracketing it with job-step messages.
	 */
	@Override
	public void removeLegalHold(int repId, String caseName, String comments,TableBean tableBean, int jobId, boolean applicationLevel, int jobStepId) throws Exception {


		AMEngineLogAdvice logAdvice=(AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");

		logAdvice.message(jobStepId, "Removing legal hold " +caseName);
		try{
			HashMap<String, String> repAttrs = this.getRepAttrs(repId);
			removeLegalHold(repId, caseName, comments, tableBean,jobId, repAttrs);
		}catch (Exception e) {
			logAdvice.message(jobStepId, "Error in removing legal hold " +caseName);
			throw e;
		}
		logAdvice.message(jobStepId, "Legal hold " +caseName+" removed successfully .");
	}


	/**
	 * Builds a command such as "legal_hold_close_case ARCH, C1, done" for archive ARCH, case C1
	 * and comments "done"; trimming removes the leading space before execution, and logOutput
	 * throws if any output line reports an error.
	 */
	public void removeLegalHold(int repId, String caseName, String comments,TableBean tableBean, int jobId, HashMap<String, String> repAttrs ) throws Exception {
		logger.debug("-----------------------------Closing legal hold-------------------------");
		try{
			StringBuffer command = new StringBuffer(" legal_hold_close_case ");

			command.append(repAttrs.get("SM_ARCHIVE_NAME"));
			command.append(", ");
			command.append(caseName);
			command.append(", ");
			command.append(comments);
			logger.debug("command = " +command);
			RainCLI rainCLI=new RainCLI();
			// The connection string is built by concatenation from user, the decrypted password,
			// host and port; a missing attribute appears as the literal text null.
			String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" +repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S" + repAttrs.get("SM_HOST") + " -p" +repAttrs.get("SM_PORT");
			List<String> output = rainCLI.execCommand(repAttrs, false, command.toString().trim(), null, "Error in removing legalhold case", query.trim());
			logOutput(output); 
		}catch(Exception e){
			throw e;
		}

	}


	/**
	 * When no bcp path is given, an empty dummy.bcp in the repository directory is created if
	 * absent, so the open command always names a file. The finally block deletes whichever file
	 * was used, including that dummy file, because the path variable is reassigned first.
	 */
	@Override
	public void openLegalHoldCaseForAllTables(String caseName, String comments,String tableBCPFilePath, int repId) throws Exception {


		try{
			HashMap<String, String> repAttrs = this.getRepAttrs(repId);
			if(tableBCPFilePath==null){
				File emptyBcpFile=new File(repAttrs.get("REP_DIRECTORY") + File.separator + "dummy.bcp");
				if(!emptyBcpFile.exists()){
					emptyBcpFile.createNewFile();
				}
				tableBCPFilePath=emptyBcpFile.getAbsolutePath();
			}
			StringBuffer command = new StringBuffer("");
			command.append(" ");
			command.append("legal_hold_open_case ");
			command.append(repAttrs.get("SM_ARCHIVE_NAME"));
			command.append(", ");
			command.append(caseName);
			command.append(", ");
			command.append(tableBCPFilePath);
			command.append(", ");
			command.append(comments);
			logger.debug("opening legal hold for all tables command = " + command);

			RainCLI rainCLI=new RainCLI();
			String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S" + repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT");
			List<String> output = rainCLI.execCommand(repAttrs, false, command.toString().trim(), null, "Error in opening legal hold case", query.trim());
			logOutput(output); 
		}catch(Exception e){
			throw e;
		}finally{
			deleteBCPFile(tableBCPFilePath);
		}
	}

	/**
	 * Sends "legal_hold_add_case_records archive, case, file, comments" to the admin tool. The
	 * finally block deletes the bcp file even when the command fails, so retrying needs a fresh
	 * export.
	 */
	private void addRecordsToLegalHoldCase(String caseName, String comments,String tableBCPFilePath, HashMap<String, String> repAttrs) throws Exception {
		try{
			StringBuffer command = new StringBuffer(" legal_hold_add_case_records ");
			command.append(repAttrs.get("SM_ARCHIVE_NAME"));
			command.append(", ");
			command.append(caseName);
			command.append(", ");
			command.append(tableBCPFilePath);
			command.append(", ");
			command.append(comments);
			RainCLI rainCLI=new RainCLI();
			String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" +	repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S" + repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT");
			List<String> output = rainCLI.execCommand(repAttrs, false, command.toString().trim(), null, "Error in adding legalhold case", query.trim());
			logger.debug("command = " +command);
			logOutput(output); 
		}catch(Exception e){
			throw e;
		}finally{
			deleteBCPFile(tableBCPFilePath);

		}
	}



	/**
	 * A null path is ignored and a missing file is only logged, so calling this twice on the same
	 * path is harmless.
	 */
	private void deleteBCPFile(String tableBCPFilePath) throws Exception {
		if(tableBCPFilePath!=null){
			try {
				File xfile = new File(tableBCPFilePath);
				if(xfile.exists()){
					xfile.delete();
					logger.debug("Deleted the file =" + tableBCPFilePath);
				}else{
					logger.debug("File does not exist for Delete =" + tableBCPFilePath);
				}
			}catch(Exception e){
				throw e;
			}
		}

	}

	// Logs the command output, fails on any error line and returns the reported record count
	private int logOutput(List<String> output) throws Exception {
		ArrayList<String> outputs = new ArrayList<String>(output);
		logger.debug("----------Output of Command--------------");
		int count=0;
		for (String out : outputs) {
			logger.debug("out =" + out);
			// A line containing "already applied" stops the scan, so later lines are neither
			// checked for errors nor counted and the count parsed so far is returned.
			if(out.contains("already applied")){
				break;
			}
			// Matching is case-sensitive over six fixed spellings; "Errors" matches through
			// "Error", while a mixed spelling such as "ErRor" would pass unnoticed.
			if(out.contains("error")||out.contains("Error")||out.contains("Exception")||out.contains("exception")||out.contains("ERROR")||out.contains("EXCEPTION")){
				throw new Exception(out);
			}
			// For "Outputting record 42" the prefix is removed, leaving " 42", which trims to 42;
			// a later such line overwrites the count, and a non-numeric remainder throws
			// NumberFormatException.
			if(out.contains("Outputting record")){
				out = out.replace("Outputting record", "");
				count = Integer.parseInt(out.trim() );
			}
		}
		return count;
	}

	/**
	 * Writes to REP_DIRECTORY/jobId/table_LH.bcp; for example, /stage, job 17 and table ORDERS
	 * give /stage/17/ORDERS_LH.bcp. The export runs through the query tool with the Oracle dialect
	 * option, and the count parsed from its output becomes the table's row count.
	 */
	private String createLHBCPFile(String tableName, String sqlQuery, int jobId, HashMap<String, String> repAttrs) throws Exception{
		logger.debug("Creating bcp file from legalhold engine for rainstor");
		String bcpFilePath = null;
		int rowsEffected = 0;
		try{
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			String bcpFileDirectory = stagingDirectory + File.separatorChar + jobId ;
			bcpFilePath = bcpFileDirectory + File.separatorChar + tableName+ "_LH"+".bcp";
			StringBuffer command = new StringBuffer("export sql as bcp to ");
			command.append(bcpFilePath);
			command.append(" ");
			command.append(sqlQuery);
			command.append(" ; ");
			RainCLI rainCLI=new RainCLI();
			String query = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S" + repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT") + " -Loracle,addFieldMetadata=true";
			List<String> output = rainCLI.execCommand(repAttrs, false, command.toString().trim(), null, "error", query.trim()); 
			logger.debug("command = " +command);
			rowsEffected=logOutput(output);
			logger.info("rows effected for table "+tableName +" ---> "+rowsEffected);
			// The count is stored even when it is zero, which replaces any earlier count for this
			// table.
			rowEffectedMap.put(tableName, rowsEffected);
			logger.debug("BCP file path -----> " + bcpFilePath);
			logger.debug("output ---> " + output.toString());
		}catch(Exception e){
			throw e;
		}

		return bcpFilePath;
	}



	/**
	 * Splits the value list on commas, replaces single quotes with spaces, trims each piece and
	 * writes one key per line; for "'A1','B2'" the file holds A1 and B2 and the count is 2. The
	 * job directory must already exist, since FileWriter does not create parent directories.
	 */
	private String createLHBCPFileFromValues(String tableName, String values, int jobId, HashMap<String, String> repAttrs) throws Exception{
		logger.debug("Creating bcp file from legalhold engine for rainstor");
		String bcpFilePath = null;
		PrintWriter out = null;
		FileWriter outFile=null;
		try{
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			String bcpFileDirectory = stagingDirectory + File.separatorChar + jobId ;
			String delimiterPattern=",";
			String[] columns=values.split(",");
			bcpFilePath = bcpFileDirectory + File.separatorChar + tableName+ "_LH"+".bcp";
			outFile = new FileWriter(bcpFilePath);
			out = new PrintWriter(outFile);
			int count=0;
			for(int i=0;i<columns.length;i++){
				out.println(columns[i].replaceAll("'", " ").trim());
				count++;
			}
			if(count>0){
				logger.info("rows effected for table "+tableName +" ---> "+count);
				rowEffectedMap.put(tableName, count);
			}

		}catch(Exception e){
			throw e;
		} finally{
			// Closing the PrintWriter also closes the FileWriter it wraps, flushing the buffered
			// lines to disk.
			if(out != null)
				out.close();
		}

		return bcpFilePath;
	}


	/**
	 * Runs legal_hold_list_case_comments for the case and returns the raw output lines after
	 * logOutput has checked them for error text.
	 */
	@Override
	public List<String> getLegalHoldCaseComments(String caseName, int repId,TableBean drivingTableBean) throws Exception {
		List<String> commentsList=null;
		try {
			HashMap<String, String> repAttrs = this.getRepAttrs(repId);
			String[] commands=new String[1];
			StringBuffer command = new StringBuffer();
			command.append("legal_hold_list_case_comments ");
			command.append(repAttrs.get("SM_ARCHIVE_NAME"));
			command.append(",");
			command.append(caseName);
			logger.debug("Command:"+command.toString());
			commands[0]=command.toString();
			String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" +	repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S" + repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT");
			RainCLI rainCLI=new RainCLI();
			commentsList = rainCLI.execCommand(repAttrs, false, command.toString().trim(), null, "Error in adding legalhold case", query.trim());
			logger.debug("command = " +command);
			logOutput(commentsList); 
			return commentsList;
		} catch (Exception e) {
			throw e;
		}
	}



	@Override
	public void generateLegalHoldRecordsReport(int entityId, String entityName,List<ColumnBean> displayColumnList, int userId, String legalHoldName, DataRepositoryDefBean targetRepositoryDefinition,OutputStream os) {}


	/**
	 * Loads the repository's attribute map and replaces the stored archive password with its
	 * decrypted form, so every command built from this map carries the plain value.
	 */
	private HashMap<String, String> getRepAttrs(int destRepId) throws Exception {

		HashMap<String, String> repAttrs=null;
		try{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
			dataRepositoryDAO.getRepositoryDetails(destRepId);
			repAttrs=dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);
			Encryptor encryptor=(Encryptor)AMBeanFactory.get("encryptor");
			String password=encryptor.decrypt(repAttrs.get("SM_ARCHIVE_PASSWORD"));
			repAttrs.put("SM_ARCHIVE_PASSWORD", password);
		}catch(Exception e){
			throw e;
		}
		return repAttrs;
	}


	/**
	 * The repository's platform id selects the FASConnection bean, which then resolves the meta
	 * schema name to the schema used for this repository.
	 */
	private String getSchemaName(String metaSchemaName,int destRepId ){
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean=dataRepositoryDAO.getRepositoryDetails(destRepId);
		int platFormId=repositoryBean.getPlatformId();
		FASConnection fasConnection=(FASConnection)AMBeanFactory.get("FASConnection",platFormId);
		String schemaName=fasConnection.getSchemaName(destRepId,metaSchemaName);
		return schemaName;
	}
}
