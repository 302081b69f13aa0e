/*
 * Applies a retention policy to the rows of an archived table by exporting row ids from a query,
 * turning them into update files and running an UPDATETABLES command over them through a
 * command-line client. The two modify methods follow the same sequence: decrypt the repository
 * attributes, resolve a platform connection, build a select query, export it to a .dat file in the
 * job's staging folder, then run an update for the expiry date and a second one for the policy
 * metafield. Row counts parsed from the export output are kept per table name in a static map and
 * reported at the end. The remaining methods run count and lookup queries over a JDBC-style
 * connection.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.connection.util.SandFormatUtil;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RetentionDAO;
import com.valmeto.fas.dao.RetentionMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandRetentionDAOImpl implements RetentionDAO {

	private static final Log logger = LogFactory.getLog(SandRetentionDAOImpl.class);

	/**
	 * Name of the column that receives the bracketed policy text in the metafield update lines.
	 */
	public static final String POLICY_METAFIELD = "ilm_metafield10";
	public static final String DATE_FORMAT_RETENTION_REPORT = "yyyy-MM-dd";
	/**
	 * Appended to the yyyy-MM-dd expiry date so that each expiry falls at the last instant of that
	 * day.
	 */
	public static final String EXPIRY_DATE_TIME_FORMATE = "-23.59.59.000000000000";
	/**
	 * Static and overwritten by each call that resolves a platform connection, so it holds
	 * whichever repository was resolved most recently, across all instances.
	 */
	private static FASConnection fasConnection = null;
	private RetentionMetadataDAO retentionMetaDataDAO = null;

	/**
	 * Static map from table name to the row count parsed from the most recent unique-row-id export
	 * of that table. Only createUniqueRowIdFile writes to it, and the modify methods read it for
	 * their summary message.
	 */
	private static HashMap<String, Integer> rowEffectedMap = new HashMap<String, Integer>();

	/**
	 * Used for a table with no parent link: every row the retention query returns gets the same
	 * computed expiry date and the same policy text. The unique-row-id file created here is shared
	 * by both update files, and the finally block deletes it even when a step fails.
	 */
	@Override
	public void modifyRetentionPolicyForUnrelatedTablesEntity(int destRepId,
			TableBean tableBean, Date startDate, int entityPolicyId, int jobId,
			int userId, int jobStepId, SearchCriteriaBean searchCriteria,
			boolean conflictResolve, String policyText)
			throws Exception {

		String uRowIdFilePath = null;

		// modify retention policy
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
				.get("amEngineLogAdvice");
		logAdvice.message(jobStepId, " Modifying retention policy on table : "
				+ tableBean.getName());
		try {

			// Must run before any command is built, because it replaces the stored archive
			// password with its decrypted value in the map that later steps read.
			HashMap<String, String> repAttrs = getRepAttributes(destRepId);

			fasConnection = getFasConnection(destRepId);

			retentionMetaDataDAO = (RetentionMetadataDAO) AMBeanFactory
					.get("retentionMetaDataDAO");
			RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO
					.getRetentionBean(entityPolicyId);

			Date newRetentionDate = null;
			// A retention date is computed only when the period is a non-empty, non-negative
			// integer. Otherwise it stays null and the expiry update is written with the literal
			// text null. A non-numeric period makes parseInt throw here, before any file is
			// written.
			if (retentionPolicyBean.getRetentionPeriod() != null
					&& !retentionPolicyBean.getRetentionPeriod().equals("")
					&& Integer.parseInt(retentionPolicyBean.getRetentionPeriod()) >= 0) {
				newRetentionDate = calculateRetentionDate(startDate,
						entityPolicyId, retentionPolicyBean);
			}

			/*
			 * Retrieve Select Query with unique rows
			 */
			String schemaName = fasConnection.getSchemaName(destRepId,
					tableBean.getMetaSchema());

			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			// The same query drives three steps in order: the unique-row-id export, the expiry
			// file built from it and applied, then the metafield file built from the same ids and
			// applied.
			String sqlQuery = sandQueryConstructUtil
					.constructRetentionSqlquery(schemaName, tableBean.getName());

			/*
			 * Create unique row ids dat file
			 */

			uRowIdFilePath = createUniqueRowIdFile(tableBean.getName(),
					sqlQuery, jobId, repAttrs);

			/*
			 * Create DAT file for expiry Date
			 */

			String datFilePath = createExpiryDatFileForUnrelatedTables(
					tableBean.getName(), uRowIdFilePath, sqlQuery, jobId,
					newRetentionDate, repAttrs);

			/*
			 * Build and execute updatetables command for expiry date
			 */
			updateTableCommand(datFilePath, repAttrs);

			/*
			 * Create DAT file for Meta Fields
			 */
			String metaFieldPath = createMetafieldFile(tableBean.getName(),
					uRowIdFilePath, sqlQuery, jobId, policyText, repAttrs);

			/*
			 * Build and execute updatetables command for Meta Fields
			 */
			updateTableCommand(metaFieldPath, repAttrs);

		} catch (Exception e) {
			// The step is logged as failed and the original exception is rethrown unchanged, so
			// the caller still sees the real cause.
			logAdvice.message(jobStepId,
					" Error in modifying retention policy on table : "
							+ tableBean.getName());
			throw e;
		} finally {
			deleteLHDatfile(uRowIdFilePath);
		}

		// No entry means no export ran for this table name in this JVM, and the count is reported
		// as 0. An existing entry could come from an earlier export of the same table name.
		if (rowEffectedMap.containsKey(tableBean.getName())) {
			logAdvice.message(jobStepId, "Retention policy on table : "
					+ tableBean.getName()
					+ " modified successfully on "
					+ rowEffectedMap.get(tableBean.getName()) + " rows");
		} else {
			logAdvice.message(jobStepId, "Retention policy on table : "
					+ tableBean.getName()
					+ " modified successfully on 0 rows");
		}
	}

	/**
	 * Used for tables in an entity hierarchy. When parentBean is null the table is treated as the
	 * driving table and its query applies the search criteria; otherwise the query links the child
	 * to its parent through their key columns. The expiry file here comes straight from the
	 * retention query, and only the metafield update goes through a unique-row-id file.
	 */
	@Override
	public synchronized void modifyRetentionPolicyForEntity(int destRepId,
			TableBean tableBean, Date startDate, int entityPolicyId,
			int entityId, int jobId, int userId, int jobStepId,
			SearchCriteriaBean searchCriteria, boolean conflictResolve,
			TableBean parentBean, String policyText) throws Exception {

		String datFilePath = null;
		String sqlQuery = null;

		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
				.get("amEngineLogAdvice");

		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");
		// Loads every table of the entity once, up front. Only the driving-table query uses this
		// list.
		List<TableBean> entityTableList = ilmMetadataDAO.getEntityTableBeans(
				destRepId, entityId, userId, true, false);
		// modify retention policy
		logAdvice.message(jobStepId, " Modifying retention policy on table : "
				+ tableBean.getName());

		try {

			// Must run first, because it decrypts the archive password in place before any command
			// string is built from it.
			HashMap<String, String> repAttrs = getRepAttributes(destRepId);
			fasConnection = getFasConnection(destRepId);
			// strip the '||' concatenation markers from the policy text
			policyText = policyText.toString().replace("'||'", "");

			retentionMetaDataDAO = (RetentionMetadataDAO) AMBeanFactory
					.get("retentionMetaDataDAO");

			RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO
					.getRetentionBean(entityPolicyId);

			// Here the date depends only on whether startDate is present, not on the period check
			// used for unrelated tables. A null startDate leaves the expiry value null.
			Date newRetentionDate = null;
			if (startDate != null) {
				newRetentionDate = calculateRetentionDate(startDate,
						entityPolicyId, retentionPolicyBean);
			}
			/*
			 * Retrieve Select Query with unique rows
			 */

			String schemaName = fasConnection.getSchemaName(destRepId,
					tableBean.getMetaSchema());

			SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
			ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory
					.get("ILMMetadataDAO");
			// A parent marks this as a child table: its query joins on the parent's key columns as
			// well as its own. With no parent, it is the top of the hierarchy and filters by
			// search criteria and retention date.
			if (parentBean == null) {
				// driving table
				sqlQuery = sandQueryConstructUtil
						.buildSelectQueryForRetentionTopTable(
								tableBean,
								searchCriteria,
								entityTableList,
								retentionPolicyBean,
								newRetentionDate,
								getConstraintColumnList(iLMMetadataDAO,
										tableBean, entityId));
			} else {
				// Each call to getConstraintColumnList returns a list built from a HashSet, so the
				// column order is not fixed between calls.
				sqlQuery = sandQueryConstructUtil.buildSelectQueryForRetention(
						schemaName, tableBean, parentBean, policyText,
						getConstraintColumnList(iLMMetadataDAO, parentBean,
								entityId), getConstraintColumnList(
								iLMMetadataDAO, tableBean, entityId),
						retentionPolicyBean);
			}

			/*
			 * Create DAT file for expiry Date
			 */
			String sqlQueryForMetaText = sandQueryConstructUtil
					.buildMetaFieldSelectQueryForRetention(sqlQuery);
			// The metafield query is derived from the finished retention query, so both updates
			// target the same selection of rows.
			logger.debug(" meta field test" + sqlQueryForMetaText);
			// Exports the query output directly as the update file, with no unique-row-id step in
			// between, unlike the unrelated-table path.
			datFilePath = createExpiryDatFileForRelatedTables(
					tableBean.getName(), sqlQuery, jobId, repAttrs);

			/*
			 * Build and execute for updatetables command
			 */
			updateTableCommand(datFilePath, repAttrs);

			/*
			 * Create DAT file for Meta Fields
			 */
			String urowFilePath = createUniqueRowIdFile(tableBean.getName(),
					sqlQueryForMetaText, jobId, repAttrs);
			// Reuses the unique-row-id file to write the policy text into the metafield column for
			// the same rows.
			String metaFieldPath = createMetafieldFile(tableBean.getName(),
					urowFilePath, sqlQueryForMetaText, jobId, policyText,
					repAttrs);
			/*
			 * Build and execute updatetables command for Meta Fields
			 */
			updateTableCommand(metaFieldPath, repAttrs);

		} catch (Exception e) {
			logAdvice.message(jobStepId,
					" Error in modifying retention policy on table : "
							+ tableBean.getName());
			throw e;
		} finally {
			// updateTableCommand already deletes a non-empty file. This call covers a file that
			// stayed empty or a step that failed before the update ran, and deleteLHDatfile only
			// logs when the file is missing.
			deleteLHDatfile(datFilePath);
		}
		// The count comes from the unique-row-id export of the metafield query, which is the only
		// export in this method that records rows.
		if (rowEffectedMap.containsKey(tableBean.getName())) {
			logAdvice.message(jobStepId, "Retention policy on table : "
					+ tableBean.getName()
					+ " modified successfully on "
					+ rowEffectedMap.get(tableBean.getName()) + " rows");
		} else {
			logAdvice.message(jobStepId, "Retention policy on table : "
					+ tableBean.getName()
					+ " modified successfully on 0 rows");
		}
	}

	/**
	 * Runs UPDATETABLES on a .dat file through SandCLI, using an admin connection string built
	 * from host, port, user and password. An empty or missing file is skipped entirely, because
	 * File.length returns 0 in both cases, and such a file is then left in place. A non-empty file
	 * is deleted afterwards whether or not the command succeeds.
	 */
	private synchronized void updateTableCommand(String datFilePath, HashMap<String, String> repAttrs)
			throws Exception {
		File file = new File(datFilePath);
		if (file.length() > 0) {
			StringBuffer command = new StringBuffer("UPDATETABLES ");
			try {

				command.append(datFilePath);

				SandCLI sandCLI = new SandCLI();

				// Builds the ssaadmin connection part as host, port and user/password. The
				// password is only in plain form if getRepAttributes has already decrypted it.
				String query = "ssaadmin" + " -h " + repAttrs.get("SSA_HOST")
						+ " -p " + repAttrs.get("SSA_EXE_PORT") + " -l "
						+ repAttrs.get("SSA_ARCHIVE_USER") + "/"
						+ repAttrs.get("SSA_ARCHIVE_PASSWORD");
				
				logger.debug("command ----> " + command);
				// logOutput throws on the first output line that SandCLI flags as an error, which
				// turns a failed update into an exception for the caller.
				List<String> output = sandCLI.execCommand(
						repAttrs, command.toString().trim(), null,
						"Error  in updating expiry date ", query.trim(), true,
						true);
				logOutput(output);
			} catch (Exception e) {
				throw e;
			} finally {
				// Deletes the update file even on failure, so a rerun of the same job never finds
				// an old file under the same name.
				deleteLHDatfile(datFilePath);
			}
		}
	}

	/**
	 * @param datFilePath
	 */
	private void deleteLHDatfile(String datFilePath) {
		// A null path is ignored, so callers may pass a path that was never assigned when an
		// earlier step failed.
		if (datFilePath != null) {
			File file = new File(datFilePath);
			if (file.exists()) {
				file.delete();
				logger.debug("Dat file deleted " + datFilePath);
			} else {
				logger.debug("File does not exist for Delete = " + datFilePath);
			}
		}
	}

	/**
	 * Logs each output line and returns the number taken from the last line that mentions "rows
	 * fetched" or "row fetched". For example, "12 rows fetched" becomes "12" once the phrase is
	 * removed and the rest trimmed, so it returns 12. Such a line must hold nothing but the count
	 * and the phrase, or parseInt throws. The method returns 0 when no such line appears.
	 */
	public int logOutput(List<String> output) throws Exception {
		logger.debug("-------Output of command--------------");
		int count = 0;
		for (String out : output) {
			logger.debug(out);
			// An error line stops processing at once, so counts on later lines are never read.
			if (SandCLI.isLogContainsError(out)) {
				throw new Exception(out);
			}

			// The plural phrase is checked first because "rows fetched" also contains "row
			// fetched" only after an s, and replacing it alone would leave an s behind.
			if (out.contains("rows fetched")
					|| out.contains("row fetched")) {
				if (out.contains("rows fetched")) {
					out = out.replace("rows fetched", " ");
				} else {
					out = out.replace("row fetched", " ");
				}
				// Later matching lines overwrite the count, so only the last one counts.
				count = Integer.parseInt(out.trim());
			}
		}
		logger.debug("---End---");
		
		return count;
	}

	/**
	 * Used for creating the expiry date .dat file for unrelated tables
	 * 
	 * @return
	 * @throws Exception
	 */
	private String createExpiryDatFileForUnrelatedTables(String tableName,
			String uRowIdFilePath, String sqlQuery, int jobId,
			Date newRetentionDate, HashMap<String, String> repAttrs) throws Exception {

		String datFilePath = null;

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			// The file is written to <REP_DIRECTORY>/<jobId>/<table>_RT.dat, with spaces and
			// special characters in the table name replaced by underscores. The related-table
			// export uses the same name, so the two paths write the same file for a given table.
			datFilePath = new StringBuilder().append(stagingDirectory)
					.append(File.separatorChar).append(jobId)
					.append(File.separatorChar)
					.append(StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName))
					.append("_RT").append(".dat").toString();
			File datFile = new File(datFilePath);
			File uRowIdFile = null;

			if (uRowIdFilePath != null) {
				uRowIdFile = new File(uRowIdFilePath);
			}

			// An empty id file means no rows matched. No expiry file is then created, the returned
			// path points to a missing file, and updateTableCommand skips it.
			if (uRowIdFile != null && uRowIdFile.length() > 0) {
				String firstrowId = readFirstUniqueRowId(uRowIdFile);
				String updateString = createExpiryDateUpdateString(firstrowId,
						newRetentionDate);
				// The first line is written as a full update statement with no line break, for
				// example "R1 ilm_expiry_date = 'yyyy-MM-dd-23.59.59.000000000000'". The newline
				// that follows comes from the copied remainder of the id file.
				writeUpdateStringInFile(updateString, datFile);
				fcin = new FileInputStream(uRowIdFile).getChannel();
				fcout = new FileOutputStream(datFile, true).getChannel();
				byte[] buffer = firstrowId.getBytes();
				ByteBuffer bBuffer = ByteBuffer.wrap(buffer);

				// Reads as many bytes as the first id's encoding into the buffer only to move the
				// channel past that id. With "R1\nR2\nR3\n", two bytes are skipped and
				// "\nR2\nR3\n" is copied, so R2 and R3 each end up on a line of their own.
				fcin.read(bBuffer);
				// Appends everything from the current position to the end of the id file, after
				// the update line that was opened in append mode.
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
	 * Has the same layout as the expiry file but writes to <table>_Metafield.dat, and its first
	 * line assigns the bracketed policy text to the metafield column instead of an expiry date.
	 * The rest of the id file follows unchanged, from the byte after the first id.
	 */
	private String createMetafieldFile(String tableName, String uRowIdFilePath,
			String sqlQuery, int jobId, String policyText, HashMap<String, String> repAttrs)
			throws Exception {

		String datFilePath = null;

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			datFilePath = new StringBuilder()
					.append(stagingDirectory)
					.append(File.separatorChar)
					.append(jobId)
					.append(File.separatorChar)
					.append(StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName))
					.append("_Metafield").append(".dat").toString();

			File datFile = new File(datFilePath);
			File uRowIdFile = null;

			if (uRowIdFilePath != null) {
				uRowIdFile = new File(uRowIdFilePath);
			}

			// With no exported ids, no file is written, and the later update is skipped because
			// the file length reads as 0.
			if (uRowIdFile != null && uRowIdFile.length() > 0) {
				String firstrowId = readFirstUniqueRowId(uRowIdFile);
				String updateString = createMetafieldeUpdateString(firstrowId,
						policyText);
				writeUpdateStringInFile(updateString, datFile);
				fcin = new FileInputStream(uRowIdFile).getChannel();
				fcout = new FileOutputStream(datFile, true).getChannel();
				byte[] buffer = firstrowId.getBytes();
				ByteBuffer bBuffer = ByteBuffer.wrap(buffer);

				fcin.read(bBuffer);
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
	 * Exports the given query into <REP_DIRECTORY>/<jobId>/<table>_dummy.dat through an ssasql
	 * session and records the parsed row count under the raw table name, the key that the modify
	 * methods read. The folder for the job id must already exist, or createNewFile throws.
	 */
	private String createUniqueRowIdFile(String tableName, String sqlQuery,
			int jobId, HashMap<String, String> repAttrs) throws Exception {
		String datFilePath = null;
		try {
			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			datFilePath = new StringBuilder().append(stagingDirectory)
					.append(File.separatorChar).append(jobId)
					.append(File.separatorChar)
					.append(StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName))
					.append("_dummy").append(".dat").toString();
			// The export escape clause. It differs from the related-table export only in its last
			// token, '-' here against ',' there.
			String escape = " escape '\\x20' '\\x20' '\\x0A' '-' ;";
			File file = new File(datFilePath);
			// Creates an empty file first, or leaves an existing one as it is, before the export
			// writes into it.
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
			// The archive name appears twice in the ssasql argument list, both directly and
			// through dbConnect, before user/password.
			String query = "ssasql" + " "
					+ repAttrs.get("SM_ARCHIVE_NAME") + " "
					+ dbConnect + " " + repAttrs.get("SSA_ARCHIVE_USER") + "/"
					+ repAttrs.get("SSA_ARCHIVE_PASSWORD");
			List<String> output = sandCLI.execCommand(repAttrs, command
					.toString().trim(), null, "Error creating Retention dat file",
					query.trim(), false, false);
			int rowsEffected = logOutput(output);
			// A later export of the same table name overwrites this count, so the summary shows
			// the latest run.
			rowEffectedMap.put(tableName, rowsEffected);
		} catch (Exception e) {
			throw e;
		}

		return datFilePath;
	}

	/**
	 * Exports the retention query's output directly as <table>_RT.dat, ready for UPDATETABLES. The
	 * output is still checked for error lines, but its row count is not recorded.
	 */
	private String createExpiryDatFileForRelatedTables(String tableName,
			String sqlQuery, int jobId, HashMap<String, String> repAttrs) throws Exception {

		String datFilePath = null;

		try {

			String stagingDirectory = repAttrs.get("REP_DIRECTORY");
			datFilePath = new StringBuilder().append(stagingDirectory)
					.append(File.separatorChar).append(jobId)
					.append(File.separatorChar)
					.append(StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName))
					.append("_RT").append(".dat").toString();

			// The last escape token is ',' instead of the '-' used for the unique-row-id export.
			String escape = " escape '\\x20' '\\x20' '\\x0A' ',' ;";

			File file = new File(datFilePath);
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
			String query = "ssasql" + " "
					+ repAttrs.get("SM_ARCHIVE_NAME") + " "
					+ dbConnect + " " + repAttrs.get("SSA_ARCHIVE_USER") + "/"
					+ repAttrs.get("SSA_ARCHIVE_PASSWORD");
			List<String> output = sandCLI.execCommand(repAttrs, command
					.toString().trim(), null, "Error creating Retention dat file",
					query.trim(), false, false);
			logOutput(output);

		} catch (Exception e) {
			throw e;
		}

		return datFilePath;
	}

	/**
	 * Returns the first line of the file, or null when the file cannot be opened, because
	 * FileNotFoundException is caught and ignored. Callers only use it after checking that the
	 * file is non-empty.
	 */
	private String readFirstUniqueRowId(File file) {

		String rowId = null;
		Scanner s;

		try {
			s = new Scanner(file);
			try {
				// With "\n" as the only delimiter, the first token is the whole first line, and
				// any inner spaces are kept.
				s.useDelimiter("\\n");
				rowId = s.next();
			} finally {
				s.close();
			}

		} catch (FileNotFoundException e) {

		}
		// Stays null if the file was not found.
		return rowId;
	}

	/**
	 * Overwrites the file rather than appending, and adds no line break. The caller then reopens
	 * the file in append mode to add the remaining ids.
	 */
	private void writeUpdateStringInFile(String s, File file)
			throws Exception {

		FileWriter fileWriter = null;
		BufferedWriter out = null;
		try {
			// FileWriter truncates any existing file, so a leftover file from an earlier run is
			// replaced and not extended.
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
	 * Builds "<rowId> ilm_expiry_date = '<yyyy-MM-dd>-23.59.59.000000000000'". A null date makes
	 * StringBuffer append the text null with no quotes, giving "<rowId> ilm_expiry_date = null".
	 */
	private String createExpiryDateUpdateString(String urowId, Date expiryDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				DATE_FORMAT_RETENTION_REPORT);
		StringBuffer expiry = new StringBuffer(urowId);
		expiry.append(" ");
		expiry.append("ilm_expiry_date");
		expiry.append(" = ");
		if (expiryDate != null) {
			expiry.append("'");
			expiry.append(formatter.format(expiryDate) + EXPIRY_DATE_TIME_FORMATE);
			expiry.append("'");
		} else
			expiry.append(expiryDate);

		// Trim removes the trailing newline or spaces that the row id might carry.
		return expiry.toString().trim();

	}

	/**
	 * Builds "<rowId> ilm_metafield10 = '[<policyText>]'", with the policy text placed inside
	 * square brackets and single quotes.
	 */
	private String createMetafieldeUpdateString(String urowId, String policyText) {

		StringBuffer expiry = new StringBuffer(urowId);
		expiry.append(" ");
		expiry.append(POLICY_METAFIELD);
		expiry.append(" = ");
		expiry.append("'");
		// The policy text is inserted as it is. Any quote inside it is not escaped here.
		expiry.append("[" + policyText + "]");
		expiry.append("'");

		return expiry.toString().trim();

	}

	/**
	 * Adds the retention period to startDate in the unit the schedule type names: Y for years, M
	 * for months or D for days, in any letter case. Any other type returns null. Calendar clamps
	 * the day, so a start on the 31st plus one month lands on the last day of a shorter month. The
	 * period must parse as an integer and the type must be non-null.
	 */
	private Date calculateRetentionDate(Date startDate, int entityPolicyId,
			RetentionPolicyBean retentionPolicyBean) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		int retentionPeriod = Integer.parseInt(retentionPolicyBean
				.getRetentionPeriod());
		String retentionType = retentionPolicyBean.getRetentionScheduleType();
		Date newRetentionDate = null;

		// Compared case-insensitively, so y and Y give the same result.
		if (retentionType.equalsIgnoreCase("Y")) {
			cal.add(Calendar.YEAR, retentionPeriod);
			newRetentionDate = cal.getTime();
		} else if (retentionType.equalsIgnoreCase("M")) {
			cal.add(Calendar.MONTH, retentionPeriod);
			newRetentionDate = cal.getTime();
		} else if (retentionType.equalsIgnoreCase("D")) {
			cal.add(Calendar.DAY_OF_YEAR, retentionPeriod);
			newRetentionDate = cal.getTime();
		}

		return newRetentionDate;

	}

	/**
	 * Looks up the repository's platform id and gets the FASConnection bean for that platform. The
	 * result is also stored in the static field that the modify methods use to resolve schema
	 * names.
	 */
	private FASConnection getFasConnection(int destRepId) {

		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = dataRepositoryDAO
				.getRepositoryDetails(destRepId);
		int platformId = repositoryBean.getPlatformId();

		// The bean factory chooses the implementation by platform id, so repositories on different
		// platforms get different connection types.
		fasConnection = (FASConnection) AMBeanFactory.get("FASConnection",
				platformId);

		return fasConnection;
	}
	
	
	/**
	 * Returns the repository's attribute map with SSA_ARCHIVE_PASSWORD replaced by its decrypted
	 * value. Every command builder in this class reads its host, port, user, password, archive
	 * name and staging folder from this map.
	 */
	private HashMap<String, String> getRepAttributes(int destRepId)
			throws Exception {
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		HashMap<String, String> repAttrs = null;
		try {
			repAttrs = dataRepositoryDAO
					.getRepositoryAttributeNameValue(destRepId);

			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
			// Decrypting in place means the map must not be decrypted a second time. Each call
			// fetches a fresh map, which avoids that.
			String password = encryptor.decrypt(repAttrs
					.get("SSA_ARCHIVE_PASSWORD"));
			repAttrs.put("SSA_ARCHIVE_PASSWORD", password);

		} catch (Exception e) {
			throw e;
		}
		return repAttrs;
	}

	/**
	 * Runs the given SQL expression on the repository and returns the RETENTION_DATE column of
	 * every row as a string, in result order. If no row matches, the list is empty. The
	 * connection, statement and result set are closed in reverse order of opening.
	 */
	@Override
	public List<String> getRetentionDateFromExpression(String expression,
			int repId, TableBean tableBean) throws Exception {
		List<String> date = null;

		FASConnection connection = null;
		Statement commentsSQLStatement = null;
		ResultSet rs = null;

		try {

			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO
					.getRepositoryDetails(repId);
			int platFormId = repositoryBean.getPlatformId();
			fasConnection = (FASConnection) AMBeanFactory.get("FASConnection",
					platFormId);
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
					.get("FASConnectionFactory", platFormId);
			// The connection is opened with a single TEXT column named RETENTION_DATE and a string
			// formatter, so the expression must return a column with that name.
			List<ColumnBean> displayColumnBeanList = new ArrayList<ColumnBean>();
			ColumnBean columnBean = new ColumnBean();
			columnBean.setColumnName("RETENTION_DATE");
			columnBean.setColumnType("TEXT");
			columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,
					tableBean, repId, "STRING"));
			displayColumnBeanList.add(columnBean);
			// This overload takes the display columns and the table, which is how the formatter
			// set up above reaches the results.
			connection = (FASConnection) connectionFactory.getConnection(
					repositoryBean, true, displayColumnBeanList, tableBean);
			commentsSQLStatement = connection.createStatement();

			rs = commentsSQLStatement.executeQuery(expression);

			// Created only after the query succeeds, so a failure throws instead of returning an
			// empty list.
			date = new ArrayList<String>();

			while (rs.next()) {
				date.add(rs.getString("RETENTION_DATE"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Each resource is closed only if it was opened and is still open, so a failure
			// partway through does not close a null object.
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (commentsSQLStatement != null && !commentsSQLStatement.isClosed()) {
				commentsSQLStatement.close();
			}
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		return date;
	}
	
	/**
	 * Runs the expired-records count query built for the driving table, the policy text and the
	 * job id, and returns the first column of the first row as an int. The connection is opened
	 * with no display columns and no table.
	 */
	@Override
	public int getExpiredRecordsCount(String drivingTableName,
			String schemaName, int repId, String policyDetailsText,
			String jobId) throws Exception {
		SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
		String query = sandQueryConstructUtil.getExpiryRecordsCountQuery(
				drivingTableName, schemaName, policyDetailsText, jobId);

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
				.get("FASConnectionFactory", repositoryBean.getPlatformId());

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		int expiredRecordsCount;
		try {
			connection = connectionFactory.getConnection(repositoryBean,
					true, new ArrayList<ColumnBean>(), null);
			statement = (FASStatement) connection.createStatement();
			resultSet = statement.executeQuery(query);
			// The query is expected to return exactly one row. The next() result is not checked,
			// so an empty result fails when the column is read.
			resultSet.next();
			expiredRecordsCount = Integer.parseInt(resultSet.getString(1));
		} catch (Exception e) {
			throw e;
		}

		finally {
			// Errors during closing are printed and not thrown, so they never replace the count or
			// an earlier exception.
			try {
				if (resultSet != null && !resultSet.isClosed()) {
					resultSet.close();
				}
				if (statement != null && !statement.isClosed()) {
					statement.close();
				}
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return expiredRecordsCount;
	}
	
	/**
	 * Has the same structure as getExpiredRecordsCount but uses the legal-hold count query and
	 * resolves the platform id through getPlatformIdOfRepository instead of the repository bean.
	 */
	@Override
	public int getExpiredLegalHoldRecordsCount(String drivingTableName,
			String schemaName, int repId, String policyDetailsText,
			String jobId) throws Exception {
		SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
		String query = sandQueryConstructUtil.getExpiredLegalHoldRecordsCountQuery(
				drivingTableName, schemaName, policyDetailsText, jobId);

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		// The platform id comes from a separate DAO call instead of repositoryBean.getPlatformId.
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
				.get("FASConnectionFactory", repDAO
						.getPlatformIdOfRepository(repId));

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		int expiredRecordsCount;
		try {
			connection = connectionFactory.getConnection(repositoryBean,
					true, new ArrayList<ColumnBean>(), null);
			statement = (FASStatement) connection.createStatement();
			resultSet = statement.executeQuery(query);
			resultSet.next();
			expiredRecordsCount = Integer.parseInt(resultSet.getString(1));
		} catch (Exception e) {
			throw e;
		}

		finally {
			try {
				if (resultSet != null && !resultSet.isClosed()) {
					resultSet.close();
				}
				if (statement != null && !statement.isClosed()) {
					statement.close();
				}
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return expiredRecordsCount;
	}
	
	/**
	 * Builds a map from job id to the policy-details text for every entity policy that is linked
	 * to a job, using the retention engine to turn each row into that text. If several rows share
	 * a job id, the last row read replaces the earlier ones.
	 */
	@Override
	public HashMap<String, String> getJobPolices(int repId) throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
		.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
		.get("FASConnectionFactory", repDAO
					.getPlatformIdOfRepository(repId));
		
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;

		// The left outer join keeps policies that have no metadata column, and for those the table
		// and column names are null. DISTINCT removes repeated rows of the same combination.
		String sql = "SELECT DISTINCT \"XA_DEFN_ENTITY\".\"APPLIMATION_JOB_ID\", "
				+ "\"XA_POLICY\".\"POLICY_NAME\", " 
				+ "\"XA_POLICY\".\"POLICY_DESCRIPTION\", " 
				+ "\"XA_POLICY\".\"RETENTION_SCHEDULE\", "
				+ "\"XA_POLICY\".\"RETENTION_SCHEDULE_TYPE\", " 
				+ "\"AM_META_COLUMNS\".\"META_TABLE_NAME\","
				+ "\"AM_META_COLUMNS\".\"META_COLUMN_NAME\" "
				+ "FROM \"dbo\".\"XA_DEFN_ENTITY\" \"XA_DEFN_ENTITY\", "
				+ "\"dbo\".\"XA_POLICY\" \"XA_POLICY\", "
				+ "\"dbo\".\"XA_ENTITY_POLICY\" \"XA_ENTITY_POLICY\" "
				+ "LEFT OUTER JOIN \"dbo\".\"AM_META_COLUMNS\" \"AM_META_COLUMNS\" ON "
				+ "\"AM_META_COLUMNS\".\"META_COLUMN_ID\" = \"XA_ENTITY_POLICY\".\"META_COLUMN_ID\" "
				+ "WHERE \"XA_ENTITY_POLICY\".\"POLICY_ID\" = \"XA_POLICY\".\"POLICY_ID\" "
				+ "AND \"XA_DEFN_ENTITY\".\"ENTITY_POLICY_ID\" = \"XA_ENTITY_POLICY\".\"ENTITY_POLICY_ID\"";
		// Filled in result order, and HashMap.put overwrites any earlier entry for the same job
		// id.
		HashMap<String,String> jobPolices = new HashMap<String, String>();
		try {
			RetentionEngine retentionEngine=(RetentionEngine)AMBeanFactory.get("retentionEngine");

			connection = connectionFactory.getConnection(repositoryBean,
					true, new ArrayList<ColumnBean>(), null);
			statement = (FASStatement) connection.createStatement();
			resultSet = statement.executeQuery(sql);
			
			while(resultSet.next())
			{
				RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
				retentionPolicyBean.setPolicyName(resultSet.getString("POLICY_NAME"));
				// The schedule is read as a decimal and truncated toward zero, so "5.0" becomes
				// "5" and "2.9" becomes "2", which gives calculateRetentionDate an integer string.
				retentionPolicyBean.setRetentionPeriod(Float.valueOf(
						resultSet.getString("RETENTION_SCHEDULE")).intValue()+"");
				retentionPolicyBean.setRetentionScheduleType(
						resultSet.getString("RETENTION_SCHEDULE_TYPE"));
				retentionPolicyBean.setMetaTableName(resultSet.getString("META_TABLE_NAME"));
				retentionPolicyBean.setMetaColumnName(resultSet.getString("META_COLUMN_NAME"));
				// A null or blank description is stored as a single space, so the policy text
				// never holds a null description.
				if(resultSet.getString("POLICY_DESCRIPTION") != null &&
				resultSet.getString("POLICY_DESCRIPTION").trim().length() > 0)
				{
					retentionPolicyBean.setPolicyDescription(
							resultSet.getString("POLICY_DESCRIPTION"));
				}
				else
				{
					retentionPolicyBean.setPolicyDescription(" ");
				}
				logger.debug("**********Policy**********"+resultSet.getString("POLICY_NAME"));
				// Passes null as the second argument, so the text is built from the policy bean
				// alone.
				jobPolices.put(resultSet.getString("APPLIMATION_JOB_ID"), 
						retentionEngine.getPolicyDetailsTagText(
								retentionPolicyBean, null));
			}
		} catch (Exception e) {
			throw e;
		}

		finally {
			try {
				if (resultSet != null && !resultSet.isClosed()) {
					resultSet.close();
				}
				if (statement != null && !statement.isClosed()) {
					statement.close();
				}
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		logger.debug("**********jobPolices.size**********"+jobPolices.size());
		return jobPolices;
	}

	// Get the key columns of the PK/FK constraints of a table
	private List<String> getConstraintColumnList(ILMMetadataDAO iLMMetadataDAO,
			TableBean tableBean, int entityId) {
		// Gathers the column names from every PK and FK constraint of the table into a set, so a
		// column shared by two constraints appears only once.
		List<ConstraintBean> constraintBean = null;
		List<String> keyColumns = new ArrayList<String>();
		Set<String> keyColumnsSet = new HashSet<String>();
		constraintBean = iLMMetadataDAO.getPkFkConstraintsforaTable(entityId,
				tableBean);
		for (ConstraintBean childconstraint : constraintBean) {
			List<ConstraintBean.ConstraintColumn> constraintColumn = childconstraint
					.getConstraintColumnList();
			for (ConstraintBean.ConstraintColumn column : constraintColumn) {
				// A constant is wrapped in single quotes, so ACTIVE becomes 'ACTIVE' and the query
				// builder treats it as a literal rather than a column name.
				if (column.isConstant()) {
					keyColumnsSet.add("'" + column.getColumnName() + "'");
				} else {
					keyColumnsSet.add(column.getColumnName());
				}
			}
		}
		// The list takes the set's iteration order, which is not tied to the constraint
		// definition.
		keyColumns.addAll(keyColumnsSet);
		return keyColumns;
	}
}
