/*
 * Adds, removes and updates tags on the records chosen by a search against an entity's driving
 * table, by writing a value per row into archive metafields and recording which tag sits in which
 * metafield. Each public operation loads the repository attributes with the archive password
 * decrypted, resolves the driving table and its schema, builds a query through
 * RainQueryConstructUtil, and turns that query's rows into a comma-separated .bcp file under the
 * job's staging folder. It then runs update_metafield with that file and deletes the file. Date
 * and number tags each take a metafield of their own, while varchar tags share the varcharColumn
 * column, which holds "$name=value" pairs. The metadata row for varcharColumn keeps the tag names
 * as "!a!b!". The helper methods read the DAO fields that a public method sets when it starts.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.TaggingDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.RainQueryConstructUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RainTaggingDAOImpl implements TaggingDAO {

	private static final Log logger = LogFactory
			.getLog(RainTaggingDAOImpl.class);

	/**
	 * Looked up from AMBeanFactory at the start of each public method and then read by the private
	 * helpers, which throw if taggingMetaDAO is still null.
	 */
	private ILMMetadataDAOImpl ilmMetadataDAO = null;
	private TaggingMetadataDAOImpl taggingMetaDAO = null;
	private RainQueryConstructUtil rainQueryConstructUtil = null;

	/**
	 * Set at the end of each public call from the search criteria and used only in the completion
	 * message. The helper methods declare their own local count, which hides this field.
	 */
	private int count = 0;

	/**
	 * This method adds tag to the currently set driving table in metadata
	 * repository according to tag data type. If all date/number metafields
	 * are already in use, the tag is stored in the varchar metafield instead.
	 * 
	 * @param entityId
	 * @param repId
	 * @param tagName
	 * @param tagValue
	 * @param tagDataType
	 * @param userId
	 * @param searchCriteriaBean
	 * @param jobId
	 * @param jobStepId
	 * @param isAllDataSelected
	 * @throws Exception 
	 */
	@Override
	public void addTag(int entityId, int repId, String tagName,
			String tagValue, String tagDataType, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected)
		throws Exception {

		// Fetched before the try block so that the catch can still log the failure for this job
		// step before it rethrows.
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
				.get("amEngineLogAdvice");
		logAdvice.message(jobStepId, "Adding tag "+ tagName +" with tag Value = "+ tagValue +" on selected records.");
		try{
			// repAttrs supplies SM_ARCHIVE_NAME, REP_DIRECTORY and the host, port, user and
			// password that the command-line calls need.
			HashMap<String,String> repAttrs = getRepAttrs(repId);
			
			String archiveFolder = repAttrs.get("SM_ARCHIVE_NAME");
	
			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory
					.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory
					.get("taggingMetadataDAO");
	
			TableBean drivingTableBean = ilmMetadataDAO
					.getEntityDrivingTableBean(repId, entityId, userId, true,false);
			// The schema lookup and every query below depend on the meta schema, so a null value
			// stops the operation before any file or metafield is touched.
			if(drivingTableBean.getMetaSchema()==null){
				throw new Exception("Meta schema name is null in addTag");
			}
			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(),repId);
			
			// Tags already stored for this entity with the requested data type.
			// checkAvailableField uses their count and their column names to pick a free
			// metafield.
			List<MetaTagDetailsBean> metaTagBeanList = taggingMetaDAO.getMetaTagDetailsBean(
					entityId, repId, tagDataType);
	
			rainQueryConstructUtil = new RainQueryConstructUtil();
	
			MetaTagDetailsBean metaTagDrivingTableBean = new MetaTagDetailsBean();
			metaTagDrivingTableBean.setEntityId(entityId);
			String drivingTableName = drivingTableBean.getName();
			metaTagDrivingTableBean.setMetaTableName(drivingTableName);
			metaTagDrivingTableBean.setTargetRepId(repId);
			metaTagDrivingTableBean.setTagDataType(tagDataType);
			String availableMetaFieldColumn = null;
			
			availableMetaFieldColumn = checkAvailableField(metaTagDrivingTableBean, metaTagBeanList,
					entityId, archiveFolder, tagDataType);
	
			// Logic to construct a query based on tag data type i.e date/number
			// /varchar. If tag data given
			// is number then check value should contain any character.
			logger.debug("Tag data type after checking metafiled ---> "+metaTagDrivingTableBean.getTagDataType());
			logger.debug("Available metafield is "+availableMetaFieldColumn);
			
			tagDataType = metaTagDrivingTableBean.getTagDataType();
			// A date is expected in dd-MMM-yyyy form and is rewritten as yyyy-MM-dd before it goes
			// into the query. A value that fails to parse throws ParseException, which the catch
			// logs and rethrows.
			if(tagDataType.equalsIgnoreCase("date")) {
				SimpleDateFormat sdf= new SimpleDateFormat("dd-MMM-yyyy");
				Date date= sdf.parse(tagValue);
				tagValue= new SimpleDateFormat("yyyy-MM-dd").format(date);
				logger.debug("tagValue:"+tagValue);
			}
			
			// Integer.parseInt accepts only whole numbers that fit in an int, so "12.5" and
			// "3000000000" are both rejected here.
			if(tagDataType.equalsIgnoreCase("number")) {
				try {
					Integer.parseInt(tagValue);
				}catch (NumberFormatException nfe) {
					throw new Exception("Tag value for number datatype does not conatin number ! "
					+ tagValue);
				}
			}
			
			String sqlQuery = null;
			String bcpFilePathForDrivingTable = null;
			
			// For date and number tags the export query itself yields the row id and the new
			// value. The file is written to the chosen metafield, and a metadata row is then
			// created for it.
			if( tagDataType.equalsIgnoreCase("date") ||
				tagDataType.equalsIgnoreCase("number")
				) {
					sqlQuery = rainQueryConstructUtil
							.getQueryForAddingTagForDateOrNumber(schemaName,
									drivingTableName, tagValue,
									searchCriteriaBean);
		
					bcpFilePathForDrivingTable = createMetafieldBCPFileForDateOrNumber(
							drivingTableName,
							sqlQuery, jobId,repAttrs);
					insertTagDetailsForDateOrNumbers(
							metaTagDrivingTableBean, tagName,
							availableMetaFieldColumn,
							bcpFilePathForDrivingTable, archiveFolder, repAttrs);
			}else if(tagDataType.equalsIgnoreCase("varchar")){
				//get existing varchar metafield value
				metaTagBeanList = taggingMetaDAO.getMetaTagDetailsBean(
						entityId, repId, tagDataType);
				
				// The list was just reloaded with the type that may have been switched to varchar,
				// so insertTagDetailsForVarchar sees the existing varchar metadata row. The query
				// returns each selected row's id and its current varchar value.
				sqlQuery = rainQueryConstructUtil
						.getQueryToGetexistingVarcharMetafieldValue(
								schemaName,drivingTableName,varcharColumn,searchCriteriaBean);
				
				// Append mode merges name=value into each row's existing pairs, and the file is
				// written in Java instead of being exported.
				bcpFilePathForDrivingTable = createMetafieldBCPFileForVarChar(repId, 
						schemaName, drivingTableBean, 
						drivingTableName,tagName,tagValue,"Append",sqlQuery,repAttrs,jobId);
		
				insertTagDetailsForVarchar(metaTagDrivingTableBean,metaTagBeanList,
						tagName, archiveFolder, bcpFilePathForDrivingTable, repAttrs);
				
			}
		}catch(Exception e){
			 logAdvice.message(jobStepId, "Error in Adding tag "+tagName+" on selected records.");
			// Rethrown after logging, so the success message and the count below are reached only
			// when every step succeeded.
			throw e;
		}
		// The count comes from the number of values in the search criteria, not from the rows that
		// were actually changed.
		count = getNumberOfRecords(searchCriteriaBean);
		logAdvice.message(jobStepId, "Tag "+tagName+" with tag value = "+ tagValue +" added successfully on "+count+" records.");
	}

	/**
	 * This method removes tag from currently set driving table in meta data
	 * repository.
	 * 
	 * @param entityId
	 * @param tagName
	 * @param userId
	 * @param searchCriteriaBean
	 * @param jobId
	 * @param jobStepId
	 * @param isAllDataSelected
	 * @throws Exception 
	 */
	@Override
	public void removeTag(int repId, int entityId, String tagName, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected)
		throws Exception {

		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
					.get("amEngineLogAdvice");

		logAdvice.message(jobStepId, "Removing Tag "+ tagName +" from selected records.");
		try{
			HashMap<String,String> repAttrs = getRepAttrs(repId);
			
			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory
					.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory
					.get("taggingMetadataDAO");
			rainQueryConstructUtil = new RainQueryConstructUtil();
			String archiveFolder = repAttrs.get("SM_ARCHIVE_NAME");
			TableBean drivingTableBean = ilmMetadataDAO
					.getEntityDrivingTableBean(repId, entityId, userId, true,false);
			if(drivingTableBean.getMetaSchema()==null){
				throw new Exception("Meta schema name is null in removeTag");
			}
			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(),repId);

			// An unknown tag only logs a message. Control still falls through to the success
			// message after the try block.
			if (taggingMetaDAO.checkTagExists(entityId, repId, tagName)) {
				MetaTagDetailsBean metaTagBean = taggingMetaDAO
						.getMetaTagBean(entityId, repId, tagName);
				String tagDataType = metaTagBean.getTagDataType();
				
				String sqlQuery = null;
				String bcpFilePathForDrivingTable = null;
	
				if ( tagDataType.equalsIgnoreCase("date") ||
					 tagDataType.equalsIgnoreCase("number")
					) {
					
					// A null criteria bean makes the last argument true, so the query covers the
					// table without a search filter.
					if(searchCriteriaBean!=null){
						sqlQuery = rainQueryConstructUtil
								.getQueryForRemovingTagForDateOrNumber(schemaName,
										metaTagBean.getMetaTableName(), tagName,"",searchCriteriaBean,false);
					}else{
						sqlQuery = rainQueryConstructUtil
								.getQueryForRemovingTagForDateOrNumber(schemaName,
										metaTagBean.getMetaTableName(), tagName,"",null,true);
					}
					// The removal query's rows are exported to a file and written back over the
					// tag's own metafield column.
					bcpFilePathForDrivingTable = createMetafieldBCPFileForDateOrNumber(
							metaTagBean.getMetaTableName(),
							sqlQuery, jobId,repAttrs);
					// After the metafield is cleared, the tag's metadata row is deleted only when
					// no record still holds a value in that column.
					removeTagDetailsForDateOrNumbers(repId, schemaName,
							drivingTableBean, metaTagBean,
							bcpFilePathForDrivingTable,archiveFolder,repAttrs);
				}else if(tagDataType.equalsIgnoreCase("varchar")){
					if(searchCriteriaBean!=null){
						sqlQuery = rainQueryConstructUtil
								.getQueryForRemovingVarcharTag(schemaName,
										metaTagBean.getMetaTableName(), tagName,varcharColumn,searchCriteriaBean,false);
					}else{
						sqlQuery = rainQueryConstructUtil
								.getQueryForRemovingVarcharTag(schemaName,
										metaTagBean.getMetaTableName(), tagName,varcharColumn,null,true);
					}
					// Remove mode with an empty value drops this tag's pair from each selected
					// row's varchar string.
					bcpFilePathForDrivingTable = createMetafieldBCPFileForVarChar(repId, schemaName, 
							drivingTableBean,metaTagBean.getMetaTableName(),tagName,"","Remove", 
							sqlQuery, repAttrs, jobId);
					removeTagDetailsForVarchar(repId,schemaName, 
							drivingTableBean, metaTagBean,
							tagName,bcpFilePathForDrivingTable,archiveFolder,repAttrs);
					
				}
			}
			else{
				logAdvice.message(jobStepId, "Given tag does not exist for selected records and hence can't be deleted ");
			}
		}catch(Exception e){
			logAdvice.message(jobStepId, "Error in Removing tag "+tagName+" from selected records.");
			throw e;
		}
		// With null criteria getNumberOfRecords returns 0, so a removal across all rows reports 0
		// records.
		count = getNumberOfRecords(searchCriteriaBean);
		logAdvice.message(jobStepId, "Tag "+tagName+" removed successfully from "+count+" records.");
	}

	/**
	 * This method updates tag of currently set driving table in metadata
	 * repository.
	 * 
	 * @param entityId
	 * @param tagName
	 * @param newTagValue
	 * @param userId
	 * @param searchCriteriaBean
	 * @param jobId
	 * @param jobStepId
	 * @param isAllDataSelected
	 * @throws Exception 
	 */
	@Override
	public void updatetag(int entityId, int repId, String tagName,
			String newTagValue, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception {

		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
				.get("amEngineLogAdvice");
		logAdvice.message(jobStepId, "Updating Tag value of "+ tagName +" to tag value = "+ newTagValue +" on selected records.");
		
		try {
			HashMap<String,String> repAttrs = getRepAttrs(repId);
			
			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory
					.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory
					.get("taggingMetadataDAO");
			rainQueryConstructUtil = new RainQueryConstructUtil();
			String archiveFolder = repAttrs.get("SM_ARCHIVE_NAME");
			TableBean drivingTableBean = ilmMetadataDAO
					.getEntityDrivingTableBean(repId, entityId, userId, true,false);
			if(drivingTableBean.getMetaSchema()==null){
				throw new Exception("Meta schema name is null in removeTag");
			}
			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(),repId);
			
			// The tag's stored metadata gives the data type and the metafield column. The value is
			// validated against the stored type, not against a type supplied by the caller.
			MetaTagDetailsBean metaTagBean = taggingMetaDAO
					.getMetaTagBean(entityId, repId, tagName);
			// The same dd-MMM-yyyy to yyyy-MM-dd conversion is applied here as in addTag.
			if (metaTagBean.getTagDataType().equalsIgnoreCase("date")) {
				SimpleDateFormat sdf= new SimpleDateFormat("dd-MMM-yyyy");
				Date date= sdf.parse(newTagValue);
				newTagValue= new SimpleDateFormat("yyyy-MM-dd").format(date);
				logger.debug("tagValue:"+newTagValue);
			}
			
			if(metaTagBean.getTagDataType().equalsIgnoreCase("number")) {
				try {
					Integer.parseInt(newTagValue);
				}catch (NumberFormatException nfe) {
					throw new Exception("Tag value for number datatype does not conatin number ! "
					+ newTagValue);
				}
			}
			
			String sqlQuery=null;
			String bcpFilePath= null;
			
			// Date and number tags keep their existing metafield, so only the values are rewritten
			// and no metadata row changes.
			if(metaTagBean.getTagDataType().equalsIgnoreCase("date") ||
					metaTagBean.getTagDataType().equalsIgnoreCase("number")) {
				sqlQuery = rainQueryConstructUtil
						.constructQueryForUpdateTag(schemaName,
								metaTagBean.getMetaTableName(), newTagValue,
								searchCriteriaBean);
				
				bcpFilePath = createMetafieldBCPFileForDateOrNumber(
						metaTagBean.getMetaTableName(), sqlQuery, jobId,
						repAttrs);
				updateTagDetails(metaTagBean, bcpFilePath,archiveFolder,repAttrs);
			}else {
		
				sqlQuery = rainQueryConstructUtil
						.getQueryToGetexistingVarcharMetafieldValue(
								schemaName,metaTagBean.getMetaTableName(),varcharColumn,searchCriteriaBean);
				
				// Update mode replaces the value of an existing name=value pair and appends the
				// pair on rows that lack it.
				bcpFilePath = createMetafieldBCPFileForVarChar(repId, 
						schemaName, 
						drivingTableBean, 
						metaTagBean.getMetaTableName(),
						tagName,
						newTagValue,
						"Update",
						sqlQuery,
						repAttrs,
						jobId);
				
				updateTagDetails(metaTagBean, bcpFilePath,archiveFolder,repAttrs);
			}
		} catch (Exception e) {
			// Unlike addTag and removeTag, no error message is logged for the job step before the
			// rethrow.
			throw e;
		}
		count = getNumberOfRecords(searchCriteriaBean);
		logAdvice.message(jobStepId, "Updated Tag value of "+ tagName +" to new tag value = "+ newTagValue +" on "+count+" records successfully.");
	}

	
	/**
	 * The file path is built as REP_DIRECTORY/jobId/table_tag.bcp. For example, staging "/stage",
	 * job 7 and table ORDERS give "/stage/7/ORDERS_tag.bcp". The path is returned for the
	 * metafield update that follows.
	 */
	private String createMetafieldBCPFileForDateOrNumber(
			String tableName, String sqlQuery, int jobId, 
			HashMap<String,String> repAttrs) throws Exception {

		String stagingDirectory = repAttrs.get("REP_DIRECTORY");
		
		String bcpFilePath = stagingDirectory + File.separatorChar + jobId
				+ File.separatorChar + tableName + "_tag" + ".bcp";
		
		// The export writes the query's rows comma-separated, one per line, which is the file
		// layout that update_metafield reads.
		StringBuffer command = new StringBuffer(
				"export sql as bcp with fieldseparator , and rowseparator \\n to ");
		command.append(bcpFilePath);
		command.append(" ");
		command.append(sqlQuery);
		command.append(" ; ");
			
		logger.debug("Command fo creating bcpfile for table "+tableName+" ----> "+command);
		
		try {
			RainCLI rainCLI = new RainCLI();
			// The query client is invoked with the decrypted password and port from repAttrs, and
			// the field metadata option is enabled.
			String query = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER")
					+ " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S"
					+ repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT")+" -Loracle,addFieldMetadata=true";

			// logOutput scans the output lines and throws if any line reports an error, so a
			// failed export does not go on to the metafield update.
			List<String> output = rainCLI.execCommand(repAttrs, false,
					command.toString().trim(), null, "Error in creating bcpfile",
					query.trim());
			logOutput(output);
		} catch (Exception e) {
			throw e;
		}
		logger.debug("bcp file path for table "+tableName+" ---> "+bcpFilePath);
		
		return bcpFilePath;
	}

	
	
	/**
	 * Writes rowId,value lines in Java. Each value is the row's current varchar string after
	 * tagOperation ("Append", "Update" or "Remove") is applied for tagName.
	 */
	private String createMetafieldBCPFileForVarChar(int repId, String schemaName, 
			TableBean drivingTable,
			String tableName, String tagName,
			String tagValue,String tagOperation, String sqlQuery,
			HashMap<String,String> repAttrs, int jobId) throws Exception{
		
		logger.debug("Creating bcp file for varchar metafield  for rainstor");
		String bcpFilePath = null;
		FileWriter outFile = null;
		PrintWriter out = null;
		try{
			 String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			 String bcpFileDirectory = stagingDirectory+File.separatorChar + jobId;
			 bcpFilePath = bcpFileDirectory +File.separatorChar + tableName + "_varchar" +".bcp";
			 File bcpFile = new File(bcpFilePath);
			 // createNewFile throws IOException when the job folder does not exist. If the file
			 // already exists, FileWriter truncates it.
			 bcpFile.createNewFile();
			 
			 outFile= new FileWriter(bcpFilePath);
			 out = new PrintWriter(outFile);
			 // Results are gathered in a HashMap, so lines appear in hash order rather than query
			 // order, and a repeated row id keeps its last value.
			 HashMap<String,String> existingVarcharValue = getExistingVarcharValueFromRainStor(drivingTable,sqlQuery,repId);
			 for (Map.Entry<String, String> entrySet : existingVarcharValue.entrySet()) {

				 String uniqueRowId= entrySet.getKey();
				 // Example: an existing "$colour=red" with Append of size=L gives
				 // "$colour=red$size=L".
				 String finalTagValue = getTagValue(entrySet.getValue(), 
						 tagName, tagValue,tagOperation);
				 String inputStringtoBCP = uniqueRowId + "," + finalTagValue;
				 logger.debug("Input string to bcp for varchar metafield ----> "+inputStringtoBCP);
				 out.println(inputStringtoBCP);
			}
		}catch(Exception e){
			throw e;
		}finally{
			 // Closing the PrintWriter also closes the FileWriter beneath it and flushes the
			 // buffered lines before the file is used.
			 if(out != null){
				 out.close();
			 }
		}
		return bcpFilePath;
	}
	/**
	 * The varchar metafield is updated from the file first. Then the single varchar metadata row
	 * has tagName added to its "!"-separated list, or that row is created.
	 */
	private void insertTagDetailsForVarchar(MetaTagDetailsBean metaTagDrivingTableBean, 
			List<MetaTagDetailsBean> metaTagBeanList, String tagName,
			String archiveName, String bcpFilePath,HashMap<String,String> repAttrs) throws Exception{
	
		if (taggingMetaDAO == null)
			throw new Exception("Tagging metadata dao is null in insert tag details for varchar");
		else{
			try{
				
				//update the varchr metafield
				addOrUpdateTagCommand(archiveName, varcharColumn, bcpFilePath, 
						"Error in insertng tag in VarcharColumn",repAttrs);
				
				// Example: an existing row "!colour!" with tag size becomes "!colour!size!", while
				// a new row starts as "!size!".
				if(metaTagBeanList.size()!=0){
					
					metaTagDrivingTableBean.setTagColumnName(varcharColumn);
					MetaTagDetailsBean metaTagDetailsBean = metaTagBeanList.get(0);
					
					 String newTagName = metaTagDetailsBean.getTagName()+tagName+"!";
					 metaTagDrivingTableBean.setTagName(newTagName);
					 metaTagDrivingTableBean.setTableTagId(metaTagDetailsBean.getTableTagId());
					 	taggingMetaDAO.updateTag(metaTagDrivingTableBean);
				}else{
					metaTagDrivingTableBean.setTagColumnName(varcharColumn);
					metaTagDrivingTableBean.setTagName("!"+tagName+"!");
					taggingMetaDAO.createTag(metaTagDrivingTableBean);
				}
			}catch(Exception e){
			throw e;
			}
		}
	}

	
	/**
	 * The metafield is written before the metadata row is created, so a failed command leaves no
	 * metadata row that points at the column.
	 */
	private void insertTagDetailsForDateOrNumbers(
			MetaTagDetailsBean metaTagDrivingTableBean, String tagName,
			String availableColumn, String bcpFilePath, String archiveName,
			HashMap<String,String> repAttrs) throws Exception {
		logger.debug("available Column:"+availableColumn);
		if (taggingMetaDAO == null)
			throw new Exception("Tagging metadata dao is null in insert tag details for date/number meatfield");
		else{
			try {
				addOrUpdateTagCommand(archiveName, availableColumn, bcpFilePath, 
								"Error in updating date or number metafield",repAttrs);
				metaTagDrivingTableBean.setTagName(tagName);
				metaTagDrivingTableBean.setTagColumnName(availableColumn);
				taggingMetaDAO.createTag(metaTagDrivingTableBean);
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/**
	 * After the column is cleared for the selected rows, a count query checks whether any record
	 * still holds a value. The tag's metadata is kept while any record does.
	 */
	private void removeTagDetailsForDateOrNumbers(int repId, 
			String schemaName,TableBean drivingTableBean, MetaTagDetailsBean metaTagBean,
			String bcpFilePath, String archiveName,HashMap<String,String> repAttrs) throws Exception {
		
		if (taggingMetaDAO == null) 
			throw new Exception("Tagging metadata dao is null in removing tag details for date/number meatfield");
		else{
			try {
				addOrUpdateTagCommand(archiveName, metaTagBean.getTagColumnName(), bcpFilePath, 
							"Error in removing date or number metafield",repAttrs);
				logger.debug("table tag id ---> "	+ metaTagBean.getTableTagId());
				String sqlQuery = rainQueryConstructUtil.constructSqlQueryToGetRecordCount(schemaName, 
						metaTagBean.getMetaTableName(), metaTagBean.getTagColumnName());
				int count = getRecordCountForMetafield(drivingTableBean, sqlQuery, repId);
				if(count==0){
					taggingMetaDAO.deleteTagFromTable(metaTagBean);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}
	/**
	 * Clears the tag's pairs in varcharColumn, then takes the tag out of the "!"-separated name
	 * list only when no record still contains it.
	 */
	private void removeTagDetailsForVarchar(int repId, String schemaName,TableBean drivingTableBean, 
						MetaTagDetailsBean metaTagBean, String tagName, String bcpFilePath, 
						String archiveName,HashMap<String,String> repAttrs) throws Exception {
		if (taggingMetaDAO == null)
			throw new Exception("Tagging metadata dao is null in removing tag details for date/number meatfield");
		else{
			try {
					addOrUpdateTagCommand(archiveName, metaTagBean.getTagColumnName(), bcpFilePath, 
												"Error in removing varchar metafield",repAttrs);
					
					logger.debug("table tag id ---> "+ metaTagBean.getTableTagId());
					String tagNameInTable = metaTagBean.getTagName();
					String sqlQuery = rainQueryConstructUtil.constructQueryToGetVarcharCount(
							 			schemaName, metaTagBean.getMetaTableName(),tagName,varcharColumn);
					
					int count  = getRecordCountForMetafield(drivingTableBean, sqlQuery, repId);
					logger.debug("No of records having tag "+tagName+" ---> "+count);
					if(count==0){
						// Example: "!colour!size!" without size becomes "!colour!". Removing
						// colour from "!colour!" leaves "!", and the row is then deleted.
						tagNameInTable = tagNameInTable.replace("!"+tagName+"!", "!");
						logger.debug("Tags after removing separator ----> "+tagNameInTable);
						metaTagBean.setTagName(tagNameInTable);
						if(tagNameInTable.equals("!")){
							taggingMetaDAO.deleteTagFromTable(metaTagBean);
						}else{
							logger.debug("updating tag--> "+metaTagBean.getTagName());
							taggingMetaDAO.updateTag(metaTagBean);
						}
					}
			} catch (Exception e) {
				throw e;
			}
		}
		
	}
	
	/**
	 * An update rewrites only the metafield values, since the tag keeps its name and its column.
	 */
	private void updateTagDetails(MetaTagDetailsBean metaTagBean, 
			String bcpFilePath, String archiveName, HashMap<String,String> repAttrs)throws Exception{
		
		try {
			addOrUpdateTagCommand(archiveName, metaTagBean.getTagColumnName(), bcpFilePath, 
									"Error in updating metafield",repAttrs);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	/**
	 * Runs update_metafield only when the .bcp file exists and is not empty, so a selection with
	 * no rows changes nothing. The finally block deletes the file whether the command ran, was
	 * skipped or failed.
	 */
	private void addOrUpdateTagCommand(String archiveName, String availableColumn, String bcpFilePath, 
								String errorMesage, HashMap<String,String> repAttrs) throws Exception{
		try {
			File file=new File(bcpFilePath);
			if (file.exists() && file.length()>0){
				// The command takes the form "update_metafield archive,column,path" and is passed
				// to the admin client built below.
				StringBuffer command = new StringBuffer(" update_metafield ");
				command.append(archiveName);
				command.append(",");
				command.append(availableColumn);
				command.append(",");
				command.append(bcpFilePath);
				logger.debug("command to be run is:"+command.toString());
				RainCLI rainCLI = new RainCLI();
				String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER")
						+ " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " -S"
						+ repAttrs.get("SM_HOST") + " -p" + repAttrs.get("SM_PORT");			
			
				List<String> output = rainCLI.execCommand(repAttrs, false, 
						command.toString().trim(), null, 
						errorMesage, 
						query.trim());
				logger.debug("command = "+command); 
				logOutput(output);
			}
		} catch (Exception e) {
			throw e;
		}
		finally{ 
			deleteBCPFile(bcpFilePath);
		}
	}
	
	/**
	 * Returns the metafield column to use and records the final data type on the bean. Date and
	 * number tags move to varcharColumn once four tags of that type exist.
	 */
	private String checkAvailableField(MetaTagDetailsBean metaTagDrivingTableBean,
			List<MetaTagDetailsBean> metaTagBeanList, int entityId, String archiveFolder, String datatype) {

		String availableColumn = null;

		// check whether tag data type is date/number or varchar? if it is
		// date/number then check for available field
		// in date/number metafields else check for available varchar metafield

		if (datatype.equalsIgnoreCase("date")
				|| datatype.equalsIgnoreCase("number")) {
			// Four existing tags of this type count as full, which switches the type to varchar so
			// that the varchar branch below applies.
			if (metaTagBeanList.size() == 4)
				datatype = "varchar";
			else {
				if (datatype.equalsIgnoreCase("date")) {
					availableColumn = getAvailableColumn(metaTagBeanList,
							dateColumns);
					metaTagDrivingTableBean.setTagDataType("date");
				} else {
					availableColumn = getAvailableColumn(metaTagBeanList,
							numberColumns);
					metaTagDrivingTableBean.setTagDataType("number");
				}
			}
		}
		
		// This is also reached with a date or number type that fell through from above, and it
		// sets the type to varchar for the caller.
		if (datatype.equalsIgnoreCase("varchar")) {
			availableColumn = varcharColumn;
			metaTagDrivingTableBean.setTagDataType("varchar");
		}
		logger.info("Available column is ----> " + availableColumn);
		return availableColumn;
	}

	/**
	 * Returns the first column in columnArray that no listed tag uses, or "" when every column is
	 * taken. Example: if the list uses only the first column, the second column is returned.
	 */
	private String getAvailableColumn(
			List<MetaTagDetailsBean> metaTagDetailsBeanList, String[] columnArray) {
		int count = 0;

		String availableColumn = "";
		for (String column : columnArray) {
			count = 0;
			for (MetaTagDetailsBean metaTagDetailsBean : metaTagDetailsBeanList) {
				if (metaTagDetailsBean.getTagColumnName().equals(column)) {
					count++;
				}
			}

			if (count == 0) {
				availableColumn = column;
				break;
			}
		}
		return availableColumn;
	}

	/**
	 * The output is copied and scanned in order. A line with "already applied" stops the scan, so
	 * later lines are not checked. Otherwise the first line with any listed error or exception
	 * spelling becomes the exception message.
	 */
	private void logOutput(List<String> output) throws Exception {
		ArrayList<String> outputs = new ArrayList<String>(output);
		logger.debug("----------Output of Command--------------");
		for (String out : outputs) {
			logger.debug("out =" + out);
			if (out.contains("already applied")) {
				break;
			} else if (out.contains("error") || out.contains("Error")
					|| out.contains("Exception") || out.contains("exception")
					|| out.contains("ERROR") || out.contains("EXCEPTION")) {
				throw new Exception(out);
			}
		}
	}
	
	/**
	 * A null path is skipped. The result of File.delete is not checked.
	 */
	private void deleteBCPFile(String tableBCPFilePath) throws Exception {
		if (tableBCPFilePath != null) {
			try {
				File xfile = new File(tableBCPFilePath);
				if (xfile.exists()) {
					xfile.delete();
					logger.debug("Deleted the file =" + tableBCPFilePath);
				} else {
					logger.debug("File does not exist for Delete =" + tableBCPFilePath);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * With no existing value, Remove yields "" and any other mode yields a single pair. Example:
	 * tag size with value L gives "$size=L".
	 */
	private String getTagValue(String existingValue,
							 String tagName,
							 String tagValue,
							 String tagType) throws Exception{

		String finalTagValue = "";

		if(existingValue!=null && existingValue!=""){
			finalTagValue = getFinalTagValue(existingValue, tagName, tagValue, tagType); 
		}else{
			if("Remove".equals(tagType)){
				finalTagValue = "";
			}else{
				finalTagValue = "$"+tagName+"="+tagValue;
			}
		}
		
		return finalTagValue;
	}
	/**
	 * Splits on "$" and rebuilds the string from its pairs. For "$colour=red$size=L", the leading
	 * empty piece is skipped. Update size=M gives "$colour=red$size=M", Remove colour gives
	 * "$size=L", and Append weight=5 gives "$colour=red$size=L$weight=5".
	 */
	private String getFinalTagValue(String existingColumnValue,
							String tagName,
							String tagValue,
							String tagType){
		
		logger.debug("existingColumnValue="+existingColumnValue);
		logger.debug("tagName="+tagName);
		logger.debug("tagValue="+tagValue);
		logger.debug("tagType="+tagType);
		
		String[] varcharColumnValues=existingColumnValue.split("\\$");
		String[] keyValueArray = null;
		String result = "";
		boolean keyFound = false;
		boolean anyKeyFound = false;
		for(String varcharColumnValue : varcharColumnValues){
				keyFound = false;
				keyValueArray = varcharColumnValue.split("=");
				// Names must match exactly, so pairs for other tags pass through unchanged.
				if(keyValueArray[0].equals(tagName)){
						keyValueArray[1] = tagValue; 
						keyFound = true;
						anyKeyFound = true;
				}
				
				// On Remove the matched pair is left out. Every other pair is kept, with its value
				// replaced when it matched.
				if(!("Remove".equals(tagType) && keyFound)){
					
					if(result=="")
					{
						if(keyValueArray.length > 1){ //Donot process if there is blank string
							result = "$"+keyValueArray[0]+"="+keyValueArray[1];
						}
					}	
					else{
						result += "$"+keyValueArray[0]+"="+keyValueArray[1];
					}		
				}
		}
		
		// When no pair matched, Append and Update add the new pair at the end, while Remove leaves
		// the string as it is.
		if(!("Remove".equals(tagType)) && !anyKeyFound){
			if(result==""){
				result = "$"+tagName+"="+tagValue;
			}else{
				result += "$"+tagName+"="+tagValue;
			}
		}
		
		return result;
	}
	
	/**
	 * Opens a platform-specific connection for the repository and runs the query. Column 1 is read
	 * as the row id and column 2 as the current varchar value.
	 */
	private HashMap<String,String> getExistingVarcharValueFromRainStor(TableBean drivingTable,
						String query, int repId) throws Exception {
		HashMap<String,String> rowIdMap = new HashMap<String, String>();
		Statement statement=null;
		FASConnection connection=null;
		ResultSet rs = null;
		try {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO
					.getRepositoryDetails(repId);
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
					.get("FASConnectionFactory", repositoryBean
							.getPlatformId());
			connection = (FASConnection) connectionFactory
					.getConnection(
							repositoryBean, true,
							drivingTable.getColumnList(), drivingTable);
			statement = connection.createStatement();
			rs = statement.executeQuery(query);
			while(rs.next()){
				String uniqueRowId = rs.getString(1);
				String existingVarcharValue = rs.getString(2);
				rowIdMap.put(uniqueRowId, existingVarcharValue);
			}
		}catch(Exception e){
			throw e;
		}finally{
			// The result set, statement and connection are closed in reverse order, on success or
			// failure, before the map is returned.
			if(rs!= null && !rs.isClosed()){
				rs.close();
			}
			if(statement != null && !statement.isClosed()){
				statement.close();
			}
			if(connection != null && !connection.isClosed()){
				connection.close();
			}
		}
		return rowIdMap;
	}
	
	/**
	 * Returns the integer in the first column of the first row, or 0 when the query returns no
	 * rows.
	 */
	private int getRecordCountForMetafield(TableBean drivingTable, String sqlQuery,
				int repId) throws Exception{
		int count=0;
		Statement statement=null;
		FASConnection connection=null;
		ResultSet rs =null;
		try{
			try{
				DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
						.get("dataRepositoryDAO");
				DataRepositoryDefBean repositoryBean = dataRepositoryDAO
						.getRepositoryDetails(repId);
				FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
						.get("FASConnectionFactory", repositoryBean.getPlatformId());
				connection = (FASConnection) connectionFactory
						.getConnection(repositoryBean,
								true, drivingTable.getColumnList(),
								drivingTable);
				statement = connection.createStatement();
				rs = statement.executeQuery(sqlQuery);
				if(rs.next()){
					count= rs.getInt(1);
				}
			}catch(Exception e){
				throw e;
			}
		}catch(Exception e){
			throw e;
		}finally{
			if(rs!= null && !rs.isClosed()){
				rs.close();
			}
			if(statement != null && !statement.isClosed()){
				statement.close();
			}
			if(connection != null && !connection.isClosed()){
				connection.close();
			}
		}
		return count;
	}
	
	
	/**
	 * The encrypted archive password is replaced in the map with its decrypted form, so later
	 * command lines use the plain value.
	 */
	private HashMap<String,String> getRepAttrs(int destRepId) throws Exception{
		
		HashMap<String,String> repAttrs=null;
		try{
			
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
			repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);
			/** Decrypt password - {start}*/
			Encryptor encryptor = (Encryptor)AMBeanFactory.get("encryptor");
			String password = encryptor.decrypt(repAttrs.get("SM_ARCHIVE_PASSWORD"));
			repAttrs.put("SM_ARCHIVE_PASSWORD", password);
			/** Decrypt password - {end}*/
		}catch(Exception e){
			throw e;
		}
		return repAttrs;
	}
	
	/**
	 * The meta schema name is resolved to a physical schema through the FASConnection bean
	 * registered for the repository's platform.
	 */
	private String getSchemaName(String metaSchemaName, int destRepId) {
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = dataRepositoryDAO
				.getRepositoryDetails(destRepId);
		int platFormId = repositoryBean.getPlatformId();
		FASConnection fasConnection = (FASConnection) AMBeanFactory
				.get("FASConnection", platFormId);
		String schemaName = fasConnection.getSchemaName(destRepId,
				metaSchemaName);
		return schemaName;
	}
	
	/**
	 * Counts the comma-separated values of the first criterion. For example, "101,102,103" gives
	 * 3, and null criteria give 0.
	 */
	private int getNumberOfRecords(SearchCriteriaBean searchCriteriaBean) {
		
		if(searchCriteriaBean != null){
			String values = ((SearchCriteriaBean.Criteria) searchCriteriaBean.getCriteriaList().get(0)).getValue().toString();
			String[] recordCount = values.split(",");
			return recordCount.length;
		}
		return 0;
	}

	public static void main(String[] args) {

		String tag = "!";
	}	
}
