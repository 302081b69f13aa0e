/*
 * Adds, removes and updates tags on the rows of an entity's driving table in an archive
 * repository. Each public method loads the repository attributes, resolves the driving table and
 * schema, and builds a query with SandQueryConstructUtil. It then writes a .dat change file under
 * the repository's staging directory and runs it as an UPDATETABLES command through SandCLI. Date
 * and number tags build that file from an exported list of unique row ids; varchar tags build it
 * from each row's current varchar value, read over a java.sql connection. After the command runs,
 * tag metadata is created, updated or deleted through the tagging metadata DAO, and recordCount
 * carries the processed row count into the final log message.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.SandConnectionFactory;
import com.valmeto.fas.dao.TaggingDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.SandColumnBeanConstructor;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps its collaborators and the last row count in instance fields that every public method
 * reassigns, so the private helpers only work when called from inside one of those methods.
 */
public class SandTaggingDAOImpl implements TaggingDAO {

	private static final Log logger = LogFactory.getLog(SandTaggingDAOImpl.class);

	/**
	 * Looked up from AMBeanFactory at the start of each public method and used there to load the
	 * entity's driving table.
	 */
	private ILMMetadataDAOImpl ilmMetadataDAO = null;
	/**
	 * Assigned at the start of each public method; the insert and remove helpers throw if it is
	 * still null when they run.
	 */
	private TaggingMetadataDAOImpl taggingMetaDAO = null;
	/**
	 * Created fresh per public call; the remove helpers also use it to build their count queries,
	 * so they depend on this assignment having happened first.
	 */
	private SandQueryConstructUtil sandQueryConstructUtil = null;

	/**
	 * Set by updateTagCommand to the number of lines in the last .dat file it ran and read by the
	 * success messages; when no command runs because the file is empty or absent, it keeps the
	 * value from an earlier call.
	 */
	private int recordCount = 0;

	/**
	 * Checks and normalises the tag value, picks a free metafield column, writes and runs the
	 * change file for the selected rows, then records the tag in metadata; any failure logs an
	 * error step message and is rethrown.
	 */
	@Override
	public void addTag(int entityId, int repId, String tagName, String tagValue, String tagDataType, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

		logAdvice.message(jobStepId, "Adding tag " + tagName + " with tag Value = " + tagValue + " on selected records.");

		try
		{

			// Carries the staging directory, archive name, host, port, user and a password that
			// getRepAttrs has already decrypted; every command string and file path below is built
			// from these values.
			HashMap<String, String> repAttrs = getRepAttrs(repId);
			String archiveFolder = repAttrs.get("SM_ARCHIVE_NAME");

			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");

			TableBean drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, true, false);

			// The meta schema is needed because getSchemaName maps it to the physical schema used
			// by every generated query.
			if (drivingTableBean.getMetaSchema() == null) {
				throw new Exception("" + "The addTag meta schema name is null.");
			}

			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(), repId);

			// Existing tag definitions of the requested type, used by checkAvailableField to find
			// a column that no tag occupies yet.
			List<MetaTagDetailsBean> metaTagBeanList = taggingMetaDAO.getMetaTagDetailsBean(entityId, repId, tagDataType);

			sandQueryConstructUtil = new SandQueryConstructUtil();

			MetaTagDetailsBean metaTagDrivingTableBean = new MetaTagDetailsBean();
			metaTagDrivingTableBean.setEntityId(entityId);

			String drivingTableName = drivingTableBean.getName();
			metaTagDrivingTableBean.setMetaTableName(drivingTableName);

			metaTagDrivingTableBean.setTargetRepId(repId);
			metaTagDrivingTableBean.setTagDataType(tagDataType);

			// checkAvailableField can switch the bean's data type to varchar when all date or
			// number columns are taken, which is why tagDataType is read back from the bean right
			// after this call.
			String availableMetaFieldColumn = checkAvailableField(metaTagDrivingTableBean, metaTagBeanList, entityId,
					archiveFolder, tagDataType);
			logger.debug("Tag data type after checking metafiled ---> " + metaTagDrivingTableBean.getTagDataType());

			logger.debug("Available metafield is " + availableMetaFieldColumn);

			tagDataType = metaTagDrivingTableBean.getTagDataType();

			// Uses the effective type, so a date tag that fell back to varchar skips this
			// conversion and is stored as text exactly as given.
			if (tagDataType.equalsIgnoreCase("date"))
			{
				// Input must match dd-MMM-yyyy, with the month abbreviation read in the default
				// locale; it is rewritten as yyyy-MM-dd-HH.mm.ss.SSS with a zero time part, and a
				// parse failure propagates to the outer catch.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				Date date = sdf.parse(tagValue);
				tagValue = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS").format(date);

				logger.debug("tagValue:" + tagValue);
			}

			if (tagDataType.equalsIgnoreCase("number")) {

				try
				{
					// Only checks that the text fits an int: "12.5" and "3000000000" are rejected
					// while "-7" passes. The parsed number is discarded, and the original text is
					// what gets written.
					Integer.parseInt(tagValue);
				} catch (NumberFormatException nfe) {

					throw new Exception("The tag value for the number datatype must contain numeric characters. Change the "
							+ tagValue + " tag value to a number.");
				}

			}

