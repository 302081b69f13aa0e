/*
 * Applies and removes legal hold marks on archived table rows. It exports the matching row ids
 * with an ssasql `.export` command into a staging file, rewrites that file into an update file,
 * and feeds the update file to an ssaadmin `UPDATETABLES` command. The entry points first load the
 * repository attributes and decrypt the archive password. They then take either an
 * application-level path, with one query per table, or an entity path, whose query comes from
 * search criteria or a parent table. Each export stores its fetched row count in a static map, and
 * the entry points read that map afterwards to report how many rows were affected. A separate
 * method reads a case's comments over a direct SQL connection.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.LegalHoldDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLegalHoldDAOImpl implements LegalHoldDAO{
	private static final Log logger = LogFactory.getLog(SandLegalHoldDAOImpl.class);
	/**
	 * Shared by every instance and every call. createUniqueRowIdFile writes an entry, keyed by the
	 * table name before it is sanitized, and the entry points read it back. A later export of the
	 * same table name overwrites the earlier count, and no entry is ever removed here.
	 */
	private static HashMap<String,Integer> rowEffectedMap = new HashMap<String, Integer>();

	/**
	 * Chooses the all-tables path or the entity path by applicationLevel. Only after that path has
	 * finished does it log the count that the export step stored for this table name. Any failure
	 * is logged against the job step and rethrown, so the success message is only written when no
	 * exception occurred.
	 */
	@Override
	public void applyLegalHold(int repId, String caseName, String comments,
			TableBean tableBean, int currJobId,int jobStepId, String eventType,boolean applicationLevel,SearchCriteriaBean searchCriteriaBean,TableBean parentTableBean,boolean isAllRowsSelected) throws Exception{
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");
		logAdvice.message(jobStepId, "Applying legal hold "+ caseName +" on table : "+tableBean.getName());
		try{
			HashMap<String, String> repAttrs = getRepAttrs(repId);
			if(applicationLevel){
				applyLegalHoldForAllTables(repId, caseName, comments, tableBean, currJobId,jobStepId,repAttrs);   
			}
			else{
				applyLegalHoldforEntity(repId, caseName, comments, tableBean,parentTableBean, currJobId, jobStepId, eventType,repAttrs,searchCriteriaBean,isAllRowsSelected);
			}
		}catch (Exception e) {
			logAdvice.message(jobStepId, "Error in applying legal hold "+caseName+" on table "+tableBean.getName());
			throw e;			
		}
		// When no export stored a count under this exact name, the message reports 0 rows.
		if(rowEffectedMap.containsKey(tableBean.getName())){
			logAdvice.message(jobStepId," Legal hold "+caseName+" applied successfully on table: "+tableBean.getName()+" on "+rowEffectedMap.get(tableBean.getName())+" rows .");
		}else{
			logAdvice.message(jobStepId," Legal hold "+caseName+" applied successfully on table: "+tableBean.getName()+" on 0 rows .");	
		}
	}
	
	/**
	 * Mirrors applyLegalHold, but the entity path gets no parent table, search criteria or event
	 * type. Removal therefore always selects rows from the table's own query.
	 */
	@Override
	public void removeLegalHold(int repId, String caseName, String comments,
			TableBean tableBean,int jobId,boolean applicationLevel,int jobStepId) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");
		try{
			logAdvice.message(jobStepId, "Removing legal hold "+caseName+" from table "+tableBean.getName());
			HashMap<String, String> repAttrs = getRepAttrs(repId);
			if(applicationLevel){
				removeLegalHoldForAllTables(repId, caseName, comments, tableBean, jobId,repAttrs);   
			}
			else{
				removeLegalHoldforEntity(repId, caseName, comments, tableBean, jobId,repAttrs);
			}
		}catch (Exception e) {
			logAdvice.message(jobStepId, "Error in removing legal hold" +caseName+"  from table " +tableBean.getName());
			throw e;
		}
		if(rowEffectedMap.containsKey(tableBean.getName())){
			logAdvice.message(jobStepId, " Legal hold "+caseName+" removed successfully from "+rowEffectedMap.get(tableBean.getName())+" rows of table: "+tableBean.getName());
		}else{
			logAdvice.message(jobStepId, " Legal hold "+caseName+" removed successfully from 0 rows of table: "+tableBean.getName());	
		}
	}
	
	/**
	 * Follows the same export, rewrite and update sequence as the apply path, but passes false so
	 * the update line carries "-" and omits comments. The row-id file is deleted in finally, and
	 * the update file is deleted inside updateLegalhold.
	 */
	public void removeLegalHoldForAllTables(int repId, String caseName, String comments,TableBean tableBean,int jobId,HashMap<String, String> repAttrs) throws Exception {
		String urowidFilePath = null;
		try{
			String schemaName = getSchemaName(tableBean.getMetaSchema(), repId);
			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			String sqlQuery = sandQueryConstructUtil.constructSqlquery(schemaName,tableBean.getName(),caseName);
			logger.debug(" sql query for dat file is ---> "+sqlQuery);
			urowidFilePath = createUniqueRowIdFile(tableBean.getName(),sqlQuery,jobId,repAttrs);
			String datFilePath = createLHDatfile(tableBean.getName(),caseName,comments,urowidFilePath,jobId,repAttrs,false);
			logger.debug("dat file path for table "+tableBean.getName());
			updateLegalhold(datFilePath,repAttrs);
		}
		catch(Exception e){
			throw e;
		}finally{
			deleteLHDatfile(urowidFilePath);
		}
	}
	
	/**
	 * Builds one query for the table and case, exports the row ids, and rewrites them into an
	 * update file with the "+" marker. The temporary row-id file is removed even when the export
	 * or the update throws.
	 */
	private void applyLegalHoldForAllTables(int repId, String caseName, String comments,
			TableBean tableBean,int currJobId,int jobStepId,HashMap<String, String> repAttrs) throws Exception {
		String urowidFilePath = null;
		try{
			String schemaName = getSchemaName(tableBean.getMetaSchema(), repId);
			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			
			String sqlQuery = sandQueryConstructUtil.constructSqlquery(schemaName,tableBean.getName(),caseName);
			logger.debug(" sql query for dat file is ---> "+sqlQuery);
			urowidFilePath = createUniqueRowIdFile(tableBean.getName(),sqlQuery,currJobId,repAttrs);
			String datFilePath = createLHDatfile(tableBean.getName(),caseName,comments,urowidFilePath,currJobId,repAttrs,true);
			logger.debug("dat file path for table "+tableBean.getName());
			updateLegalhold(datFilePath,repAttrs);
		}
		catch(Exception e){
			throw e;
		}finally{
			deleteLHDatfile(urowidFilePath);
		}
		
	}
	/**
	 * Synchronized on this instance, so two updates through the same object never run the ssaadmin
	 * command at once. The connection line uses the SSA_HOST, SSA_EXE_PORT, SSA_ARCHIVE_USER and
	 * decrypted SSA_ARCHIVE_PASSWORD attributes. logOutput throws on the first error line of the
	 * output.
	 */
	private synchronized void updateLegalhold(String datFilePath, HashMap<String, String> repAttrs)throws Exception{
		File file = new File(datFilePath);
		// File.length() is 0 both for an empty file and for a missing one. When the export found
		// nothing, or createLHDatfile wrote nothing, no command runs and the file is left in
		// place.
		if(file.length()>0){
			StringBuffer command = new StringBuffer("UPDATETABLES ");
			try{
				command.append(datFilePath);
				SandCLI sandCLI = new SandCLI();
				String query = "ssaadmin -h "+repAttrs.get("SSA_HOST")+" -p "+repAttrs.get("SSA_EXE_PORT")+" -l "+ repAttrs.get("SSA_ARCHIVE_USER")+"/"+ repAttrs.get("SSA_ARCHIVE_PASSWORD") ;
				logger.debug("command ----> "+command);
				List<String> output = sandCLI.execCommand(repAttrs, command.toString().trim(), null, "Error  in updating legalhold ", query.trim(), true, true);
				logOutput(output);
			}catch(Exception e){
				throw e;
			}finally{
				if(datFilePath != null && file.exists()){
					deleteLHDatfile(datFilePath);
				}
			}
		}
	}

	/**
	 * The target path is REP_DIRECTORY/jobId/<sanitized table>_LH.dat. The first row id is turned
	 * into the full update line, for example "R1 + 'CASE' 'note'", and every following id is
	 * copied unchanged after it. The path is returned even when the row-id file was missing or
	 * empty and nothing was written, so the caller's length check decides whether an update runs.
	 */
	private String createLHDatfile(String tableName,String legalhold,String comments,String uRowIdFilePath,int jobId,HashMap<String, String> repAttrs,boolean isApply)throws Exception{
		String datFilePath = null;
		FileChannel fcin = null;
	    FileChannel fcout = null;
		try {
			tableName = StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName);
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			datFilePath = stagingDirectory+File.separatorChar+jobId+File.separatorChar+tableName +"_LH"+".dat";
			File datFile = new File(datFilePath);
			File uRowIdFile = null;
			if(uRowIdFilePath != null){
				uRowIdFile = new File(uRowIdFilePath);
			}
			// readFirstUniqueRowId is only reached with a non-empty file, so Scanner.next() has a
			// token to return.
			if(uRowIdFile != null && uRowIdFile.length()>0){
				String firstrowId = readFirstUniqueRowId(uRowIdFile);
				String updateString = createUpdateLegalholdString(legalhold,comments,firstrowId,isApply);
				writeUpdateStringInFile(updateString, datFile);
				 fcin =  new FileInputStream(uRowIdFile).getChannel();
			     // Opened in append mode, so the bytes copied next land after the update line
			     // written just before, not over it.
			     fcout = new FileOutputStream(datFile,true).getChannel();
			     // skip the first row id, already written with the update string, then append the rest
			     byte [] buffer = firstrowId.getBytes();
			     // The buffer holds exactly as many bytes as the first id has in the platform
			     // default charset. Reading into it therefore moves the input channel's position
			     // past that id. For "A1\nB2\n" the position becomes 2, and the newline that
			     // follows is copied as well, which keeps B2 on its own line.
			     ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			     fcin.read(byteBuffer);
			     // transferTo stops at the end of the input, so passing the full size as the count
			     // copies only the remaining bytes.
			     fcin.transferTo(fcin.position(), fcin.size(),fcout);
			}			
		}
		catch (Exception e) {
			throw e;						
		}finally{
			if(fcin != null){
				fcin.close();
			}
			if(fcout != null){
				fcout.close();
			}
		}
		return datFilePath;
	}
	
	/**
	 * A null path is a no-op, so finally blocks can call it even when the file was never created.
	 */
	private void deleteLHDatfile(String datFilePath) throws Exception{
		if(datFilePath != null){
			try {
				File file = new File(datFilePath);
				if(file.exists()){
					file.delete();
					logger.debug("Dat file deleted "+datFilePath);
				}else{
					logger.debug("File does not exist for Delete = "+datFilePath);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/**
	 * Every line is logged, and the first line that SandCLI.isLogContainsError flags is thrown as
	 * an exception. The count comes from the last line containing "rows fetched" or "row fetched",
	 * and it is 0 when no such line appears. For example, "4997 rows fetched" becomes "4997  " and
	 * trims to 4997, while "1 row fetched" gives 1. Any other text left around the number makes
	 * parseInt throw NumberFormatException.
	 */
	public int logOutput(List<String> output) throws Exception {
		logger.debug("-------Output of command--------------");
		int count = 0;
		for (String out : output) {
			logger.debug(out);
			if(SandCLI.isLogContainsError(out)){
				throw new Exception(out);
			}
			//rows fetched
			if(out.contains("rows fetched") || out.contains("row fetched")){
				// The test must be on the plural first. "row fetched" is not a substring of "rows
				// fetched", so each form needs its own replace.
				if(out.contains("rows fetched")){
					out= out.replace("rows fetched", " ");
				}else{
					out= out.replace("row fetched", " ");
				}
				count = Integer.parseInt(out.trim());
			}
		}
		logger.debug("---End---");
		return count;
	}

	@Override
	public void openLegalHoldCaseForAllTables(String caseName, String comments,
			String tableBCPFilePath, int repId) throws Exception{
	}
	
	/**
	 * A driving table builds its query from the search criteria and goes through the row-id
	 * rewrite with the "+" marker. A child table instead joins against its parent table and
	 * schema, and its export is sent straight to updateLegalhold. In both cases the export step
	 * records the row count used in the final log message.
	 */
	private void applyLegalHoldforEntity(int repId, String caseName,String comments, TableBean tableBean,TableBean parentTableBean, int currJobId,int jobStepId,String eventType,HashMap<String, String> repAttrs,SearchCriteriaBean searchCriteriaBean,boolean isAllRowsSelected) throws Exception{
		String datFilePath = null;
		String urowidFilePath = null;
		try{
			logger.debug("In apply legal hold impl");
			String schemaName = getSchemaName(tableBean.getMetaSchema(), repId);
			if(tableBean.isDrivingTable()){
				SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
				String sqlQueryForBcp = sandQueryConstructUtil.constructSqlQueryForEntityDrivingTalbeLHDat(schemaName,tableBean,searchCriteriaBean,caseName,comments,isAllRowsSelected);
				urowidFilePath = createUniqueRowIdFile(tableBean.getName(), sqlQueryForBcp, currJobId,repAttrs);
				datFilePath = createLHDatfile(tableBean.getName(),caseName,comments,urowidFilePath,currJobId,repAttrs,true);
			}
			else{
				String parentSchemaName = getSchemaName(parentTableBean.getMetaSchema(), repId);
				SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
				String sqlQueryForBcp = sandQueryConstructUtil.constructSqlQueryForEntityLHDat(schemaName,tableBean,parentTableBean,caseName,comments,parentSchemaName);
				logger.debug("---SQL query for---"+sqlQueryForBcp);
				// the exported file is used directly as the update file
				datFilePath = createUniqueRowIdFile(tableBean.getName(), sqlQueryForBcp, currJobId,repAttrs);
				logger.debug("----Path of dat file for "+tableBean.getName()+"---"+datFilePath);
			}
			updateLegalhold(datFilePath,repAttrs);
		}catch(Exception e){
			throw e;
		}
		finally{
			// Only the separate row-id file is deleted here, and it stays null on the child-table
			// branch. Deleting the update file is left to updateLegalhold.
			deleteLHDatfile(urowidFilePath);
		}
		
	}
	/**
	 * Removal at entity level always goes through the row-id file and the "-" marker, whether or
	 * not the table is a driving table.
	 */
	private void removeLegalHoldforEntity(int repId, String caseName,String comments, TableBean tableBean,int currJobId, HashMap<String, String> repAttrs) throws Exception{
		String datFilePath = null;
		String urowidFilePath = null;
		try{
			logger.debug("In apply legal hold impl");
			String schemaName = getSchemaName(tableBean.getMetaSchema(), repId);
			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			String sqlQueryForBcp = sandQueryConstructUtil.constructSqlQueryForRemoveEntityLHDat(schemaName,tableBean,caseName,comments);
			urowidFilePath = createUniqueRowIdFile(tableBean.getName(), sqlQueryForBcp, currJobId,repAttrs);
			datFilePath = createLHDatfile(tableBean.getName(),caseName,comments,urowidFilePath,currJobId,repAttrs,false);
			updateLegalhold(datFilePath,repAttrs);
		}catch(Exception e){
			throw e;
		}
		finally{
			deleteLHDatfile(urowidFilePath);
		}
	}
	
	/**
	 * The delimiter is a bare "\n", so the token is the text before the first newline. Any
	 * carriage return before it stays part of the returned id.
	 */
	private String readFirstUniqueRowId(File file) throws Exception{
		String rowId = null;
		Scanner s = null;
		try{
			s = new Scanner(file);
			s.useDelimiter("\\n");
			rowId = s.next();
			
		}catch(FileNotFoundException e){
			throw e;
		
		}finally{
			if(s != null){
				s.close();
			}
		}
		return rowId;
	}
	
	private void writeUpdateStringInFile(String s,File file)throws Exception{
		FileWriter fileWriter = null;
		BufferedWriter out = null;
		try{
			// FileWriter without the append flag truncates the file, so each run starts the update
			// file with just this line.
			fileWriter = new FileWriter(file);
		    out = new BufferedWriter(fileWriter);
		    out.write(s);		        
		}catch(Exception e){
			   throw e;
		}finally{
			if(out !=null)
				out.close();
			if(fileWriter !=null)
				fileWriter.close();
		}
	}
	
	/**
	 * Produces "<id> +|- '<case>'" and, only when adding with non-blank comments, adds "
	 * '<comments>'". For example, id R1, case O'Neil, comments "ok" and isAdd true give "R1 +
	 * 'O''Neil' 'ok'". Removing with the same values gives "R1 - 'O''Neil'". The final trim drops
	 * edge whitespace that comes from the row id.
	 */
	private String createUpdateLegalholdString(String legalhold,String comments,String urowId,boolean isAdd){
		StringBuffer query = new StringBuffer(urowId);
		query.append(" ");
		if(isAdd){
			query.append("+");
		}
		else{
			query.append("-");
		}
		query.append(" ");
		query.append("'");
		query.append(quoteField(legalhold));
		query.append("'");
		if(isAdd && comments !=null && comments.trim().length()>0  ){
			query.append(" ");
			query.append("'");
			query.append(quoteField(comments));
			query.append("'");
		}
		return query.toString().trim();
	}

	/**
	 * Doubling each single quote keeps the value inside its quoted field. A null value stays null,
	 * and StringBuffer appends it as the text "null".
	 */
	private String quoteField(String value){
		return value == null ? null : value.replace("'", "''");
	}
		
	/**
	 * Writes to REP_DIRECTORY/jobId/<sanitized table>_dummy.dat. The statement takes the form
	 * ".export{<sql>} into '<path>'" followed by the escape clause. It runs through ssasql with
	 * SM_ARCHIVE_NAME passed twice, plus the archive user and password. The returned path is
	 * either used as the row-id source or, for child tables, sent to updateLegalhold as the update
	 * file itself.
	 */
	private String createUniqueRowIdFile(String tableName,String sqlQuery,int jobId, HashMap<String, String> repAttrs) throws Exception{
		String datFilePath = null;
		int rowsEffected = 0;
		String originalTableName =tableName;
		try{
			tableName = StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName);
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			datFilePath = stagingDirectory+File.separatorChar+jobId+File.separatorChar+tableName+"_dummy"+".dat";
			String escape = " escape '\\x20' '\\x20' '\\x0A' '-' ;";
			File file = new File(datFilePath);
			// The empty file exists before the export runs, so the length checks further on see 0
			// rather than a missing path. createNewFile throws IOException when the jobId
			// directory does not exist.
			file.createNewFile();
			StringBuffer command = new StringBuffer(".export{");
			command.append(sqlQuery);
			command.append("} into '");
			command.append(datFilePath);
			command.append("'");
			command.append(escape);
			logger.debug("command for creating dat file ----> " + command);
			SandCLI sandCLI = new SandCLI();
			String dbConnect = repAttrs.get("SM_ARCHIVE_NAME");
			String query = "ssasql "+repAttrs.get("SM_ARCHIVE_NAME")+" "+dbConnect+" "+repAttrs.get("SSA_ARCHIVE_USER")+"/"+repAttrs.get("SSA_ARCHIVE_PASSWORD") ;
			List<String> output = sandCLI.execCommand(repAttrs, command.toString().trim(), null, "Error creating Retention dat file", query.trim(), false, false);
			rowsEffected = logOutput(output);
			// logOutput returns 0 when no count line appears, so a zero count is also stored in
			// the map.
			if(rowsEffected>=0){
				logger.info("rows effected for table "+tableName+" ---> "+rowsEffected);
				rowEffectedMap.put(originalTableName, rowsEffected);
			}
		}catch(Exception e){
			throw e;
		}
		return datFilePath; 
	}

	/**
	 * Opens a connection through the platform's connection factory, passing one VARCHAR column
	 * named COMMENTS as the display column. It then runs the constructed query and collects that
	 * column from every row. The result is an empty list when no rows match. The result set,
	 * statement and connection are each closed in finally, but only when they were opened and are
	 * not already closed.
	 */
	@Override
	public List<String> getLegalHoldCaseComments(String caseName, int repId,TableBean drivingTableBean)
			throws Exception {
		List<String> commentsList = null;
		ResultSet rs = null;
		FASConnection connection=null;
		Statement commentsSQLStatement = null;
		try{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)(AMBeanFactory.get("dataRepositoryDAO"));
	        DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);
	        int platFormId = repositoryBean.getPlatformId();
	        FASConnectionFactory connectionFactory = (FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",platFormId);
	        List<ColumnBean> displayColumnBeanList = new ArrayList<ColumnBean>();
	        ColumnBean columnBean = new ColumnBean();
			columnBean.setColumnName("COMMENTS");
			columnBean.setColumnType("VARCHAR");
			displayColumnBeanList.add(columnBean);
			connection = (FASConnection) connectionFactory.getConnection(repositoryBean, true, displayColumnBeanList, drivingTableBean);
			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			String schema = getSchemaName(drivingTableBean.getMetaSchema(), repId);
			String sqlQuery = sandQueryConstructUtil.constructFetchCommentsSQL(caseName, schema, drivingTableBean.getName());
			commentsSQLStatement = connection.createStatement();
			rs = commentsSQLStatement.executeQuery(sqlQuery);
			commentsList = new ArrayList<String>();
			while(rs.next()){
				commentsList.add(rs.getString("COMMENTS"));
			}
		}catch(Exception e){
			throw e;
		}
		finally{
			if(rs != null && !rs.isClosed()){
				rs.close();
			}
			if(commentsSQLStatement != null && !commentsSQLStatement.isClosed()){
				commentsSQLStatement.close();
			}
			if(connection != null && !connection.isClosed()){
				connection.close();
			}
		}
		return commentsList;
		
	}
	
		/**
		 * Returns the repository's attribute map with SSA_ARCHIVE_PASSWORD replaced by its
		 * decrypted value. Every command string built later reads that plain value from the map.
		 */
		private HashMap<String, String> getRepAttrs(int destRepId) throws Exception{
			HashMap<String, String> repAttrs = null;
			try {
				DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)(AMBeanFactory.get("dataRepositoryDAO"));
		        DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
		        repositoryBean.getPlatformId();
				repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);
				Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
				String password = encryptor.decrypt(repAttrs
						.get("SSA_ARCHIVE_PASSWORD"));
				repAttrs.put("SSA_ARCHIVE_PASSWORD", password);
			

				return repAttrs;

			} catch (Exception e) {
				throw e;
			}
		}
		
		/**
		 * The physical schema name comes from the FASConnection bean registered for the
		 * repository's platform id, based on the table's meta schema name.
		 */
		private String getSchemaName(String metaSchemaName, int destRepId) {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)(AMBeanFactory.get("dataRepositoryDAO"));
	        DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
	        int platFormId = repositoryBean.getPlatformId();
			FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", platFormId);
			String schemaName = fasConnection.getSchemaName(destRepId, metaSchemaName);
			return schemaName;
		}


		@Override
		public void generateLegalHoldRecordsReport(int entityId, String entityName, List<ColumnBean> displayColumnList, int userId, String legalHoldName, DataRepositoryDefBean targetRepositoryDefinition, OutputStream os) {			
		}
	
	public static void main(String[] args) {
		 String s = "4997 rows fetched";
		 String regexp = "\\d+\\s+rows fetched+\\s+";
		 Pattern r = Pattern.compile(regexp);
		 r.matcher(s);
	}
}
