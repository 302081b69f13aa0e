/*
 * Loads one archive job's extracted files into an archive area as a fixed chain of steps. Most
 * steps are skipped when a marker file named loader_step_<STEP>.complete already exists in the job
 * directory, so a rerun picks up after the last finished step. archiveData finds the extract
 * directory and the metadata file, then calls the abstract platform hooks in order: validate area,
 * validate XML, update DDL, load data, convert metadata and XSL to BCP, load metadata, check
 * import history, and finally retention. runProcess builds npa_admin or npa_query command lines
 * around a command file, and manageTransactionLoaderList hands tables out to parallel loaders
 * through per-table start, complete and error marker files.
 */
package com.valmeto.fas.loader;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.loader.util.MetadataXMLParser;
import com.valmeto.fas.loader.util.ValidateXml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoaderEngine implements InformiaArchiveConstants,
		FASConstants {

	private static final Log logger = LogFactory.getLog(LoaderEngine.class);

	public static final String BEAN_NAME = "loaderEngine";

	/**
	 * UPDATE and GET are the modes of manageTransactionLoaderList; ERROR, START and COMPLETE are
	 * the suffixes of its per-table marker files.
	 */
	static final String UPDATE = "UPDATE";

	static final String ERROR = "error";

	static final String START = "start";

	static final String GET = "GET";

	static final String COMPLETE = "complete";

	/**
	 * Stays 0 until archiveData stores the wall-clock millis just before the DDL step.
	 */
	protected long Current_TimeStamp = 0;

	/**
	 * Must be injected before archiveData runs, because archiveData asks it for table-to-file
	 * mappings, record-level retention and the entity policy id of the job directory.
	 */
	public MetadataXMLParser mdParser;

	/**
	 * Root under which each archive area's staging_<name>/ddl tree is resolved.
	 */
	protected String ddlDirectory;

	private String[] initialDdls;

	private String initDdl;

	/**
	 * Stays "-1" unless the system property read in the static block is set and non-blank.
	 */
	static String archiveAreaRetentionPeriod = "-1";

	int homePlatformId;

	/**
	 * Decided once at class load; createCommandFile uses it to quote the command file path.
	 */
	private static boolean isWindows = false;

	public void setMdParser(MetadataXMLParser mdParser) {
		this.mdParser = mdParser;
	}

	static {
		// Runs once per class load, so later changes to these system properties are not seen; a
		// value of only spaces keeps the default.
		String archiveAreaRet = System
				.getProperty("informia.defaultArchiveAreaRetention");
		if (archiveAreaRet != null && archiveAreaRet.trim().length() > 0) {
			archiveAreaRetentionPeriod = archiveAreaRet;
		}
		String osName = System.getProperty("os.name");
		// The match is case-sensitive, so "Windows 10" sets the flag and "windows" would not.
		if (osName.indexOf("Windows") != -1) {
			isWindows = true;
		}
	}

	/**
	 * Returns true once every step has run; any failing step ends the run with its exception, and
	 * its marker stays unwritten so the next call retries from that step. repAttrs must hold
	 * REP_DIRECTORY, SM_ARCHIVE_NAME and both encrypted passwords.
	 */
	public boolean archiveData(Integer loaderJobId, Integer loaderJobStepId,
			Integer archiveJobId, HashMap<String, String> repAttrs,
			String dateFormat, boolean moveExtAttachments,
			boolean isExtractionDoneUsingPC) throws Exception {
		// Subclass configuration has to be in place before any hook or process call below.
		setup();
		logger.debug("inside LoaderEngine.archiveData() method");

		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		// The encrypted passwords in the caller's map are overwritten in place with their
		// decrypted values, so the map holds plaintext after this call.
		repAttrs.put("SM_ARCHIVE_PASSWORD", encryptor.decrypt(repAttrs
				.get("SM_ARCHIVE_PASSWORD")));
		repAttrs.put("SSA_ARCHIVE_PASSWORD", encryptor.decrypt(repAttrs
				.get("SSA_ARCHIVE_PASSWORD")));

		String extractDirectory = getExtractDirectory(repAttrs);

		File dir = new File(extractDirectory);
		if (!dir.exists()) {
			throw new Exception("The directory does not exist: "
					+ dir.getAbsolutePath());
		}

		File executionDir = new File(extractDirectory);
		if (!executionDir.exists()) {
			throw new Exception("The directory does not exist: "
					+ executionDir.getAbsolutePath());
		}

		// Per-job working directory that holds the step markers; for example, job 42 with archive
		// "AREA1" gives <extract>/42_AREA1. mkdir creates only this one level, and the extract
		// directory has already been checked above.
		File jobDir = new File(extractDirectory, archiveJobId + "_"
				+ getArchiveArea(repAttrs));
		if (!jobDir.exists()) {
			jobDir.mkdir();
		}

		File files[] = dir.listFiles();
		ArrayList<File> jobFiles = new ArrayList<File>();

		File metadataFile = null;

		// Only top-level files of the extract directory are examined. When several names start
		// with the metadata prefix, the last one in listing order wins, and File.listFiles gives
		// no fixed order.
		for (File file : files) {
			if (isArchiveFile(file, archiveJobId)) {
				jobFiles.add(file);
				// MD XML file
				String filename = file.getName().toUpperCase();
				if (filename.startsWith(archiveJobId + "_METADATA_")) {
					metadataFile = file;
				}
			}
		}

		// The run fails here, before any step or marker is touched, if no metadata file was found.
		if (metadataFile == null) {
			throw new Exception("No metadata file found for job ID "
					+ archiveJobId + " at " + extractDirectory);
		}

		// This call does not write the CHECK_ARCHIVE_AREA marker; it is skipped later only if
		// something else has created it.
		if (!isStepCompleted("CHECK_ARCHIVE_AREA", jobDir)) {
			validateArchiveArea(loaderJobId, loaderJobStepId, repAttrs, jobDir);
		}

		// The marker is written only after every metadata XML validates, so one failure makes the
		// next run revalidate all of them.
		if (!isStepCompleted("VALIDATE_XML", jobDir)) {
			ValidateXml validateXml = new ValidateXml();
			for (File file : jobFiles) {
				String filename = file.getName().toUpperCase();
				if (filename.startsWith(archiveJobId + "_METADATA_")
						&& filename.endsWith(".XML")) {
					LoaderUtil.log(loaderJobId, loaderJobStepId,
							"Validating xml file " + file.getName());
					validateXml.process(file.getAbsolutePath());
				}
			}
			tagStepCompleted("VALIDATE_XML", jobDir);
		}

		Current_TimeStamp = System.currentTimeMillis();

		// No completion check here, so the DDL step runs on every call.
		updateDDLStep(loaderJobId, loaderJobStepId, repAttrs, jobDir,
				metadataFile, archiveJobId);

		File importCheckDir = jobDir;
		HashMap<String, ArrayList<String>> tableMappings = mdParser
				.getTransactionTableBcpFiles(jobDir);
		// For a structured-attachments job, import history is collected from the extract directory
		// instead of the job directory.
		boolean isStructuredAttachmentsFlow = isStructuredAttachmentsFlow(tableMappings);
		if (isStructuredAttachmentsFlow) {
			importCheckDir = dir;
		}
		// Tables already imported are gathered before loading, so the load can mark them done
		// instead of importing them again.
		List<String> importedTasks = collectImportedTables(importCheckDir,
				repAttrs, archiveJobId);
		// The extra id arguments do not change the result; only the LOAD_DATA marker file decides.
		if (!isStepCompleted("LOAD_DATA", jobDir, loaderJobId.intValue(),
				loaderJobStepId.intValue(), archiveJobId.intValue())) {
			loadTransactionData(loaderJobId, loaderJobStepId, archiveJobId,
					repAttrs, dir, jobDir, tableMappings,
					isStructuredAttachmentsFlow, importedTasks, dateFormat,
					moveExtAttachments, isExtractionDoneUsingPC);
		}

		// When conversion was already completed on an earlier run, this default METADATA
		// subdirectory feeds the later steps; otherwise the directory returned by the conversion
		// replaces it.
		File mdProcessingDir = new File(jobDir, "METADATA");
		if (!isStepCompleted("CONVERT_METADATA_TO_BCP", jobDir)) {
			mdProcessingDir = convertMetadataToBCP(loaderJobId, loaderJobStepId,
					archiveJobId, repAttrs, jobDir, metadataFile, mdProcessingDir);
		}

		if (!isStepCompleted("CONVERT_XSL_TO_BCP", jobDir)) {
			convertXslToBCP(loaderJobId, loaderJobStepId, archiveJobId, dir,
					jobDir, mdProcessingDir);
		}

		if (!isStepCompleted("LOAD_METADATA", jobDir)) {
			loadMetaData(loaderJobId, loaderJobStepId, archiveJobId, repAttrs,
					jobDir, metadataFile, importedTasks, mdProcessingDir);
		}

		if (!isStepCompleted("CHECK_IMPORT_HISTORY", jobDir)) {
			checkImportHistory(loaderJobId, loaderJobStepId, archiveJobId,
					repAttrs, jobDir, importCheckDir);
		}

		// Retention has no step marker, so it is applied again on every call.
		boolean recordLevelRetention = mdParser.isRecordLevelRetention(jobDir);
		if (recordLevelRetention) {
			LoaderUtil.log(loaderJobId, loaderJobStepId,
					"Applying retention criteria on child tables");
			updateRetentionOnChildTables(mdParser.getEntityPolicyId(jobDir),
					archiveJobId, loaderJobId, loaderJobStepId, repAttrs);
		}

		LoaderUtil.log(loaderJobId, loaderJobStepId, "All steps are done for jobId "
				+ archiveJobId);

		LoaderUtil.log(loaderJobId, loaderJobStepId,
				"Cleaning up processing files for jobId " + archiveJobId);

		return true;
	}

	protected abstract void updateDDLStep(Integer loaderJobId,
			Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir, File metadataFile, Integer archiveJobId)
			throws FileNotFoundException, IOException, Exception;

	protected abstract void updateRetentionOnChildTables(String entityPolicyId,
			Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId,
			HashMap<String, String> repAttrs) throws Exception;

	protected abstract void checkImportHistory(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File jobDir, File importCheckDir)
			throws Exception;

	protected abstract void loadMetaData(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File jobDir, File metadataFile,
			List<String> importedTasks, File mdProcessingDir)
			throws InterruptedException, Exception;

	protected abstract File convertMetadataToBCP(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File jobDir, File metadataFile,
			File mdProcessingDir) throws Exception;

	protected abstract void loadTransactionData(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File dir, File jobDir,
			HashMap<String, ArrayList<String>> tableMappings,
			boolean isStructuredAttachmentsFlow, List<String> importedTasks,
			String dateFormat, boolean moveExtAttachments,
			boolean isExtractionDoneUsingPC) throws Exception,
			InterruptedException;

	/**
	 * True when an error marker from an earlier failure of the step is still present.
	 */
	public boolean isResume(String stepName, File jobDirectory) {

		File file = new File(jobDirectory, "loader_step_" + stepName
				+ ".error");
		if (file.exists()) {
			return true;
		}

		return false;

	}

	/**
	 * The error marker stays until tagStepCompleted removes it for the same step.
	 */
	public void tagStepError(String stepName, File jobDirectory)
			throws Exception {

		File file = new File(jobDirectory, "loader_step_" + stepName
				+ ".error");
		if (!file.exists()) {
			file.createNewFile();
		}

	}

	protected abstract List<String> collectImportedTables(File importCheckDir,
			HashMap<String, String> repAttrs, int archiveJobId) throws Exception;

	/**
	 * True only when there is exactly one table entry and its first file does not end in .zip,
	 * .gzip, .gz or .DAT, checked case-sensitively. For example, {T1:[a.pdf]} gives true,
	 * {T1:[t1.DAT]} gives false, and any map with two entries gives false.
	 */
	public boolean isStructuredAttachmentsFlow(
			HashMap<String, ArrayList<String>> tableMappings) {
		if (tableMappings.size() == 1) {
			List<String> fileLst = null;
			// With exactly one key, this loop just takes that key's file list.
			for (String key : tableMappings.keySet()) {
				fileLst = tableMappings.get(key);
			}
			if (fileLst != null && fileLst.size() > 0) {
				logger.info("checking file list " + fileLst.get(0));
			}
			if (fileLst != null && fileLst.size() > 0
					&& !fileLst.get(0).endsWith(".zip")
					&& !fileLst.get(0).endsWith(".gzip")
					&& !fileLst.get(0).endsWith(".gz")
					&& !fileLst.get(0).endsWith(".DAT")) {
				// its a structured attachment folder
				return true;
			}

		}
		return false;
	}

	public List<String> runProcess(String command, String errorTextPrefix)
			throws Exception {
		return runProcess(command, errorTextPrefix, null);
	}

	/**
	 * Every output line is scanned, and a credential error message becomes an exception with the
	 * caller's prefix.
	 */
	public List<String> runProcess(String command, String errorTextPrefix,
			RandomAccessFile outputFile) throws Exception {
		LoaderUtil loaderUtil = new LoaderUtil();
		List<String> output = loaderUtil.runProcess(command, errorTextPrefix,
				outputFile);
		for (String out : output) {
			if (out.contains("Error: Invalid username or password.")) {
				throw new Exception(errorTextPrefix
						+ "User name or password is not valid.");
			}
		}
		return output;
	}

	public List<String> runProcess(File workingDirectory, String[] commands,
			String hostName, String port, String archiveArea, String userName,
			String password, String schemaName, String errorTextPrefix,
			RandomAccessFile outputFile) throws Exception {
		return runProcess(workingDirectory, commands, hostName, port,
				archiveArea, userName, password, schemaName, errorTextPrefix,
				outputFile, true);
	}

	/**
	 * Writes the commands to command_file.txt in workingDirectory and runs them through npa_admin.
	 * With runInNpaAdmin false, it runs them through npa_query with Oracle-style output and field
	 * metadata instead, prefixed by a "use <archiveArea>" line.
	 */
	public List<String> runProcess(File workingDirectory, String[] commands,
			String hostName, String port, String archiveArea, String userName,
			String password, String schemaName, String errorTextPrefix,
			RandomAccessFile outputFile, boolean runInNpaAdmin) throws Exception {
		// setup is called on every invocation here, not only once per job.
		setup();
		String command = "npa_admin" + " -U" + userName + " -P" + password
				+ " -S" + hostName + " -p" + port + " -i"
				+ createCommandFile(workingDirectory, commands);
		// The npa_admin command file was already written above; this branch deletes and rewrites
		// the same file with the extra use line before building the npa_query command.
		if (!runInNpaAdmin) {
			String commandsTemp[] = new String[commands.length + 1];
			commandsTemp[0] = "use " + archiveArea;
			for (int i = 0; i < commands.length; i++) {
				commandsTemp[i + 1] = commands[i];
			}
			command = "npa_query" + " -U" + userName + " -P" + password
					+ " -S" + hostName + " -p" + port
					+ " -Loracle,addFieldMetadata=true" + " -i"
					+ createCommandFile(workingDirectory, commandsTemp);
		}
		LoaderUtil loaderUtil = new LoaderUtil();
		List<String> output = loaderUtil.runProcess(command, errorTextPrefix,
				outputFile);
		// Two output messages become exceptions with the caller's prefix: a bad login and a
		// missing legal hold case; any other output is returned as is.
		for (String out : output) {
			if (out.contains("Error: Invalid username or password.")) {
				throw new Exception(errorTextPrefix
						+ "User name or password is not valid.");
			} else if (out.contains("Error: Could not find legal hold case")) {
				throw new Exception(errorTextPrefix
						+ "Cannot find legal hold case.");
			}
		}

		return output;

	}

	/**
	 * Writes one command per line, each ending in "\n", and returns the file's absolute path,
	 * quoted on Windows. writeBytes keeps only the low eight bits of each char.
	 */
	public static String createCommandFile(File jobDir, String[] commands)
			throws Exception {
		if (!jobDir.exists()) {
			jobDir.mkdirs();
		}
		// The old file is removed first because RandomAccessFile in "rw" mode does not truncate,
		// so a shorter new command list would otherwise leave old bytes at the end.
		deleteCommandFile(jobDir);
		File commandFile = new File(jobDir.getAbsolutePath(), "command_file.txt");
		RandomAccessFile file = new RandomAccessFile(commandFile, "rw");
		for (String command : commands) {
			file.writeBytes(command);
			file.writeBytes("\n");
		}
		file.close();
		String commandFilePath = commandFile.getAbsolutePath();
		// Quoting keeps a path with spaces as one argument on the Windows command line.
		if (isWindows) {
			commandFilePath = StringUtil.surroundWithQuotes(commandFilePath);

		}
		return commandFilePath;
	}

	public static void deleteCommandFile(File jobDir) throws Exception {
		File commandFile = new File(jobDir.getAbsolutePath(), "command_file.txt");
		if (commandFile.exists()) {
			commandFile.delete();
		}
	}

	/**
	 * This version produces no file and returns null, so callers get null unless a subclass
	 * overrides it.
	 */
	protected File extractSql92Ddl(Integer loaderJobId,
			Integer loaderJobStepId, File jobDir, File metadataFile)
			throws Exception, FileNotFoundException, IOException {
		return null;
	}

	protected abstract void updateDdl(Integer loaderJobId,
			Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir, File metadataFile, Integer archiveJobId)
			throws Exception, FileNotFoundException, IOException;

	/**
	 * Accepts regular files whose upper-cased name starts with "<jobId>_" and ends in .XML, .BCP
	 * or .BCP.ZIP. For job 42, 42_METADATA_a.xml and 42_T1.bcp.zip match, while 420_a.xml does
	 * not, because it lacks the "42_" prefix.
	 */
	public boolean isArchiveFile(File file, int jobId) {
		String filename = file.getName().toUpperCase();
		if (file.isFile()
				&& filename.startsWith(jobId + "_")
				&& (filename.endsWith(".XML") || filename.endsWith(".BCP.ZIP") || filename
						.endsWith(".BCP"))) {
			return true;
		}
		return false;
	}

	boolean setupDone = false;

	/**
	 * Creates the directory tree on first use and fails with a RuntimeException if the path is an
	 * existing plain file; the stored string is returned unchanged.
	 */
	public String getDdlDirectory() {
		File ddlDir = new File(ddlDirectory);
		if (!ddlDir.exists()) {
			ddlDir.mkdirs();
		} else if (!ddlDir.isDirectory()) {
			throw new RuntimeException(
					"The DDL directory is not a directory " + ddlDirectory);
		}
		return ddlDirectory;
	}

	/**
	 * A step counts as done only when its .complete marker exists; an .error marker alone does not
	 * affect this.
	 */
	public boolean isStepCompleted(String stepName, File jobDirectory) {

		File file = new File(jobDirectory, "loader_step_" + stepName
				+ ".complete");
		if (file.exists()) {
			return true;
		}

		return false;

	}

	/**
	 * The three ids are ignored; the result matches the two-argument form.
	 */
	public boolean isStepCompleted(String stepName, File jobDirectory,
			int loaderJobStepId, int loaderJobId, int archiveJobId) {

		File file = new File(jobDirectory, "loader_step_" + stepName
				+ ".complete");
		if (file.exists()) {
			return true;
		}

		return false;

	}

	public void setDdlDirectory(String ddlDirectory) {
		this.ddlDirectory = ddlDirectory;
	}

	public String[] getInitialDdls() {
		return initialDdls;
	}

	public void setInitialDdls(String[] intialDdls) {
		this.initialDdls = intialDdls;
	}

	public String getInitDdl() {
		return initDdl;
	}

	public void setInitDdl(String initDdl) {
		this.initDdl = initDdl;
	}

	public abstract void setup();

	/**
	 * False when the archive area's staging DDL directory already has AM_ATTACHMENTS.ddl, true
	 * otherwise, including when the directory does not exist.
	 */
	public boolean isSupportSourceStructureEnabled(String archiveName) {
		File archiveAreaDdlDirectory = getArchiveAreaDdlDirectory(archiveName,
				null);
		if (new File(archiveAreaDdlDirectory.getAbsolutePath() + File.separator
				+ "AM_ATTACHMENTS.ddl").exists()) {
			return false;
		}

		return true;
	}

	public abstract void validateArchiveArea(Integer loaderJobId,
			Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir) throws Exception;

	public abstract boolean isArchiveAreaAvailable(Integer loaderJobId,
			Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir) throws Exception;

	public String getExtractDirectory(HashMap<String, String> repAttrs) {
		return repAttrs.get("REP_DIRECTORY");
	}

	public String getArchiveArea(HashMap<String, String> repAttrs) {
		return repAttrs.get("SM_ARCHIVE_NAME");
	}

	/**
	 * Resolves a path without creating it; for example, ddlDirectory /d, archive A and schema S
	 * give /d/staging_A/ddl/S, and a null schema gives /d/staging_A/ddl.
	 */
	public File getArchiveAreaDdlDirectory(String archiveName, String schemaName) {

		File archiveAreaDirectory = new File(ddlDirectory, "staging_"
				+ archiveName);
		File archiveAreaDdlDirectory = new File(archiveAreaDirectory, "ddl");
		if (schemaName != null) {
			return new File(archiveAreaDdlDirectory, schemaName);
		} else {
			return archiveAreaDdlDirectory;
		}

	}

	/**
	 * Creates the .complete marker, then removes any .error marker, so isResume reports false for
	 * the step afterwards.
	 */
	public void tagStepCompleted(String stepName, File jobDirectory)
			throws Exception {

		File file = new File(jobDirectory, "loader_step_" + stepName
				+ ".complete");
		if (!file.exists()) {
			file.createNewFile();
		}
		File errFile = new File(jobDirectory, "loader_step_" + stepName
				+ ".error");
		if (errFile.exists()) {
			errFile.delete();
		}

	}

	/**
	 * Synchronized on this engine so parallel loaders share one view of the marker files. In GET
	 * mode it returns the first table, in tableFileMappings key order, that has neither a complete
	 * nor a start marker and is not already imported, and it claims that table with a start
	 * marker. It returns null when no table is left, and always returns null in UPDATE mode.
	 * Marker names use the table's id from TableNameIdMap, so a missing id puts "null" into the
	 * name.
	 */
	public synchronized String manageTransactionLoaderList(
			File jobIdExecutionDirectory,
			HashMap<String, ArrayList<String>> tableFileMappings,
			List<String> importedTasks, String schemaName, String mode,
			String tableName, String status, Map<String, String> TableNameIdMap)
			throws Exception {
		File regtabsdir = new File(jobIdExecutionDirectory + File.separator
				+ "REG_TABLES_OUTPUT");
		String tableIdforaddress = TableNameIdMap.get(tableName);
		if (regtabsdir.exists()) {
			if (tableName != null) {
				tableIdforaddress = TableNameIdMap.get(tableName);
			}
		}
		if (GET.equals(mode)) {
			// The directory is listed once; markers created later in this call are not in this
			// snapshot.
			File[] files = jobIdExecutionDirectory.listFiles();
			for (String table : tableFileMappings.keySet()) {
				String tableIDforaddress = TableNameIdMap.get(table);
				if (regtabsdir.exists()) {
					tableIDforaddress = TableNameIdMap.get(table);
				}
				boolean isTableLoadComplete = false;
				boolean isTableLoading = false;
				String fileNameComplete = "loader_step_LOAD_DATA_"
						+ tableIDforaddress + "." + COMPLETE;
				String fileNameStart = "loader_step_LOAD_DATA_"
						+ tableIDforaddress + "." + START;
				regtabsdir = new File(jobIdExecutionDirectory + File.separator
						+ "REG_TABLES_OUTPUT");

				for (File file : files) {

					if (fileNameComplete.equals(file.getName())) {
						isTableLoadComplete = true;
					}
					if (fileNameStart.equals(file.getName())) {
						isTableLoading = true;
					}
				}

				if (!isTableLoadComplete && !isTableLoading) {
					boolean alreadyImported = false;
					if (importedTasks != null) {
						for (String importedTable : importedTasks) {
							// For example, schema DBO and table ORDERS give ":DBO.ORDERS:", and
							// with no schema this becomes ".ORDERS:"; any imported entry
							// containing it counts as already imported.
							String objectName = (schemaName != null ? ":" + schemaName : "") + "." + table
									+ ":";
							if (importedTable.contains(objectName)) {
								File tableTag = new File(
										jobIdExecutionDirectory,
										"loader_step_LOAD_DATA_"
												+ tableIDforaddress + "."
												+ status);
								// Tags the table import so that other imports
								// do not start it again in the same folder
								tableTag.createNewFile();

								// A leftover start marker is cleared so the table now reads as
								// finished with the caller's status.
								File tableStartTag = new File(
										jobIdExecutionDirectory,
										"loader_step_LOAD_DATA_"
												+ tableIDforaddress + "."
												+ START);
								if (tableStartTag.exists()) {
									tableStartTag.delete();
								}
								alreadyImported = true;
							}
						}
					}
					if (alreadyImported) {
						continue;
					}
					// Creating the start marker claims the table, so later GET calls skip it while
					// it loads.
					File tableTag = new File(jobIdExecutionDirectory,
							"loader_step_LOAD_DATA_" + tableIDforaddress + "."
									+ START);
					tableTag.createNewFile();
					// An error marker left by an earlier failure is cleared so the retried table
					// is not reported as failed.
					File tableErrorTag = new File(jobIdExecutionDirectory,
							"loader_step_LOAD_DATA_" + tableIDforaddress + "."
									+ ERROR);
					if (tableErrorTag.exists()) {
						tableErrorTag.delete();
					}
					this.notifyAll();
					return table;
				}
			}
		} else if (UPDATE.equals(mode)) {
			// Records the caller's status for tableName. An error status removes the complete
			// marker, and a complete status removes the start and error markers, so each table
			// keeps one current state.
			File tableTag = new File(jobIdExecutionDirectory,
					"loader_step_LOAD_DATA_" + tableIdforaddress + "." + status);
			tableTag.createNewFile();
			if (ERROR.equals(status)) {
				File tableCompleteTag = new File(jobIdExecutionDirectory,
						"loader_step_LOAD_DATA_" + tableIdforaddress + "."
								+ COMPLETE);
				if (tableCompleteTag.exists()) {
					tableCompleteTag.delete();
				}
			} else if (COMPLETE.equals(status)) {
				File tableStartTag = new File(jobIdExecutionDirectory,
						"loader_step_LOAD_DATA_" + tableIdforaddress + "."
								+ START);
				if (tableStartTag.exists()) {
					tableStartTag.delete();
				}
				File tableErrorTag = new File(jobIdExecutionDirectory,
						"loader_step_LOAD_DATA_" + tableIdforaddress + "."
								+ ERROR);
				if (tableErrorTag.exists()) {
					tableErrorTag.delete();
				}

			}

		}
		// Wakes any threads waiting on this engine's monitor so they see the updated markers.
		this.notifyAll();
		return null;
	}

	protected abstract void convertXslToBCP(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId, File dir, File jobDir,
			File mdProcessingDir) throws Exception;

	public abstract boolean createArchiveArea(Integer loaderJobId,
			Integer loaderJobStepId, HashMap<String, String> repAttrs,
			String archiveName) throws Exception;

	public abstract void updateConfigurationFiles(
			List<RepositoryAttributeBean> attributes) throws Exception;

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

}
