/*
 * Loads a file-archive job into an archive area by assembling command lines for the npa_* tools
 * and running them through runProcess, which returns the tool's output lines. setup resolves the
 * file_archive paths once, and createArchiveArea and validateArchiveArea prepare the area and its
 * staging ddl folder. The DDL steps turn the job's metadata into a SQL92 script and apply
 * per-schema changes while the area's queue is blocked. Metadata and transaction data are loaded
 * by pools of Runnable workers: each claims work through tag files and runs npa_load_data, while
 * the calling thread polls each worker's done flag. Step progress is recorded with
 * tagStepCompleted and tagStepError in the job directory, and start tags are cleared before each
 * load so a rerun can resume.
 */
package com.valmeto.fas.loader;

import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.FASCLI;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.loader.util.CompareDDL;
import com.valmeto.fas.loader.util.ConvertMdXmlToBcp;
import com.valmeto.fas.loader.util.ConvertXslToBcp;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.util.FileUtil;
import com.valmeto.fas.util.RainConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each step reads the connection and area from the repository attribute map keys SM_HOST, SM_PORT,
 * SM_ARCHIVE_USER, SM_ARCHIVE_PASSWORD and SM_ARCHIVE_NAME, then builds an npa command string for
 * runProcess. Admin and query statements are written to a command file with createCommandFile,
 * passed with -i, and removed with deleteCommandFile.
 */
public class RainLoaderEngine extends LoaderEngine implements RainConstants {

	private static final Log logger = LogFactory.getLog(RainLoaderEngine.class);
	/**
	 * Used only by validateArchiveArea, for area availability, record level retention and metadata
	 * field checks against an existing area.
	 */
	private FASCLI fasCLI = new RainCLI();

	
	/**
	 * Written verbatim as the splitExpr entry of every transaction load properties file built by
	 * createLoadFile; the value is not interpreted here.
	 */
	private static final String DEFUALT_NPA_SPLIT_EXPR = "100M";
	static String splitExpr = DEFUALT_NPA_SPLIT_EXPR;

	/**
	 * Worker count for both the transaction and the metadata load, with workers numbered 1 to this
	 * value; the static block can replace it from informia.faThreadCount.
	 */
	private static int maxThreadCount = 2;

	/**
	 * Pause between polls of the workers' done flags; the wait loops sleep once even after the
	 * last worker has finished.
	 */
	private static long sleepTimeMillis = 1000L;

	/**
	 * Path of applimation-init.ddl set by setup; passed as the last argument of
	 * npa_create_archive.
	 */
	private String initDdl;

	/**
	 * Three ddl paths set by setup and copied into a new area's dbo ddl folder by
	 * createArchiveArea.
	 */
	private String[] initialDdls;
	
	/**
	 * When true, createArchiveArea also configures keep_varchar_trailing_spaces on the new area.
	 */
	private static boolean retainTrailingSpaces = false;
	private static final String RETAIN_TRAILING_SPACES_PARAM = "informia.retainTrailingSpaces";
	
	/**
	 * Chooses whether file paths are wrapped in quotes and which path separator the import-history
	 * LIKE pattern uses.
	 */
	private static boolean isWindows = false;

	
	public static String getSplitExpr() {
		return splitExpr;
	}
	
	static {
		// Runs once at class load; a blank or absent property keeps the default of 2, while a
		// non-numeric value makes Integer.parseInt throw and class initialization fail.
		String threadCountInProps = System.getProperty("informia.faThreadCount");
		if (threadCountInProps != null && threadCountInProps.trim().length() > 0) {
			maxThreadCount = Integer.parseInt(threadCountInProps);
		}

		String osName = System.getProperty("os.name");
		// A plain substring test, so any os.name containing "Windows" selects the Windows path
		// handling.
		if (osName.indexOf("Windows") != -1) {
			isWindows = true;
		}
		
		String retainTrailSpacesValue = System.getProperty(RETAIN_TRAILING_SPACES_PARAM);
		// Only the value Y, in any case, turns the flag on; values such as "true" or "yes" leave
		// it false.
		if(retainTrailSpacesValue != null && "Y".equalsIgnoreCase(retainTrailSpacesValue))
			retainTrailingSpaces = true;
	}

	@Override
	public void setup() {

		// Paths are resolved once per instance. For example, with mainPath /app the ddl directory
		// becomes /app/file_archive, the init ddl /app/file_archive/ddl/applimation-init.ddl, and
		// the three initial ddls sit in /app/file_archive/ddl.
		if (!setupDone) {
			
			File webappPath = new File(AMBeanFactory.mainPath);
			if (!webappPath.exists())
				throw new RuntimeException("Unable to resolve webapp path " + webappPath.getAbsolutePath());
						
			File fileArchive = new File(webappPath, "file_archive");
			
			if(!fileArchive.exists()) {
				// Only file_archive itself is created here; the ddl subfolder and its four files
				// are referenced by path and not checked for existence.
				fileArchive.mkdirs();
			}
						
			File ddlPath = new File(fileArchive, "ddl");
			File xa_entity_xsl = new File(ddlPath, "XA_ENTITY_XSL.ddl");
			File am_import_files = new File(ddlPath, "AM_IMPORT_FILES.ddl");
			File am_attachments = new File(ddlPath, "AM_ATTACHMENTS.ddl");
			File applimation_init = new File(ddlPath, "applimation-init.ddl");
			setDdlDirectory(fileArchive.getAbsolutePath());
			setInitDdl(applimation_init.getAbsolutePath());
			setInitialDdls(new String[] { xa_entity_xsl.getAbsolutePath(), am_import_files.getAbsolutePath(), am_attachments.getAbsolutePath() });
			setupDone = true;
		}

	}