			String sqlQuery = null;
			String uniqueRowIdFilePath = null;
			String datFilePath = null;

			if (tagDataType.equalsIgnoreCase("date") || tagDataType.equalsIgnoreCase("number"))
			{
				// For date and number tags, the row ids of the selected rows are exported to a
				// file first, and the change file is then built from that list.
				sqlQuery = sandQueryConstructUtil.getQueryForUniqueRowIds(schemaName, drivingTableName, searchCriteriaBean,
						false, drivingTableBean, isAllDataSelected);

				uniqueRowIdFilePath = createUniqueRowIdFile(drivingTableName, sqlQuery, jobId, repAttrs);

				datFilePath = createDATFileForDateOrNumber(drivingTableName, tagName, tagValue, sqlQuery, uniqueRowIdFilePath,
						availableMetaFieldColumn, jobId, repAttrs, true);

				// Runs the change file and only then creates the metadata entry for the chosen
				// column.
				insertTagDetailsForDateOrNumbers(metaTagDrivingTableBean, tagName, availableMetaFieldColumn, datFilePath, repAttrs);

			} else if (tagDataType.equalsIgnoreCase("varchar")) {

				// Fetched again because the earlier list was filtered by the requested type, which
				// may have been date or number before the fallback; insertTagDetailsForVarchar
				// needs the varchar entries.
				metaTagBeanList = taggingMetaDAO.getMetaTagDetailsBean(entityId, repId, tagDataType);
				// The query returns each selected row's unique id with its current varchar
				// metafield value.
				sqlQuery = sandQueryConstructUtil.getQueryToGetExistingVarcharMetafieldValue(schemaName, drivingTableName,
						availableMetaFieldColumn, searchCriteriaBean, false, drivingTableBean, isAllDataSelected);

				datFilePath = createMetafieldDATFileForVarChar(repId, schemaName, drivingTableBean, drivingTableName, tagName, tagValue,
						"Append", sqlQuery, repAttrs, jobId);

				insertTagDetailsForVarchar(metaTagDrivingTableBean, metaTagBeanList, tagName, datFilePath, repAttrs);
			}
		} catch (Exception e) {
			logAdvice.message(jobStepId, "Error in Adding tag " + tagName + " on selected records.");
			throw e;
		}

		logAdvice.message(jobStepId, "Tag " + tagName + " with tag value = " + tagValue + " added successfully on " + recordCount
				+ " selected records.");
	}

	/**
	 * Clears a tag from the selected rows and drops its metadata once no row still carries it;
	 * when the tag is not defined for this entity and repository, it only logs a message.
	 */
	@Override
	public void removeTag(int repId, int entityId, String tagName, int userId, SearchCriteriaBean searchCriteriaBean, int jobId,
			int jobStepId, boolean isAllDataSelected) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

		logAdvice.message(jobStepId, "Removing Tag " + tagName + " from selected records.");

		try
		{
			HashMap<String, String> repAttrs = getRepAttrs(repId);

			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");

			sandQueryConstructUtil = new SandQueryConstructUtil();

			TableBean drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, true, false);

			if (drivingTableBean.getMetaSchema() == null) {
				throw new Exception("" + "The removeTag meta schema name is null.");
			}

			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(), repId);

			if (taggingMetaDAO.checkTagExists(entityId, repId, tagName)) {
				MetaTagDetailsBean metaTagBean = taggingMetaDAO.getMetaTagBean(entityId, repId, tagName);
				String tagDataType = metaTagBean.getTagDataType();
				String sqlQuery = null;
				String uniqueRowIdFilePath = null;
				String datFilePath = null;

				if (tagDataType.equalsIgnoreCase("date") || tagDataType.equalsIgnoreCase("number")) {
					// When there are no search criteria, the query builder is called with its
					// boolean flag set to true, and the closing message then speaks of expired
					// records instead of a count.
					if (searchCriteriaBean != null) {
						sqlQuery = sandQueryConstructUtil.getQueryForUniqueRowIds(schemaName, metaTagBean.getMetaTableName(),
								searchCriteriaBean, false, drivingTableBean, isAllDataSelected);
					} else {
						sqlQuery = sandQueryConstructUtil.getQueryForUniqueRowIds(schemaName, metaTagBean.getMetaTableName(),
								searchCriteriaBean, true, drivingTableBean, isAllDataSelected);
					}

					uniqueRowIdFilePath = createUniqueRowIdFile(metaTagBean.getMetaTableName(), sqlQuery, jobId, repAttrs);
					// An empty value with addTag false makes the first line of the file assign
					// null to the tag's column instead of a quoted value.
					datFilePath = createDATFileForDateOrNumber(metaTagBean.getMetaTableName(), tagName, "", sqlQuery,
							uniqueRowIdFilePath, metaTagBean.getTagColumnName(), jobId, repAttrs, false);
					removeTagDetailsForDateOrNumbers(repId, schemaName, drivingTableBean, metaTagBean, datFilePath, repAttrs);

				} else if (tagDataType.equalsIgnoreCase("varchar")) {

					if (searchCriteriaBean != null) {
						sqlQuery = sandQueryConstructUtil.getQueryToGetExistingVarcharMetafieldValue(schemaName,
								metaTagBean.getMetaTableName(), metaTagBean.getTagColumnName(), searchCriteriaBean, false,
								drivingTableBean, isAllDataSelected);
					} else {
						sqlQuery = sandQueryConstructUtil.getQueryToGetExistingVarcharMetafieldValue(schemaName,
								metaTagBean.getMetaTableName(), metaTagBean.getTagColumnName(), null, true, drivingTableBean,
								isAllDataSelected);
					}

					// The Remove operation makes getFinalTagValue drop this tag's key=value pair
					// from each row's existing varchar text.
					datFilePath = createMetafieldDATFileForVarChar(repId, schemaName, drivingTableBean, metaTagBean.getMetaTableName(),
							tagName, "", "Remove", sqlQuery, repAttrs, jobId);

					removeTagDetailsForVarchar(repId, schemaName, drivingTableBean, metaTagBean, tagName, datFilePath, repAttrs);
				}

			} else {
				logAdvice.message(jobStepId, "Given tag does not exist in selected records and hence can't be deleted ");
			}
		} catch (Exception e) {
			logAdvice.message(jobStepId, "Error in removing tag " + tagName + " from selected records.");
			throw e;
		}
		// Null search criteria select the expired-records message because recordCount is reported
		// only for a user selection.
		if (searchCriteriaBean != null) {
			logAdvice.message(jobStepId, "Tag " + tagName + " removed successfully from " + recordCount + " records.");
		} else {
			logAdvice.message(jobStepId, "Tag " + tagName + " removed successfully from expired records.");
		}

	}

	/**
	 * Changes the value of an existing tag on the selected rows. Only row data is rewritten and
	 * tag metadata stays as it is; the same date conversion and int check as addTag apply, chosen
	 * by the stored tag's type.
	 */
	@Override
	public void updatetag(int entityId, int repId, String tagName, String newTagValue, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		logAdvice.message(jobStepId, "Updating Tag value of " + tagName + " to tag value = " + newTagValue + " on selected records.");
		try
		{
			HashMap<String, String> repAttrs = getRepAttrs(repId);

			ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
			taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");

			sandQueryConstructUtil = new SandQueryConstructUtil();

			TableBean drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, true, false);

			if (drivingTableBean.getMetaSchema() == null) {
				throw new Exception("" + "The removeTag meta schema name is null.");
			}

			String schemaName = getSchemaName(drivingTableBean.getMetaSchema(), repId);

			MetaTagDetailsBean metaTagBean = taggingMetaDAO.getMetaTagBean(entityId, repId, tagName);

			if (metaTagBean.getTagDataType().equalsIgnoreCase("date")) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				Date date = sdf.parse(newTagValue);
				newTagValue = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS").format(date);

				logger.debug("tagValue:" + newTagValue);
			}

			if (metaTagBean.getTagDataType().equalsIgnoreCase("number")) {

				try
				{
					Integer.parseInt(newTagValue);
				} catch (NumberFormatException nfe) {

					throw new Exception("The tag value for the number datatype must contain numeric characters. Change the "
							+ newTagValue + " tag value to a number.");
				}
			}

			String sqlQuery = null;
			String uniqueRowIdFilePath = null;
			String datFilePath = null;

			// Every type other than date and number, not only varchar, goes through the varchar
			// rewrite with the Update operation.
			if (metaTagBean.getTagDataType().equalsIgnoreCase("date") || metaTagBean.getTagDataType().equalsIgnoreCase("number")) {
				sqlQuery = sandQueryConstructUtil.getQueryForUniqueRowIds(schemaName, metaTagBean.getMetaTableName(),
						searchCriteriaBean, false, drivingTableBean, isAllDataSelected);
				uniqueRowIdFilePath = createUniqueRowIdFile(metaTagBean.getMetaTableName(), sqlQuery, jobId, repAttrs);
				datFilePath = createDATFileForDateOrNumber(metaTagBean.getMetaTableName(), tagName, newTagValue, sqlQuery,
						uniqueRowIdFilePath, metaTagBean.getTagColumnName(), jobId, repAttrs, true);
				updateTagDetails(datFilePath, repAttrs);
			} else {
				sqlQuery = sandQueryConstructUtil.getQueryToGetExistingVarcharMetafieldValue(schemaName, metaTagBean.getMetaTableName(),
						metaTagBean.getTagColumnName(), searchCriteriaBean, false, drivingTableBean, isAllDataSelected);

				datFilePath = createMetafieldDATFileForVarChar(repId, schemaName, drivingTableBean, metaTagBean.getMetaTableName(), tagName,
						newTagValue, "Update", sqlQuery, repAttrs, jobId);

				updateTagDetails(datFilePath, repAttrs);
			}
		} catch (Exception e) {
			logAdvice.message(jobStepId,
					"Error in Updating Tag value of " + tagName + " to tag value = " + newTagValue + " on selected records.");
			throw e;
		}

		logAdvice.message(jobStepId, "Updated Tag value of " + tagName + "to tag value = " + newTagValue + " on " + recordCount
				+ " records successfully.");
	}

	/**
	 * Runs UPDATETABLES on the given .dat file through the ssaadmin login built from repository
	 * attributes, records its line count in recordCount, and checks the command output for errors.
	 */
	private void updateTagCommand(String datFilePath, HashMap<String, String> repAttrs) throws Exception {
		File file = new File(datFilePath);
		// A file that does not exist also has length 0, so when no rows were exported nothing runs
		// and recordCount keeps its earlier value.
		if (file.length() > 0) {

			StringBuffer command = new StringBuffer("UPDATETABLES ");

			try {

				command.append(datFilePath);
				SandCLI sandCLI = new SandCLI();

				String query = "ssaadmin -h " + repAttrs.get("SSA_HOST") + " -p " + repAttrs.get("SSA_EXE_PORT") + " -l "
						+ repAttrs.get("SSA_ARCHIVE_USER") + "/" + repAttrs.get("SSA_ARCHIVE_PASSWORD");

				logger.debug("command ----> " + command);
				List<String> output = sandCLI.execCommand(repAttrs, command.toString().trim(), null,
						"Error  in updating tag ", query.trim(), true, true);

				// Counted before logOutput looks for error lines, so recordCount is updated even
				// when the output then causes an exception.
				recordCount = getNumberOfRecords(file);

				logOutput(output);

			} catch (Exception e) {
				throw e;
			} finally {
				// The file is deleted whether the command succeeds or fails, so a failed run
				// leaves nothing on disk to retry from.
				deleteDatFile(datFilePath);
			}
		}
	}

	/**
	 * Metadata is created only after the change file ran without throwing, so a failed update
	 * leaves no tag definition behind.
	 */
	private void insertTagDetailsForDateOrNumbers(MetaTagDetailsBean metaTagDrivingTableBean, String tagName,
			String availableColumn, String datFilePath, HashMap<String, String> repAttrs) throws Exception {

		logger.debug("available Column:" + availableColumn);
		if (taggingMetaDAO == null) {
			throw new Exception("Tagging metadata dao is null in insert tag details for date/number meatfield");
		}

		try
		{
			updateTagCommand(datFilePath, repAttrs);

			metaTagDrivingTableBean.setTagName(tagName);
			metaTagDrivingTableBean.setTagColumnName(availableColumn);

			taggingMetaDAO.createTag(metaTagDrivingTableBean);

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * All varchar tags of an entity share one metadata row whose tag name is a '!'-delimited list.
	 * With an existing name "!a!", adding tag b gives "!a!b!"; with no entry yet, a new row named
	 * "!b!" is created.
	 */
	private void insertTagDetailsForVarchar(MetaTagDetailsBean metaTagDrivingTableBean, List<MetaTagDetailsBean> metaTagBeanList,
			String tagName, String datFilePath, HashMap<String, String> repAttrs) throws Exception {

		if (taggingMetaDAO == null) {
			throw new Exception("Tagging metadata dao is null in insert tag details for varchar");
		}
		try
		{
			updateTagCommand(datFilePath, repAttrs);

			if (!(metaTagBeanList.size() == 0)) {

				metaTagDrivingTableBean.setTagColumnName(varcharColumn);
				MetaTagDetailsBean metaTagDetailsBean = metaTagBeanList.get(0);
				String newTagName = metaTagDetailsBean.getTagName() + tagName + "!";
				metaTagDrivingTableBean.setTagName(newTagName);
				metaTagDrivingTableBean.setTableTagId(metaTagDetailsBean.getTableTagId());
				taggingMetaDAO.updateTag(metaTagDrivingTableBean);
			} else {
				metaTagDrivingTableBean.setTagColumnName(varcharColumn);
				metaTagDrivingTableBean.setTagName("!" + tagName + "!");
				taggingMetaDAO.createTag(metaTagDrivingTableBean);
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * After clearing the column, it counts the rows that still use that metafield column and
	 * deletes the tag definition when the count is 0, which frees the column for
	 * checkAvailableField.
	 */
	private void removeTagDetailsForDateOrNumbers(int repId, String schemaName, TableBean drivingTableBean,
			MetaTagDetailsBean metaTagBean, String datFilePath, HashMap<String, String> repAttrs) throws Exception {

		if (taggingMetaDAO == null) {
			throw new Exception("Tagging metadata dao is null in removing tag details for date/number meatfield");
		}

		try
		{
			updateTagCommand(datFilePath, repAttrs);

			logger.debug("table tag id ---> " + metaTagBean.getTableTagId());

			String sqlQuery = sandQueryConstructUtil.constructSqlQueryToGetRecordCount(schemaName, metaTagBean.getMetaTableName(),
					metaTagBean.getTagColumnName());

			// getRecordCountForMetafield returns the first column of the first result row, or 0
			// when the query returns no row.
			int count = getRecordCountForMetafield(drivingTableBean, sqlQuery, repId);

			// Delete tag from meta table if count is 0
			if (count == 0) {
				taggingMetaDAO.deleteTagFromTable(metaTagBean);
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * After rewriting the rows, it counts the rows that still carry this tag name in the shared
	 * varchar column, and only when none remain does it take the name out of the '!'-delimited
	 * metadata list.
	 */
	private void removeTagDetailsForVarchar(int repId, String schemaName, TableBean drivingTableBean,
			MetaTagDetailsBean metaTagBean, String tagName, String datFilePath, HashMap<String, String> repAttrs) throws Exception {

		if (taggingMetaDAO == null) {
			throw new Exception("Tagging metadata dao is null in removing tag details for date/number meatfield");
		}

		try
		{
			updateTagCommand(datFilePath, repAttrs);

			logger.debug("table tag id ---> " + metaTagBean.getTableTagId());
			String tagNameInTable = metaTagBean.getTagName();

			String sqlQuery = sandQueryConstructUtil.constructQueryToGetVarcharCount(schemaName, metaTagBean.getMetaTableName(),
					tagName, varcharColumn);

			int count = getRecordCountForMetafield(drivingTableBean, sqlQuery, repId);

			// Delete tag from meta table if count is 0
			if (count == 0) {
				// Example: "!a!b!" with tag b becomes "!a!". If only "!" remains, no varchar tag
				// is left and the metadata row is deleted instead of updated.
				tagNameInTable = tagNameInTable.trim().replace("!" + tagName.trim() + "!", "!");
				metaTagBean.setTagName(tagNameInTable);
				if (tagNameInTable.equals("!")) {
					taggingMetaDAO.deleteTagFromTable(metaTagBean);
				} else {
					taggingMetaDAO.updateTag(metaTagBean);
				}
			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Only runs the change file; unlike the insert and remove helpers, it touches no metadata.
	 */
	private void updateTagDetails(String datFilePath, HashMap<String, String> repAttrs) throws Exception {
		try
		{
			updateTagCommand(datFilePath, repAttrs);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Exports the result of sqlQuery to <REP_DIRECTORY>/<jobId>/<table>_dummy.dat, where <table>
	 * is the name after StringUtil's replacement, and returns that path. The jobId directory must
	 * already exist, because createNewFile throws IOException when the parent directory is
	 * missing.
	 */
	private String createUniqueRowIdFile(String tableName, String sqlQuery, int jobId, HashMap<String, String> repAttrs)
			throws Exception {

		String datFilePath = null;

		try
		{
			tableName = StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName);

			String stagingDirectory = repAttrs.get("REP_DIRECTORY");

			datFilePath = stagingDirectory + File.separatorChar + jobId + File.separatorChar + tableName + "_dummy" + ".dat";

			String escape = null;

			escape = " escape '\\x20' '\\x20' '\\x0A' ',' ;";

			File file = new File(datFilePath);
			file.createNewFile();

			// The command has the form ".export{<query>} into '<path>'" followed by the escape
			// clause, and it is run through an ssasql login on the archive.
			StringBuffer command = new StringBuffer(".export{");

			command.append(sqlQuery);
			command.append("} into '");
			command.append(datFilePath);
			command.append("'");
			command.append(escape);

			logger.debug("command for creating dat file ----> " + command);

			SandCLI sandCLI = new SandCLI();

			String dbConnect = repAttrs.get("SM_ARCHIVE_NAME");
			// dbConnect holds the same SM_ARCHIVE_NAME value, so the archive name appears twice in
			// the login string.
			String query = "ssasql " + repAttrs.get("SM_ARCHIVE_NAME") + " " + dbConnect
					+ " " + repAttrs.get("SSA_ARCHIVE_USER") + "/"
					+ repAttrs.get("SSA_ARCHIVE_PASSWORD");

			List<String> output = sandCLI.execCommand(repAttrs, command.toString().trim(), null,
					"Error creating Retention dat file", query.trim(), false, false);

			logOutput(output);

			return datFilePath;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Builds <REP_DIRECTORY>/<jobId>/<table>_tag.dat. Its first line is "<first row id>
	 * ilm_<column> = ..." and the remaining exported row ids follow, one per line; addTag chooses
	 * between a quoted value and null.
	 */
	private String createDATFileForDateOrNumber(String tableName, String tagName, String tagValue, String sqlQuery,
			String uRowIdFilePath, String metaFieldColumn, int jobId, HashMap<String, String> repAttrs, boolean addTag)
			throws Exception {
		String datFilePath = null;
		FileChannel fcin = null;
		FileChannel fcout = null;

		try
		{
			tableName = StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName);

			String stagingDirectory = repAttrs.get("REP_DIRECTORY");

			datFilePath = stagingDirectory + File.separatorChar + jobId + File.separatorChar + tableName + "_tag" + ".dat";

			File datFile = new File(datFilePath);
			File uRowIdFile = null;
			if (uRowIdFilePath != null) {
				uRowIdFile = new File(uRowIdFilePath);
			}

			// When the row-id file is missing or empty, the tag file is never written, yet its
			// path is still returned; updateTagCommand then sees length 0 and skips the command.
			if ((uRowIdFile != null) && (uRowIdFile.length() > 0)) {
				String firstrowId = readFirstUniqueRowId(uRowIdFile);

				String updateString = null;

				if (addTag) {
					updateString = createAddTagStringForDateOrNumber(firstrowId, tagValue, metaFieldColumn);
				} else {
					updateString = createRemoveTagForDateOrNumber(firstrowId, metaFieldColumn);
				}

				// FileWriter truncates any earlier tag file, and the update string is written
				// without a trailing newline.
				writeUpdateStringInFile(updateString, datFile);

				fcin = new FileInputStream(uRowIdFile).getChannel();
				fcout = new FileOutputStream(datFile, true).getChannel();

				// skip the first row id, already written with the update string, and append the remaining row ids
				byte[] buffer = firstrowId.getBytes();
				ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
				// Reading exactly as many bytes as the first id moves the input position past it,
				// and transferTo copies the rest, starting with that line's newline. Example:
				// "r1\nr2\nr3\n" with value v becomes "r1 ilm_c = 'v'\nr2\nr3\n".
				fcin.read(byteBuffer);
				fcin.transferTo(fcin.position(), fcin.size(), fcout);

			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (fcin != null) {
				fcin.close();
			}
			if (fcout != null) {
				fcout.close();
			}
		}
		return datFilePath;
	}

	/**
	 * Reads every selected row's current varchar metafield value, merges the tag into it according
	 * to tagOperation (Append, Update or Remove), and writes one "<row id> ilm_<varchar column> =
	 * '<value>'" line per row to <REP_DIRECTORY>/<jobId>/<table>_varchar.dat.
	 */
	private String createMetafieldDATFileForVarChar(int repId, String schemaName, TableBean drivingTable, String tableName,
			String tagName, String tagValue, String tagOperation, String sqlQuery, HashMap<String, String> repAttrs, int jobId)
			throws Exception {
		logger.debug("Creating dat file for varchar metafield  for dand");
		String datFilePath = null;
		FileWriter outFile = null;
		PrintWriter out = null;

		try
		{
			tableName = StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName);
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");

			String bcpFileDirectory = stagingDirectory + File.separatorChar + jobId;

			datFilePath = bcpFileDirectory + File.separatorChar + tableName + "_varchar" + ".dat";

			File datFile = new File(datFilePath);
			datFile.createNewFile();

			outFile = new FileWriter(datFilePath);
			out = new PrintWriter(outFile);

			/**
			 * existingVarcharValue<unique_row_id, existing varchar column value>.
			 * The final value for each row is written into the file which is used
			 * to add, update or remove the tag.
			 */
			HashMap<String, String> existingVarcharValue = getExistingVarcharValueFromSand(drivingTable, sqlQuery, repId);

			// HashMap iteration order is unspecified, so the lines are not in query order.
			for (Map.Entry<String, String> entrySet : existingVarcharValue.entrySet()) {

				String uniqueRowId = entrySet.getKey();

				String finalTagValue = getTagValue(entrySet.getValue(), tagName, tagValue, tagOperation);

				// string format for tags in dat file
				// "<unique_row_id> ilm_<varchar column> = '<final tag value>'"

				String inputStringtoDAT = null;
				// "null" comes only from getTagValue, for a Remove on a row with no existing
				// value, and it is written bare instead of as a quoted string.
				if (tagOperation.equalsIgnoreCase("Remove") && finalTagValue.equalsIgnoreCase("null")) {
					inputStringtoDAT = uniqueRowId + " " + "ilm_" + varcharColumn + " "
							+ "=" + " " + finalTagValue;
				} else {
					// Single quotes are doubled inside the literal, so a value of it's is written
					// as 'it''s'.
					inputStringtoDAT = uniqueRowId + " " + "ilm_" + varcharColumn + " "
							+ "=" + " " + "'" + finalTagValue.replace("'", "''") + "'";
				}
				logger.debug("Input string to dat file for varchar metafield ----> " + inputStringtoDAT);

				out.println(inputStringtoDAT);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return datFilePath;

	}

	/**
	 * Returns the column that will hold the tag and sets the bean's effective data type. With four
	 * existing date or number tags, the type falls back to varchar and varcharColumn is used;
	 * otherwise the first unused date or number column is returned.
	 */
	private String checkAvailableField(MetaTagDetailsBean metaTagDrivingTableBean, List<MetaTagDetailsBean> metaTagBeanList, int entityId,
			String archiveFolder, String datatype) {
		String availableColumn = null;
		if (datatype.equalsIgnoreCase("date") || datatype.equalsIgnoreCase("number")) {

			if (metaTagBeanList.size() == 4) {
				datatype = "varchar";
			} else if (datatype.equalsIgnoreCase("date")) {
				availableColumn = getAvailableColumn(metaTagBeanList, dateColumns);
				metaTagDrivingTableBean.setTagDataType("date");
			} else {
				availableColumn = getAvailableColumn(metaTagBeanList, numberColumns);
				metaTagDrivingTableBean.setTagDataType("number");
			}
		}

		if (datatype.equalsIgnoreCase("varchar")) {
			availableColumn = varcharColumn;
			metaTagDrivingTableBean.setTagDataType("varchar");
		}

		logger.info("Available column is ----> " + availableColumn);
		return availableColumn;
	}

	/**
	 * Returns the first name in columnArray that no existing tag uses as its column, or "" when
	 * all are taken. Example: for A, B, C with A and C in use, the result is B.
	 */
	private String getAvailableColumn(List<MetaTagDetailsBean> metaTagDetailsBeanList, String[] columnArray) {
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
	 * Logs each output line and throws an Exception carrying the first line that
	 * SandCLI.isLogContainsError flags, so later lines are not logged; the return value is
	 * recordCount unchanged.
	 */
	public int logOutput(List<String> output) throws Exception {
		logger.debug("-------Output of command--------------");
		for (String out : output) {
			logger.debug(out);
			if (SandCLI.isLogContainsError(out)) {
				throw new Exception(out);
			}
		}
		logger.debug("---End---");
		return recordCount;

	}

	/**
	 * A null path is ignored, and the boolean returned by File.delete is not checked.
	 */
	private void deleteDatFile(String tableBCPFilePath) throws Exception {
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
	 * Computes a row's new varchar text. An existing null or empty value gives "null" for Remove
	 * and "$name=value" otherwise, so tag env with value prod gives "$env=prod"; non-empty text is
	 * merged by getFinalTagValue.
	 */
	private String getTagValue(String varcharColumn, String tagName1, String tagValue, String tagType) throws Exception {
		String finalTagValue = "";
		if ((varcharColumn != null) && !varcharColumn.isEmpty()) {

			finalTagValue = getFinalTagValue(varcharColumn, tagName1, tagValue, tagType);
		} else {
			if ("Remove".equals(tagType)) {
				finalTagValue = "null";
			} else {
				finalTagValue = "$" + tagName1 + "=" + tagValue;
			}
		}

		return finalTagValue;
	}

	/**
	 * Treats the text as "$key=value" pairs. Example: "$a=1$b=2" with tag b and value 5 becomes
	 * "$a=1$b=5" for Update or Append, and "$a=1" for Remove; a tag that is not present is
	 * appended at the end unless the operation is Remove.
	 */
	private String getFinalTagValue(String existingColumnValue, String tagName, String tagValue, String tagType) {

		logger.debug("existingColumnValue=" + existingColumnValue);
		logger.debug("tagName=" + tagName);
		logger.debug("tagValue=" + tagValue);
		logger.debug("tagType=" + tagType);

		// The leading "$" leaves an empty first segment; while result is still the initial empty
		// literal, the length check skips it.
		String[] varcharColumnValues = existingColumnValue.split("\\$");
		String[] keyValueArray = null;
		String result = "";
		boolean keyFound = false;
		boolean keyFound1 = false;

		for (String varcharColumnValue : varcharColumnValues) {
			keyFound = false;

			keyValueArray = varcharColumnValue.split("=");
			if (keyValueArray[0].equals(tagName)) {
				keyValueArray[1] = tagValue;
				keyFound = true;
				keyFound1 = true;

			}
			if (!(("Remove".equals(tagType)) && (keyFound))) {

				if (result == "") {
					if (keyValueArray.length > 1) {
						result = "$" + keyValueArray[0] + "=" + keyValueArray[1];
					}

				} else {
					result = result + "$" + keyValueArray[0] + "=" + keyValueArray[1];
				}
			}

		}

		// keyFound1 remembers whether the tag matched in any segment, whereas keyFound is reset
		// for each segment.
		if (!(("Remove".equals(tagType)) || (keyFound1))) {

			if (result == "") {
				result = "$" + tagName + "=" + tagValue;

			} else {
				result = result + "$" + tagName + "=" + tagValue;
			}
		}

		return result;
	}

	/**
	 * Returns the first "\n"-delimited token of the exported row-id file, or null when the file
	 * cannot be opened.
	 */
	private String readFirstUniqueRowId(File file) {
		String rowId = null;
		try
		{
			Scanner s = new Scanner(file);
			s.useDelimiter("\\n");

			rowId = s.next();

		} catch (FileNotFoundException e) {

		}

		return rowId;
	}

	/**
	 * FileWriter without append truncates the file, so the update string becomes its entire
	 * content.
	 */
	private void writeUpdateStringInFile(String s, File file) throws Exception {
		FileWriter fileWriter = null;
		BufferedWriter out = null;

		try
		{
			fileWriter = new FileWriter(file);
			out = new BufferedWriter(fileWriter);
			out.write(s);

		} catch (Exception e) {

			throw e;
		} finally {
			if (out != null) {
				out.close();
			}

			if (fileWriter != null) {
				fileWriter.close();
			}
		}
	}

	/**
	 * Produces "<row id> ilm_<column> = '<value>'"; the value is quoted but its inner quotes are
	 * not doubled.
	 */
	private String createAddTagStringForDateOrNumber(String urowId, String tagValue, String metaFieldColumn) {
		StringBuffer query = new StringBuffer();

		query.append(urowId);
		query.append(" ");
		query.append("ilm_" + metaFieldColumn);
		query.append(" =");
		query.append(" '" + tagValue + "'");

		return query.toString().trim();
	}

	/**
	 * Runs the query on a connection from the connection factory and maps each
	 * unique row id to its existing varchar metafield value.
	 * 
	 * @param drivingTable
	 * @param query
	 * @param repId
	 * @return map of unique row id to existing varchar value
	 * @throws Exception
	 */
	private HashMap<String, String> getExistingVarcharValueFromSand(TableBean drivingTable, String query, int repId) throws Exception {

		HashMap<String, String> rowIdMap = new HashMap<String, String>();

		Statement statement = null;
		FASConnection connection = null;
		ResultSet rs = null;

		try
		{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",
					repositoryBean.getPlatformId());
			connection = (FASConnection) connectionFactory.getConnection(repositoryBean, true, drivingTable.getColumnList(),
					drivingTable);
			statement = connection.createStatement();
			rs = statement.executeQuery(query);

			// Column 1 is the unique row id and column 2 its current varchar value; a repeated row
			// id keeps the last value read.
			while (rs.next()) {
				String uniqueRowId = rs.getString(1);
				String existingVarcharValue = rs.getString(2);
				rowIdMap.put(uniqueRowId, existingVarcharValue);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (statement != null && !statement.isClosed()) {
				statement.close();
			}

			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}

		return rowIdMap;
	}

	/**
	 * Produces "<row id> ilm_<column> =null", with no space before null.
	 */
	private String createRemoveTagForDateOrNumber(String firstrowId, String metaFieldColumn) {
		StringBuffer query = new StringBuffer();

		query.append(firstrowId);
		query.append(" ");
		query.append("ilm_" + metaFieldColumn);
		query.append(" =");
		query.append("null");

		return query.toString().trim();
	}

	/**
	 * Find out record count if a metafield column is associated with some records
	 * Get the result set of the sql query and find out the count.
	 * 
	 * @throws Exception
	 */
	private int getRecordCountForMetafield(TableBean drivingTable, String sqlQuery, int repId) throws Exception {
		int count = 0;

		Statement statement = null;
		FASConnection connection = null;
		ResultSet rs = null;

		try
		{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",
					repositoryBean.getPlatformId());
			connection = (FASConnection) connectionFactory.getConnection(repositoryBean, true, drivingTable.getColumnList(),
					drivingTable);

			String tableName = drivingTable.getName();
			String schemaName = drivingTable.getFasSchema();

			logger.info("tablename is " + tableName + " schema name is " + schemaName);

			List<ColumnBean> colBeanList = drivingTable.getColumnList();

			// The driving table's column list is replaced after the connection was opened with the
			// old list, and this changes the caller's TableBean for any later use in the same
			// call.
			if (connectionFactory instanceof SandConnectionFactory) {

				int homeplatformid = ((SandConnectionFactory) connectionFactory).getHomePlatformId();

				SandColumnBeanConstructor sandcolBean = new SandColumnBeanConstructor(repositoryBean, homeplatformid);
				drivingTable.setColumnList(sandcolBean.getUpdatedColumnBean(colBeanList, drivingTable));

			} else {
				logger.info("not an instance of sandconnectionfactory");
			}

			statement = connection.createStatement();
			rs = statement.executeQuery(sqlQuery);

			if (rs.next()) {
				count = rs.getInt(1);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try
			{
				if (rs != null) {
					rs.close();
				}

				// Errors while closing are printed and not thrown, so they never hide the count
				// already read.
				statement.close();
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Fetch destination rep attributes from application tables
	 * 
	 * @param destRepId
	 * @return repAttrs
	 * @throws Exception
	 */
	private HashMap<String, String> getRepAttrs(int destRepId) throws Exception {
		HashMap<String, String> repAttrs = null;
		try
		{
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);

			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
			// The stored password is decrypted and written back into the returned map, so every
			// command string built from repAttrs uses the decrypted value.
			String password = encryptor.decrypt(repAttrs.get("SSA_ARCHIVE_PASSWORD"));
			repAttrs.put("SSA_ARCHIVE_PASSWORD", password);
			return repAttrs;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Resolves the physical schema name through the FASConnection bean registered for the
	 * repository's platform id.
	 */
	private String getSchemaName(String metaSchemaName, int destRepId) {

		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

		DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);

		int platFormId = repositoryBean.getPlatformId();
		FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", platFormId);
		String schemaName = fasConnection.getSchemaName(destRepId, metaSchemaName);
		return schemaName;
	}

	/**
	 * Counts the lines by splitting on the platform line separator, and trailing empty strings are
	 * dropped. Example: "r1 ilm_c = 'v'\nr2\nr3\n" counts 3 on a "\n" platform; a read failure is
	 * logged and returns 0.
	 */
	private int getNumberOfRecords(File datFile) {
		int rows = 0;
		if (datFile != null && datFile.exists()) {
			try
			{
				String lines = FileUtils.readFileToString(datFile);
				rows = lines.split(System.lineSeparator()).length;
			} catch (IOException e) {
				logger.error("Error in reading counts from dat file ");
				e.printStackTrace();
			}
		}
		return rows;
	}

	public static void main(String[] args) {
		String s = "!tag1!";
	}

}