	/**
	 * Checks that npa_system and the target area exist, moves a flat ddl layout into the dbo
	 * subfolder, and turns on record level retention and tagging when they are missing, rechecking
	 * after each enable. Any failed check throws, so the CHECK_ARCHIVE_AREA tag is written only
	 * after every check passes.
	 */
	@Override
	public void validateArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir) throws Exception {

		// Evaluated before any files move, so it reflects whether AM_ATTACHMENTS.ddl still lies
		// directly in the staging ddl folder rather than in dbo.
		boolean isSupportSourceStructureEnabled = isSupportSourceStructureEnabled(getArchiveArea(repAttrs));
		
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		HashMap<String, String> temprepAttrs = new HashMap<String, String>();
		temprepAttrs.putAll(repAttrs);
		// The availability check for npa_system runs on a copy of the attributes, leaving the
		// caller's map pointing at the real archive area.
		temprepAttrs.put("SM_ARCHIVE_NAME", "npa_system");
		if (!fasCLI.isArchiveAreaAvailable(jobDir, temprepAttrs)) {
			throw new Exception("npa_system archive is not installed.  Need to run npa_install_npsystem?");
		}

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking archive area " + archiveArea);
		if (!fasCLI.isArchiveAreaAvailable(jobDir, repAttrs)) {
			throw new Exception("Archive area " + archiveArea + " is not available");
		}
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking archive area ddl area " + archiveArea);
		File metaTableDdlDirctory = getArchiveAreaDdlDirectory(archiveArea, null);
		File metaTableDdlDboDirctory = getArchiveAreaDdlDirectory(archiveArea, "dbo");
		
		if(!metaTableDdlDboDirctory.exists())
			metaTableDdlDboDirctory.mkdir();
		
		// A flat layout is converted by copying every plain file into ddl/dbo and only then
		// deleting the originals. The two loops keep a failed copy from leaving a file deleted but
		// not yet copied. Subfolders, including dbo itself, are left in place.
		if(!isSupportSourceStructureEnabled){
			File[] fileLst = metaTableDdlDirctory.listFiles();
			for (File file : fileLst) {
				if(file.isFile()){
					FileUtil.copy(file.getAbsolutePath(), metaTableDdlDboDirctory.getAbsolutePath());
				}
			}
			
			for (File file : fileLst) {
				if(file.isFile()){
					FileUtil.deleteFileAndDir(file);
				}
			}
		}
		// From here on every check and enable step works on the dbo folder.
		metaTableDdlDirctory = metaTableDdlDboDirctory;
		if (!metaTableDdlDirctory.exists()) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Archive area ddl area " + metaTableDdlDirctory.getAbsolutePath() + " does not exists. Did you move?");
			throw new Exception("Archive area ddl area " + metaTableDdlDirctory.getAbsolutePath() + " does not exists");
		}
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Archive area ddl area exists");

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking record level retention flag for " + archiveArea);
		// When the flag is missing it is enabled with the inherited archiveAreaRetentionPeriod and
		// checked again; if the recheck still reports it missing, the step fails.
		boolean recordLevelEnabled = fasCLI.isArchiveAreaRecordLevelRetentionEnabled(metaTableDdlDirctory, repAttrs);
		if (!recordLevelEnabled) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Record level retention is not enabled. Enabling record level retention flag for " + archiveArea);
			fasCLI.enableRecordLevelRetention(loaderJobId, loaderJobStepId, metaTableDdlDirctory, repAttrs, archiveAreaRetentionPeriod);

			recordLevelEnabled = fasCLI.isArchiveAreaRecordLevelRetentionEnabled(metaTableDdlDirctory, repAttrs);
			if (!recordLevelEnabled) {
				throw new Exception("Unable to enable record level retention for " + archiveArea);
			}
		}

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking tagging for " + archiveArea);
		// Tagging follows the same check, enable and recheck sequence as record level retention,
		// always against the dbo folder.
		boolean metaFieldEnabled = fasCLI.doesMetadataFieldExists(getArchiveAreaDdlDirectory(archiveArea,"dbo"), repAttrs);
		if (!metaFieldEnabled) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Tagging is not enabled. Enabling tagging for " + archiveArea);
			fasCLI.enableMetadataFields(loaderJobId, loaderJobStepId, getArchiveAreaDdlDirectory(archiveArea,"dbo"), repAttrs);
			metaFieldEnabled = fasCLI.doesMetadataFieldExists(getArchiveAreaDdlDirectory(archiveArea, "dbo"), repAttrs);
			if (!metaFieldEnabled) {
				throw new Exception("Unable to enable metafield for " + archiveArea);
			}
		}

		tagStepCompleted("CHECK_ARCHIVE_AREA", jobDir);
	}
	
	/**
	 * Builds <ddlDirectory>/staging_<archive>/ddl, plus /<schema> when a schema is given. For
	 * example, with ddl directory /app/file_archive, archive sales and schema dbo, the result is
	 * /app/file_archive/staging_sales/ddl/dbo; a null schema returns the ddl folder itself.
	 */
	@Override
	public File getArchiveAreaDdlDirectory(String archiveName, String schemaName) {
	
		File archiveAreaDirectory = new File(getDdlDirectory(), "staging_" + archiveName);
		File archiveAreaDdlDirectory = new File(archiveAreaDirectory, "ddl");
		if(schemaName!=null)
			return new File(archiveAreaDdlDirectory, schemaName);
		return archiveAreaDdlDirectory;
	}
	
	/**
	 * Returns false exactly when AM_ATTACHMENTS.ddl is present in the staging ddl root. Once
	 * validateArchiveArea has moved the flat files into dbo, this returns true.
	 */
	@Override
	public boolean isSupportSourceStructureEnabled(String archiveName) {
	
		File archiveAreaDdlDirectory = getArchiveAreaDdlDirectory(archiveName, null);
		if(new File(archiveAreaDdlDirectory.getAbsolutePath() + File.separator + "AM_ATTACHMENTS.ddl").exists()){
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the metadata into a SQL92 script and then applies the per-schema differences to the
	 * archive area.
	 */
	@Override
	protected void updateDdl(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir, File metadataFile, Integer archiveJobId)
			throws Exception, FileNotFoundException, IOException {

	
		File sql92ddl = extractSql92Ddl(loaderJobId, loaderJobStepId, jobDir, metadataFile);
		updateSchema(loaderJobId, loaderJobStepId, repAttrs, jobDir, sql92ddl);
		
	}
	
	/**
	 * For each schema the parser reported, CompareDDL compares the SQL92 script with the area's
	 * ddl folder for that schema and returns a change script. The script file exists only when
	 * there is something to apply. The sql92.ddl file is removed after all schemas, whether or not
	 * any changed.
	 */
	private void updateSchema(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir, File sql92ddl) throws Exception {
		String hostName = repAttrs.get("SM_HOST");
		String port = repAttrs.get("SM_PORT");
		String userName = repAttrs.get("SM_ARCHIVE_USER");
		String password = repAttrs.get("SM_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		File jobDdlDir = new File(jobDir, "ddl");
		if (!jobDdlDir.exists())
			jobDdlDir.mkdir();
		
		Set<String> schemaSet = mdParser.getSchemaSet();
		
		// Iterate on schemas of tables ddls available in the current execution
		for (String schemaName : schemaSet) {
			File jobAppsDDlDirectory = new File(jobDdlDir, schemaName);
			if (!jobAppsDDlDirectory.exists())
				jobAppsDDlDirectory.mkdir();
	
			File jobAppsDirectory = new File(jobDir, schemaName);
			if (!jobAppsDirectory.exists())
				jobAppsDirectory.mkdir();
	
			logger.debug("compareddl for the tables of schema " + schemaName);
			File archiveAreaAppsDDldirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
			
			
			if (!archiveAreaAppsDDldirectory.exists())
				archiveAreaAppsDDldirectory.mkdir();
			// The job folder for the schema is passed as the place where the comparison writes its
			// output; the area's schema ddl folder is created first so the comparison always has a
			// folder to read.
			File scfile = new CompareDDL().compareDdl(loaderJobId, loaderJobStepId, sql92ddl, archiveAreaAppsDDldirectory, jobAppsDirectory, schemaName, repAttrs, mdParser);
	
			if (scfile.exists()) {
				// apply ddl to archive area
				LoaderUtil.log(loaderJobId, loaderJobStepId, "Blocking queue for " + archiveArea);
				// The queue is blocked and drained before npa_update_schema and unblocked in the
				// finally block, so the area is unblocked again even when the update command
				// fails.
				blockAndDrainQueue(jobDir, hostName, port, archiveArea, userName, password);
				try {
					LoaderUtil.log(loaderJobId, loaderJobStepId, "Applying ddl to " + archiveArea);
					String command = "npa_update_schema " + archiveArea + " " + scfile.getAbsolutePath() + " -U" + userName + " -P" + password + " -S" + hostName + " -p" + port;
					runProcess(command, "Unable to create/update objects in archive area ");
				} finally {
					LoaderUtil.log(loaderJobId, loaderJobStepId, "Unblocking queue for " + archiveArea);
					unblockAndUndrainQueue(jobDir, hostName, port, archiveArea, userName, password);
				}
	
				// Copy the job's ddl files to the archive area ddl directory
				File[] fileLst = jobAppsDDlDirectory.listFiles();
				// After a successful update, the files in the job's ddl/<schema> folder are copied
				// into the area's schema ddl folder, which is the folder compared against on the
				// next run.
				for (File file : fileLst) {
					if(file.isFile()){
						LoaderUtil.copy(file.getAbsolutePath(), archiveAreaAppsDDldirectory.getAbsolutePath());
					}
				}
					
				// Cleanup of the metadata ddl, the change script, tables.ddl and the job's schema
				// folder happens only on the changed path; when nothing changed, those job files
				// are left in place.
				LoaderUtil.deleteFileAndDir(mdParser.getMetadataDdl(jobAppsDirectory));
				LoaderUtil.deleteFileAndDir(scfile);
				// delete metadata.ddl and tables.ddl
				File tablesddl = new File(jobAppsDirectory, "tables.ddl");
				if (tablesddl.exists())
					LoaderUtil.deleteFileAndDir(tablesddl);
	
				LoaderUtil.deleteFileAndDir(jobAppsDirectory);
			}
			else{
				LoaderUtil.log(loaderJobId, loaderJobStepId, "No Changes in the schema " + schemaName);	
			}
		}
		// delete sql92ddl for the current execution
		LoaderUtil.deleteFileAndDir(sql92ddl);
	}
	
		
	/**
	 * Starts maxThreadCount TransactionDataLoaderThread workers over the shared table-to-files
	 * mapping and waits for all of them. It then raises one exception that gathers every worker's
	 * error messages, or tags LOAD_DATA complete. Retention settings and the entity policy text
	 * are resolved once here and handed to every worker.
	 */
	@Override
	protected void loadTransactionData(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File dir, File jobDir, HashMap<String, ArrayList<String>> tableMappings, boolean isStructuredAttachmentsFlow,
			List<String> importedTasks, String dateFormat, boolean movExtAttachements, boolean isExtractionDoneUsingPC) throws Exception,InterruptedException{

		String hostName = repAttrs.get("SM_HOST");
		String port = repAttrs.get("SM_PORT");
		String userName = repAttrs.get("SM_ARCHIVE_USER");
		String password = repAttrs.get("SM_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		// The resume check only changes the log text; resumption itself comes from the tag files
		// that the workers check when claiming tables.
		if (isResume("LOAD_DATA", jobDir))
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Resuming load of transaction data files");
		else
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Loading transaction data files");
		// Element 0 is passed to each worker as the column separator and element 1 as the row
		// separator.
		String[] tranBcpSeparator = mdParser.getTransactionDelimiters(jobDir);

		ArrayList<TransactionDataLoaderThread> threads = new ArrayList<RainLoaderEngine.TransactionDataLoaderThread>();
		
		boolean policyBasedRun = mdParser.isPolicyBasedRun(jobDir);
		String topTableName = mdParser.getTopTable(jobDir);
		boolean recordLevelRetention = mdParser.isRecordLevelRetention(jobDir);
		String scheduleType = mdParser.getRetentionSchedule(jobDir);
		String entityPolicyId = mdParser.getEntityPolicyId(jobDir);
		
		String entityPolicyText = null;
		
		// Policy text is fetched only when the metadata names an entity policy id. A start date of
		// today, formatted dd-MMM-yyyy, is passed only for policy-based runs without record level
		// retention; otherwise it stays null. A non-numeric id makes Integer.parseInt throw.
		if(entityPolicyId != null && !entityPolicyId.isEmpty()) {
			RetentionEngine retentionEngine = (RetentionEngine)AMBeanFactory.get("retentionEngine");
			
			String startDate = null;
			if(policyBasedRun && !recordLevelRetention) {
				startDate = DateUtil.getFormattedDate("dd-MMM-yyyy", DateUtil.getCurrentDate());
			}
			
			entityPolicyText = retentionEngine.getPolicyText(Integer.parseInt(entityPolicyId), startDate);
		}
		
		// Table name to table id map, serialized by extractSql92Ddl. getObjectFromFile returns
		// null when the file cannot be read or deserialized.
		Map<String, String> tableNameIdMap = (Map<String, String>) getObjectFromFile(new File(jobDir, "tableNameIdMap.ser"));
		File[] startFiles = jobDir.listFiles();

		// Deletes the leftover start tag of every mapped table so an interrupted earlier run does
		// not leave tables marked as in progress. For example, table ORDERS with id 7 has the tag
		// loader_step_LOAD_DATA_7.start.
		for (File file : startFiles) {
			for(String table : tableMappings.keySet()){
				String startFileName = new File(jobDir, "loader_step_LOAD_DATA_"+tableNameIdMap.get(table)+".start").getName();
				if (startFileName.equals(file.getName())) {
					file.delete();
					break;
				}
			}
		}
		
		
		
		// Every worker shares the same table mapping, imported-task list, schema map and id map.
		// The 10 ms pause between starts staggers the workers' first claims.
		for (int i = 1; i <= maxThreadCount; i++) {
			TransactionDataLoaderThread loaderThread = 
					new TransactionDataLoaderThread(loaderJobId, loaderJobStepId, dir, jobDir, archiveJobId, hostName, 
							port, archiveArea, userName, password, tableMappings, i, tranBcpSeparator[0], tranBcpSeparator[1], importedTasks, 
							isStructuredAttachmentsFlow, mdParser.getTableSchemaMap(), dateFormat, tableNameIdMap);
			loaderThread.setRetentionParams(policyBasedRun, recordLevelRetention, topTableName, scheduleType, entityPolicyText);
			threads.add(loaderThread);
			new Thread(loaderThread).start();
			Thread.sleep(10);
		}
		// A polling wait: the loop ends only after a pass in which every worker reports done. A
		// worker that never sets done keeps this loop running.
		boolean allDone = false;
		while (!allDone) {
			allDone = true;
			for (TransactionDataLoaderThread thread : threads) {
				if (!thread.isDone())
					allDone = false;
			}
			Thread.sleep(sleepTimeMillis);
		}
		
		// Messages from every failed worker are joined, each wrapped in '#', and the step is
		// tagged as an error before anything is thrown.
		StringBuffer errorBuff = new StringBuffer();
		boolean success = true;
		for (TransactionDataLoaderThread thread : threads) {
			if (!thread.isSuccess()) {
				success = false;
				
				for (Exception e : thread.getExceptions())
					errorBuff.append("#").append(e.getMessage()).append("#");
				
			}
		}
		
		if (!success) {
			tagStepError("LOAD_DATA", jobDir);
			
			// When the failure text holds load errors with scheduled task ids, each id is read
			// from after the 19-character marker "Scheduled task id: " up to the next newline. The
			// text before the marker is kept, the rest is cut after "npa_load_data Failed", and
			// the loop repeats on the remainder. For each child task past the first four lines of
			// task_children output, the id after the first space is used and only the tenth line
			// of its task output is appended.
			if(errorBuff.toString().contains("Unable to load data") && errorBuff.toString().contains("Scheduled task id:")){
				String originalMsg = errorBuff.toString();
				StringBuffer taskOutBuf = new StringBuffer("");
				while(originalMsg.contains("Scheduled task id:")){
					String taskId = originalMsg.substring(originalMsg.indexOf("Scheduled task id: ") + 19, originalMsg.indexOf("\n", originalMsg.indexOf("Scheduled task id: ") + 19));
					List<String> childTasks = getTaskChildren(jobDir, hostName, port, archiveArea, userName, password, taskId);
					int childCount = 0;
					taskOutBuf.append(originalMsg.substring(0 , originalMsg.indexOf("Scheduled task id: ")));
					originalMsg = originalMsg.substring(originalMsg.indexOf("npa_load_data Failed") + 20);
					for (String childTask: childTasks) {
						childCount = childCount + 1;
						if(childCount > 4){
							List<String> taskOutput = getTaskOutput(jobDir, hostName, port, archiveArea, userName, password, childTask.substring(childTask.indexOf(" ") + 1));
							int outCount = 0;
							for (String output: taskOutput) {
								outCount = outCount + 1;
								if(outCount == 10){
									taskOutBuf.append(output);
								}
							}
						}
					}
				}
				// If the child task outputs added at most one character, the raw joined worker
				// messages are reported instead.
				if(taskOutBuf.length() > 1){
					throw new Exception("The File Archive Loader received an exception: " + taskOutBuf.toString());
				}
				else{
					throw new Exception("The File Archive Loader received an exception: " + errorBuff.toString());
				}
			}
			else{
				throw new Exception("The File Archive Loader received an exception: " + errorBuff.toString());
			}
		}
		tagStepCompleted("LOAD_DATA", jobDir);		

	}
	
	/**
	 * Queries npa_system's audit_import_summary for this archive's imports whose source file path
	 * contains the job folder's name. Each result line holds the table name wrapped in colons, so
	 * callers can search for ":schema.table:". The LIKE pattern is %\<name>% on Windows and
	 * %/<name>/% elsewhere, and the command file is removed after the query.
	 */
	@Override
	protected List<String> collectImportedTables(File jobDir, HashMap<String, String> repAttrs, int jobId) throws Exception {
		String hostName = repAttrs.get("SM_HOST");
		String port = repAttrs.get("SM_PORT");
		String userName = repAttrs.get("SM_ARCHIVE_USER");
		String password = repAttrs.get("SM_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		String command;
		if(isWindows)
			command = "npa_query -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(jobDir, new String[] { "use npa_system",
						"select ':' || table_name || ':', task_id from audit_import_summary where archive = '" + archiveArea
						+ "' and source_file like '%\\" + jobDir.getName() + "%';" });
		else
			command = "npa_query -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(jobDir, new String[] { "use npa_system",
						"select ':' || table_name || ':', task_id from audit_import_summary where archive = '" + archiveArea
						+ "' and source_file like '%/" + jobDir.getName() + "/%';" });
		List<String> tableNames = runProcess(command, "Unable to get import history ");

		deleteCommandFile(jobDir);

		return tableNames;
	}

	/**
	 * Worker that repeatedly claims a table through manageTransactionLoaderList, stages its bcp
	 * files, writes a load properties file and runs npa_load_data, recording complete or error for
	 * each table. A failing table is logged in eLst and the worker moves on. The waiting thread
	 * reads done, success and eLst after the worker finishes.
	 */
	private class TransactionDataLoaderThread implements Runnable {

		Integer archiveJobId;
		File extractDirectory;
		File jobIdExecutionDirectory;
		String hostName;
		String port;
		String archiveArea;
		String userName;
		String password;
		String schemaName;
		
		HashMap<String, ArrayList<String>> tableFileMappings;
		/**
		 * One entry per failed table or fatal worker error; an Error is wrapped in a
		 * RuntimeException so the list holds only Exceptions.
		 */
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;
		int workerNumber;
		String rowSeparator;
		String columnSeparator;
		boolean done = false;
		boolean isStructuredAttachmentFlow = false;
		Integer loaderJobId;
		Integer loaderJobStepId;
		
		boolean recordLevelRetention = false;
		String topTableName = null;
		String retentionSchedule = null;
		boolean policyBasedRun = false;
		String entityPolicyText = null;
		
		List<String> importedTasks = null;
		
		private Map<String, String> tableSchemaMap = null;
		
		Map<String, String> tableNameIdMap;
		private String dateFormat;
		
		public boolean isDone() {
			return done;
		}

		public TransactionDataLoaderThread(Integer loaderJobId, Integer loaderJobStepId, File extractDirectory, File jobIdExecutionDirectory, Integer archiveJobId, String hostName, String port,
				String archiveArea, String userName, String password, HashMap<String, ArrayList<String>> tableMappings, int workerNumber, String columnSeparator, String rowSeparator, List<String> importedTasks, boolean isStructuredAttachmentFlow, Map<String, String> tableSchemaMap, String dateFormat, Map<String, String> tableNameIdMap) {
			this.archiveJobId = archiveJobId;
			this.extractDirectory = extractDirectory;
			this.jobIdExecutionDirectory = jobIdExecutionDirectory;
			this.hostName = hostName;
			this.port = port;
			this.archiveArea = archiveArea;
			this.userName = userName;
			this.password = password;
			this.tableFileMappings = tableMappings;
			this.workerNumber = workerNumber;
			this.rowSeparator = rowSeparator;
			this.columnSeparator = columnSeparator;
			this.importedTasks = importedTasks;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			this.isStructuredAttachmentFlow = isStructuredAttachmentFlow;
			this.tableSchemaMap = tableSchemaMap;
			this.dateFormat= dateFormat;
			this.tableNameIdMap = tableNameIdMap;
		}

		public void setRetentionParams(boolean policyBasedRun, boolean recordLevelRetention, String topTable, String retentionSchedule, String entityPolicyText) {
			this.recordLevelRetention = recordLevelRetention;
			this.topTableName = topTable;
			this.retentionSchedule = retentionSchedule;
			this.policyBasedRun = policyBasedRun;
			this.entityPolicyText = entityPolicyText;
		}
		
		
		/**
		 * Writes <table>.xml, a Java properties XML file, into the bcp directory for
		 * npa_load_data. It sets the split expression, UTF8 source format, delimiters, date
		 * formats, the target table, the bcp file pattern, the job and schema id columns and the
		 * retention entries. The absolute path of the file is returned.
		 */
		public String createLoadFile(String tableName, String schemaName, String bcpDirectory, String extension) throws Exception {
			File file = new File(bcpDirectory, tableName + ".xml");
			PrintWriter load_script = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			load_script.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			load_script.println("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">");
			load_script.println("<properties>");
			load_script.println("<entry key=\"treeOptimisation\">QOPT</entry>");
			load_script.println("<entry key=\"splitExpr\">" + splitExpr + "</entry>");

			load_script.println("<entry key=\"sourceFileFormat\">UTF8</entry>");
			
			// Newlines inside the separators are written as a literal backslash-n, and the row
			// delimiter always gets one more. For example, column separator | and row separator ~
			// give fieldDelimiter | and rowDelimiter ~\n.
			load_script.println("<entry key=\"fieldDelimiter\"><![CDATA[" + columnSeparator.replace("\n", "\\n") + "]]></entry>");
			String rowSeparatorTemp = rowSeparator.replace("\n", "\\n") + "\\n"; 
			load_script.println("<entry key=\"rowDelimiter\"><![CDATA[" + rowSeparatorTemp + "]]></entry>");
			// The format string is split on spaces and read in pairs, each pair producing a
			// dateFormat then a timeFormat entry. For example, "yyyy-MM-dd HH:mm:ss" gives
			// dateFormat yyyy-MM-dd and timeFormat HH:mm:ss. An odd number of tokens makes
			// nextToken throw NoSuchElementException.
			if(dateFormat!=null){
				StringTokenizer st = new StringTokenizer(dateFormat ," ");
				while(st.hasMoreTokens()) {
					String date = st.nextToken();
					String time = st.nextToken();
					
					load_script.println("<entry key=\"dateFormat\">" + date + "</entry>");
					load_script.println("<entry key=\"timeFormat\">" + time + "</entry>");
				}
			}else{
				// Without a configured format, the defaults use a hyphen between date and time and
				// the time pattern HH.mm.ss.f.
				load_script.println("<entry key=\"dateFormat\">yyyy-MM-dd</entry>");
				load_script.println("<entry key=\"datetimeSeparator\">-</entry>");
				load_script.println("<entry key=\"timeFormat\">HH.mm.ss.f</entry>");
			}
			load_script.println("<entry key=\"table1\">" + schemaName + "." + tableName + "</entry>");
			load_script.println("<entry key=\"table1.bcpDataPattern\">" + bcpDirectory + (bcpDirectory.endsWith(File.separator) ? "" : File.separator) + "*." + extension
					+ "</entry>");
			// Every loaded row gets APPLIMATION_JOB_ID set to the archive job id and
			// APPLIMATION_SCHEMA_ID set to the value from getSchemaId.
			load_script.println("<entry key=\"insertSourceField1\">APPLIMATION_JOB_ID</entry>");
			load_script.println("<entry key=\"insertSourceField2\">APPLIMATION_SCHEMA_ID</entry>");
			

			
			
			load_script.println("<entry key=\"insertSourceField1.value\">" + archiveJobId + "</entry>");
			load_script.println("<entry key=\"insertSourceField2.value\">" + getSchemaId(tableName, schemaName) + "</entry>");

			// The system property is printed as is inside the properties element, so it must
			// already consist of complete entry elements.
			String additionalProps = System.getProperty("informia.fasLoadAdditionalAttributes");
			if(additionalProps != null){
				load_script.println(additionalProps);
			}
			
			// With record level retention, only the top table gets the
			// APPL_INITIAL_EXPIRATION_DATE expiry field. Otherwise, policy-based runs add a
			// trimmed retentionPeriod entry unless the schedule starts with a minus sign.
			if(recordLevelRetention) {
				if(tableName.equals(topTableName))
					load_script.println("<entry key=\"table1.setExpiryDateField\">APPL_INITIAL_EXPIRATION_DATE</entry>");
			}
			else {
				if(policyBasedRun && !retentionSchedule.startsWith("-")) {
					load_script.println("<entry key=\"table1.retentionPeriod\">" + retentionSchedule.trim() + "</entry>");
				}
			}
			// Without record level retention, a table whose ddl mentions
			// APPL_INITIAL_EXPIRATION_DATE gets NPA_EXPIRY_DATE as a third insert field with an
			// empty value.
			if(! recordLevelRetention && doesApplInitialExpirationDateColumnExists(archiveArea, schemaName, tableName)){
				load_script.println("<entry key=\"insertSourceField3\">NPA_EXPIRY_DATE</entry>");
				load_script.println("<entry key=\"insertSourceField3.value\"></entry>");
			}

			load_script.println("</properties>");
			load_script.close();

			return file.getAbsolutePath();
		}

		/**
		 * Formats the current date as yyyy-MM-dd in the default time zone.
		 */
		private String getLogicalTime() {
			String logicalTime = null;
			SimpleDateFormat simpleDateFormatForDB = new SimpleDateFormat();
			simpleDateFormatForDB.applyPattern("yyyy-MM-dd");
			logicalTime = simpleDateFormatForDB.format(new Date());
			return logicalTime;
		}

		/**
		 * Returns the last non-blank trimmed line of <table>.schema in the area's schema ddl
		 * folder, or "1" when that file does not exist. For example, lines "3", "" and "5" give
		 * "5".
		 */
		public String getSchemaId(String tableName, String schemaName) throws Exception {
			String line = "1";
			File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
			File tableSchemaFile = new File(ddlDirectory, tableName + ".schema");

			if (tableSchemaFile.exists()) {
				RandomAccessFile file = new RandomAccessFile(tableSchemaFile, "r");

				String tempLine = null;
				while ((tempLine = file.readLine()) != null) {
					if (!tempLine.trim().equals(""))
						line = tempLine.trim();
				}
			}

			return line;
		}
		
		/**
		 * The outer try covers the claim loop itself, so an exception from a GET claim ends the
		 * worker, while exceptions for a single table are caught inside and the loop continues.
		 * done is set again at the end so the waiting thread always sees it.
		 */
		@Override
		public void run() {
			String tableName = null;
			RandomAccessFile outFile = null;
			try {
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " started");
				// A GET call returns the next table to load and marks it with the start status, or
				// returns null when no table is left, which ends the loop.
				while ((tableName = manageTransactionLoaderList(jobIdExecutionDirectory, tableFileMappings, importedTasks, schemaName, "GET", null, "start", tableNameIdMap)) != null) {
					try {
						LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " started processing for " + tableName);

						List<String> filelst = tableFileMappings.get(tableName);
						File tableBcpDir = new File(jobIdExecutionDirectory, tableName);
						// Any bcp folder left from an earlier attempt is deleted first so its
						// files are not loaded again with the new ones.
						if (tableBcpDir.exists()) {
							LoaderUtil.deleteFileAndDir(tableBcpDir);
							tableBcpDir = new File(jobIdExecutionDirectory, tableName);
						}
						tableBcpDir.mkdirs();
						if (!tableBcpDir.exists()) {
							throw new Exception("Unable to create directory " + tableBcpDir.getAbsolutePath());
						}

						boolean bcpFilesWithData = false;
						String tableBcpDirPath = tableBcpDir.getAbsolutePath();
						String extension = "bcp";
						// In the normal flow each listed file is unzipped or copied into the
						// table's own folder and zero-length files are deleted. In the structured
						// attachments flow the files are already extracted, so the pattern points
						// at the extract directory itself. The extension comes from the last
						// non-empty listed file with a dot, for example "T_1.dat" gives dat. That
						// pattern covers every file with the extension in the extract directory.
						if (!isStructuredAttachmentFlow) {
							for (String bcpzipfile : filelst) {
								File zipFile = new File(extractDirectory, bcpzipfile);
								LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " picking " + zipFile.getName());
								unzip(zipFile, tableBcpDirPath);
								LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " included " + zipFile.getName() + " for processing ");
							}

							File[] bcpFiles = tableBcpDir.listFiles();
							for(File bcpFile : bcpFiles){
								if(bcpFile.length() == 0){
									bcpFile.delete();
								}
								else
									bcpFilesWithData = true;
							}
						} else {
								
							LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " bcp files are already uncompressed.");
							tableBcpDirPath = extractDirectory.getAbsolutePath();
							for (String bcpzipfile : filelst) {
								File bcpFile = new File(extractDirectory, bcpzipfile);
								
								if(bcpFile.length()==0)
									continue;
								
								LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " included " + bcpFile.getName() + " for processing ");
								if(bcpFile.getName().indexOf(".") > -1){
									extension = bcpFile.getName().substring(bcpFile.getName().lastIndexOf(".") + 1);
								}
								bcpFilesWithData = true;
							}
						}

						// When all files are empty no load runs, but the table is still marked
						// complete below.
						if (bcpFilesWithData) {
							String loadFile = createLoadFile(tableName, tableSchemaMap.get(tableName), tableBcpDirPath, extension);

							LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " importing " + tableName + " in " + archiveArea);
							
							String loadFilePath = loadFile;
							// On Windows the properties path is quoted so a path containing spaces
							// stays one argument.
							if(isWindows)
								loadFilePath = StringUtil.surroundWithQuotes(loadFilePath);
							String command = "npa_load_data " + archiveArea + " " + loadFilePath + " 1" + " -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
									+ " -q";
							// The tool output goes to <table>.out in the job folder;
							// checkImportHistory later reads these files for the scheduled task
							// id.
							outFile = new RandomAccessFile(new File(jobIdExecutionDirectory, tableName + ".out"), "rw");
							runProcess(command, "Unable to load data for " + tableName + " ", outFile);
							outFile.close();
						}
						else {
							LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " ignored import for " + tableName + "; all files are empty");
						}

						// The table is marked complete before its staging folder is deleted, so a
						// failure while deleting does not undo the completed load, though it does
						// add an error tag.
						manageTransactionLoaderList(jobIdExecutionDirectory, tableFileMappings, importedTasks, schemaName, "UPDATE", tableName, "complete", tableNameIdMap);
						LoaderUtil.deleteFileAndDir(tableBcpDir);
						LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " completed processing for " + tableName);
					}
					catch (Exception e) {
						e.printStackTrace();
						eLst.add(e);
						manageTransactionLoaderList(jobIdExecutionDirectory, tableFileMappings, importedTasks, schemaName, "UPDATE", tableName, "error", tableNameIdMap);
						success = false;
					}
					catch (Error e) {
						eLst.add(new RuntimeException(e));
						manageTransactionLoaderList(jobIdExecutionDirectory, tableFileMappings, importedTasks, schemaName, "UPDATE", tableName, "error", tableNameIdMap);
						success = false;
					}
					finally {
						if (outFile != null)
							outFile.close();
					}
				}
				LoaderUtil.log(loaderJobId, loaderJobStepId, "No more tables to process for LoaderThread " + workerNumber);
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " stopped");
				// success becomes true only when no table failed during the whole run.
				if (eLst.size() == 0)
					success = true;
				done = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				eLst.add(e);
				success = false;
			}
			catch (Error e) {
				e.printStackTrace();
				eLst.add(new RuntimeException(e));
				success = false;
			}
			catch (Throwable t) {
				t.printStackTrace();
				eLst.add(new RuntimeException(t));
				success = false;
			}
			
			
			// Set after every catch path as well, so the poller's loop also ends when the worker
			// stops on an exception.
			done = true;
		}

		public ArrayList<Exception> getExceptions() {
			return eLst;
		}

		public boolean isSuccess() {
			return success;
		}

	}
	
	/**
	 * Names ending in .zip are extracted entry by entry into the target folder using 2048-byte
	 * buffers. Any other file is copied there under its own name. Entries are written directly
	 * under the target folder by entry name.
	 */
	private void unzip(File zipFile, String tableBcpDirPath) throws Exception {
		try {
			if(zipFile.getName().endsWith(".zip")){
				
				InputStream fis = new FileInputStream(zipFile);

				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
				ZipEntry entry;
				int count;
				String basePath = new File(tableBcpDirPath).getCanonicalPath();
				while ((entry = zis.getNextEntry()) != null) {
					byte data[] = new byte[2048];

					File outputFile = new File(tableBcpDirPath, entry.getName());
					// An entry whose canonical path does not lie inside the target folder, such as
					// ../x.bcp, stops the extraction with an IOException after both streams are
					// closed.
					if (!outputFile.getCanonicalPath().startsWith(basePath + File.separator)) {
						zis.close();
						fis.close();
						throw new IOException("Zip entry " + entry.getName() + " is outside of " + tableBcpDirPath);
					}
					FileOutputStream fos = new FileOutputStream(outputFile);
					OutputStream dest = new BufferedOutputStream(fos, 2048);
					while ((count = zis.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				}
				if (zis != null)
					zis.close();
				if (fis != null)
					fis.close();
			}
			else{
				InputStream fis  = new FileInputStream(zipFile);
				int count;
				byte data[] = new byte[2048];

				FileOutputStream fos = new FileOutputStream(new File(tableBcpDirPath,zipFile.getName()));
				OutputStream dest = new BufferedOutputStream(fos, 2048);
				while ((count = fis.read(data, 0,2048)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				
				if (fis != null)
					fis.close();
			}
		}
		catch (FileNotFoundException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
	
	}
		
	/**
	 * Reads <table>.ddl from the area's schema ddl folder, falling back to the staging ddl root
	 * when the schema folder is missing, and reports whether any line contains
	 * APPL_INITIAL_EXPIRATION_DATE. A missing ddl file makes RandomAccessFile throw
	 * FileNotFoundException. setup runs first so the ddl directory is known.
	 */
	public boolean doesApplInitialExpirationDateColumnExists(String archiveArea, String schemaName, String tableName) throws Exception {
		setup();
		
		boolean columnExists = false;
		File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
		if(!ddlDirectory.exists())
			ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, null);
		File tableDdlFile = new File(ddlDirectory, tableName + ".ddl");
		
		RandomAccessFile file = new RandomAccessFile(tableDdlFile, "r");
		
		String tempLine = null;
		while ((tempLine = file.readLine()) != null) {
			if (!tempLine.trim().equals("")) {
				
				if(tempLine.contains("APPL_INITIAL_EXPIRATION_DATE")){
					columnExists = true;
					break;
				}
			}
		}
		
		return columnExists;
	}
	
	/**
	 * Runs task_children for the given task through npa_admin and returns the raw output lines;
	 * loadTransactionData skips the first four lines and reads the child id after the first space
	 * of each later line.
	 */
	private List<String> getTaskChildren(File jobDir, String hostName, String port, String archiveArea, String userName, String password, String taskId)
			throws Exception {
		String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(jobDir, new String[] { "task_children  " + archiveArea + ", " + taskId });
		List<String> output = runProcess(command, "Unable to get task_children for " + taskId);

		return output;
	}
	
	/**
	 * Deletes the processing folder it was given, then converts the metadata XML into bcp files in
	 * jobDir/METADATA using the dbo ddl folder and the metadata delimiters. It tags
	 * CONVERT_METADATA_TO_BCP complete.
	 */
	@Override
	protected File convertMetadataToBCP(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId, HashMap<String, String> repAttrs, File jobDir, File metadataFile, File mdProcessingDir) throws Exception {
	
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Processing metadata files");
		// create processing dir
		if (mdProcessingDir.exists())
			LoaderUtil.deleteFileAndDir(mdProcessingDir);
		// The folder used and returned is always jobDir/METADATA, whatever folder was passed in.
		mdProcessingDir = new File(jobDir, "METADATA");
		mdProcessingDir.mkdirs();
		if (!mdProcessingDir.exists()) {
			throw new Exception("Unable to create METADATA directory for processing");
		}
		// convert metadata to bcp
		ConvertMdXmlToBcp bcpconverter = new ConvertMdXmlToBcp();
		// Element 0 and element 1 are passed to the converter in that order, and the archive job
		// id is passed as a string.
		String[] metadataDelim = mdParser.getMetadataDelimiters(jobDir);
		bcpconverter.convert(loaderJobId, loaderJobStepId, getArchiveAreaDdlDirectory(archiveArea, "dbo"), "dbo", "" + archiveJobId, metadataFile, mdProcessingDir,
				metadataDelim[0], metadataDelim[1]);
		
		tagStepCompleted("CONVERT_METADATA_TO_BCP", jobDir);
		return mdProcessingDir;
	}
	
	/**
	 * Converts every file in the extract folder whose upper-cased name starts with the archive job
	 * id and ends with .XSL into bcp files in the processing folder. Because the test is a prefix,
	 * job 42 picks up both 42_a.xsl and 420_b.xsl.
	 */
	@Override
	protected void convertXslToBCP(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId, File dir, File jobDir, File mdProcessingDir) 
			throws Exception {
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Processing metadata xsl files");
		// convert xsl to bcp
		File[] dirFiles = dir.listFiles();
		for (File file : dirFiles) {
			String fileName = file.getName().toUpperCase();
			if (fileName.startsWith("" + archiveJobId) && fileName.endsWith(".XSL"))
				new ConvertXslToBcp().createXslBcpFile(mdProcessingDir, "dbo", file, archiveJobId);
				
		}
	
		
		tagStepCompleted("CONVERT_XSL_TO_BCP", jobDir);
	}
	
	/**
	 * Runs task_output for one task through npa_admin and returns its log file lines;
	 * loadTransactionData uses only the tenth line.
	 */
	private List<String> getTaskOutput(File jobDir, String hostName, String port, String archiveArea, String userName, String password, String taskId)
			throws Exception {
		String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(jobDir, new String[] { "task_output   " + archiveArea + ", " + taskId + ", task_log_file" });
		List<String> output = runProcess(command, "Unable to get task_output for " + taskId);

	
		return output;
	}
	
	/**
	 * Loads every XML file in the METADATA processing folder with maxThreadCount
	 * MetaDataLoaderThread workers, waits for them by polling, and fails with all their messages
	 * joined. On success it tags LOAD_METADATA complete and only then deletes the processing
	 * folder.
	 */
	@Override
	protected void loadMetaData(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId, HashMap<String, String> repAttrs, File jobDir, File metadataFile, List<String> importedTasks, File mdProcessingDir) 
			throws InterruptedException, Exception {
		
		String hostName = repAttrs.get("SM_HOST");
		String port = repAttrs.get("SM_PORT");
		String userName = repAttrs.get("SM_ARCHIVE_USER");
		String password = repAttrs.get("SM_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		if (isResume("LOAD_METADATA", jobDir))
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Resuming load of metadata files");
		else
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Loading metadata files");
		ArrayList<MetaDataLoaderThread> threads = new ArrayList<MetaDataLoaderThread>();
		File[] startFiles = mdProcessingDir.listFiles();
		for (File xmlFile : startFiles) {
			if(xmlFile.getName().endsWith(".xml")) {
				for (File file : startFiles) {
					String fileName = new File(jobDir, "mdLoad_" + xmlFile.getName() +".start").getName();
					if (fileName.equals(file.getName())) {
						file.delete();
						break;
					}
				}
			}
		}
		
		// Each worker gets the processing folder for claiming and loading, and the job folder for
		// its .out files.
		for (int i = 1; i <= maxThreadCount; i++) {
			MetaDataLoaderThread loaderThread = new MetaDataLoaderThread(loaderJobId, loaderJobStepId, mdProcessingDir, jobDir, metadataFile.getName(), archiveJobId, hostName, port, archiveArea, userName, password, i, importedTasks);
																			
			threads.add(loaderThread);
			new Thread(loaderThread).start();
			Thread.sleep(10);
		}
		boolean allDone = false;
		while (!allDone) {
			allDone = true;
			for (MetaDataLoaderThread thread : threads) {
				if (!thread.isDone())
					allDone = false;
			}
			Thread.sleep(sleepTimeMillis);
		}

		StringBuffer errorBuff = new StringBuffer();
		boolean success = true;
		for (MetaDataLoaderThread thread : threads) {
			if (!thread.isSuccess()) {
				success = false;
				for (Exception e : thread.getExceptions()) {
					errorBuff.append("#").append(e.getMessage()).append("#");
				}
			}
		}
		if (!success) {
			tagStepError("LOAD_METADATA", jobDir);
			throw new Exception("Load Metadata got an exception "+ errorBuff.toString());
		}

		tagStepCompleted("LOAD_METADATA", jobDir);
		
		LoaderUtil.deleteFileAndDir(mdProcessingDir);
	}

	/**
	 * Worker that claims metadata XML files through manageMetadataLoaderList, loads each with
	 * npa_load_data into the dbo schema, and records complete or error. done, success and eLst are
	 * read by the waiting thread in loadMetaData.
	 */
	private class MetaDataLoaderThread implements Runnable {

		int archiveJobId;
		File mdExecutionDirectory;
		File jobExecutionDirectory;
		String hostName;
		String port;
		String archiveArea;
		String userName;
		String password;
		String schemaName;
		String mdFileName;
		
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;
		int workerNumber;
		boolean done = false;
		List<String> importedTasks = null;
		Integer loaderJobId;
		Integer loaderJobStepId;
		
		public boolean isDone() {
			return done;
		}

		public MetaDataLoaderThread(Integer loaderJobId, Integer loaderJobStepId, File mdExecutionDirectory, File jobExecutionDirectory, String mdFileName, Integer archiveJobId, String hostName, String port,
				String archiveArea, String userName, String password, int workerNumber, List<String> importedTasks) {
			this.hostName = hostName;
			this.port = port;
			this.archiveArea = archiveArea;
			this.userName = userName;
			this.password = password;
			this.workerNumber = workerNumber;
			this.mdExecutionDirectory = mdExecutionDirectory;
			this.jobExecutionDirectory = jobExecutionDirectory;
			this.archiveJobId = archiveJobId;
			this.mdFileName = mdFileName;
			// All metadata is loaded into dbo, which is also the schema used when matching already
			// imported objects.
			this.schemaName = "dbo";
			this.importedTasks = importedTasks;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			
		}

		@Override
		public void run() {
			String xmlFile = null;
			try {
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " started");
				while ((xmlFile = manageMetadataLoaderList(mdExecutionDirectory, importedTasks, archiveJobId, schemaName, mdFileName, "GET", null, "start")) != null) {
					RandomAccessFile outFile = null;
					String objectNameToLog = null;
					try {
						objectNameToLog = xmlFile;
						// Files from the metadata conversion are logged without the metadata
						// file's base name plus underscore and without .xml. For example, with
						// metadata file md.xml, 5_METADATA_md_T.xml becomes 5_METADATA_T. Other
						// XML files are logged with .xml swapped for .xsl.
						if(xmlFile.startsWith(archiveJobId+"_METADATA_" )){
							objectNameToLog = objectNameToLog.replace(mdFileName.replace(".xml", "") + "_", "");
							objectNameToLog = objectNameToLog.replace(".xml", "");
						}
						else{
							objectNameToLog = objectNameToLog.replace(".xml", ".xsl");
						}
						LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " importing " + objectNameToLog + " in " + archiveArea);
						
						File xmlFileF = new File(mdExecutionDirectory, xmlFile);
						String xmlFilePath = xmlFileF.getAbsolutePath();
						if(isWindows)
							xmlFilePath = StringUtil.surroundWithQuotes(xmlFilePath);
						
						String command = "npa_load_data " + archiveArea + " " + xmlFilePath + " 1" + " -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
								+ " -q";
						// The .out file is named after the logged object name, which
						// checkImportHistory later matches against the imported table names.
						outFile = new RandomAccessFile(new File(jobExecutionDirectory, objectNameToLog + ".out"), "rw");
						runProcess(command, "Unable to load data for " + objectNameToLog + " ", outFile);
						
						// Marked complete before the output file is closed; if the load throws,
						// this is skipped and the catch below marks the file error.
						manageMetadataLoaderList(mdExecutionDirectory, importedTasks, archiveJobId, schemaName, mdFileName, "UPDATE", xmlFile, "complete");
						outFile.close();
					}
					catch (Exception e) {
						e.printStackTrace();
						eLst.add(e);
						manageMetadataLoaderList(mdExecutionDirectory, importedTasks, archiveJobId, schemaName, mdFileName, "UPDATE", xmlFile, "error");
						success = false;
					}
					catch (Error e) {
						e.printStackTrace();
						eLst.add(new RuntimeException(e));
						manageMetadataLoaderList(mdExecutionDirectory, importedTasks, archiveJobId, schemaName, mdFileName, "UPDATE", xmlFile, "error");
						success = false;
					}
					finally {
						if (outFile != null)
							outFile.close();
					}
				}
				LoaderUtil.log(loaderJobId, loaderJobStepId, "No more tables to process for LoaderThread " + workerNumber);
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread " + workerNumber + " stopped");
				if (eLst.size() == 0)
					success = true;
				done = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				eLst.add(e);
				success = false;
			}
			catch (Error e) {
				e.printStackTrace();
				eLst.add(new RuntimeException(e));
				success = false;
			}
		
			done = true;
		}
		
		

		public ArrayList<Exception> getExceptions() {
			return eLst;
		}

		public boolean isSuccess() {
			return success;
		}

	}
	/**
	 * Synchronized on the engine so that only one worker at a time scans and claims files. GET
	 * returns the first XML file with neither a complete nor a start tag that is not already
	 * imported, creating its start tag and removing any stale error tag; otherwise it returns
	 * null. UPDATE writes the status tag: error removes a complete tag and leaves the start tag,
	 * so the file is not claimed again in the same run, while complete removes the start tag.
	 */
	public synchronized String manageMetadataLoaderList(File mdExecutionDirectory, List<String> importedTasks, int archiveJobId, String schemaName, String mdFileName, String mode, String xmlFileName, String status ) throws Exception {
		if ("GET".equals(mode)) {
			File[] files = mdExecutionDirectory.listFiles();
			for(File mdfile : files) {
				String xmlFile = mdfile.getName();
				if(xmlFile.endsWith(".xml")){
					boolean isTableLoadComplete = false;
					boolean isTableLoading = false;
		
					String fileNameComplete = "mdLoad_" + xmlFile + ".complete";
					String fileNameStart = "mdLoad_" + xmlFile + ".start";
					for (File file : files) {
						if (fileNameComplete.equals(file.getName()))
							isTableLoadComplete = true;
						if (fileNameStart.equals(file.getName()))
							isTableLoading = true;
					}
					
					if (!isTableLoadComplete && !isTableLoading) {
						boolean alreadyImported = false;
						if(importedTasks!=null){
							for (String importedTable : importedTasks) {
								String table  = xmlFile;
								// Metadata files map to the table name left after removing the
								// base name prefix and .xml; every other XML file is checked as
								// XA_ENTITY_XSL.
								if(xmlFile.startsWith(archiveJobId+"_METADATA_" )){
									table  = table.replace(mdFileName.replace(".xml", "") + "_", "");
									table = table.replace(".xml", "");
								}
								else{
									table = "XA_ENTITY_XSL";
								}
								String objectName = ":" + schemaName + "." + table + ":";
								// A file whose object already appears as ":dbo.<table>:" in the
								// imported tasks is tagged with the given status and its start tag
								// removed, and it is skipped without being returned.
								if (importedTable.contains(objectName)) {
									File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile+ "." +status);
									tableTag.createNewFile();
			
									File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile +".start");
									if (tableStartTag.exists())
										tableStartTag.delete();
			
									alreadyImported = true;
								}
							}
						}
			
						if (!alreadyImported) {
							File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile+".start");
							tableTag.createNewFile();
			
							File tableErrorTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + ".error");
							if (tableErrorTag.exists())
								tableErrorTag.delete();
			
							this.notifyAll();
							return xmlFile;
						}
					}
				}
			}
		}
		else if ("UPDATE".equals(mode)) {
			File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName+"."+status);
			tableTag.createNewFile();
			if("error".equals(status)){
				File tableCompleteTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + ".complete");
				if (tableCompleteTag.exists())
					tableCompleteTag.delete();
			}
			else if("complete".equals(status)){
				File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName+".start");
				if (tableStartTag.exists())
					tableStartTag.delete();
			}
		}
		this.notifyAll();
		return null;
	}
	
	/**
	 * Reads the scheduled task id from every .out file in the job folder and checks each against
	 * the import history. A name passes when a history line contains ":<name>:" or its task id,
	 * and any name that does not pass is listed with its id in the thrown exception.
	 * CHECK_IMPORT_HISTORY is tagged only when every name passes.
	 */
	@Override
	protected void checkImportHistory(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId, HashMap<String, String> repAttrs, File jobDir, File importCheckDir)
			throws Exception {

		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking import history for jobId " + archiveJobId);
		File[] outFiles = jobDir.listFiles();
		HashMap<String, String> map = new HashMap<String, String>();
		for (File outFile : outFiles) {
			if (outFile.getName().endsWith(".out")) {
				RandomAccessFile out = new RandomAccessFile(outFile, "r");
				String line = null;
				boolean found = false;
				// Only the first "Scheduled task id:" line counts; a file without one is recorded
				// with a null id and can then match only by name.
				while ((line = out.readLine()) != null) {
					if (line.contains("Scheduled task id:")) {
						map.put(outFile.getName().replace(".out", ""), line.replace("Scheduled task id:", "").trim());
						found = true;
						break;
					}
				}
				if (!found)
					map.put(outFile.getName().replace(".out", ""), null);
				out.close();
			}
		}

		List<String> importedTasks = collectImportedTables(importCheckDir, repAttrs, archiveJobId);
		HashMap<String, String> errorTasks = new HashMap<String, String>();
		for (String table : map.keySet()) {
			boolean found = false;
			for (String importedTask : importedTasks) {
				String objectName = ":" + table + ":";
				
				// The task id match is a substring test, so id 12 also matches a line containing
				// 123.
				if (importedTask!=null && (importedTask.contains(objectName) || (map.get(table) != null && importedTask.contains(map.get(table))))) {
					found = true;
					break;
				}
			}

			if (!found)
				errorTasks.put(table, map.get(table));
		}

		if (errorTasks.size() > 0) {
			StringBuffer buff = new StringBuffer();
			for (String table : errorTasks.keySet()) {
				buff.append("##" + table + " --> " + (errorTasks.get(table) == null ? "null" : errorTasks.get(table)) + "##");
			}
			throw new Exception("Import task has failed for " + buff.toString());
		}
		tagStepCompleted("CHECK_IMPORT_HISTORY", jobDir);
	}
	
	/**
	 * Refuses to run when the staging folder or its ddl folder already exists, then creates the
	 * area from the init ddl and creates ddl/dbo. It then enables record level retention and
	 * tagging, copies the initial ddls into ddl/dbo, and optionally keeps trailing varchar spaces.
	 * setup is called first because initDdl, initialDdls and ddlDirectory are all filled by it.
	 */
	@Override
	public boolean createArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, String schemaName) throws Exception  {
		
		String hostName = repAttrs.get("SM_HOST");
		String port = repAttrs.get("SM_PORT");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		String userName = repAttrs.get("SM_ARCHIVE_USER");
		String password = repAttrs.get("SM_ARCHIVE_PASSWORD");

		setup();
		File archiveAreaDirectory = new File(ddlDirectory, "staging_" + archiveArea);
		if (archiveAreaDirectory.exists())
			throw new Exception("Staging Archive Area directory already exists " + archiveAreaDirectory.getAbsolutePath());
		
		File archiveAreaDdlDirectory = new File(archiveAreaDirectory, "ddl");
		if (archiveAreaDdlDirectory.exists())
			throw new Exception("Staging DDL directory already exists " + archiveAreaDdlDirectory.getAbsolutePath());
		
		archiveAreaDdlDirectory = new File(archiveAreaDdlDirectory,"dbo");
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Creating archive area " + archiveArea);
		String command = "npa_create_archive " + archiveArea + " -U" + userName + " -P" + password + " -S" + hostName + " -p" + port + " " + initDdl;
		// keep the password out of the log
		logger.debug("command is " + command.replace(" -P" + password, " -P****"));
		runProcess(command, "Unable to create archive area " + archiveArea + " ");

		if(!archiveAreaDdlDirectory.exists())
			archiveAreaDdlDirectory.mkdirs();
		
		// Retention is enabled with the dbo folder as the place for the command file; the tagging
		// step uses the folder for the schema that was passed in.
		enableRecordLevelRetention(loaderJobId, loaderJobStepId, archiveAreaDdlDirectory, hostName, port, archiveArea, userName, password,schemaName);
		enableMetadataFields(loaderJobId, loaderJobStepId, hostName, port, archiveArea, userName, password, schemaName);

		// The copied ddls include AM_ATTACHMENTS.ddl inside dbo, so
		// isSupportSourceStructureEnabled reports true for an area created here.
		for (String initialDdl : initialDdls)
			LoaderUtil.copy(initialDdl, archiveAreaDdlDirectory.getAbsolutePath());
		
		
		if(retainTrailingSpaces)
			enableTrailingSpacesForVarchar(loaderJobId, loaderJobStepId, hostName, port, archiveArea, userName, password,schemaName);
		
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Created archive area " + archiveArea);
		
		return true;
	}
	
	@Override
	public String getInitDdl() {
		return initDdl;
	}

	@Override
	public void setInitDdl(String initDdl) {
		this.initDdl = initDdl;
	}

	/**
	 * Blocks and drains the queue, runs enable_record_expiry with the inherited
	 * archiveAreaRetentionPeriod, and unblocks in the finally block even if the command fails.
	 */
	private void enableRecordLevelRetention(Integer loaderJobId, Integer loaderJobStepId, File archiveAreaDdlDirectory, String hostName, String port, String archiveArea, String userName,
			String password, String schemaName) throws Exception {

		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Blocking queue for " + archiveArea);
		blockAndDrainQueue(archiveAreaDdlDirectory, hostName, port, archiveArea, userName, password);
		try {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Enabling record level retention for " + archiveArea);
			String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
					+ " -i" + createCommandFile(archiveAreaDdlDirectory, new String[] { "enable_record_expiry " + archiveArea + ", " + archiveAreaRetentionPeriod });

			runProcess(command, "Unable to enable record level retention for " + archiveArea);
			deleteCommandFile(archiveAreaDdlDirectory);
		} finally {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Unblocking queue for " + archiveArea);
			unblockAndUndrainQueue(archiveAreaDdlDirectory, hostName, port, archiveArea, userName, password);
		}

	}

	/**
	 * Block comes before drain, and the unblock method reverses the order, undrain then unblock;
	 * both write their command file into the folder passed as jobDir and remove it afterwards.
	 */
	private  void blockAndDrainQueue(File jobDir, String hostName, String port, String archiveArea, String userName, String password) throws Exception {
		String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port + " -i"
				+ createCommandFile(jobDir, new String[] { "block_queue " + archiveArea, "drain_queue " + archiveArea });
		runProcess(command, "Unable to get archive area list ");
		deleteCommandFile(jobDir);
	}

	private void unblockAndUndrainQueue(File jobDir, String hostName, String port, String archiveArea, String userName, String password) throws Exception {
		String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(jobDir, new String[] { "undrain_queue " + archiveArea, "unblock_queue " + archiveArea });
		runProcess(command, "Unable to get archive area list ");
		deleteCommandFile(jobDir);
	}
	
	/**
	 * Returns at once when the query finds metafield columns; otherwise it runs one
	 * create_metafield command per entry in METAFIELDS, each with its own command file.
	 */
	private void enableMetadataFields(Integer loaderJobId, Integer loaderJobStepId, String hostName, String port, String archiveArea, String userName, String password, String schemaName)
			throws Exception {

		if (doesMetadataFieldExists(loaderJobId, loaderJobStepId, hostName, port, archiveArea, userName, password, schemaName)){
			return;
		}

		String command = "";
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Enabling tagging in archive area " + archiveArea);
		for (String metaField : METAFIELDS) {
			command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port + " -i"
					+ createCommandFile(getArchiveAreaDdlDirectory(archiveArea,schemaName), new String[] { "create_metafield " + archiveArea + ", " + metaField });
			runProcess(command, "Unable to enable " + metaField + " for archive area " + archiveArea);
			deleteCommandFile(getArchiveAreaDdlDirectory(archiveArea, schemaName));
		}
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Tagging enabled for archive area " + archiveArea);

	}
	
	/**
	 * Queries syscolumns for AM_IMPORT_FILES columns whose name contains metafield and treats more
	 * than four output lines as present; four or fewer means absent.
	 */
	private boolean doesMetadataFieldExists(Integer loaderJobId, Integer loaderJobStepId, String hostName, String port, String archiveArea, String userName, String password, String schemaName)
			throws Exception {

		boolean yesNo = false;

		String command = "npa_query -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -Lsql92,addFieldMetadata=true -i"
				+ createCommandFile(getArchiveAreaDdlDirectory(archiveArea,schemaName), new String[] { "use " + archiveArea,
						"SELECT column_name from syscolumns where column_name LIKE '%metafield%' and table_name = 'AM_IMPORT_FILES';" });
		List<String> count = runProcess(command, "Unable to determine tagging existance ");
		deleteCommandFile(getArchiveAreaDdlDirectory(archiveArea,schemaName));

		if (count.size() > 4) {
			yesNo = true;
		}
		return yesNo;
	}
	
	/**
	 * Sets keep_varchar_trailing_spaces to true on the archive through npa_admin, using a command
	 * file in the schema's staging ddl folder.
	 */
	private  void enableTrailingSpacesForVarchar(Integer loaderJobId, Integer loaderJobStepId, String hostName, String port, String archiveArea, String userName, String password, String schemaName) throws Exception {

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Enabling trailing spaces for varchar fields in archive area " + archiveArea);
		String command = "npa_admin -U" + userName + " -P" + password + " -S" + hostName + " -p" + port
				+ " -i" + createCommandFile(getArchiveAreaDdlDirectory(archiveArea,schemaName), new String[] { "configure_archive " + archiveArea + ",keep_varchar_trailing_spaces,true" });

		runProcess(command, "Unable to enable trailing spaces for varchar fields for archive area " + archiveArea);
		deleteCommandFile(getArchiveAreaDdlDirectory(archiveArea,schemaName));

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Trailing spaces for varchar fields enabled for archive area " + archiveArea);

	}
	
	@Override
	public String[] getInitialDdls() {
		return initialDdls;
	}

	@Override
	public void setInitialDdls(String[] initialDdls) {
		this.initialDdls = initialDdls;
	}

	/**
	 * Runs the full validateArchiveArea, which can move ddl files and enable features, and returns
	 * false only when its message says the area is not available. Any other failure is swallowed
	 * and reported as available.
	 */
	@Override
	public boolean isArchiveAreaAvailable(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir) throws Exception {

		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		
		try{
			validateArchiveArea(loaderJobId, loaderJobStepId, repAttrs, jobDir);
		}catch(Exception e){
			if(e.getMessage().contains("Archive area " + archiveArea + " is not available"))
				return false;
		}
		
		return true;
	}

	/**
	 * Has no effect for this engine; the attribute list is ignored.
	 */
	@Override
	public void updateConfigurationFiles(List<RepositoryAttributeBean> attrList) throws Exception {
		
	}
	
	/**
	 * Has no effect for this engine; child tables get no retention update here.
	 */
	@Override
	protected void updateRetentionOnChildTables(String entityPolicyId, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs) throws Exception {	
	}
	
	/**
	 * Reads one serialized object from the file; any exception, including a missing file or an
	 * unknown class, is swallowed and null is returned.
	 */
	public Object getObjectFromFile(File file) {
		Object obj = null;
		try {
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * When UPDATE_DDL is already tagged, only the extraction runs again, so the parser is
	 * repopulated and tableNameIdMap.ser rewritten on a resumed job without reapplying the schema.
	 */
	@Override
	protected void updateDDLStep(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir, File metadataFile, Integer archiveJobId)
			throws FileNotFoundException, IOException, Exception {
		if (!isStepCompleted("UPDATE_DDL", jobDir)) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Extracting ddl from metadata file");
			updateDdl(loaderJobId, loaderJobStepId, repAttrs, jobDir, metadataFile, archiveJobId);
			tagStepCompleted("UPDATE_DDL", jobDir);
		}
		else{
			extractSql92Ddl(loaderJobId, loaderJobStepId, jobDir, metadataFile);
		}
	}

	/**
	 * Parses the metadata, saves the inverted table-id map, and scans the generated metadata ddl
	 * for table and column names containing characters other than letters, digits, underscore or
	 * whitespace. It then runs npa_translate_oracle into jobDir/sql92.ddl. When the conversion
	 * fails, it tries to name the table column and datatype that caused it.
	 */
	@Override
	protected File extractSql92Ddl(Integer loaderJobId, Integer loaderJobStepId, File jobDir, File metadataFile) throws Exception, FileNotFoundException, IOException {
		mdParser.parseMetadataXml(loaderJobId, loaderJobStepId,metadataFile, jobDir,null);

		Map<String, String> TableIdNameMap = mdParser.getMetaTableIdTableNames();
		Map<String, String> tableNameIdMap = new HashMap<String, String>();

		// The parser gives id to name; the inversion keys by table name, so if two ids share a
		// name the one seen last in iteration wins.
		for(String docId : TableIdNameMap.keySet()) {
			tableNameIdMap.put(TableIdNameMap.get(docId), docId);
		}
		
		mdParser.serializeData(tableNameIdMap, "tableNameIdMap.ser");
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "DDL file created at " + mdParser.getMetadataDdl(jobDir).getAbsolutePath());
		try
		{
			File f = new File(mdParser.getMetadataDdl(jobDir).getAbsolutePath());
			FileInputStream fstream = new FileInputStream(f);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			StringBuffer colString = null;
			StringBuffer tableString = null;
			colString=new StringBuffer("");
			tableString=new StringBuffer("");
			//Read File Line By Line
			
			String subString = null;
			String tableName = null;
			String displayMsg = null;
			while ((strLine = br.readLine()) != null)   {
				strLine = strLine.trim();
				// Only the first quoted span on each trimmed line is examined, as the table name
				// on CREATE TABLE lines and as a column name otherwise.
				int start_index = strLine.indexOf("\"");
				int end_index = strLine.indexOf("\"", start_index + 1);
				if(start_index < end_index){
					//fetch tablename
					if(strLine.startsWith("CREATE TABLE ")){
						subString = strLine.substring(start_index + 1, end_index);
						tableName = subString;
						// The pattern matches only when the name holds at least one character
						// outside letters, digits, underscore and whitespace. For example,
						// ORDER-LINES matches and ORDER_LINES does not.
						if(subString.matches("([A-Za-z_0-9\\s]*[^A-Za-z_0-9\\s]+[A-Za-z_0-9\\s]*)+")){
							tableString = tableString.append(tableName+",");
						}
					}
					else{
						//columns
						subString = strLine.substring(start_index + 1, end_index);
						if(subString.matches("([A-Za-z_0-9\\s]*[^A-Za-z_0-9\\s]+[A-Za-z_0-9\\s]*)+")){
							colString = colString.append(tableName + "."+subString+",");
						}
					}
				}
			}
			
			if(tableString.toString().trim().length() > 0){
				displayMsg = (" Tables " + "  " + tableString.substring(0, tableString.length() - 1) + "  and");
			}
			if(colString.toString().trim().length() > 0){
				displayMsg = displayMsg + (" columns   "+  colString.substring(0, colString.length() - 1) + " ");
			}
			if(tableString.toString().trim().length() > 0 || colString.toString().trim().length() > 0){
				displayMsg = displayMsg + " have unsupported characters. Unsupported characters are any characters other than " +
						" a-z, A-Z, 0-9, and underscore. Change the metadata.xml file located in  " + metadataFile.getAbsolutePath()+ " and resume the File Archive Loader job.";
			}
			LoaderUtil.log(loaderJobId, loaderJobStepId, displayMsg);
			in.close();
			fstream.close();
			// This block always ends by throwing. The catch rethrows only when the message carries
			// the unsupported-characters text; when nothing was flagged the message is null and
			// execution continues to the SQL92 conversion.
			throw new Exception(displayMsg);
		}catch(Exception e){//Catch exception if any
			System.err.println("Error: " + e.getMessage());
			
			if(e.toString().contains("Unsupported characters")){
				throw e;
			}
			
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Converting to SQL92");
		File sql92ddl = new File(jobDir, "sql92.ddl");
		if (sql92ddl.exists())
			sql92ddl.delete();
		String metadataDdlPath1 = mdParser.getMetadataDdl(jobDir).getAbsolutePath();
		if(isWindows){
			metadataDdlPath1 = StringUtil.surroundWithQuotes(metadataDdlPath1);
		}
		// The translator's output is captured into sql92.ddl, which is deleted first so that no
		// earlier content remains.
		String command = "npa_translate_oracle " + metadataDdlPath1 + " create_archive --allow-one-column-tables " ;
		RandomAccessFile sql92File = new RandomAccessFile(sql92ddl, "rw");
		try{
			runProcess(command, "SQL92 conversion failed ", sql92File);
		}catch(Exception pe){
			String exceptionMsg = pe.getMessage();
			logger.debug("FileArchiveRainStorLoader SQL92 conversion failed original log  :: "+ exceptionMsg);
			String[] exceptionMsgs= exceptionMsg.split("\n");
			String metadataDdlPath =null;
			String[] colTypes = null;
			for(String msg : exceptionMsgs){
				if(msg!=null && msg.startsWith("SQL92 conversion failed Parsing ")){
					metadataDdlPath = msg.substring(msg.indexOf("Parsing ") + 8);
				}
				else if(metadataDdlPath != null && msg.startsWith("Error: ")){
					String lineNo  = msg.substring(msg.indexOf("(line ") + 6 , msg.indexOf(")"));	
					if(!msg.startsWith("Error: Parse error ")){
						lineNo = Integer.toString(((Integer.parseInt(lineNo.trim()) + 2)));
					}
					
					String[] colType = getTypeDetails(metadataDdlPath,lineNo);
					if(null != colType){
						colTypes = new String[colType.length];
					}
					if(colTypes == null){
						colTypes[0] = colType[1];
					}
					else{
						colTypes[0] = colType[0];
					}
					colTypes[1] = colType[1];
				}
			}
			if(colTypes != null)
				throw new Exception("Table " + colTypes[0] + " includes unsupported File Archive Service datatype " +
						colTypes[1].toUpperCase() +". In the metadata.xml file " +metadataFile.getAbsolutePath()+ ", replace the datatype to a supported datatype. Then, resume the File Archive Loader job. "	);
			else
				throw pe;
		}
		finally{
			// The output file is closed whether the conversion succeeded or not.
			sql92File.close();
		}
		return sql92ddl;
		}
	}
	
	/**
	 * Reads the file until the given 1-based line, remembering the name quoted on the latest
	 * CREATE TABLE line, and returns {table.column, type}. Both entries stay null when the file
	 * ends first or reading fails. For example, the line "AMOUNT" NUMBER(10,2), gives column
	 * AMOUNT and type NUMBER.
	 */
	public String[] getTypeDetails(String fileFullPath, String line) {
		
		String contents = null;
		String[] contentsArr = new String[2];
		DataInputStream in = null;
		try {
			FileInputStream fstream = new FileInputStream(fileFullPath);
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			String tableNmae = "";
			// The counter starts at the requested line number and is decremented per line read, so
			// "3" stops on the third line.
			int lineNo = Integer.parseInt(line.trim());
			while ((strLine = br.readLine()) != null) {
				lineNo--;
				if (strLine.contains("CREATE TABLE ")) {
					tableNmae = strLine.substring(strLine.indexOf("\"") + 1, strLine.lastIndexOf("\""));
				}
				if (lineNo == 0) {
					contents = strLine;
					break;
				}
			}
			in.close();
			if (contents != null) {
				// The column line is expected to start with a quote; the name runs up to the
				// closing quote followed by a space and the type starts two characters later.
				String colName = contents.substring(1, contents.indexOf("\" "));
				String colType = contents.substring(contents.indexOf("\" ") + 2);
				colType.replace(",", " ");
				// Text from the last opening parenthesis on is dropped, so a precision such as
				// (10,2) is removed from the type.
				if(colType.contains("(")){
					colType = colType.substring(0, colType.lastIndexOf("("));
				}
				contentsArr[0] = tableNmae + "." + colName;
				contentsArr[1] = colType;
			}
			return contentsArr;
		} catch (Exception e) {
			logger.debug("Error: FileArchiveRainStorLoader getTypeDetails " + e.getMessage());
			e.printStackTrace();
		}
		return contentsArr;
	}
}
