/*
 * Loads an extracted archive job into a Data Vault archive folder through SandCLI. updateDDLStep
 * must run first: it parses the metadata, writes tableNameIdMap.ser, records a "not picked" status
 * row per mapped file, and creates and registers the tables. MetaDataLoaderThread workers claim
 * metadata NDL files through mdLoad_* marker files. TransactionDataLoaderThread workers take BCP
 * files one at a time from the synchronized manageBcpFiles and advance DAO status strings, so a
 * rerun resumes where the last one stopped. A single sctRegistrarThread registers finished SCT
 * pairs through regSct and sets regTablesDone, which checkImportHistory waits for, and all workers
 * stop once the shared currentErrorValue reaches errorThreshold.
 */
package com.valmeto.fas.loader;

import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.IniUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.dao.impl.FasSearchDAOImpl;
import com.valmeto.fas.loader.util.ConvertXslToBcp;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.loader.util.SandConvertMdXmlToBcp;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.util.NDLFileCreator;
import com.valmeto.fas.util.RuntimeUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loader engine that tracks NDL load progress in the table directories through status files,
 * and removes BCP files once their NDL file has been processed.
 */
public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	/**
	 * Status rows for each BCP file are read and written through this DAO, keyed by the file's
	 * absolute path plus the archive job, loader job and step ids. The workers, manageBcpFiles,
	 * regSct and the registrar thread all coordinate through those rows.
	 */
	SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory.get("SandLoaderDAO");

	/**
	 * Holds the number of mapping entries whose names end in .bcp, .bcp.zip, .bcp.gz or .bcp.gzip,
	 * and stays -1 until updateDdl or loadTransactionData has read bcpfile_table.mappings.
	 * findAllRegistered treats the load as finished when the DAO's "load success" count equals
	 * this value and the value is above zero. checkImportHistory stops waiting as soon as it sees
	 * a negative value.
	 */
	int bcpfilecount = -1;

	/**
	 * Collects the absolute SCT path that each transaction worker derives for its file. It is a
	 * synchronized list because several workers append to it at once.
	 */
	List<String> sctList = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Maps an SCT absolute path to its table name. Workers add the entry when they pick a file,
	 * and manageBcpFiles adds it for files that resume at an SCT stage. regSct and the registrar
	 * look table names up here and fall back to scanning bcpfile_table.mappings when the entry is
	 * missing.
	 */
	Map<String, String> sctFiletoTableMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Reverse of bcpFiletoSctFileMap, filled at the same two places, so the BCP path behind an SCT
	 * can be found from either side.
	 */
	Map<String, String> sctFiletoBcpFileMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Maps the uncompressed BCP path under the table-id directory to its SCT path. The registrar
	 * uses it to find the SCT for each finished BCP, and regSct uses it to delete that SCT once
	 * registration succeeds.
	 */
	Map<String, String> bcpFiletoSctFileMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Status written while a structured-flow worker copies an already uncompressed file into the
	 * table directory.
	 */
	String COPYING_BCP = "copying bcp";

	/**
	 * Status written when that copy throws. A worker later handed a file with this status copies
	 * it again, because the status is in the retry list of the first processing step.
	 */
	String COPYING_BCP_FAILED = "copy bcp failed";

	/**
	 * Set by the registrar thread when it finishes, and by regSct when it reaches its registration
	 * error limit. checkImportHistory polls it before querying the repository.
	 */
	boolean regTablesDone = false;

//Created this variable to identify structured flow
	private boolean isStructuredFlow = false;

	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);

	/**
	 * Worker count for both loaders: half the available processors by integer division, overridden
	 * by informia.faThreadCount in the static block and raised to at least 1. With 8 processors
	 * this gives 4; with 1 processor it gives 0, which then becomes 1.
	 */
	private static int maxThreadCount = Runtime.getRuntime().availableProcessors() / 2;

	/**
	 * Pause between checks of the worker done flags in loadMetaData and loadTransactionData. It is
	 * 1000 ms unless informia.ThreadManagerSleepTime is set.
	 */
	private static long sleepTimeMillis = 1000l;

	/**
	 * The metadata DDL file chosen by updateDdl and then executed by loadDdL.
	 */
	private File ddlFile = null;

	HashMap<String, String> tableBCPFileMapping = new HashMap<String, String>();

	/**
	 * Maps each table name to its column descriptors; updateDdl fills it from the parsed metadata
	 * and passes it to the NDL builders. A worker that finds a table missing reloads the whole map
	 * from sandTabColTypeMap.ser in the job directory. This covers runs in which updateDdl did not
	 * run in this engine instance.
	 */
	HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap = new HashMap<String, HashMap<String, ArrayList<String>>>();

	// Caching scts registration commands
	// Map<FileName, ImportCommand>
	HashMap<String, String> regsctCache = new HashMap<String, String>();

	/**
	 * updateDdl sets this to "<sct dir>/<archiveJobId>_<table>.sct" for each table without
	 * transaction BCP files, so it holds the value for the last such table, or null when there was
	 * none. Transaction workers pass it to manageBcpFiles, which uses it as the parent path when
	 * rebuilding SCT names for resumed files.
	 */
	private String sctFilePath = null;

	/**
	 * Maps the mapping-file name of each BCP file, compressed or not, to its table name; it is
	 * created lazily while bcpfile_table.mappings is read. manageBcpFiles removes entries under
	 * the engine lock as it hands them out, and the registrar thread receives this same map
	 * reference.
	 */
	private HashMap<String, String> bcpfilenametotablemap;

	/**
	 * Set once in the static block when os.name contains "Windows". It switches SCT path
	 * separators to forward slashes in checkImportHistory and turns off the chmod step after
	 * splitting.
	 */
	private static boolean isWindows = false;

	/**
	 * Command prefix taken from informia.sctPremissionCommand. After a split it runs with the _a
	 * and _u SCT paths appended, so "chmod 644" becomes "chmod 644 /s/42_T_a.sct /s/42_T_u.sct".
	 */
	private static String chmod = null;

	/**
	 * Byte limit derived from informia.maxBcpGroupSize, which is given in megabytes.
	 */
	private static Long maxBcpGroupSize = 0L;

	/**
	 * Shared failure limit for all workers. It is 3 when informia.fasLoaderErrorThresholdCount is
	 * missing or does not parse.
	 */
	private static int errorThreshold;

	/**
	 * Failures counted across metadata and transaction workers through the synchronized getter and
	 * incrementer. loadTransactionData resets it to 0, and workers stop taking new files once it
	 * reaches errorThreshold.
	 */
	private int currentErrorValue;

	/**
	 * Failed SCT pair registrations counted by regSct. loadTransactionData resets it before
	 * starting the registrar, and regSct refuses to run once it reaches 4.
	 */
	private int regsctErrorCounter;

	/**
	 * Equal to the literal 4 that regSct compares regsctErrorCounter with.
	 */
	private final int errorThresholdRegSct = 4;

	/**
	 * The registrar thread clears this when regSct reports its error limit. checkImportHistory
	 * then fails the step instead of querying the repository.
	 */
	private boolean regsctSuccess = true;

	static {

		// A value that is not an integer makes Integer.parseInt throw while the class initializes.
		// A blank value keeps the processor-based default.
		String threadCountInProps = System.getProperty("informia.faThreadCount");
		if ((threadCountInProps != null) && (threadCountInProps.trim().length() > 0)) {
			maxThreadCount = Integer.parseInt(threadCountInProps);
		}
		// Covers both a configured value of 0 or less and a single-processor machine, where half
		// of one processor rounds down to 0.
		if (maxThreadCount < 1) {
			maxThreadCount = 1;
		}

		if (System.getProperty("informia.ThreadManagerSleepTime") != null) {
			// The trim tolerates surrounding spaces; the int result is widened into the long
			// field.
			sleepTimeMillis = Integer.parseInt(System.getProperty("informia.ThreadManagerSleepTime").trim());
		}

		String archiveAreaRet = System.getProperty("informia.defaultArchiveAreaRetention");
		// Overrides the inherited archiveAreaRetentionPeriod only when the property is not blank.
		if ((archiveAreaRet != null) && (archiveAreaRet.trim().length() > 0)) {
			archiveAreaRetentionPeriod = archiveAreaRet;
		}

		if (System.getProperty("informia.sctPremissionCommand") != null) {

			chmod = System.getProperty("informia.sctPremissionCommand");
		}

		String osName = System.getProperty("os.name");
		// Any operating system name containing "Windows" counts as Windows.
		if (osName.indexOf("Windows") != -1) {

			isWindows = true;

		}
		if (System.getProperty("informia.maxBcpGroupSize") != null) {
			try {
				logger.debug("maximum bcp group size is " + (System.getProperty("informia.maxBcpGroupSize").trim())
						+ " MB..");
				// Fractions are allowed: "2.5" gives (long)(1048576 * 2.5) = 2621440 bytes. A
				// value that is not a number falls back to 1073741824 bytes, the same as an unset
				// property.
				Float bcpSizeArg =  Float.parseFloat(System.getProperty("informia.maxBcpGroupSize").trim());
				maxBcpGroupSize = (long) (1048576 *bcpSizeArg);
				logger.debug("max Bcp Group Size is "+maxBcpGroupSize);
				logger.debug("maximum bcp group size is " + maxBcpGroupSize + " Bytes");
			} catch (NumberFormatException e) {
				logger.warn(
						"make sure that informia.maxBcpGroupSize in conf.properties is a number, using the default value");
				maxBcpGroupSize = 1073741824L;
			}
		} else {
			maxBcpGroupSize = 1073741824L;
		}

		if (System.getProperty("informia.fasLoaderErrorThresholdCount") != null) {
			try {
				// Any exception, not only a number format error, leaves the limit at 3.
				errorThreshold = Integer.parseInt(System.getProperty("informia.fasLoaderErrorThresholdCount"));
			}

			catch (Exception e) {
				errorThreshold = 3;
			}
		} else {
			errorThreshold = 3;
		}

	}

	/* setup for Informatica SAND loader */
	@Override
	public void setup() {

	}

	/**
	 * The step counts as complete only when the DAO returns at least one status and every returned
	 * status equals "load success", ignoring case. For example ["load success", "reg sct"] returns
	 * false. When any status differs, the row timestamps are refreshed with Current_TimeStamp
	 * before returning.
	 */
	@Override
	public boolean isStepCompleted(String stepName, File jobDirectory, int loaderJobId, int loaderJobStepId,
			int archiveJobId) {

		List<String> status = sandloaderdao.getIncompleteFileStatus(archiveJobId, loaderJobId, loaderJobStepId);
		boolean returnString = true;
		if (status != null && status.size() > 0) {
			for (String statusis : status) {
				if (!statusis.equalsIgnoreCase("load success")) {
					logger.debug("status to go to loadtransaction thread - " + status);
					returnString = false;
				}
			}
		}
		if (!returnString) {
			sandloaderdao.udpateCurrentTimestamp(archiveJobId, loaderJobId, loaderJobStepId, Current_TimeStamp);
		}

		// An empty status list returns false even though no incomplete status was found.
		if (status.size() == 0) {
			return false;
		}
		return returnString;
	}

	/**
	 * Checks that the archive folder exists by querying SDS_CAT_DB for its upper-cased name and
	 * scanning the CLI output written to dbExists.out. A "0 rows fetched" or "Could not find
	 * section" line throws the missing-folder message at once. Any other error line, as judged by
	 * SandCLI.isLogContainsError, is reported as the server being down, but only after the whole
	 * output has been scanned, so a missing-folder line later in the output still wins.
	 */
	@Override
	public void validateArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir) throws Exception {
		SandCLI sandCLI = new SandCLI();
		File dbExists = new File(jobDir, "dbExists.out");
		RandomAccessFile outputFile = new RandomAccessFile(dbExists, "rw");
		// escapeSqlLiteral doubles single quotes so the name stays one SQL literal: O'NEIL becomes
		// 'O''NEIL'.
		String command = "SELECT * FROM SDS_CAT_DB WHERE NAME = '"
				+ escapeSqlLiteral(repAttrs.get("SM_ARCHIVE_NAME").toUpperCase()) + "';";

		List<String> commandList = new ArrayList<>();
		commandList.add(command);
		// Only the CLI call is timed; the elapsed milliseconds are logged at the end of a
		// successful check.
		Calendar c1 = Calendar.getInstance();
		List<String> commandoutput = sandCLI.execCommand(repAttrs, true, commandList, outputFile,
				"error while checking archive folder " + repAttrs.get("SM_ARCHIVE_NAME") + " exists or not.");
		Calendar c2 = Calendar.getInstance();
		if (outputFile != null) {
			outputFile.close();
		}
		boolean ssaserverup = true;
		for (String line : commandoutput) {

			if (line.equalsIgnoreCase("0 rows fetched") || line.contains("Could not find section")) {

				throw new Exception("The file archive folder \"" + repAttrs.get("SM_ARCHIVE_NAME") + "\""
						+ " does not exist.  Run the Create Archive Folder job to create an archive folder before you archive and load the optimized file archive.");
			} else if (SandCLI.isLogContainsError(line)) {
				ssaserverup = false;
			}

		}
		if (!ssaserverup) {
			throw new Exception("Error : Data Vault Server is not up... Please start the Data Vault Server");
		}

		LoaderUtil.log(loaderJobId, loaderJobStepId,
				"Tested ssaserver in " + (c2.getTimeInMillis() - c1.getTimeInMillis()) + " milliseconds");

	}

	/**
	 * Waits for SCT registration to finish, then checks that every SCT file of this archive job is
	 * recorded in the repository. It throws with the missing names or with the CLI error.
	 */
	@Override
	protected void checkImportHistory(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File jobDir, File importCheckDir) throws Exception {
		int counter = 0;

		// Each pass sleeps 60 seconds before checking, so the wait is at least a minute unless
		// regTablesDone is already true. The loop also ends when bcpfilecount is negative (no
		// mapping file read in this instance) or when the DAO's "load success" count reaches
		// bcpfilecount.
		while (!regTablesDone) {
			logger.info("check import history paused - resumes once regsct completes - Check after 60 seconds again");
			counter++;
			Thread.sleep(60000);

			if (bcpfilecount < 0 || sandloaderdao.getCountofThisStatus(archiveJobId, loaderJobId, loaderJobStepId,
					"load success") == bcpfilecount) {
				break;
			}

		}

		// The registrar thread clears regsctSuccess when registrations hit their error limit.
		if (!regsctSuccess) {
			throw new Exception("The Check Import History step stopped because the data file registration failed.");

		}

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking import history for jobId " + archiveJobId);
		File sctDir = new File(repAttrs.get("SSA_SCT_DIRECTORY"));
		// These are the same storage attributes that loadMetaData and loadTransactionData build.
		// CONNECTIONNAME carries the archive folder name for getRemoteStorageCommand.
		Map<String, String> extStorageAttrMap = new HashMap<String, String>();
		extStorageAttrMap.put("STORAGE_TYPE", repAttrs.get("STORAGE_TYPE"));
		extStorageAttrMap.put("POOL_ADDR", repAttrs.get("POOL_ADDR"));
		extStorageAttrMap.put("HCP_AUTH_TOKEN", repAttrs.get("HCP_AUTH_TOKEN"));
		extStorageAttrMap.put("EVSERVER", repAttrs.get("EVSERVER"));
		extStorageAttrMap.put("COMMAND", repAttrs.get("COMMAND"));
		extStorageAttrMap.put("CONNECTIONNAME", repAttrs.get("SM_ARCHIVE_NAME"));
		File[] sctFiles = sctDir.listFiles();
		List<File> validSCTFiles = new ArrayList<File>();
		for (File sctFile : sctFiles) {
			String sctFileName = sctFile.getName();
			// Only the split files of this job are compared. For archive job 42, "42_ORDERS_a.sct"
			// qualifies, while "421_ORDERS_a.sct" and "42_ORDERS.sct" do not.
			if ((sctFileName.endsWith("_u.sct") || sctFileName.endsWith("_a.sct"))
					&& sctFileName.startsWith(archiveJobId + "_")) {
				validSCTFiles.add(sctFile);
			}
		}
		String pathByOs = null;
		// A STORAGE_TYPE that is present, not "0" and not empty marks remote storage; the same
		// three-part test recurs throughout the class.
		if (extStorageAttrMap.get("STORAGE_TYPE") != null
				&& !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
				&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
			pathByOs = getRemoteStorageCommand(extStorageAttrMap);
			// The trailing slash is removed so the LIKE pattern below becomes the URL followed by
			// %, which matches every file stored under it.
			if (pathByOs.endsWith("/"))
				pathByOs = pathByOs.substring(0, pathByOs.length() - 1);
		} else {

			pathByOs = sctDir.getAbsolutePath();
			if (isWindows) {
				
				// The regex matches a single backslash, so C:\sct\dir becomes C:/sct/dir before it
				// is compared with PATHNAME.
				pathByOs = pathByOs.replaceAll("\\\\","/");

			}
		}
		
		logger.debug("sct path for windows :: " + pathByOs);
		String sqlQuery = null;
		boolean error = false;
		String errorMsg = "";
		boolean sctFailure = false;
		String sctFailureMsg = "";
		File outFile = new File(jobDir, "checkimporthistory.out");
		SandCLI sandcli = new SandCLI();
		RandomAccessFile raf = new RandomAccessFile(outFile, "rw");
		// For these three storage types the repository file names are remote item references, so
		// files are compared as counts per table rather than by name.
		if (extStorageAttrMap.get("STORAGE_TYPE") != null
				&& !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
				&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()
				&& (extStorageAttrMap.get("STORAGE_TYPE").equalsIgnoreCase("centera_vim")
						|| extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimgateway")
						|| extStorageAttrMap.get("STORAGE_TYPE").equalsIgnoreCase("EMC_ATMOS"))) {

			// Maps each table name to the number of NDL files loaded for it, read from
			// checkimporthistoryforcentera_semantic.properties.
			Map<String, Integer> tableMapFromFile = getTableCount(jobDir.getAbsolutePath());
			for (String tableName : tableMapFromFile.keySet()) {
				logger.debug("tableName::" + tableName + ":count:" + tableMapFromFile.get(tableName));
			}

			String sctFileList = "";
			// A comma-separated, quoted list of the remote names recorded in
			// sct_to_remote_storage_command.mapping, used in the IN clause.
			sctFileList = readSctCommandForRemoteStorage(jobDir.getAbsolutePath(), pathByOs);

			// Each result row starts with the literal marker 'TABLENAME.SCT' so result lines can
			// be told apart from the echoed query. The row then holds the table name and its count
			// of registered files.
			sqlQuery = "SELECT 'TABLENAME.SCT',T1.TABLENAME,COUNT(T2.TABLEID) FROM SDS_REPOSITORY.SDS_TABLE T1,SDS_REPOSITORY.SDS_FILE T2 "
					+ "WHERE T1.TABLEID=T2.TABLEID AND T1.DBID IN (SELECT DBID FROM SDS_CAT_DB WHERE NAME = '"
					+ escapeSqlLiteral(repAttrs.get("SM_ARCHIVE_NAME").trim().toUpperCase()) + "' ) "
					+ "AND PATHNAME like '" + escapeSqlLiteral(pathByOs)
					+ "%' AND T2.FILENAME IN (" + sctFileList + ")" + " GROUP BY T2.TABLEID,T1.TABLENAME ;";

			logger.debug("sqlQuery is for checkimport history is, " + sqlQuery);

			List<String> commandList = new ArrayList<>();
			commandList.add(".maxlength");
			commandList.add(sqlQuery);
			List<String> output = sandcli.execCommand(repAttrs, true, commandList, raf,
					"error while finding import history");
			if (raf != null) {
				raf.close();
			}
			Map<String, Integer> tableMapFromDB = new HashMap<String, Integer>();

			for (String message : output) {
				// A "0 rows fetched" line is treated as an error here, since at least one
				// registered file is expected.
				if (SandCLI.isLogContainsError(message) || (message.trim().startsWith("0 rows fetched")
						&& !message.trim().equals(""))) {
					error = true;
					errorMsg = message;
				} else if (message.contains("TABLENAME.SCT") && !message.contains("SELECT 'TABLENAME.SCT'")) {

					// A row such as "TABLENAME.SCT ORDERS 6" splits on whitespace into the marker,
					// the table and the count, giving ORDERS → 6.
					String[] split = message.split("\\s+");
					tableMapFromDB.put(split[1].trim(), Integer.parseInt(split[2].trim()));
				}
			}
			for (String tableName : tableMapFromDB.keySet())
				logger.debug("tableName::" + tableName + ":count:" + tableMapFromDB.get(tableName));

			for (String tableName : tableMapFromFile.keySet()) {

				if (tableMapFromDB.containsKey(tableName)) {
					// Every NDL produces an _a and a _u file, so a table with 3 NDL files must
					// show 6 registered files. A mismatch, or a table absent from the result, adds
					// the table to the failure message, newest name first.
					if (2 * tableMapFromFile.get(tableName) != tableMapFromDB.get(tableName)) {
						sctFailure = true;
						sctFailureMsg = tableName + " ," + sctFailureMsg;
					}
				} else {
					sctFailure = true;
					sctFailureMsg = tableName + " ," + sctFailureMsg;
				}

			}

		} else {

			// Lists the files of this job registered under exactly the local SCT directory path.
			sqlQuery = "SELECT FILENAME, PATHNAME FROM SDS_REPOSITORY.SDS_FILE WHERE FILENAME LIKE '" + archiveJobId
					+ "_%' AND PATHNAME = '" + escapeSqlLiteral(pathByOs) + "';";
			logger.debug("sqlQuery is for checkimport history is, " + sqlQuery);

			List<String> commandList = new ArrayList<>();
			commandList.add(".maxlength");
			commandList.add(sqlQuery);
			List<String> output = sandcli.execCommand(repAttrs, true, commandList, raf,
					"error while finding import history");
			if (raf != null) {
				raf.close();
			}
			List<String> sctFilesFromDB = new ArrayList<String>();

			for (String message : output) {
				if (SandCLI.isLogContainsError(message) || (message.trim().startsWith("0 rows fetched")
						&& !message.trim().equals(""))) {
					error = true;
					errorMsg = message;
				} else if (message.contains("_a.sct") || message.contains("_u.sct")) {

					// Every whitespace-separated token containing ".sct" is kept, so the file name
					// is collected whichever column it appears in.
					String[] split = message.split("\\s+");
					for (String ss : split) {
						if (ss.contains(".sct")) {
							sctFilesFromDB.add(ss);
						}
					}
				}
			}

			logger.debug("stage SCT File Count::" + validSCTFiles.size());
			logger.debug("DB SCT File Count::" + sctFilesFromDB.size());
			logger.debug("stage SCT Files ::" + validSCTFiles);
			logger.debug("DB SCT Files ::" + sctFilesFromDB);
			// Only files present locally are checked; extra repository entries do not fail the
			// step.
			for (File sctFile : validSCTFiles) {
				if (!sctFilesFromDB.contains(sctFile.getName())) {
					sctFailure = true;
					sctFailureMsg = sctFile.getName() + " ," + sctFailureMsg;
				}
			}

		}
		// A CLI error is reported in preference to missing files.
		if (error) {
			throw new Exception("The following error occurred in the Check Import History step: " + errorMsg);

		}
		if (sctFailure) {
			throw new Exception("The following error occurred in the Check Import History step: " + sctFailureMsg);
		}

	}

	private String readSctCommandForRemoteStorage(String absolutePath, String path) throws Exception {

		RandomAccessFile raffile = new RandomAccessFile(new File(absolutePath, "sct_to_remote_storage_command.mapping"),
				"rw");
		raffile.seek(0);
		StringBuffer dataLine = new StringBuffer("");
		String data = "";
		int newlinecounter = 1;
		while ((data = raffile.readLine()) != null) {

			if (data.contains("=")) {
				String[] array = data.split("=");
				// A line with more than one "=" splits into more than two parts and is skipped.
				if (array.length == 2) {
					String filenamewithpath = array[1];
					String filename = filenamewithpath.substring(
							filenamewithpath.indexOf(path) + (path.length() + 1));
					if ((newlinecounter % 20) != 0)
						dataLine.append("'" + escapeSqlLiteral(filename) + "'" + " , ");
					else
						dataLine.append("'" + escapeSqlLiteral(filename) + "'" + " , \n");
				}
			}

		} // end while

		data = "";
		if (dataLine.toString().trim().endsWith(",")) {
			data = dataLine.substring(0, dataLine.lastIndexOf(","));
		}

		if (raffile != null) {
			raffile.close();
		}
		return data;
	}

	/**
	 * Doubles every single quote for use inside a SQL string literal; null is passed through
	 * unchanged.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Loads the metadata NDL files with a pool of MetaDataLoaderThread workers and waits for all
	 * of them. Workers claim files through manageMetadataLoaderList, so leftover claim markers are
	 * removed first to let an interrupted run pick those files up again. The step is tagged
	 * complete only when no worker reported an exception other than "Bus error".
	 */
	@Override
	protected void loadMetaData(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String,String> repAttrs, File jobDir, File metadataFile, List<String> importedTasks,
			File mdProcessingDir) throws InterruptedException, Exception {
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		File scttoremote = new File(jobDir, "sct_to_remote_storage_command.mapping");
		// On a rerun, the remote-storage references recorded earlier are loaded into regsctCache,
		// so DuplicateEntryExists and the register-command lookups see them without reading the
		// file.
		if (regsctCache.size() == 0 && scttoremote.exists()) {
			populateCache(scttoremote);
		}
		String sctDir = repAttrs.get("SSA_SCT_DIRECTORY");
		String ssaArchiveUser = repAttrs.get("SSA_ARCHIVE_USER");
		String ssaArchivePass = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		String ssaHost = repAttrs.get("SSA_HOST");
		String ssaPort = repAttrs.get("SSA_EXE_PORT");
		String ssaConnectionName = repAttrs.get("SM_ARCHIVE_NAME");	
		Map<String, String> extStorageAttrMap = new HashMap<String, String>();
		extStorageAttrMap.put("STORAGE_TYPE", repAttrs.get("STORAGE_TYPE"));
		extStorageAttrMap.put("POOL_ADDR", repAttrs.get("POOL_ADDR"));
		extStorageAttrMap.put("HCP_AUTH_TOKEN", repAttrs.get("HCP_AUTH_TOKEN"));
		extStorageAttrMap.put("EVSERVER", repAttrs.get("EVSERVER"));
		extStorageAttrMap.put("COMMAND", repAttrs.get("COMMAND"));
		extStorageAttrMap.put("CONNECTIONNAME", repAttrs.get("SM_ARCHIVE_NAME"));	


		// isResume only changes the log text; the marker cleanup below runs in both cases.
		if(isResume("LOAD_METADATA", jobDir)) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Resuming load of metadata files");
		} else {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Loading metadata files");
		}
		ArrayList<MetaDataLoaderThread> threads = 
			new ArrayList<MetaDataLoaderThread>();
		//delete leftover start and error files in the metadata processing dir
		File[] startFiles = mdProcessingDir.listFiles();
		for (File mdFile : startFiles) {

			// Only mdLoad_ markers ending in ndl.start or ndl.error are removed. ndl.complete
			// markers stay, so finished files are not loaded again.
			if(mdFile!=null && ( mdFile.getName().endsWith("ndl.start") || mdFile.getName().endsWith("ndl.error") ) && mdFile.getName().startsWith("mdLoad_") && mdFile.exists()){			
				boolean delstatus = mdFile.delete();
				logger.debug("deleting file " + mdFile.getName() + " success - " + delstatus);
			}
		}

		//RS accessible check 
		SandCLI sandCLI = new SandCLI();
		// For remote storage the store is probed once before any worker starts, and the step fails
		// at once if the store cannot be reached.
		if(extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0") && !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()){
			RandomAccessFile outFile =new RandomAccessFile(jobDir.getAbsolutePath()+File.separatorChar+"checkRSAccessForMetatables.out", "rw");
			if(!sandCLI.checkRSAccesible(extStorageAttrMap.get("STORAGE_TYPE"),extStorageAttrMap.get("COMMAND"),ssaConnectionName,outFile)){
				throw new Exception("The remote storage is not accessible.");
			}
			if(outFile!=null){
				outFile.close();
			}
		}

		int metadatamaxThreads = maxThreadCount;
		// Setting informia.metaDataLoaderThreadCount to "Y" forces a single worker; any other
		// value keeps maxThreadCount.
		if(System.getProperty("informia.metaDataLoaderThreadCount")!=null && System.getProperty("informia.metaDataLoaderThreadCount").equalsIgnoreCase("Y")){
			metadatamaxThreads =1;
		}

		for (int i = 1; i <= metadatamaxThreads; i++) {
			// Each worker deserializes its own copy of tableNameIdMap.ser, which updateDdl writes.
			// Without that file, getObjectFromFile returns null.
			MetaDataLoaderThread loaderThread = new MetaDataLoaderThread(
					loaderJobId, loaderJobStepId, mdProcessingDir, jobDir, metadataFile.getName(), 
					archiveJobId, ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea, ssaArchiveUser,
					ssaArchivePass, i, importedTasks, sctDir, extStorageAttrMap, (Map<String, String>) getObjectFromFile(new File(jobDir,"tableNameIdMap.ser")));
			threads.add(loaderThread);
			new Thread(loaderThread).start();
			// Workers start 10 ms apart.
			Thread.sleep(10);
		}

		// Wait for threads
		boolean allDone = false;
		// Busy-wait: each pass sleeps for sleepTimeMillis and repeats until every worker has set
		// its done flag.
		while (!allDone) {
			allDone = true;
			for (MetaDataLoaderThread thread : threads) {
				if (! thread.isDone()) {
					allDone = false;
				}
			}
			Thread.sleep(sleepTimeMillis);
		}			

		StringBuffer errorBuff = new StringBuffer();
		boolean success = true;
		for (MetaDataLoaderThread thread : threads) {
			if (! thread.isSuccess()) {
				success = false;
				for (Exception e : thread.getExceptions()) {
					// An exception whose message is exactly "Bus error", ignoring case, is only
					// logged and sets success back to true. Every other message is appended
					// between # marks for the step error.
					if ("Bus error".equalsIgnoreCase(e.getMessage())) {
						success = true;
						logger.debug(e.getMessage());
					}
					else
						errorBuff.append("#").append(e.getMessage()).append("#");
				}
			}
		}
		if (! success) {
			tagStepError("LOAD_METADATA", jobDir);
			throw new Exception("Load Metadata got an exception "+ errorBuff.toString());
		}
		tagStepCompleted("LOAD_METADATA", jobDir);
	}

	/**
	 * Recreates jobDir/METADATA from scratch and converts the metadata XML into BCP files there,
	 * using the delimiters and table mappings from the parser. The returned directory replaces the
	 * argument, so callers must use the return value.
	 */
	@Override
	protected File convertMetadataToBCP(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId, 
			HashMap<String, String> repAttrs, File jobDir,	File metadataFile, File mdProcessingDir) throws Exception {
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");		
		String sctDir = repAttrs.get("SSA_SCT_DIRECTORY");
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Processing metadata files");
		// Any directory passed in is removed first, even when it is not jobDir/METADATA.
		if (mdProcessingDir.exists())
			LoaderUtil.deleteFileAndDir(mdProcessingDir);
		mdProcessingDir = new File(jobDir, "METADATA");
		mdProcessingDir.mkdirs();
		if (! mdProcessingDir.exists()) {
			throw new Exception("Cannot create the metadata directory for processing.");
		}
		SandConvertMdXmlToBcp bcpConverter = new SandConvertMdXmlToBcp();
		String[] metadataDelim = mdParser.getMetadataDelimiters(jobDir);
		HashMap<String, ArrayList<String>> tableMappings = mdParser.getTransactionTableBcpFiles(jobDir);
		// The converter needs the column types that updateDdl stored in sandTabColTypeMap.
		bcpConverter.setSandTabColTypeMap(sandTabColTypeMap);
		bcpConverter.convert(loaderJobId, loaderJobStepId, getArchiveAreaDdlDirectory(archiveArea,"dbo"), "dbo", archiveJobId+"", metadataFile, 
				mdProcessingDir, metadataDelim[0], metadataDelim[1], jobDir, tableMappings, (HashMap)mdParser.getTableSchemaMap(), sctDir,repAttrs.get("SSA_ARCHIVE_USER"),repAttrs.get("SSA_ARCHIVE_PASSWORD"),archiveArea);
		tagStepCompleted("CONVERT_METADATA_TO_BCP", jobDir);
		return mdProcessingDir;
	}


	/**
	 * Loads all transaction BCP files. It reads bcpfile_table.mappings into bcpfilenametotablemap,
	 * clears leftovers of earlier runs, and starts the sctRegistrarThread plus maxThreadCount
	 * TransactionDataLoaderThread workers. It then waits for the workers and turns their
	 * exceptions into one step error, while the registrar keeps running after return. It needs
	 * tableNameIdMap.ser, tableSchemaMap.ser and the mapping file, all written by updateDdl.
	 */
	@Override
	protected void loadTransactionData(Integer loaderJobId, Integer loaderJobStepId,
			Integer archiveJobId, HashMap<String, String> repAttrs,File dir, File jobDir,
			HashMap<String, ArrayList<String>> tableMappings,boolean isStructuredAttachmentsFlow, List<String> importedTasks, String dateFormat, boolean moveExtAttachemnts,boolean isExtractionDoneUsingPC) throws Exception, InterruptedException {
		// Stored on the engine because regSct runs on the registrar thread and must derive SCT
		// names the same way the workers do.
		isStructuredFlow = isStructuredAttachmentsFlow;
		// The inherited ddlDirectory now points at the job directory, which
		// manageTransactionNdlLoaderList1 scans for table folders.
		ddlDirectory = jobDir.getAbsolutePath();
		currentErrorValue=0;
		File bcpTableNameMappingFile = new File(jobDir,"bcpfile_table.mappings");
		getHomePlatformId();
		bcpfilecount=0;
		FileInputStream fis = new FileInputStream(bcpTableNameMappingFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
		String line ="";
		while ((line = br.readLine()) != null) {
			// Each line must contain "=", or substring throws. "42_ORDERS_1.bcp.zip=ORDERS" maps
			// the compressed name to ORDERS and increments bcpfilecount.
			int position = line.indexOf("=");
			String bcpName=line.substring(0, position);
			String tabName = line.substring(position+1);
			if(bcpfilenametotablemap==null){
				bcpfilenametotablemap = new HashMap<String, String>();
			}
			// Only these four endings count; other entries, such as .DAT files, are neither
			// counted nor queued.
			if(bcpName.endsWith(".bcp.zip") || bcpName.endsWith(".bcp")||bcpName.endsWith(".bcp.gz") || bcpName.endsWith(".bcp.gzip")){
				bcpfilecount++;
				bcpfilenametotablemap.put(bcpName, tabName);
			}
		}

		if(br!=null)
			br.close();

		// With nothing to load, the method returns before starting the registrar or any worker.
		if (bcpfilenametotablemap == null || bcpfilenametotablemap.size() == 0) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "***Warning : No bcp files to load***");
			return;
		}
		Set<String> files = bcpfilenametotablemap.keySet();
		for(String file:files) {
			if((file.endsWith(".DAT") || file.endsWith(".DAT.zip"))) {
				bcpfilenametotablemap.remove(file);
				continue;
			}
		}
		//this is for cleaning up error file left from previous run
		File[] filelist = jobDir.listFiles();
		for (File item : filelist) {
			// Removes .error files one level below each table directory. The three named
			// directories hold other outputs and are left alone.
			if (item.isDirectory() && !"ARCHIVE_TABLE_COL_TYPES".equalsIgnoreCase(item.getName())
					&& !"ARCHIVE_TABLE_EXISTS".equalsIgnoreCase(item.getName()) && !"REG_TABLES_OUTPUT".equalsIgnoreCase(item.getName())) {
				File tableDir = new File(item.getAbsolutePath());
				File[] errorFiles = tableDir.listFiles();
				for (File item2 : errorFiles) {
					if (item2.isFile() && item2.getName().endsWith(".error") && item2.exists()) {
						item2.delete();
					}
				}

			}
		}		
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		String sctFileDir = repAttrs.get("SSA_SCT_DIRECTORY");
		String ssaHost = repAttrs.get("SSA_HOST");
		String ssaPort = repAttrs.get("SSA_EXE_PORT");
		String ssaConnectionName = repAttrs.get("SM_ARCHIVE_NAME");
		String ssaArvhiveUser=repAttrs.get("SSA_ARCHIVE_USER");
		String ssaPassword= repAttrs.get("SSA_ARCHIVE_PASSWORD");
		Map<String, String> extStorageAttrMap = new HashMap<String, String>();
		extStorageAttrMap.put("STORAGE_TYPE", repAttrs.get("STORAGE_TYPE"));
		extStorageAttrMap.put("POOL_ADDR", repAttrs.get("POOL_ADDR"));
		extStorageAttrMap.put("HCP_AUTH_TOKEN", repAttrs.get("HCP_AUTH_TOKEN"));
		extStorageAttrMap.put("EVSERVER", repAttrs.get("EVSERVER"));
		extStorageAttrMap.put("COMMAND", repAttrs.get("COMMAND"));
		extStorageAttrMap.put("CONNECTIONNAME", ssaConnectionName);
		// isResume only changes the log text here as well.
		if(isResume("LOAD_DATA", jobDir)) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Resuming load of transaction data files");
		} else {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Loading transaction data files");
		}
		ArrayList<TransactionDataLoaderThread> threads =
			new ArrayList<TransactionDataLoaderThread>();

		// Retention settings are read once and passed to every worker through setRetentionParams.
		boolean policyBasedRun = mdParser.isPolicyBasedRun(jobDir);
		String topTableName = mdParser.getTopTable(jobDir);
		boolean recordLevelRetention = mdParser.isRecordLevelRetention(jobDir);
		String scheduleType = mdParser.getRetentionSchedule(jobDir);
		String entityPolicyId = mdParser.getEntityPolicyId(jobDir);
		String entityPolicyText = null;
		// A retention policy text is built only when the metadata names an entity policy. Its
		// start date is today in dd-MMM-yyyy form for policy-based runs without record-level
		// retention, and null otherwise.
		if (entityPolicyId != null && !entityPolicyId.isEmpty()) {
			RetentionEngine retentionEngine = (RetentionEngine)AMBeanFactory.get("retentionEngine");
			String startDate = null;
			if (policyBasedRun && !recordLevelRetention) {
				startDate = DateUtil.getFormattedDate("dd-MMM-yyyy", DateUtil.getCurrentDate());
			}
			entityPolicyText = retentionEngine.getPolicyText(Integer.parseInt(entityPolicyId), startDate);
		}

		Map<String, String> tableNameIdMap=(Map<String, String>) getObjectFromFile(new File(jobDir,"tableNameIdMap.ser"));
		// deleting the existing files if present and starting it freshly
		File[] startFiles = jobDir.listFiles();
		// Removes loader_step_LOAD_DATA_<tableId>.start files for every table with BCP files, so
		// each table starts without a stale start marker.
		for(File file: startFiles){
			for(String table:tableMappings.keySet()){
				String startFileName = new File(jobDir,"loader_step_LOAD_DATA_" + tableNameIdMap.get(table) + "." + "start").getName();
				if(startFileName.equals(file.getName())){
					file.delete();
					break;
				}
			}
		}

		// RS accessible check
		SandCLI sandCLI = new SandCLI();
		if(extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0") && !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()){
			RandomAccessFile outFile =new RandomAccessFile(jobDir.getAbsolutePath()+File.separatorChar+"checkRSAccessForTransactionTables.out", "rw");
			if(!sandCLI.checkRSAccesible(extStorageAttrMap.get("STORAGE_TYPE"),extStorageAttrMap.get("COMMAND"),ssaConnectionName,outFile)){
				throw new Exception("The remote storage is not accessible.");
			}
			if(outFile!=null){
				outFile.close();
			}
		}

		// The registration error counter must be zero before the registrar starts, since regSct
		// refuses to run once it reaches 4.
		regsctErrorCounter=0;
		// The registrar shares bcpfilenametotablemap by reference with manageBcpFiles, and it
		// polls every 5 seconds for files that reach "loading ndl success".
		sctRegistrarThread registrarThread = new sctRegistrarThread(bcpfilenametotablemap, tableNameIdMap,(Map<String, String>) getObjectFromFile(new File(jobDir,"tableSchemaMap.ser")), jobDir, extStorageAttrMap, ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea, ssaArvhiveUser, ssaPassword, archiveJobId, loaderJobId, loaderJobStepId,sctFileDir);

		new Thread(registrarThread).start();
		for (int i = 1; i <= maxThreadCount; i++) {
			// Spawn a new thread
			TransactionDataLoaderThread loaderThread = new TransactionDataLoaderThread(
					loaderJobId, loaderJobStepId, dir, jobDir, 
					archiveJobId, ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea, ssaArvhiveUser, ssaPassword,
					tableMappings, i, importedTasks, isStructuredAttachmentsFlow,
					(Map<String, String>) getObjectFromFile(new File(jobDir,"tableSchemaMap.ser")),dateFormat,sctFileDir,moveExtAttachemnts, extStorageAttrMap, tableNameIdMap,isExtractionDoneUsingPC);
			loaderThread.setRetentionParams(policyBasedRun, recordLevelRetention, topTableName, scheduleType, entityPolicyText);
			threads.add(loaderThread);
			new Thread(loaderThread).start();
			// Workers are staggered by 10 ms. Each receives the same tableMappings and
			// tableNameIdMap but its own deserialized schema map.
			Thread.sleep(10);
		}

		// Wait for threads
		boolean allDone = false;
		// Waits only for the loader workers. checkImportHistory waits for the registrar thread
		// later, through regTablesDone.
		while (! allDone) {
			allDone = true;
			for (TransactionDataLoaderThread thread : threads) {
				if (! thread.isDone()) {
					allDone = false;
				}
			}
			Thread.sleep(sleepTimeMillis);
		}

		StringBuffer errorBuff = new StringBuffer();
		boolean success = true;
		// Errors from every failed worker are concatenated between # marks, including the worker's
		// errorlist entries when that list is set.
		for (TransactionDataLoaderThread thread : threads) {
			if (! thread.isSuccess()) {
				success = false;
				for (Exception e : thread.getExceptions()) {
					errorBuff.append("#").append(e.getMessage()).append("#");
				}
				if(thread != null && thread.errorlist != null) {
					for (String error : thread.errorlist) {
						if(error != null) {
							errorBuff.append("#").append(error).append("#");
						}
					}
				}
			}
		}
		if (! success) {
			// The step is tagged as errored before deciding whether to throw.
			tagStepError("LOAD_DATA", jobDir);
			// When the collected errors contain both "Unable to load data" and "Scheduled task
			// id:", the step stays tagged as errored but no exception is thrown.
			if (errorBuff.toString().contains("Unable to load data") && errorBuff.toString().contains("Scheduled task id:")){
				// do nothing
			} else if(errorBuff.toString().contains("SCT file already exists")) {
				throw new Exception("The data file already exists.");
			} else
				throw new Exception("The file archive loader received the following exception: \n" + errorBuff.toString());
		}

		tagStepCompleted("LOAD_DATA", jobDir);
	}

	/**
	 * This engine reports no imported tables and returns null.
	 */
	@Override
	protected List<String> collectImportedTables(File jobDir, HashMap<String, String> repAttrs, int jobId) 
	throws Exception {
		return null;
	}

	/**
	 * Converts each XSL file in the extract directory whose upper-cased name starts with the
	 * archive job id into a BCP file in the metadata processing directory, under schema dbo.
	 */
	@Override
	protected void convertXslToBCP(Integer loaderJobId,	Integer loaderJobStepId, Integer archiveJobId, File dir,
			File jobDir, File mdProcessingDir) throws Exception {
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Processing metadata xsl files");
		File[] dirFiles = dir.listFiles();
		for (File file : dirFiles) {
			String fileName = file.getName().toUpperCase();
			if (fileName.startsWith(archiveJobId + "") && fileName.endsWith(".XSL")) {
				new ConvertXslToBcp().createXslBcpFile(mdProcessingDir,"dbo", file, archiveJobId);				
			}
		}
		tagStepCompleted("CONVERT_XSL_TO_BCP", jobDir);
	}

	/**
	 * Prepares the archive folder for loading. It parses the metadata, writes the table-name-to-id
	 * map and a "not picked" status row for every mapped file, builds NDL files for tables without
	 * transaction BCP files, runs the DDL and registers the tables. The later load steps read the
	 * files it writes (tableNameIdMap.ser, the status rows and the DDL), so it must run before
	 * them.
	 */
	@Override
	protected void updateDdl(Integer loaderJobId, Integer loaderJobStepId,HashMap<String, String> repAttrs, File jobDir,File metadataFile, Integer archiveJobId) throws Exception,FileNotFoundException, IOException {

		// A failure to insert the job report row is printed and ignored.
		insertJobDetails(loaderJobStepId);
		HashMap<String,String> tableNameIdMap = new HashMap<String,String>();
		
		logger.debug("*****sandloader*****inside SandLoadeEngine.updateDdl()*****");
		//Setting archive folder name
		mdParser.setArchieFolder(repAttrs.get("SM_ARCHIVE_NAME"));
		mdParser.setSctDir(repAttrs.get("SSA_SCT_DIRECTORY"));
		
		logger.debug("********** archiveFolder is :: "+repAttrs.get("SM_ARCHIVE_NAME"));
		sandTabColTypeMap = mdParser.parseMetadataXml(loaderJobId, loaderJobStepId, metadataFile, jobDir,repAttrs);
		HashMap<String,String> TableIdNameMap = mdParser.getMetaTableIdTableNames();
		
		// The ids are sorted as strings, so "10" comes before "9". When two ids carry the same
		// table name, the later put wins.
		Set<String> keyset =  TableIdNameMap.keySet();
		List<String> keylist = new ArrayList<String>();
		for (String keyval : keyset) {
			keylist.add(keyval);
		}
		Collections.sort(keylist);
		
		for (String tableId : keylist) {
			tableNameIdMap.put(TableIdNameMap.get(tableId), tableId);
		}
		
		//record the status of each bcp file listed in the mapping file
	    File mappingFile = new File(jobDir,"bcpfile_table.mappings");
	    FileInputStream fis = new FileInputStream(mappingFile);
	    BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
		String line = "";
		bcpfilecount = 0;
		while ((line = br.readLine()) != null) {
				int position = line.indexOf("=");
				String bcpName = line.substring(0,position);
				String tabName = line.substring(position+1);
				if (bcpfilenametotablemap == null) {
					bcpfilenametotablemap = new HashMap<String,String>(); 
				}
				// Every line gets a status row, including non-BCP entries, but only names with a
				// BCP ending are counted and queued.
				if(bcpName.endsWith(".bcp.gzip") || bcpName.endsWith(".bcp.zip") || bcpName.endsWith(".bcp") || bcpName.endsWith(".bcp.gz")){
					bcpfilecount++;
					bcpfilenametotablemap.put(bcpName, tabName);
				}
				// tableNameIdMap.get returns null for a table the metadata did not list, and that
				// null is passed on as the table id.
				sandloaderdao.insertBcpStatus(bcpName, tableNameIdMap.get(tabName), loaderJobId, loaderJobStepId, archiveJobId, jobDir, "not picked", Current_TimeStamp);
		}
		if (br != null)
			br.close();
		
		mdParser.serializeData(tableNameIdMap, "tableNameIdMap.ser");
		
		//Get the tables for which data (.bcp files) are present in the extract
		HashMap<String, ArrayList<String>> tableMappings = mdParser.getTransactionTableBcpFiles(jobDir);
		ArrayList<String> tables = mdParser.getTables();
		Set<String> transTables = tableMappings.keySet();
		
		HashMap<String, String> tableSchemaMap = (HashMap) mdParser.getTableSchemaMap();
		
		// The DDL file location comes from the parser and is reused by loadDdL below.
		ddlFile = new File(mdParser.getMetadataDdl(jobDir).getAbsolutePath());			
		logger.debug("****sandloader****** ddl file "+ddlFile);
		logger.debug("****sandloader******creating ndl files started");
		 // Tables that have transaction BCP files are loaded later by loadTransactionData; this
		 // loop handles the remaining tables.
		 for (String tableName : tables) { 
			 
			// tables with transaction bcp files are skipped here
			if(transTables.contains(tableName)){
				continue;
			}
			String schemaName = tableSchemaMap.get(tableName);
			String ndlFilePath = jobDir.getAbsolutePath() + File.separatorChar + loaderJobId +"_"+ tableName + ".ndl";
			File sctFileDir = new File(repAttrs.get("SSA_SCT_DIRECTORY"));
			if (sctFileDir.exists() == false) {
				sctFileDir.mkdir();
			}
			// Records "<sct dir>/<archiveJobId>_<table>.sct" in the sctFilePath field, which the
			// transaction workers later pass to manageBcpFiles.
			sctFilePath = sctFileDir.toString() + File.separatorChar + archiveJobId +"_"+ tableName + ".sct";
			HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap.get(tableName);
			ArrayList<String> bcpAbsolutePaths = tableMappings.get(tableName);
			if (bcpAbsolutePaths !=null){
				String allbcppath = "";
				int bcpcounter=1;
				for (String bcpAbsolutePath : bcpAbsolutePaths) {
					// Paths are joined with " @" between entries. A ".bcp.zip" entry keeps only
					// the text before its first dot, so "42_T.bcp.zip" in table T becomes
					// "<jobDir>/T/42_T.bcp".
					if (bcpAbsolutePath.trim().endsWith(".bcp.zip")){

						if(bcpcounter>1){
							allbcppath = allbcppath+" "+"@";
						}
						String[] fileName = bcpAbsolutePath.split("\\.");
						allbcppath = allbcppath+jobDir.getAbsolutePath()+File.separatorChar+tableName+File.separatorChar+fileName[0]+".bcp";
						bcpcounter++;
					}
					else if(bcpAbsolutePath.trim().endsWith(".bcp")){
						
						if(bcpcounter>1){
							allbcppath = allbcppath+" "+"@";
						}
						allbcppath = allbcppath+jobDir.getAbsolutePath()+File.separatorChar+tableName+File.separatorChar+bcpAbsolutePath;
						bcpcounter++;
					}
				}
				String[] tranBcpSeparator = mdParser.getTransactionDelimiters(jobDir);
				NDLFileCreator ndlfilecreator = new NDLFileCreator();
				ndlfilecreator.createNDLFile(tableName, schemaName, ndlFilePath, sctFilePath, coldesc, allbcppath, ""+archiveJobId,
						getSchemaId(tableName,schemaName,repAttrs.get("SM_ARCHIVE_NAME")),tranBcpSeparator[0],tranBcpSeparator[1],true,mdParser.isPolicyBasedRun(jobDir),mdParser.isRecordLevelRetention(jobDir),mdParser.getTopTable(jobDir),mdParser.getRetentionSchedule(jobDir),mdParser.getEntityPolicyId(jobDir),false);
			}
		}
	
		LoaderUtil.log(loaderJobId, loaderJobStepId, "DDL file created at "+mdParser.getMetadataDdl(jobDir).getAbsolutePath());
		
		// Tables are created before they are registered; regTables then reads the id map back from
		// the file just serialized.
		loadDdL(loaderJobId, loaderJobStepId, repAttrs, jobDir, ddlFile, metadataFile);
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Registering tables started");
		regTables(repAttrs, tables, tableSchemaMap, jobDir, (Map<String,String>) getObjectFromFile(new File(jobDir, "tableNameIdMap.ser") ));
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Registering tables complete");
		
	}  

	private void insertJobDetails(int jobStepId) {

		try {
			sandloaderdao.insertJobReport(jobStepId);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registers the metadata tables with the archive folder in one SandCLI.regTable call. It
	 * throws when the output reports tables missing from the system tables. Output goes to
	 * REG_TABLES_OUTPUT, which also serves as the resume record.
	 */
	private void regTables(HashMap<String, String> repAttrs, ArrayList<String> tables, HashMap<String, String> tableSchemaMap,File jobDir, Map<String,String> tableNameIdMap) throws Exception {
		int count = 0;
		Set<String> alreadyRegTables = null;
		HashMap<String,String> schemaTableNameAndIdMap = new HashMap<String,String>();
		File regTableOutDir = new File(jobDir.getAbsolutePath()+File.separatorChar+("REG_TABLES_OUTPUT")); 
		String datFileLoc = regTableOutDir.getAbsolutePath();
		if(!regTableOutDir.exists()){
			regTableOutDir.mkdir();
		}else{
			// On a rerun, each file name in REG_TABLES_OUTPUT is split on dots and its second part
			// is taken as a table id, so "dbo.17.dat" marks id 17 as registered. A name without a
			// dot adds null.
			alreadyRegTables = new HashSet<>();
			File[] regTableOutputFiles = regTableOutDir.listFiles();
			for(File f:regTableOutputFiles){
				String[] tableisA =  f.getName().split("\\.") ;
				String tableis = null;
				if(tableisA!=null && tableisA.length >1){
					tableis = tableisA[1];
				}
				alreadyRegTables.add(tableis);
			}
		}
	
		List<String> tableList = new ArrayList<String>();
		for (String tableName : tables) {
			// Tables whose id was found are skipped, so a resumed run registers only the rest.
			if(alreadyRegTables!=null && alreadyRegTables.contains(tableNameIdMap.get(tableName))){
				continue;
			}
			count++;
			String tempTableName = tableName;
			// Names are double-quoted as "schema"."table" for the CLI, while the id map uses the
			// unquoted form schema.tableId, for example dbo.17.
			tableName = StringUtil.surroundWith(tableSchemaMap.get(tableName),"\"")+"."+StringUtil.surroundWith(tableName,"\"");
			tableList.add(tableName);
			schemaTableNameAndIdMap.put(tableName, tableSchemaMap.get(tempTableName) +"."+ tableNameIdMap.get(tempTableName));
			
		}
		
		//Open (or create) the regTables.out file
		RandomAccessFile outFile = new RandomAccessFile(regTableOutDir.getAbsolutePath()+File.separatorChar+"regTables.out", "rw");
		String dbName = repAttrs.get("SM_ARCHIVE_NAME");
		List<String> regtaboutput = SandCLI.regTable(repAttrs.get("SSA_HOST"), repAttrs.get("SSA_EXE_PORT"), repAttrs.get("SSA_ARCHIVE_USER"), repAttrs.get("SSA_ARCHIVE_PASSWORD"), dbName, tableList, outFile,datFileLoc, schemaTableNameAndIdMap);
		List<String> erroredTables = new ArrayList<String>(); 
		for(String regtab : regtaboutput){
			// The text from the first to the last double quote, quotes included, is taken as the
			// table name, so a line mentioning "dbo"."T1" yields "dbo"."T1".
			if(regtab.contains("not found in the system tables")){
				int index = regtab.indexOf("\"");
	            int lastindex = regtab.lastIndexOf("\"");
	            	erroredTables.add(regtab.substring(index, lastindex+1));
			}
		}
		if(erroredTables.size() > 0){
			throw new Exception("The "+erroredTables+ " tables were not created.");
		}
		outFile.close();
	}

	/**
	 * Runs the metadata DDL file through SandCLI.loadMetadataddl and inspects the returned output.
	 * An invalid data type message names the table and the column on the two following output
	 * lines. Any "Error state HY000" line fails the step once the whole output has been scanned.
	 */
	private void loadDdL(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs,File jobDir, File ddlFile, File metadataFile)throws Exception {
		String ssaConnectionName = repAttrs.get("SM_ARCHIVE_NAME");
		String ssaArchiveUser = repAttrs.get("SSA_ARCHIVE_USER");
		String ssaPassword = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		new SandCLI();
		
		// Every "ddl" in the absolute path becomes "out", so metadata.ddl is logged to
		// metadata.out.
		File outFile = new File(ddlFile.getAbsolutePath().replace("ddl", "out"));
		// An existing output file is replaced by an empty one, because opening it in "rw" mode
		// alone would not truncate old content.
		if(outFile.exists()){
			outFile.delete();
			outFile.createNewFile();
		}
		RandomAccessFile outFile_RandomAccess = new RandomAccessFile(outFile, "rw");
		
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Tables Creation - started");
		
		List<String> metadataloadoutfile =  SandCLI.loadMetadataddl(ssaConnectionName, archiveArea, ssaArchiveUser, ssaPassword, ddlFile, outFile_RandomAccess);
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Tables Creation - complete");
		if(outFile_RandomAccess!=null){
			outFile_RandomAccess.close();
		}
			logger.debug("metadata.ddl load success");
			
			boolean loaderror = false;
			for(String outis : metadataloadoutfile){
	            if(outis.contains("Invalid column definition - invalid data type")){
	                  // indexOf finds the first equal line in the output, and the two lines after
	                  // it hold the table and the column.
	                  int index = metadataloadoutfile.indexOf(outis);
	                  String tableis = metadataloadoutfile.get(index+1);
	                  String columnis = metadataloadoutfile.get(index+2);
	                throw new Exception("The table "+tableis+" includes an unsupported File Archive Service datatype definition for column "+columnis.toUpperCase() +". Please check outfile "+ metadataFile.getAbsolutePath().replace(".ddl", ".out")+" before resuming the File Archive Loader job");
			
	             }else if(outis.contains("Error state HY000")){
	            	 loaderror = true;
	             }
	         }
	            
	            if(loaderror){
	  			  throw new Exception("An error occurred while creating tables. Check the following file for more information: "+ ddlFile.getAbsolutePath().replace(".ddl", ".out"));
	            }
	}

	/**
	 * Appends "<ndl name>=<table>" to checkimporthistoryforcentera_semantic.properties for the
	 * per-table count check in checkImportHistory. Being static synchronized, it serializes
	 * appends from every worker of both loader kinds on the class lock.
	 */
	public static synchronized void storeNDLFileNameAndTableName(
			String ndlFileName, String tableName, String jobDirectory)
			throws Exception {
		File f = new File(jobDirectory + File.separatorChar
				+ "checkimporthistoryforcentera_semantic.properties");
		RandomAccessFile file = new RandomAccessFile(f,"rw");
		// Seeking to the current length turns the "rw" file into an append target.
		file.seek(f.length());
		file.write((ndlFileName + "=" + tableName).getBytes());
		file.write("\n".getBytes());
		file.close();
	}
	
	/**
	 * Reads the properties file written by storeNDLFileNameAndTableName and counts how many NDL
	 * names point to each table: a.ndl=T, b.ndl=T and c.ndl=U give T → 2 and U → 1. The file must
	 * exist, or FileInputStream throws.
	 */
	public Map<String, Integer> getTableCount(String jobDirectory) throws Exception {
		Map<String,Integer> tableMap = new HashMap<String,Integer>();
		Properties p = new Properties();
		File f = new File(jobDirectory + File.separatorChar
				+ "checkimporthistoryforcentera_semantic.properties");
		FileInputStream fin = new FileInputStream(f);
		p.load(fin);
		Set<String> ndlNames = p.stringPropertyNames();
		for(String tableName : ndlNames){
			if(tableMap.containsKey(p.get(tableName))){
				int count = tableMap.get(p.get(tableName));
				String s =(String) p.get(tableName);
				count++;
				tableMap.put(s, count);
			}
			else{
				tableMap.put((String)p.get(tableName), 1);
			}
		}
		return tableMap;
		
	}

	/**
	 * Loader worker that takes BCP files from manageBcpFiles one at a time. For each file it
	 * restores the data into the table-id directory, writes and loads its NDL file, and records
	 * each stage in the DAO so a rerun continues from the recorded stage. SCT files are left
	 * behind for the registrar thread. Failures are collected in eLst, counted in the shared error
	 * value, and reported through isDone, isSuccess and getExceptions.
	 */
	private class TransactionDataLoaderThread implements Runnable {
		Integer archiveJobId;
		boolean moveExtAttachemnts;
		File extractDirectory;
		File jobIdExecutionDirectory;
		String ssaConnectionName;
		String ssaDatabaseName;
		String archiveArea;
		String ssaHost;
		String ssaPort;
		String ssaArvhiveUser;
		String ssaPassword;
		String schemaName;
		String sctFileDir;
		// represents table, bcp files
		HashMap<String, ArrayList<String>> tableFileMappings;
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;
		int workerNumber;
		boolean done = false;
		boolean isStructuredAttachmentFlow = false;
		Integer loaderJobId;
		Integer loaderJobStepId;
		boolean recordLevelRetention = false;
		String topTableName = null;
		String retentionSchedule = null;
		String entityPolicyText = null;
		boolean policyBasedRun = false;
		private Map<String, String> tableSchemaMap = null;
		List<String> errorlist;
		Map<String, String> extStorageAttrsMap;
		Map<String, String> tableNameIdMap;
		String[] specialChars;
		boolean isExtractionDoneUsingPC;

		/**
		 * Read by loadTransactionData's polling loop; run sets it at the end whether or not the
		 * worker failed.
		 */
		public boolean isDone() {
			return done;
		}

		public TransactionDataLoaderThread(Integer loaderJobId,
				Integer loaderJobStepId, File extractDirectory,
				File jobIdExecutionDirectory, Integer archiveJobId,
				String ssaHost, String ssaPort, String ssaConnectionName,
				String ssaDatabaseName, String archiveArea,
				String ssaArvhiveUser, String ssaPassword,
				HashMap<String, ArrayList<String>> tableMappings,
				int workerNumber, List<String> importedTasks,
				boolean isStructuredAttachmentFlow,
				Map<String, String> tableSchemaMap, String dateFormat,
				String sctFileDir, boolean moveExtAttachemnts,
				Map<String, String> extStorageAttrMap,
				Map<String, String> tableNameIdMap,
				boolean isExtractionDoneUsingPC) {
			this.archiveJobId = archiveJobId;
			this.extractDirectory = extractDirectory;
			this.jobIdExecutionDirectory = jobIdExecutionDirectory;
			this.ssaHost = ssaHost;
			this.ssaPort = ssaPort;
			this.ssaConnectionName = ssaConnectionName;
			this.ssaDatabaseName = ssaDatabaseName;
			this.archiveArea = archiveArea;
			this.ssaArvhiveUser = ssaArvhiveUser;
			this.ssaPassword = ssaPassword;
			this.tableFileMappings = tableMappings;
			this.workerNumber = workerNumber;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			this.isStructuredAttachmentFlow = isStructuredAttachmentFlow;
			this.tableSchemaMap = tableSchemaMap;
			this.sctFileDir = sctFileDir;
			this.moveExtAttachemnts = moveExtAttachemnts;
			this.extStorageAttrsMap = extStorageAttrMap;
			this.tableNameIdMap = tableNameIdMap;
			this.isExtractionDoneUsingPC = isExtractionDoneUsingPC;
			// Each character of informia.bcp.specialChars becomes one element. An empty value
			// yields one empty string, which is then replaced by a single space.
			String splChars = System.getProperty("informia.bcp.specialChars");
			if (splChars != null) {
				specialChars = splChars.split("");
				for (int i = 0; i < specialChars.length; i++) {
					if (specialChars[i].equalsIgnoreCase("")) {
						specialChars[i] = " ";
					}
				}
			}
		}

		/**
		 * Must be called before the thread starts; loadTransactionData does so for every worker.
		 */
		public void setRetentionParams(boolean policyBasedRun,boolean recordLevelRetention, String topTable,String retentionSchedule, String entityPolicyText) {

			this.recordLevelRetention = recordLevelRetention;
			this.topTableName = topTable;
			this.retentionSchedule = retentionSchedule;
			this.policyBasedRun = policyBasedRun;
			this.entityPolicyText = entityPolicyText;
		}

		
		/**
		 * Returns today's date as yyyy-MM-dd.
		 */
		private String getLogicalTime() {
			String logicalTime = null;
			SimpleDateFormat simpleDateFormatForDB  = new SimpleDateFormat();
			 simpleDateFormatForDB.applyPattern("yyyy-MM-dd");
			 logicalTime = simpleDateFormatForDB.format(new Date());
			 return logicalTime;
			
		}
		
		
		
		@Override
		public void run()
		{
			logger.info("[transaactionloaderthread] thread no "+workerNumber+ SandLoaderEngine.this.Current_TimeStamp);
			HashMap<String,String> tableToBcpMap = null;
			String tableName = null, bcpFileName = null,bcpFileNameNoZip="",bcpAbsPath="";
			File tableBcpDir = null;
			boolean unzipdone = false;
			boolean createndldone = false;
			boolean loadndldone = false;
			
			
			LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" started");
			try {
			// The loop ends when manageBcpFiles returns null because the shared map is empty. A
			// RuntimeException from it ends the worker through the outer catch.
			while ((tableToBcpMap = manageBcpFiles(jobIdExecutionDirectory, archiveJobId, loaderJobId,loaderJobStepId,tableNameIdMap,sctFilePath)) != null)
			{
				// The threshold is checked after a file has been taken, so when the limit is
				// already reached the file just removed from the shared map is not processed in
				// this run.
				if (getCurrentErrorValue() < errorThreshold)
				{
					
					// The three flags tell updateBcpStatus which stage failed when an exception is
					// caught.
					unzipdone = false;
					createndldone = false;
					loadndldone = false;
					String key = (String) tableToBcpMap.keySet().toArray()[0];
				    // The map holds one entry. Its value is the mapping-file name, which is
				    // reduced below to the plain .bcp name, for example 42_T_1.bcp.gz to
				    // 42_T_1.bcp.
				    bcpFileName = (String) tableToBcpMap.get(tableToBcpMap.keySet().toArray()[0]);

					/*
					 * Generate bcp file name w/o .zip, .gz or .gzip extension
					 */
					if (bcpFileName.endsWith(".bcp.zip"))
						bcpFileNameNoZip = bcpFileName.substring(0, bcpFileName.length() - 4);
					else if (bcpFileName.endsWith(".bcp"))
						bcpFileNameNoZip = bcpFileName;
					else if(bcpFileName.endsWith(".bcp.gz"))
						bcpFileNameNoZip = bcpFileName.substring(0, bcpFileName.length() - 3);
					else if(bcpFileName.endsWith(".bcp.gzip"))
						bcpFileNameNoZip = bcpFileName.substring(0, bcpFileName.length() - 5);

					// key has the form tableName#@@#status
					String[] split = key.split("#@@#");
					// The key "<table>#@@#<status>" comes from manageBcpFiles, so status is the
					// stage recorded for this file before it was handed out.
					tableName = split[0];
					String status = split[1];

					int tableId;
					// Files are staged in a directory named by the table id, not by the table
					// name.
					tableBcpDir = new File(jobIdExecutionDirectory, tableNameIdMap.get(tableName));
					try
					{
						LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" started processing for " + tableName);
						

						/*
						 * Extract bcp.zip file into bcp directory.
						 */
                       List<String>filelst = tableFileMappings.get(tableName);
                       // Uses the same "<jobDir>/<tableId>/<name>.bcp" form that manageBcpFiles
                       // uses, so status rows written here match the ones it reads.
                       bcpAbsPath = new File(tableBcpDir, bcpFileNameNoZip).getAbsolutePath();
                       if(tableBcpDir.exists() && !"AM_ATTACHMENTS".equals(tableName)) {
                    	   tableBcpDir = new File(jobIdExecutionDirectory, tableNameIdMap.get(tableName));
                       }
                       
                       if (!tableBcpDir.exists()) {

							tableBcpDir.mkdirs();
                       }
						
                       
                         
                       
						if (!tableBcpDir.exists())
							throw new Exception("Cannot create the following directory: " + tableBcpDir.getAbsolutePath());
						boolean bcpFilesWithData = false;
						
						
						String schemaName = tableSchemaMap.get(tableName);
						// Tables missing from the schema map use the schema recorded for
						// AM_META_TABLES.
						if(schemaName==null) schemaName = tableSchemaMap.get("AM_META_TABLES");
						File bcpFile;
						
						String tableBcpDirPath = tableBcpDir.getAbsolutePath();
					    File bcpAbsFile = new File(bcpAbsPath);
					  
						File sctFileDirFile = new File(sctFileDir);
						File sctFileName = null; 
						// Outside the structured flow the SCT takes the BCP name with .bcp
						// replaced. In the structured flow the name is prefixed with
						// "<archiveJobId>_" unless it already starts that way, so "att_1.bcp"
						// becomes "42_att_1.sct" for job 42.
						if(isStructuredAttachmentFlow == false )
						{
						sctFileName = new File(sctFileDirFile,bcpFileNameNoZip.replace(".bcp", ".sct"));
						}
						else
						{
						    
							if(bcpFileNameNoZip.startsWith(archiveJobId+"_"))
							{
							   logger.info("yes starts with archivejobid_");
							   sctFileName = new File(sctFileDirFile,bcpFileNameNoZip.replace(".bcp", ".sct"));
						    }else
						    {
						      logger.info("no doesnt start with archijobid.");
							  sctFileName = new File(sctFileDirFile,archiveJobId+"_"+bcpFileNameNoZip.replace(".bcp", ".sct"));
						    }
						}
						String sctFile = sctFileName.getAbsolutePath();
						// These shared maps let the registrar thread and regSct find the table and
						// SCT for this file later.
						sctList.add(sctFile);
						sctFiletoTableMap.put(sctFile, tableName);
						bcpFiletoSctFileMap.put(bcpAbsPath, sctFile);
						sctFiletoBcpFileMap.put(sctFile, bcpAbsPath);
						
						// The file is restored from the extract directory when it was never
						// picked, when an earlier unzip or copy failed, or when the staged .bcp is
						// no longer on disk.
						if("not picked".equalsIgnoreCase(status) || "unzipping bcp failed".equalsIgnoreCase(status) || COPYING_BCP_FAILED.equalsIgnoreCase(status) || !bcpAbsFile.exists()){
							if(!isStructuredAttachmentFlow ){
								String bcpzipfile = bcpFileName;
								File zipFile = new File(extractDirectory, bcpzipfile);
								logger.info("Thread "+workerNumber+" unzipping file is "+ bcpzipfile + "   " + zipFile.getAbsolutePath());

								if (zipFile.getName().endsWith(".bcp.zip") || zipFile.getName().endsWith(".bcp.gzip") || zipFile.getName().endsWith(".bcp.gz")){
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" picking " + zipFile.getName());
								}
								// The status is written before unzipping, so an interrupted run
								// hands this file back for another unzip.
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "unzipping bcp",Current_TimeStamp);
								// unzip chooses by name: .zip archives are unpacked, .gz and .gzip
								// files are decompressed, and anything else is copied into the
								// table-id directory.
								unzip(zipFile, tableBcpDirPath, extractDirectory.getAbsolutePath());
								unzipdone = true;
								if (zipFile.getName().endsWith(".bcp.zip") || zipFile.getName().endsWith("gzip") || zipFile.getName().endsWith("gz"))
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" included " + zipFile.getName() + " for processing ");

								bcpFile = new File(bcpAbsPath);
								// A zero-length result means the file has no rows to load.
								if (bcpFile.length() != 0)
									bcpFilesWithData = true;
							
								}else{
									// In the structured flow the file is already uncompressed and
									// is copied as is; the path is reset to the copy in the table
									// directory.
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" bcp files are already uncompressed.");
									tableBcpDirPath = tableBcpDir.getAbsolutePath();
									filelst = new ArrayList<String>();
									filelst.add(bcpFileName);
									bcpAbsFile = new File(tableBcpDir,bcpFileName);
									bcpAbsPath = bcpAbsFile.getAbsolutePath();
								
								LoaderUtil.log(loaderJobId,loaderJobStepId,"size of list is "+filelst.size());
								

								for(String fileName:filelst)
								{
															
								File dataFile = new File(extractDirectory,fileName);
								LoaderUtil.log(loaderJobId,loaderJobStepId,"copying file"+dataFile.getAbsolutePath());
								// Empty source files are skipped, so their data flag stays false.
								if(dataFile.length() == 0) continue;
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, COPYING_BCP,Current_TimeStamp);
								try{
									copy(dataFile, tableBcpDirPath);
								}
								catch(Exception e)
								{
									// A copy failure only updates the status; the loop continues
									// and the data flag is still set.
									sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, COPYING_BCP_FAILED,Current_TimeStamp);
								}
								
								if(fileName.endsWith(".bcp.zip")||fileName.endsWith(".bcp"))
								{
									LoaderUtil.log(loaderJobId,loaderJobStepId,"File "+fileName+" Copied");
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" included " + dataFile.getName() + " for processing ");
									
								}
								bcpFilesWithData = true;
								}
								
								}
								
								
							
						}
						else
						{
							bcpAbsFile = new File(bcpAbsPath);
							// For later stages the file counts as loadable only when the staged
							// .bcp exists and is not empty.
							if (bcpAbsFile != null && bcpAbsFile.exists() && bcpAbsFile.length() > 0)
								bcpFilesWithData = true;
							else
								bcpFilesWithData = false;
						}
						
						// After an interrupted NDL stage the .bcp may already be deleted, so the
						// stage is retried anyway; these statuses mean an NDL file was already
						// being built or loaded.
						if(bcpFilesWithData == false && ( "creating ndl failed".equalsIgnoreCase(status) || "loading ndl failed".equalsIgnoreCase(status) || "loading ndl".equalsIgnoreCase(status)) )
							{logger.debug("setting the bcpfilewithdata flag to true");
							 bcpFilesWithData = true;}							
						if (bcpFilesWithData)
						{
							LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" importing " + tableName + " in " + archiveArea);
							HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap.get(tableName);
							
							if (coldesc == null)
							{
								// Reloaded from the serialized copy when this instance did not
								// parse the metadata.
								sandTabColTypeMap = (HashMap<String, HashMap<String, ArrayList<String>>>)getObjectFromFile(new File(jobIdExecutionDirectory, "sandTabColTypeMap.ser"));
								coldesc = sandTabColTypeMap.get(tableName);
							}
							String[] tranBcpSeparator = mdParser.getTransactionDelimiters(jobIdExecutionDirectory);
							String ndlFilePath = bcpAbsPath.replace(".bcp", ".ndl");
							
							
							// For these three storage types the NDL is recorded by name for the
							// per-table count in checkImportHistory.
							if(null != extStorageAttrsMap.get("STORAGE_TYPE") && !extStorageAttrsMap.get("STORAGE_TYPE").equals("0") 
									&& !extStorageAttrsMap.get("STORAGE_TYPE").isEmpty() && (extStorageAttrsMap.get("STORAGE_TYPE").equals("centera_vim") || extStorageAttrsMap.get("STORAGE_TYPE").equals("cpvimgateway") || extStorageAttrsMap.get("STORAGE_TYPE").equals("EMC_ATMOS"))){
								
								storeNDLFileNameAndTableName(new File(ndlFilePath).getName(), tableName, jobIdExecutionDirectory.getAbsolutePath());								
							}
							
							File ndlFile=new File(ndlFilePath);
							// The NDL is written again when the file had not passed the NDL
							// creation stage or the NDL file is missing. The status moves to
							// "creating ndl" and then to "loading ndl".
							if( "not picked".equalsIgnoreCase(status)  ||"unzipping bcp failed".equalsIgnoreCase(status) || "creating ndl failed".equalsIgnoreCase(status) || !ndlFile.exists()){
							NDLFileCreator ndlfilecreator=new NDLFileCreator();
							
							
							
							
							

							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "creating ndl",Current_TimeStamp);
							
							ndlfilecreator.createNDLFile(tableName, tableSchemaMap.get(tableName), ndlFilePath, sctFileName.getAbsolutePath(), coldesc, bcpFileNameNoZip, archiveJobId+"", getSchemaId(tableName, schemaName, archiveArea), tranBcpSeparator[0], tranBcpSeparator[1],true,policyBasedRun,recordLevelRetention,topTableName,retentionSchedule,entityPolicyText,isExtractionDoneUsingPC);
							
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl",Current_TimeStamp);
							}
							createndldone = true;
							
							
							// Files recorded at "loading ndl success" or later never reach this
							// point, because manageBcpFiles does not hand them out.
							if( "not picked".equalsIgnoreCase(status)  ||"unzipping bcp failed".equalsIgnoreCase(status) || "creating ndl failed".equalsIgnoreCase(status) || "loading ndl failed".equalsIgnoreCase(status) || "loading ndl".equalsIgnoreCase(status) )
							{
							
								SandCLI sandCLI = new SandCLI();
								boolean loadSuccess = false;
								try {
							
									loadSuccess = sandCLI.loadNDLFile(ssaConnectionName, archiveArea, ssaArvhiveUser, ssaPassword, tableBcpDir.getAbsolutePath(), ndlFilePath, tableName, tableNameIdMap);
								} catch (Exception e) {
								
									e.printStackTrace();
									eLst.add(new RuntimeException("Table " + tableName + " - " + e.getMessage()));
									success = false;
								} catch (Error e) {
								
									e.printStackTrace();
									eLst.add(new RuntimeException("Table " + tableName + " - " + e.getMessage()));
									success = false;
								}
								// A false result counts one error and records "loading ndl
								// failed"; the .ndl and .bcp files are kept and the worker moves
								// on to the next file. When loadNDLFile returned false without
								// throwing, nothing is added to eLst.
								if (!loadSuccess)
								{
									currentErrorValuePlusPlus();
									sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl failed",Current_TimeStamp);
									continue;
								}
								loadndldone = true;
							
							// This is the status the registrar thread's getCompletedTableBcpList
							// looks for.
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl success",Current_TimeStamp);
							
							
							// The .ndl and .bcp files are removed only after a successful load;
							// the SCT file stays for registration.
							if(ndlFile.exists())
							{
								logger.info("deleting the ndl file "+ndlFile.getAbsolutePath());
								
								ndlFile.delete();
							}
							
							if(bcpAbsFile.exists())
							{
								logger.info("deleting the bcp file "+bcpAbsFile.getAbsolutePath());
								
								bcpAbsFile.delete();
							}
							
							}
						}
						
						
						LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" completed processing for " + tableName);
					}
					catch (Exception e)
					{
						// Any failure after the file was taken counts one error and records the
						// failed stage, and the worker then continues with the next file.
						currentErrorValuePlusPlus();
						e.printStackTrace();
					
						// The table id is parsed again for the status update; which status is
						// written depends on the stage flags.
						tableId = Integer.parseInt(tableNameIdMap.get(tableName));
						updateBcpStatus(unzipdone, createndldone, loadndldone, tableBcpDir, bcpAbsPath, tableName, tableId,loaderJobId,loaderJobStepId,archiveJobId);
						e.printStackTrace();
						eLst.add(new RuntimeException("Table " + tableName + " - " + e.getMessage()));
						success = false;
					} catch (Error e) {
						currentErrorValuePlusPlus();
						e.printStackTrace();
						tableId = Integer.parseInt(tableNameIdMap.get(tableName));
						updateBcpStatus(unzipdone, createndldone, loadndldone, tableBcpDir, bcpAbsPath, tableName, tableId, loaderJobId,loaderJobStepId,archiveJobId);
						eLst.add(new RuntimeException("Table " + tableName + " - " + e.getMessage()));
						success = false;
					} catch (Throwable t) {
						currentErrorValuePlusPlus();
						t.printStackTrace();
						
						tableId = Integer.parseInt(tableNameIdMap.get(tableName));
						updateBcpStatus(unzipdone, createndldone, loadndldone, tableBcpDir, bcpAbsPath, tableName, tableId,loaderJobId,loaderJobStepId,archiveJobId);							
						eLst.add(new RuntimeException("Table " + tableName + " - " + t.getMessage()));
						success = false;
					}
				}
				else
				{
					logger.info("Error Threashold reached " + getCurrentErrorValue() + " ...Break the loop");
					break;
				}
			}
			} catch (RuntimeException e) {
				// the next file could not be handed out: it and the files after it are not loaded
				e.printStackTrace();
				eLst.add(e);
				success = false;
			}
			// success ends up false only when something was added to eLst.
			if (eLst.size() == 0)
				success = true;
			done = true;
			LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" stopped");
			done = true;
		}

		/**
		 * Copies the file through LoaderUtil.copy into the table directory.
		 */
		private void copy(File sourceFile, String tableBcpDirPath) throws Exception {
			logger.debug("copy sourceFile is "+sourceFile+ " dest is "+ tableBcpDirPath);
			LoaderUtil.copy(sourceFile.getAbsolutePath(), tableBcpDirPath);
			
		}
		
		public ArrayList<Exception> getExceptions()
		{
			return eLst;
		}

		public boolean isSuccess() {
			return success;
		}

	}

	// Extracts (zip, gzip) or copies the given file into tableBcpDirPath
	private void unzip(File zipFile, String tableBcpDirPath, String extractDir)
			throws Exception {

		String zipFileParentPath = zipFile.getParentFile().getAbsolutePath();
		String zipFileAbsPath = zipFile.getAbsolutePath();
		// Holds the part of the parent path below the extract directory: for extract dir /x and
		// file /x/sub/a.DAT it is "/sub".
		String appendString = zipFileParentPath.trim().substring(
				extractDir.trim().length());

		// .DAT files keep their relative subdirectory below the target directory
		if (zipFileAbsPath.endsWith(".DAT")) {
			// .DAT files go into the matching subdirectory below the target, which is created when
			// missing.
			tableBcpDirPath = tableBcpDirPath + File.separatorChar
					+ appendString;
			File tableDatDirPath = new File(tableBcpDirPath);
			boolean createboolean = false;
			if (!tableDatDirPath.exists()) {
				createboolean = tableDatDirPath.mkdirs();
			}
		}

		// A .zip archive is unpacked entry by entry, flat into the target directory, under each
		// entry's name.
		if (zipFile.getName().endsWith(".zip")) {
			try {
				InputStream fis = new FileInputStream(zipFile);
				ZipInputStream zis = new ZipInputStream(
						new BufferedInputStream(fis));
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					int count;
					byte data[] = new byte[2048];
					File entryFile = new File(tableBcpDirPath, entry.getName());
					// An entry whose canonical path is not inside the target directory, such as
					// "../a.bcp", aborts the unzip with an IOException.
					if (!entryFile.getCanonicalPath().startsWith(
							new File(tableBcpDirPath).getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid zip entry: " + entry.getName());
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					OutputStream dest = new BufferedOutputStream(fos, 2048);
					while ((count = zis.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					fos.close();
				}
				if (zis != null)
					zis.close();
				if (fis != null)
					fis.close();

			} catch (FileNotFoundException e) {
				// Every failure during unzip replaces preprocessing.start with preprocessing.error
				// in the target directory and rethrows.
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			} catch (IOException e) {
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			} catch (Exception e) {
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			}
		} else if (!zipFile.getName().endsWith(".gzip")
				&& !zipFile.getName().endsWith(".gz")) {
			// A name ending in neither .zip, .gzip nor .gz is copied byte for byte under its own
			// name.
			InputStream fis = new FileInputStream(zipFile);
			int count;
			byte data[] = new byte[2048];
			FileOutputStream fos = new FileOutputStream(new File(
					tableBcpDirPath, zipFile.getName()));
			OutputStream dest = new BufferedOutputStream(fos, 2048);
			while ((count = fis.read(data, 0, 2048)) != -1) {
				dest.write(data, 0, count);
			}
			dest.flush();
			dest.close();
			if (fis != null)
				fis.close();
		} else {
			InputStream fis = new FileInputStream(zipFile);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			FileOutputStream fos;
			String zipFileTargetName = "";
			// The compression suffix is removed, so "a.bcp.gzip" and "a.bcp.gz" are both written
			// as "a.bcp".
			if (zipFile.getName().endsWith(".gzip"))
				zipFileTargetName = zipFile.getName().replace(".gzip", "");
			else
				zipFileTargetName = zipFile.getName().replace(".gz", "");

			logger.debug("In unzip zipFileTargetName=" + zipFileTargetName);

			fos = new FileOutputStream(new File(tableBcpDirPath,
					zipFileTargetName));
			OutputStream dest = new BufferedOutputStream(fos, 2048);
			byte[] buf = new byte[1024];
			int len;
			while ((len = gzis.read(buf)) > 0) {
				dest.write(buf, 0, len);
			}

			dest.flush();
			dest.close();
			fos.close();

			if (gzis != null)
				gzis.close();
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * Hands out the next BCP file to process, or returns null when none is left; being
	 * synchronized on the engine, two workers cannot receive the same entry. Entries are removed
	 * as they are examined: finished files are dropped, and files at an SCT stage are recorded in
	 * the SCT maps for the registrar and dropped. The first file in any other stage is returned as
	 * {"<table>#@@#<status>" → mapping name}, and any exception, including DAO failures, is
	 * rethrown as a RuntimeException.
	 */
	public synchronized HashMap<String, String> manageBcpFiles(
			File jobIdDir,
			int archiveJobId,
			int loaderJobId,
			int loaderJobStepId,
			Map<String, String> tablenameidmap,
			String sctFolderPath) {

		try {
			logger.info("[manageBcpFiles] file size : "
					+ bcpfilenametotablemap.size());
			while (bcpfilenametotablemap.size() > 0) {
				// Takes the first key of a HashMap key set, so the order in which files are handed
				// out is unspecified.
				String bcpFileIs = (String) bcpfilenametotablemap.keySet()
						.toArray()[0];
				String tableName = bcpfilenametotablemap.get(bcpFileIs);
				String bcpAbsPath = "";

				// Builds the same path the workers use: for table T with id 17, "42_T_1.bcp.zip"
				// becomes "<jobDir>/17/42_T_1.bcp". A name with none of these endings leaves the
				// path empty.
				if (bcpFileIs.endsWith(".zip"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".zip", "");
				else if (bcpFileIs.endsWith(".gz"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".gz", "");
				else if (bcpFileIs.endsWith(".gzip"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".gzip", "");
				else if (bcpFileIs.endsWith(".bcp"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs;

				HashMap<String, String> tabletofilemap = new HashMap<String, String>();
				List<String> status = sandloaderdao.getFileStatus(bcpAbsPath,
						archiveJobId, loaderJobId, loaderJobStepId,
						Current_TimeStamp);
				// A missing status is treated like a failed unzip, so the file is restored from
				// the extract directory again.
				if (status == null || status.get(0) == null
						|| "null".equalsIgnoreCase(status.get(0))) {
					status = new ArrayList<String>();
					status.add("unzipping bcp failed");
					logger.debug("status object is null or value is null setting status to unzip");
				}
				logger.debug("status is " + status.size());
				if (status.size() > 0
						&& status.get(0).equalsIgnoreCase("load success")) {
					bcpfilenametotablemap.remove(bcpFileIs);
					continue;
				}

				String statusIs = status.get(0);
				// Any status outside the sct stages is handed back to the caller
				if ((status.size() <= 0 || !"load success".equalsIgnoreCase(statusIs))
						&& !"loading ndl success".equalsIgnoreCase(statusIs)
						&& !"reg sct".equalsIgnoreCase(statusIs)
						&& !"reg sct failed".equalsIgnoreCase(statusIs)
						&& !"split sct".equalsIgnoreCase(statusIs)
						&& !"split sct failed".equalsIgnoreCase(statusIs)) {
					// Any stage other than "load success" or the five SCT stages is returned to
					// the caller. The status travels in the key so the worker knows where to
					// resume.
					tabletofilemap.put(
							bcpfilenametotablemap.remove(bcpFileIs) + "#@@#"
									+ status.get(0), bcpFileIs);
					return tabletofilemap;
				}
				if (statusIs.equalsIgnoreCase("loading ndl success")
						|| statusIs.equalsIgnoreCase("reg sct")
						|| statusIs.equalsIgnoreCase("reg sct failed")
						|| statusIs.equalsIgnoreCase("split sct")
						|| statusIs.equalsIgnoreCase("split sct failed")) {
					// The SCT name is rebuilt from the mapping name, with .bcp replaced by .sct,
					// under sctFolderPath.
					String sctFileName = new File(bcpFileIs).getName()
							.replace(".bcp", ".sct");
					String sctFile = new File(sctFolderPath, sctFileName)
							.getAbsolutePath();
					sctFiletoTableMap.put(sctFile, tableName);
					bcpFiletoSctFileMap.put(bcpAbsPath, sctFile);
					sctFiletoBcpFileMap.put(sctFile, bcpAbsPath);
				}
				if (status.get(0).equalsIgnoreCase("load success"))
					logger.info("bcp file " + bcpFileIs
							+ " load success...");
				// Files at an SCT stage are dropped from the shared map; the registrar finds them
				// through their DAO status instead.
				bcpfilenametotablemap.remove(bcpFileIs);

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * Marks the directory as failed: preprocessing.start, if present, is deleted, and an empty
	 * preprocessing.error file is created.
	 */
	public void createPreprocessingErrorFile(String tableBcpDir)
			throws Exception {
		File preprocessingError = new File(tableBcpDir, "preprocessing.error");
		File preprocessingStart = new File(tableBcpDir, "preprocessing.start");
		if (preprocessingStart.exists()) {
			preprocessingStart.delete();
		}
		preprocessingError.createNewFile();
	}

	/**
	 * Deserializes the first object in the file. Any failure, including a missing file, yields
	 * null, so callers that cast and dereference the result rely on the file being present.
	 */
	public Object getObjectFromFile(File file) {
		Object obj = null;
		try {
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception ex) {
			// unreadable file: null is returned
		}
		return obj;
	}

	/**
	 * Reports whether the table's DDL file mentions APPL_INITIAL_EXPIRATION_DATE. It looks in the
	 * schema's DDL directory and, when that directory is missing, in the archive's DDL directory
	 * without a schema. The file must exist, or opening it throws.
	 */
	public boolean doesApplInitialExpirationDateColumnExists(
			String archiveArea, String schemaName, String tableName)
			throws Exception {
		setup();
		boolean columnExists = false;
		File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
		if (!ddlDirectory.exists()) {
			ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, null);
		}
		File tableDdlFile = new File(ddlDirectory, tableName + ".ddl");
		RandomAccessFile file = new RandomAccessFile(tableDdlFile, "r");

		String tempLine = null;
		while ((tempLine = file.readLine()) != null) {
			if (!tempLine.trim().equals("")) {
				if (tempLine.contains("APPL_INITIAL_EXPIRATION_DATE")) {
					columnExists = true;
					break;
				}
			}

		}
		return columnExists;
	}

	/**
	 * Returns the relative path "<archiveName>/ddl" or "<archiveName>/ddl/<schema>", resolved
	 * against the process working directory.
	 */
	@Override
	public File getArchiveAreaDdlDirectory(String archiveName, String schemaName) {
		File archiveAreaDdlDirectory = new File(archiveName, "ddl");
		if (schemaName != null) {
			return new File(archiveAreaDdlDirectory, schemaName);
		} else {
			return archiveAreaDdlDirectory;
		}
	}

	/**
	 * Returns the last non-blank line of "<table>.schema" in the DDL directory, trimmed, or "1"
	 * when that file is missing. Lines "3", "" and "5" give "5".
	 */
	public String getSchemaId(String tableName, String schemaName,
			String archiveArea) throws Exception {
		String line = "1";
		File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
		File tableSchemaFile = new File(ddlDirectory, tableName + ".schema");
		if (tableSchemaFile.exists()) {
			RandomAccessFile file = new RandomAccessFile(tableSchemaFile, "r");
			String tempLine = null;
			while ((tempLine = file.readLine()) != null) {
				if (!tempLine.trim().equals("")) {
					line = tempLine.trim();
				}
			}
		}
		return line;
	}

	/**
	 * Metadata Loader Thread that processes NDL
	 */
	private class MetaDataLoaderThread implements Runnable {
		File mdExecutionDirectory;
		File jobExecutionDirectory;
		String connectionName;
		String archiveArea;
		String userName;
		String password;
		String schemaName;
		String mdFileName;
		String sctFileDir;
		String host;
		String port;
		Map<String, String> extStorageAtrrsMap;
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;
		int workerNumber;
		int archiveJobId;
		boolean done = false;
		List<String> importedTasks = null;
		Integer loaderJobId;
		Integer loaderJobStepId;
		Map<String, String> tableNameIdMap;

		public boolean isDone() {
			return done;
		}

		public MetaDataLoaderThread(Integer loaderJobId,
				Integer loaderJobStepId, File mdExecutionDirectory,
				File jobExecutionDirectory, String mdFileName,
				Integer archiveJobId, String host, String port,
				String connectionName, String databaseName, String archiveArea,
				String userName, String password, int workerNumber,
				List<String> importedTasks, String sctDir,
				Map<String, String> extStorageAttrMap,
				Map<String, String> tableNameIdMap) {
			this.connectionName = connectionName;
			this.archiveArea = archiveArea;
			this.userName = userName;
			this.password = password;
			this.workerNumber = workerNumber;
			this.mdExecutionDirectory = mdExecutionDirectory;
			this.jobExecutionDirectory = jobExecutionDirectory;
			this.archiveJobId = archiveJobId;
			this.mdFileName = mdFileName;
			this.importedTasks = importedTasks;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			this.sctFileDir = sctDir;
			this.host = host;
			this.port = port;
			this.extStorageAtrrsMap = extStorageAttrMap;
			this.tableNameIdMap = tableNameIdMap;
			// The schema is fixed to dbo; manageMetadataLoaderList builds its ":dbo.<table>:"
			// lookups from it.
			this.schemaName = "dbo";
		}


		/**
		 * Claims metadata NDL files one at a time through manageMetadataLoaderList in GET mode.
		 * For each file it loads the NDL, splits its SCT into _a and _u files, imports them to
		 * remote storage when configured, registers the pair and marks the NDL complete. A failure
		 * marks the NDL with an error marker and counts towards the shared threshold.
		 */
		@Override
		public void run() {
			logger.debug("**sandloader**run for workerNumber" + workerNumber
					+ "\n mdExecutionDirectory is " + mdExecutionDirectory
					+ "\n" + "jobExecutionDirectory is "
					+ jobExecutionDirectory);
			String ndlFile = null;
			try {
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread "
						+ workerNumber + " started");

				// A file claimed just before the threshold check breaks the loop keeps its start
				// marker; loadMetaData deletes such markers when the step runs again.
				while ((ndlFile = manageMetadataLoaderList(
						mdExecutionDirectory, importedTasks, archiveJobId,
						schemaName, mdFileName, "GET", null, "start")) != null) {
					// Stop once the error threshold is reached
					if (SandLoaderEngine.this.getCurrentErrorValue() >= errorThreshold) {
						logger.info("Error Threashold reached " + SandLoaderEngine.this.getCurrentErrorValue()
								+ " ...Breaking the loop");
						break;
					}
					boolean remoteStorage = false;
					boolean impUSuccessful = false;
					boolean impASuccessful = false;
					try {
						// The table name is derived from the NDL name: with metadata file
						// "42_METADATA.xml", the NDL "42_METADATA_AM_X.ndl" gives "AM_X". Other
						// names have .xml replaced by .xsl.
						String objectNameToLog = ndlFile.replace(".ndl", "");

						if (ndlFile.startsWith(archiveJobId + "_METADATA_")) {
							objectNameToLog = objectNameToLog
									.replace(mdFileName.replace(".xml", "")
											+ "_", "");

							// Strip off the ".xml" from the object name
							objectNameToLog = objectNameToLog.replace(".xml",
									"");

						} else {
							objectNameToLog = objectNameToLog.replace(".xml",
									".xsl");
						}

						LoaderUtil.log(loaderJobId, loaderJobStepId,
								"LoaderThread " + workerNumber + " importing "
										+ objectNameToLog + " in "
										+ archiveArea);

						// Path of the table's .dat file in REG_TABLES_OUTPUT, which the SCT split
						// needs.
						String datFileLoc = jobExecutionDirectory
								+ File.separator + "REG_TABLES_OUTPUT"
								+ File.separator + "dbo."
								+ tableNameIdMap.get(objectNameToLog) + ".dat";
						String metaTableId = tableNameIdMap.get(objectNameToLog);

						File ndlFileF = new File(mdExecutionDirectory, ndlFile);
						String ndlFilePath = ndlFileF.getAbsolutePath();
						SandCLI sandCLI = new SandCLI();
						// The boolean result is not checked here; failures arrive as exceptions.
						sandCLI.loadNDLFile(connectionName, archiveArea,
								userName, password,
								mdExecutionDirectory.getAbsolutePath(),
								ndlFilePath, objectNameToLog, tableNameIdMap);

						if ((extStorageAtrrsMap.get("STORAGE_TYPE") != null)
								&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
										.equals("0"))) {

							if (!extStorageAtrrsMap.get("STORAGE_TYPE").isEmpty()
									&& ((extStorageAtrrsMap.get("STORAGE_TYPE")
											.equalsIgnoreCase("centera_vim")) || (extStorageAtrrsMap
											.get("STORAGE_TYPE")
											.equalsIgnoreCase("cpvimgateway")) || (extStorageAtrrsMap
											.get("STORAGE_TYPE")
											.equalsIgnoreCase("EMC_ATMOS")))) {
								SandLoaderEngine.storeNDLFileNameAndTableName(
										ndlFileF.getName(), objectNameToLog,
										jobExecutionDirectory
												.getAbsolutePath());
							}
						}
						// The SCT is expected in sctFileDir under the NDL name with .ndl replaced.
						String sctName = ndlFile.replace(".ndl", ".sct");
						File sctFullPath = new File(sctFileDir, sctName);

						if (sctFullPath.exists()) {
							logger.info("sct file created by Thread"
									+ workerNumber);
						}

						List<String> sctFileList = new ArrayList<String>();

						String command = getRemoteStorageCommand(extStorageAtrrsMap);
						RandomAccessFile outFileSplit = null;
						String archiveSCT = sctFullPath.getAbsolutePath()
								.replace(".sct", "_a.sct");
						String updatableSCT = sctFullPath.getAbsolutePath()
								.replace(".sct", "_u.sct");
						List<String> returnMessageonSplit = new ArrayList<String>();
						try {
							returnMessageonSplit = SandCLI.splitSCT(datFileLoc,
									sctFullPath.getAbsolutePath(), archiveSCT,
									updatableSCT, outFileSplit);
						} catch (Exception e) {
							logger.info("Error while splitting sct files "
									+ sctFullPath.getAbsolutePath());
							throw new Exception(
									"The following error occurred while splitting data files: "
											+ sandCLI.getProperErrorMessage(e
													.getMessage()));
						} finally {
							if (outFileSplit != null)
								outFileSplit.close();
						}

						boolean sctsplitsuccess = false;

						// A success line ends the scan; an error line met before any success line
						// fails this file.
						for (String error : returnMessageonSplit) {
							if (error.contains("has beed successfully splitted")) {
								sctsplitsuccess = true;
								break;
							}
							if (SandCLI.isLogContainsError(error))
								throw new Exception(
										"Failed to split the following data file: "
												+ sctFullPath
														.getAbsolutePath());
						}

						// Without a success message, the split still counts when the original SCT
						// and both non-empty split files exist.
						if (!sctsplitsuccess) {
							File aFile_sct = new File(archiveSCT);
							File uFile_sct = new File(updatableSCT);
							File File_sct = new File(
									sctFullPath.getAbsolutePath());

							if (File_sct.exists() && aFile_sct.exists()
									&& aFile_sct.length() > 0
									&& uFile_sct.exists()
									&& uFile_sct.length() > 0)
								sctsplitsuccess = true;
						}

						if (sctsplitsuccess) {
							// Run the configured chmod command on the split
							// SCT files

							RuntimeUtil rtutil = new RuntimeUtil();

							logger.debug("chmod from conf.properties is--"
									+ chmod + "--");

							// Here a chmod failure fails the file, while regSct only logs it.
							if (isWindows == false
									&& SandLoaderEngine.chmod != null
									&& !"".equalsIgnoreCase(chmod)) {

								logger.info(SandLoaderEngine.chmod + " "
										+ sctFullPath);
								try {
									rtutil.runProcess(chmod + " " + archiveSCT
											+ " " + updatableSCT,
											"cannot change permission for "
													+ sctFullPath, null);
								} catch (Exception e) {
									logger.info("Failed to change permission to both "
											+ archiveSCT
											+ " "
											+ updatableSCT);

									throw new Exception(
											sandCLI.getProperErrorMessage(e
													.getMessage()));
								}

							}

							logger.info("Thread" + workerNumber
									+ " SCT Files Split Succesful for Table : "
									+ objectNameToLog);

							if ((extStorageAtrrsMap.get("STORAGE_TYPE") != null)
									&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
											.equals("0"))
									&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
											.isEmpty())) {
								remoteStorage = true;

								File scttoremoteStorageCommandFile = new File(
										jobExecutionDirectory,
										"sct_to_remote_storage_command.mapping");
								RandomAccessFile raf_scttoremoteStorageCommandFile = new RandomAccessFile(
										scttoremoteStorageCommandFile, "rw");

								logger.info("Thread" + workerNumber
										+ " cache size  = "
										+ regsctCache.size());

								// When the mapping file already holds references for
								// "<metaTableId>_a.sct" and "<metaTableId>_u.sct", they are reused
								// and no import runs.
								List<String> commandList = readCommandFromFileForRemoteStorage(
										scttoremoteStorageCommandFile,
										metaTableId + ".sct");
								logger.info("command list is :: "
										+ commandList.size());

								if ((commandList != null)
										&& (commandList.size() == 2)) {
									logger.info("resume flow");
									for (String commandis : commandList) {
										sctFileList.add(commandis);
									}
								} else {
									RandomAccessFile outFileA = new RandomAccessFile(
											jobExecutionDirectory
													.getAbsolutePath()
													+ File.separatorChar
													+ objectNameToLog
													+ "_importA"
													+ ".out",
											"rw");
									// Output files are opened for appending, so the output of
									// earlier attempts is kept.
									outFileA.seek(outFileA.length());
									RandomAccessFile outFileU = new RandomAccessFile(
											jobExecutionDirectory
													.getAbsolutePath()
													+ File.separatorChar
													+ objectNameToLog
													+ "_importU"
													+ ".out",
											"rw");
									outFileU.seek(outFileU.length());

									List<String> returnMessageOnImpA = new ArrayList<String>();
									List<String> returnMessageOnImpU = new ArrayList<String>();

									boolean alreadyImportedArchiveSCT = false;
									boolean alreadyImportedUpdatableSCT = false;

									// check SCT duplicacy in import command file
									alreadyImportedArchiveSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(
											archiveSCT).getName());
									// Files already recorded in the mapping file or the cache are
									// not imported again.
									alreadyImportedUpdatableSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(
											updatableSCT).getName());

									if (!alreadyImportedArchiveSCT) {
										// imp archivable sct
										try {
											returnMessageOnImpA = sandCLI
													.importSCTToExtStorage(
															archiveSCT, command,
															outFileA);
											// An empty output is treated as a failed import.
											if (returnMessageOnImpA.size() == 0) {
												throw new RuntimeException(
														"cannot import "
																+ archiveSCT);
											}
										} catch (Exception e) {
											// The equivalent ssadrv command is logged so the
											// import can be repeated by hand.
											String importStmt = "ssadrv"
													+ " -imp "
													+ archiveSCT
													+ " "
													+ command;
											logger.info("Failed to imp Archivable SCT "
													+ archiveSCT
													+ "\nThread"
													+ workerNumber
													+ " Try manually :: "
													+ importStmt);

											throw new Exception(
													"Failed to imp Archivable SCT "
															+ sandCLI
																	.getProperErrorMessage(e
																			.getMessage()));
										} finally {
											if (outFileA != null)
												outFileA.close();
										}
									}

									for (String msg : returnMessageOnImpA) {
										if (SandCLI.isLogContainsError(msg))
											throw new Exception(
													"Failed to import the "
															+ archiveSCT
															+ " archivable data file to external storage.");
										if (msg.contains("successfully"))
											impASuccessful = true;
									}
									// now write the import commands into a
									// file and
									// while reusing check the list before
									// registering the file
									String commandis = getRemoteStorageRegFileCommand(
											command,
											extStorageAtrrsMap
													.get("STORAGE_TYPE"),
											returnMessageOnImpA);
									logger.info("Thread" + workerNumber
											+ " command is *" + commandis + "*");
									if (commandis != null) {
										sctFileList.add(commandis);
									} else {
										logger.debug("Thread" + workerNumber
												+ " archive file path : "
												+ new File(archiveSCT).getName());
										// Without an ItemID line, the reference recorded earlier
										// for this file is taken from regsctCache.
										if (regsctCache.get(new File(
												archiveSCT).getName()) != null) {
											sctFileList
													.add(regsctCache.get(new File(
															archiveSCT)
															.getName()));
											commandis = regsctCache
													.get(new File(archiveSCT)
															.getName());
										}
									}
									// if dup not exists, then only write the cmd
									// info
									if(!alreadyImportedArchiveSCT) {
										// The mapping entry is written only after a fresh import,
										// and writing it also updates regsctCache.
										writeintoscttocommandmappingsfile(
												raf_scttoremoteStorageCommandFile,
												commandis,
												new File(
														archiveSCT));
										logger.debug("Thread" + workerNumber
												+ " writing " + commandis
												+ " for " + archiveSCT);
									}

									// Importing the Updatable SCT to External
									// Storage
									returnMessageOnImpU = new ArrayList<String>();
									if(!alreadyImportedUpdatableSCT) {
										try {
											returnMessageOnImpU = sandCLI
													.importSCTToExtStorage(
															updatableSCT,
															command, outFileU);

											if (returnMessageOnImpU.size() == 0) {
												throw new RuntimeException(
														updatableSCT
																+ " not imported properly");
											}
										} catch (Exception e) {
											String importStmt = "ssadrv"
													+ " -imp "
													+ updatableSCT
													+ " " + command;
											logger.info("try manuualy :: "
													+ importStmt + " by Thread"
													+ workerNumber
													+ "\nFailed to imp Updatable SCT "
													+ updatableSCT);
											throw new Exception(
													"Failed to imp Archivable SCT "
															+ sandCLI
																	.getProperErrorMessage(e
																			.getMessage()));
										} finally {
											if (outFileU != null)
												outFileU.close();
										}
									}

									for (String msg : returnMessageOnImpU) {
										if (SandCLI.isLogContainsError(msg))
											throw new Exception(
													"Failed to import the "
															+ updatableSCT
															+ " updatable data file to external storage.");
										if (msg.contains("successfully"))
											impUSuccessful = true;
									}
									// get the registration command for the
									// imported updatable file
									commandis = "";
									commandis = getRemoteStorageRegFileCommand(
											command,
											extStorageAtrrsMap
													.get("STORAGE_TYPE"),
											returnMessageOnImpU);
									logger.info("command metadata for "
											+ updatableSCT + " update sct>"
											+ commandis);

									if (commandis != null)
										sctFileList.add(commandis);
									else if (regsctCache.get(new File(
											updatableSCT).getName()) != null) {
										sctFileList.add(regsctCache.get(new File(
												updatableSCT).getName()));
										commandis = regsctCache.get(new File(
												updatableSCT).getName());
									}

									// if dup not exists, then only write the cmd
									// info
									if(!alreadyImportedUpdatableSCT) {
										writeintoscttocommandmappingsfile(
											raf_scttoremoteStorageCommandFile,
											commandis,
											new File(updatableSCT));
										logger.debug("Thread" + workerNumber
												+ " writing " + commandis
												+ " for " + updatableSCT);
									}

									raf_scttoremoteStorageCommandFile.close();
								}
							} else {// list for normal location
								// Local storage registers the split files in place, by path.
								sctFileList.add(archiveSCT);
								sctFileList.add(updatableSCT);
							}

							RandomAccessFile regFile = null;
							List<String> returnMessageOnRegSct = new ArrayList<String>();
							try {
								// sctFileList holds the _a entry first and the _u entry second, as
								// paths or remote references.
								returnMessageOnRegSct = SandCLI.regSCTFile(
										host, port, userName, password,
										sctFileList, regFile, archiveArea);
							} catch (Exception e) {
								logger.info("Failed to Register SCT "
										+ archiveSCT
										+ " "
										+ updatableSCT);
								throw new Exception(
										"Failed to register the data file because of the following error: "
												+ sandCLI
														.getProperErrorMessage(e
																.getMessage()));
							} finally {
								if (regFile != null)
									regFile.close();
							}

							for (String msg : returnMessageOnRegSct) {
								// The first success or already-registered line ends the check;
								// later messages are not examined.
								if (msg.contains("registered successfully.")
										|| msg.contains("This file is already registered")) {
									logger.info("SCT Regsitration Successful for "
											+ objectNameToLog);
									break;
								}
								if (msg.contains("Transaction error - a possible conflict forced a rollback")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception(
											msg
													+ " Transaction error - a possible conflict forced a rollback on registering "
													+ archiveSCT + " "
													+ updatableSCT);
								}

								if (msg.contains("is not present.")) {
									logger.info(msg);
									throw new Exception(msg);
								}

								if (msg.contains("Permission denied")) {
									logger.info("Premission Denied on file SCT's for "
											+ objectNameToLog
											+ ".\nEnable informia.sctPremissionCommand in conf.properties.");
									throw new Exception(
											"Permission denied for the following data files: "
													+ objectNameToLog
													+ ".\n Enable the informia.sctPremissionCommand property in conf.properties.");
								}

								if (msg.contains("ERROR: ERROR: CDomCache::OpenDom;")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}

								if (msg.contains("FATAL ERROR: Cannot open domain")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}

								if (SandCLI.isLogContainsError(msg)) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}
							}
							// The NDL is marked complete only after the registration output passes
							// the checks.
							manageMetadataLoaderList(mdExecutionDirectory,
									importedTasks, archiveJobId, schemaName,
									mdFileName, "UPDATE", ndlFile, "complete");

							// delete the _a and _u files once both imports
							// succeeded
							if (remoteStorage) {
								// With remote storage, the local split files and the original SCT
								// are deleted only when both imports reported success. For local
								// storage the split files stay, since they were registered in
								// place.
								if ((impASuccessful == true)
										&& (impUSuccessful == true)) {
									LoaderUtil.deleteFileAndDir(new File(
											archiveSCT));
									LoaderUtil.deleteFileAndDir(new File(
											updatableSCT));
									LoaderUtil.deleteFileAndDir(sctFullPath);
								}
							} else
								LoaderUtil.deleteFileAndDir(sctFullPath);
						} else {
							// A failed split without an error line is only logged: the NDL keeps
							// its start marker and no error is counted.
							logger.info("metadata thread. split not successfull for "
									+ sctFullPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
						eLst.add(e);

						// The error marker is written in UPDATE mode, and the start marker stays,
						// so GET does not hand this file out again in this run.
						manageMetadataLoaderList(mdExecutionDirectory,
								importedTasks, archiveJobId, schemaName,
								mdFileName, "UPDATE", ndlFile, "error");
						success = false;
						logger.error("**Exception** generated exception for "
								+ ndlFile + " "
								+ e.getMessage());
						currentErrorValuePlusPlus();
					} catch (Error e) {
						e.printStackTrace();
						eLst.add(new RuntimeException(e));
						manageMetadataLoaderList(mdExecutionDirectory,
								importedTasks, archiveJobId, schemaName,
								mdFileName, "UPDATE", ndlFile, "error");
						success = false;
						logger.error("**Error** generated error for " + ndlFile);
						currentErrorValuePlusPlus();
					}
				}

				LoaderUtil.log(loaderJobId, loaderJobStepId,
						"No more tables to process for LoaderThread "
								+ workerNumber);

				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread "
						+ workerNumber + " stopped");
				// A worker whose loop finished without collecting any exception reports success.
				if (eLst.size() == 0) {
					// if the iteration over all NDL files has no problem
					// ignore/reset the previous failed error in eLst
					success = true;
				}
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
				eLst.add(e);
				success = false;
				logger.error("**SandLoaderException** generated exception for "
						+ e);
				currentErrorValuePlusPlus();
			} catch (Error e) {
				e.printStackTrace();
				eLst.add(new RuntimeException(e));
				success = false;
				logger.error("**SandLoaderError** generated error for " + e);
				currentErrorValuePlusPlus();
			}
			done = true;

		}


		public ArrayList<Exception> getExceptions() {
			return this.eLst;
		}

		public boolean isSuccess() {
			return this.success;
		}
	}

	/*
	 * Tracks the metadata load of each table through mdLoad_* marker files.
	 * In GET mode the next table that is neither started nor complete is marked as started and returned;
	 * in UPDATE mode the given status marker is written for the table.
	 */
	public synchronized String manageMetadataLoaderList(File mdExecutionDirectory, List<String> importedTasks, int archiveJobId, String schemaName,
			String mdFileName, String mode, String xmlFileName, String status) throws Exception {
		
		// GET scans the directory on every call. An NDL is skipped when it has a complete or start
		// marker, when its .bcp twin is empty or missing (both have length 0), or when
		// importedTasks contains ":dbo.<table>:" for it. The first remaining NDL gets a start
		// marker, its old error marker is removed and its name is returned. Error markers alone do
		// not block a file.
		if ("GET".equals(mode)) {
			File[] files = mdExecutionDirectory.listFiles();
			for (File mdfile : files) {
				String xmlFile = mdfile.getName();
				if (xmlFile.endsWith(".ndl") && !xmlFile.equalsIgnoreCase("log.ndl")) {
					String bcpFileName = xmlFile.replace(".ndl", ".bcp");
					boolean isTableLoadComplete = false;
					boolean isTableLoading = false;
					String fileNameComplete = "mdLoad_" + xmlFile + "." + "complete";
					String fileNameStart = "mdLoad_" + xmlFile + "." + "start";
					for (File file : files) {
						if (fileNameComplete.equals(file.getName())) {
							isTableLoadComplete = true;
						}
						if (fileNameStart.equals(file.getName())) {
							isTableLoading = true;
						}
					}
					if (isTableLoadComplete || isTableLoading) {
						continue;
					}
					File bcpFullFilePath = new File(mdfile.getParentFile(), bcpFileName);
					
					logger.debug("**sandloader** bcp file is "+bcpFullFilePath);

					if (bcpFullFilePath.length() == 0) {
						continue;
					}

					boolean alreadyImported = false;

					// Find out if this metadata has already been imported on
					// this run
					if (importedTasks != null) {
						for (String importedTable : importedTasks) {
							String table = xmlFile;
							if (xmlFile.startsWith(archiveJobId + "_METADATA_")) {
								table = table.replace(mdFileName.replace(".xml", "") + "_", "");
								table = table.replace(".xml", "");
							} else {
								// Names outside the "<archiveJobId>_METADATA_" pattern are matched
								// as XA_ENTITY_XSL.
								table = "XA_ENTITY_XSL";
							}

							String objectName = ":" + schemaName + "." + table + ":";
							if (importedTable.contains(objectName)) {
								// Already imported. log success
								File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + status);
								tableTag.createNewFile();
								File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "start");
								if (tableStartTag.exists()) {
									tableStartTag.delete();
								}

								alreadyImported = true;
							}
						}
					}

					// Creating the start marker inside this synchronized method keeps two workers
					// from claiming the same NDL.
					if (!alreadyImported) {
						// Ok, we are marking this metadata as being imported
						File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "start");
						tableTag.createNewFile();
						File tableErrorTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "error");
						if (tableErrorTag.exists()) {
							tableErrorTag.delete();
						}

						this.notifyAll();
						return xmlFile;
					}

				}
			}
		} else if ("UPDATE".equals(mode)) {
			// UPDATE writes the given status marker. "error" also removes any complete marker, and
			// "complete" removes the start marker.
			File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + status);
			tableTag.createNewFile();
			if ("error".equals(status)) {
				File tableCompleteTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + "complete");
				if (tableCompleteTag.exists()) {
					tableCompleteTag.delete();
				}
			} else if ("complete".equals(status)) {
				File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + "start");
				if (tableStartTag.exists()) {
					tableStartTag.delete();
				}
			}
		}

		this.notifyAll();
		return null;
	}

	public void writeintoscttocommandmappingsfile(RandomAccessFile raf_scttoremoteStorageCommandFile, String commandis, File file)
			throws IOException {
		raf_scttoremoteStorageCommandFile.seek(raf_scttoremoteStorageCommandFile.length());
		raf_scttoremoteStorageCommandFile.writeBytes("\n" + file.getName() + "=" + commandis);
		regsctCache.put(file.getName(), commandis);
	}

	/**
	 * Creates the archive folder after checking that the service answers on SSA_PORT; the loaders
	 * use SSA_EXE_PORT instead. The CLI output is scanned for a syntax error, an unsupported query
	 * form, or an existing folder, and each throws its own message.
	 */
	@Override
	public boolean createArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, String schemaName)
			throws Exception {
		String userName = repAttrs.get("SSA_ARCHIVE_USER");
		String password = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		String connection = repAttrs.get("SM_ARCHIVE_NAME");
		// The creation command runs against the fixed "ADM" database.
		String sandDB = "ADM";
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		FasSearchDAOImpl daoimpl = new FasSearchDAOImpl();
		String port = repAttrs.get("SSA_PORT");

		String host = repAttrs.get("SSA_HOST");
		boolean fasup = daoimpl.isfasUp(userName, password, host, port, archiveArea);

		if (!fasup) {
			throw (new RuntimeException("The Data Vault Service is not available.  Restart the service to ensure it is running."));
		}

		SandCLI sandCli = new SandCLI();

		if (loaderJobId != null) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Creating Archive Folder " + archiveArea);
		}
		ArrayList<String> output = sandCli.createArchiveFolder(connection, sandDB, userName, password, archiveArea);
		logger.debug("In createArchiveArea connection = " + connection);
		for (String outputS : output) {
			logger.debug("In createArchiveArea outputS=" + outputS);
			if (outputS.trim().contains("syntax error")) {
				throw new Exception("A syntax error occurred.");
			} else if (outputS.trim().contains("Unsupported query form")) {
				throw new Exception("The database name cannot contain the ? character.");
			} else if (outputS.trim().contains(" DB '" + archiveArea.toUpperCase() + "' is already existed")) {
				throw new Exception("A database with this name already exists. Enter a different name.");
			}
		}

		if (loaderJobId != null) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Created Archive Folder " + archiveArea);
		}
		return true;
	}// End of createArchiveArea.

	/**
	 * Returns false only when validation reports the missing-folder message. Every other exception
	 * from validateArchiveArea is swallowed, and true is returned.
	 */
	@Override
	public boolean isArchiveAreaAvailable(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir)
			throws Exception {
		try {
			validateArchiveArea(loaderJobId, loaderJobStepId, repAttrs, jobDir);
		} catch (Exception e) {
			if (e.getMessage().contains(
					"The file archive folder \"" + repAttrs.get("SM_ARCHIVE_NAME") + "\"" + " does not exist.")) {
				return false;
			}
		}
		return true;
	}// End of isArchiveAreaAvailable.

	/**
	 * Returns the reference from the last output line containing "ItemID:", or null when there is
	 * none. The substring starts one character after the length of "ItemID:'", so "ItemID:
	 * 'abc123'" yields abc123. The storage type does not change the result.
	 */
	public synchronized String getRemoteStorageRegFileCommand(String command, String storageType, List<String> impCommandOutput) {
		String regFileCommand = null;

		for (String msg : impCommandOutput) {
			if (msg.contains("ItemID:")) {
				regFileCommand = msg.substring("ItemID:'".length() + 1, msg.lastIndexOf("'"));

			}
		}

		// Every storage type returns the item id unchanged.
		if (storageType != null && (storageType.equals("HADOOP_HDFS") || storageType.equals("cpvimwebdav"))) {
		} else if (storageType != null && (storageType.equals("centera_vim") || storageType.equals("EMC_ATMOS"))) {
		} else if (storageType != null && storageType.equals("cpvimgateway")) {
		}

		return regFileCommand;
	}

	public String getRemoteStorageUrl(Map<String, String> extStorageAttrMap, boolean isADK) {
		String genericCommand = null;
		if (isADK) {
			if (extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
					&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
				if (extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_CENTERA") || extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
					genericCommand = "cas://$CONNECTIONNAME/";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("istore_vim")) {
					// no URL template for this storage type
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HITACHI_CONTENT_PLATFORM")) {
					genericCommand = "hcp://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("ENTERPRISE_VAULT")) {
					genericCommand = "sev://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
					genericCommand = "hdfs://$CONNECTIONNAME/$COMMAND";

					// if the command does not end with '/' then add the delimiter '/' to it.
					if (!extStorageAttrMap.get("COMMAND").endsWith("/")) {
						extStorageAttrMap.put("COMMAND", extStorageAttrMap.get("COMMAND") + "/");
						logger.info("apending the / for the hadoop system");
					}

				}

				if (genericCommand != null && genericCommand.contains("$CONNECTIONNAME")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$CONNECTIONNAME")) + extStorageAttrMap.get("CONNECTION")
							+ genericCommand.substring(genericCommand.indexOf("$CONNECTIONNAME") + "$CONNECTIONNAME".length());
				}
				if (genericCommand != null && genericCommand.contains("$COMMAND")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$COMMAND")) + extStorageAttrMap.get("COMMAND")
							+ genericCommand.substring(genericCommand.indexOf("$COMMAND") + "$COMMAND".length());
				}
			}
			return genericCommand;
		} else {
			if (extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
					&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
				if (extStorageAttrMap.get("STORAGE_TYPE").equals("centera_vim") || extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
					genericCommand = "cas://$CONNECTIONNAME/";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("istore_vim")) {
					// no URL template for this storage type

				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimwebdav")) {
					genericCommand = "hcp://$CONNECTIONNAME/$COMMAND";

				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimgateway")) {
					genericCommand = "sev://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
					genericCommand = "hdfs://$CONNECTIONNAME/$COMMAND";
				}

				if (genericCommand != null && genericCommand.contains("$CONNECTIONNAME")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$CONNECTIONNAME")) + extStorageAttrMap.get("CONNECTIONNAME")
							+ genericCommand.substring(genericCommand.indexOf("$CONNECTIONNAME") + "$CONNECTIONNAME".length());
				}
				if (genericCommand != null && genericCommand.contains("$COMMAND")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$COMMAND")) + extStorageAttrMap.get("COMMAND")
							+ genericCommand.substring(genericCommand.indexOf("$COMMAND") + "$COMMAND".length());
				}
			}
			return genericCommand;
		}
	}

	/**
	 * Non-ADK form of the remote URL; checkImportHistory and the import steps use it as the
	 * storage path and import command.
	 */
	public String getRemoteStorageCommand(Map<String, String> extStorageAttrMap) {
		return getRemoteStorageUrl(extStorageAttrMap, false);
	}// End of getRemoteStorageCommand.

	/**
	 * Writes storage and connection settings into the INI files and, on
	 * Windows, registers the ODBC data source through a generated .reg file.
	 */
	public static synchronized void updateConfig(List<RepositoryAttributeBean> repositoryBeanList, Map<String, String> contentRepoList, boolean isADK) throws Exception {
		// ADK mode writes a connection section for the storage type into ssa.ini under
		// SSA_INI_DIR, but only when that section does not exist yet. Nothing happens when the
		// variable is unset.
		if (isADK) {
			String ssaIniDir = System.getenv("SSA_INI_DIR");
			if (ssaIniDir != null) {
				File ssaIniFile = new File(ssaIniDir + File.separator + "ssa.ini");
				IniUtil.load(ssaIniFile);
				if (contentRepoList.get("STORAGE_TYPE") != null && !contentRepoList.get("STORAGE_TYPE").equals("0") && !contentRepoList.get("STORAGE_TYPE").isEmpty()) {
					if (contentRepoList.get("STORAGE_TYPE").equals("EMC_CENTERA")) {
						IniUtil.setSection("CAS_CONNECTION " + contentRepoList.get("CONNECTION"));
						// only write the section if it does not exist yet
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("POOL_ADDR", contentRepoList.get("POOL_ADDR"));
							IniUtil.setKeyValuePair("LOG_LEVEL", contentRepoList.get("LOG_LEVEL"));
							IniUtil.setKeyValuePair("LOG_VERDBOSITY", contentRepoList.get("LOG_VERDBOSITY"));
							IniUtil.setKeyValuePair("LOG_PATH", contentRepoList.get("LOG_PATH"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("HITACHI_CONTENT_PLATFORM")) {
						IniUtil.setSection("HCP_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("HCP_AUTH_TOKEN", contentRepoList.get("AUTH_TOKEN"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.setKeyValuePair("URL", contentRepoList.get("HCP_URL"));
							IniUtil.setKeyValuePair("RETENTION_PERIOD", contentRepoList.get("RETENTION_PERIOD"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("ENTERPRISE_VAULT")) {
						IniUtil.setSection("SEV_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("EVSERVER", contentRepoList.get("EV_SERVER"));
							IniUtil.setKeyValuePair("VAULTSTORE_NAME", contentRepoList.get("VALUT_STORE_NAME"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
						IniUtil.setSection("HADOOP_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("URL", contentRepoList.get("HDFS_URL"));
							IniUtil.setKeyValuePair("PORT", contentRepoList.get("HDFS_PORT"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.store();
						}
					}
				}
			}
		} else {
			// Non-ADK mode collects the connection name, host, port and storage attributes from
			// the repository beans.
			String connectionName = null;
			Map<String, String> connParams = new HashMap<String, String>();
			Map<String, String> odbcParamsMap = new HashMap<String, String>();
			Map<String, String> externalStorageParamsMap = new HashMap<String, String>();
			for (RepositoryAttributeBean repositoryAttrBeanObj : repositoryBeanList) {
				if (repositoryAttrBeanObj.getAttributeName().equals("SM_ARCHIVE_NAME")) {
					connectionName = repositoryAttrBeanObj.getAttributeValue();
				} else if (repositoryAttrBeanObj.getAttributeName().equals("SSA_HOST")) {
					connParams.put("HOST", repositoryAttrBeanObj.getAttributeValue());
				} else if (repositoryAttrBeanObj.getAttributeName().equals("SSA_PORT")) {
					connParams.put("PORT", repositoryAttrBeanObj.getAttributeValue());
				} else if (repositoryAttrBeanObj.getAttributeName().equals("POOL_ADDR") || repositoryAttrBeanObj.getAttributeName().equals("HCP_AUTH_TOKEN")
							|| repositoryAttrBeanObj.getAttributeName().equals("EVSERVER") || repositoryAttrBeanObj.getAttributeName().equals("URL")
							|| repositoryAttrBeanObj.getAttributeName().equals("SSA_HDFS_PORT") || repositoryAttrBeanObj.getAttributeName().equals("STORAGE_TYPE")
							|| repositoryAttrBeanObj.getAttributeName().equals("VAULTSTORE_NAME") || repositoryAttrBeanObj.getAttributeName().equals("COMMAND")) {
					// Only these attribute names are gathered for the ssa.ini update at the end.
					externalStorageParamsMap.put(repositoryAttrBeanObj.getAttributeName(), repositoryAttrBeanObj.getAttributeValue());
				}
			}
			// "ADM" is the default and is replaced by the connection name below.
			odbcParamsMap.put("Database", "ADM"); //ODBC Datasource
			if (connectionName != null) {
				/* Update the nucleus.ini file */
				String nucluesFilePath = null;
				// NUCLEUS must be set; a "SUPPORT:" prefix is removed, so "SUPPORT:/opt/n" becomes
				// "/opt/n".
				nucluesFilePath = System.getenv("NUCLEUS");
				if (nucluesFilePath == null || nucluesFilePath.trim().length() == 0) {
					throw new RuntimeException("The File Archive Service Data Archive plug-in is not installed.");
				}
				if (nucluesFilePath != null && nucluesFilePath.startsWith("SUPPORT:"))
					nucluesFilePath = nucluesFilePath.substring("SUPPORT:".length(), nucluesFilePath.length());
				odbcParamsMap.put("Connection", connectionName);
				odbcParamsMap.put("Database", connectionName); // ODBC Datasource
				if (nucluesFilePath != null) {
					File f = new File(nucluesFilePath + File.separator + "nucleus.ini");
					IniUtil.load(f);
					// The connection section is removed and rewritten, so stale keys do not
					// survive.
					IniUtil.setSection("CONNECTION " + connectionName);
					IniUtil.removeSession();
					Set<String> set = connParams.keySet();
					for (String key : set) {
						IniUtil.setKeyValuePair(key, connParams.get(key));
					}
					IniUtil.store();
				}
				String osName = System.getProperty("os.name");
				boolean isWindows = false;
				if (osName.indexOf("Windows") != -1) {
					isWindows = true;
				}
				if (!isWindows) {
					/* Update the odbc.ini file */
					String odbcFilePath = null;
					String driverPath = null;
					Map<String, String> map = null;
					Set<String> set = null;
					odbcFilePath = System.getenv("ODBCINI");
					String odbcDefaultKey = null;
					if (odbcFilePath != null) {
						File f = new File(odbcFilePath);
						IniUtil.load(f);
						IniUtil.setSection("ODBC Data Sources");
						map = IniUtil.getProperyMap();
						set = map.keySet();
						// The first entry of "ODBC Data Sources" serves as a template: its
						// description and Driver are copied into the new data source section named
						// after the connection.
						Iterator<String> iterator = set.iterator();
						// set description in odbcParamsMap
						if (iterator.hasNext()) {
							String key = iterator.next();
							odbcDefaultKey = key;
							odbcParamsMap.put("Description", map.get(key));
						}
						IniUtil.setSection(odbcDefaultKey);
						driverPath = IniUtil.getPropertyValue("Driver");
						// Set Driver value in odbcParamsMap.
						if (driverPath != null) {
							odbcParamsMap.put("Driver", driverPath);
						}
						IniUtil.setSection(connectionName);
						IniUtil.removeSession();
						set = odbcParamsMap.keySet();
						for (String key : set) {
							IniUtil.setKeyValuePair(key, odbcParamsMap.get(key));
						}
						IniUtil.store();
					}
				} else { //windows
					FileWriter fileWriter = null;
					BufferedWriter out = null;
					String odbcPath = null;
					File regFile = null;
					//Get the ODBC path from the system variable NUCLEUS.
					odbcPath = System.getenv("NUCLEUS");
					if (odbcPath.startsWith("SUPPORT:"))
						odbcPath = odbcPath.substring("SUPPORT:".length(), odbcPath.length());
					//Create the <connectionName>.reg file
					regFile = new File(odbcPath + File.separatorChar + connectionName + ".reg");
					// The .reg file must sit directly in the NUCLEUS directory, and the name must
					// contain no line breaks, because the name is written into a registry key
					// line.
					File regDir = new File(odbcPath).getCanonicalFile();
					if (!regDir.equals(regFile.getCanonicalFile().getParentFile()) || connectionName.indexOf('\r') >= 0 || connectionName.indexOf('\n') >= 0) {
						throw new Exception("Invalid connection name: " + connectionName);
					}
					try {
						if (!regFile.exists()) {
							regFile.createNewFile();
						}
						fileWriter = new FileWriter(regFile);
						out = new BufferedWriter(fileWriter);
						out.write("Windows Registry Editor Version 5.00");
						out.write("\n");
						out.write("\n");
						out.write("[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + connectionName + "]");
						out.write("\n");
						//escape the backslashes of the path for the .reg file
						String path = odbcPath.replaceAll("\\\\", "\\\\\\\\");
						// The NUCLEUS path has its backslashes doubled just above, as .reg string
						// values require, so C:\n is written as C:\\n.
						out.write("\"Driver\"=\"" + path + "\\\\ODBC\\\\sando.dll\"");
						out.write("\n");
						out.write("\"Connection\"=\"" + escapeRegValue(connectionName) + "\"");
						out.write("\n");
						out.write("\"Database\"=\"" + escapeRegValue(connectionName) + "\"");
					} catch (Exception e) {
						e.printStackTrace();
						throw new Exception("The following error occurred while creating the registry file: " + e.getMessage());
					} finally {
						out.close();
						fileWriter.close();
					}
					//Create the registry.bat File
					File batFile = null;
					try {
						batFile = new File(odbcPath + File.separatorChar + "registry.bat");
						if (!batFile.exists()) {
							batFile.createNewFile();
						}
						fileWriter = new FileWriter(batFile);
						// In the batch line every % is doubled so cmd does not treat parts of the
						// path as variables; regedit /s imports the file without prompting.
						out = new BufferedWriter(fileWriter);
						//Script creation
						out.write("regedit.exe /s \"" + regFile.getAbsolutePath().replace("%", "%%") + "\"");
					} catch (Exception e) {
						e.printStackTrace();
						throw new Exception("The following error occurred while creating the bat file for the registry: " + e.getMessage());
					} finally {
						out.close();
						fileWriter.close();
					}
					// Runs the batch file through cmd.exe /C. Both files must exist, or the step
					// fails and names the missing .reg file.
					String[] command = new String[3];
					String fileName = connectionName + ".reg";
					if (batFile.exists() && regFile.exists()) {
						command[0] = "cmd.exe";
						command[1] = "/C";
						command[2] = batFile.getAbsolutePath();
						logger.debug("Registry path is -----------> " + command[2]);
						RuntimeUtil runtimeUtil = new RuntimeUtil();
						List<String> errorMessgs = runtimeUtil.runProcess(command, "error in registring ODBC.ini ", null);
						logger.debug(errorMessgs.toString());
					} else {
						throw new Exception("The " + fileName + " registry file does not exist.");
					}
				}
				/* Update the external storage parameters to file ssa.ini */
				String ssaIniDir = System.getenv("SSA_INI_DIR");
				// Writes the storage section into ssa.ini, removing the old section first.
				// istore_vim writes nothing, and cpvimgateway stores COMMAND as ARCHIVE_NAME.
				if (ssaIniDir != null) {
					File ssaIniFile = new File(ssaIniDir + File.separator + "ssa.ini");
					IniUtil.load(ssaIniFile);
					if (externalStorageParamsMap.get("STORAGE_TYPE") != null && !externalStorageParamsMap.get("STORAGE_TYPE").equals("0") && !externalStorageParamsMap.get("STORAGE_TYPE").isEmpty()) {
						if (externalStorageParamsMap.get("STORAGE_TYPE").equals("centera_vim") || externalStorageParamsMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
							IniUtil.setSection("CAS_CONNECTION " + connectionName);
							IniUtil.removeSession();
							//Set POOL_ADDR value in ssa.ini
							IniUtil.setKeyValuePair("POOL_ADDR", externalStorageParamsMap.get("POOL_ADDR"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("istore_vim")) {
							// nothing is written to ssa.ini for this storage type
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("cpvimwebdav")) {
							IniUtil.setSection("HCP_CONNECTION " + connectionName);
							IniUtil.removeSession();
							//Set HCP_AUTH_TOKEN value in ssa.ini
							IniUtil.setKeyValuePair("HCP_AUTH_TOKEN", externalStorageParamsMap.get("HCP_AUTH_TOKEN"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("cpvimgateway")) {
							IniUtil.setSection("SEV_CONNECTION " + connectionName);
							IniUtil.removeSession();
							IniUtil.setKeyValuePair("EVSERVER", externalStorageParamsMap.get("EVSERVER"));
							IniUtil.setKeyValuePair("VAULTSTORE_NAME", externalStorageParamsMap.get("VAULTSTORE_NAME"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", externalStorageParamsMap.get("COMMAND"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
							IniUtil.setSection("HADOOP_CONNECTION " + connectionName);
							IniUtil.removeSession();
							IniUtil.setKeyValuePair("URL", externalStorageParamsMap.get("URL"));
							IniUtil.setKeyValuePair("PORT", externalStorageParamsMap.get("SSA_HDFS_PORT"));
							IniUtil.store();
						}
					}
				}
			}
		}
	}

	/**
	 * Backslashes are escaped before quotes; in the other order, the backslash added before a
	 * quote would be doubled again. a"b\c becomes a\"b\\c.
	 */
	private static String escapeRegValue(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Takes the non-ADK path, so the null content map is never read.
	 */
	@Override
	public void updateConfigurationFiles(List<RepositoryAttributeBean> repositoryBeanList) throws Exception {
		updateConfig(repositoryBeanList, null, false);
	}

	/**
	 * Delegates to the retention engine bean.
	 */
	@Override
	protected void updateRetentionOnChildTables(String entityPolicyId, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs) throws Exception {
		RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
		retentionEngine.modifyRetentionPolicyForChildTables(entityPolicyId, archiveJobId, loaderJobId, loaderJobStepId, repAttrs);
	}

	/**
	 * Coordinates NDL loading through marker files in table directories. With a null directory it
	 * scans the job directory's table folders that lack a loader_step_LOAD_DATA_<folder>.complete
	 * file. A preprocessing.start file makes it return "GO_SLEEP", and it returns a folder with
	 * preprocessing.complete whose NDL files do not all have a marker. GET claims the next
	 * unmarked NDL, UPDATE turns a start marker into complete or error, and both write
	 * Loading.complete once every NDL has a complete or error marker.
	 */
	private synchronized String manageTransactionNdlLoaderList1(File tableNDLDir, String mode, String turningToLedgerStatus, int workerNumber)
			throws Exception {
		StringBuffer loggerString = new StringBuffer();
		if(tableNDLDir==null)
		{

			File ddlDir = new File(ddlDirectory);
			File[] transactionFolders = ddlDir.listFiles();
				for (File transFolder:transactionFolders)
				{
					transFolder = new File(transFolder.getAbsolutePath());

					int transcationFolerCount=0;
					int preprocessingErrorFileCount=0;
					int preprocessingCompleteFileCount=0;
					int preprocessingStartFileCount=0;

					if (transFolder!=null && transFolder.isDirectory() && transFolder.exists())
					{
						File transFolderstatusFileInParent= new File(transFolder.getParent(),"loader_step_LOAD_DATA_" + transFolder.getName() +".complete");
						if(!(transFolderstatusFileInParent.isFile() && transFolderstatusFileInParent.exists()))
						{
							String transFolderName=transFolder.getName();
							if(!"ARCHIVE_TABLE_COL_TYPES".equalsIgnoreCase(transFolderName)
									&& !"ARCHIVE_TABLE_EXISTS".equalsIgnoreCase(transFolderName)
									&& !"REG_TABLES_OUTPUT".equalsIgnoreCase(transFolderName))
							{
								transcationFolerCount++;
								loggerString.append("Loader Thread " + workerNumber + " checking directory " + transFolderName);
								loggerString.append("\nLoader Thread " + workerNumber + " checking the files started");
								File[] transFiles=transFolder.listFiles();
								for (File transFile:transFiles)
								{
									String transFileName=transFile.getName();
									loggerString.append("\nchecking the file " + transFileName);
									File exitFile = new File(transFolder, "Loading.complete");
									// Once Loading.complete exists, the folder's files are not
									// examined further.
									if(exitFile.exists()){}
									else if (transFileName.endsWith("preprocessing.start"))
									{
										return "GO_SLEEP";
									}
									else if (transFileName.endsWith("preprocessing.complete"))
									{
										File transFilesListFile=new File(transFolder.getAbsolutePath());
										int ndl=0;
										int ndlComp=0;
										int ndlError=0;
										int ndlStart=0;
										for(File transFilelist:transFilesListFile.listFiles())
										{
											if(transFilelist.getName().endsWith(".ndl"))
											{
												ndl++;
											}
											if(transFilelist.getName().endsWith(".ndl.complete"))
											{
												ndlComp++;
											}
											if(transFilelist.getName().endsWith(".ndl.start"))
											{
												ndlStart++;
											}
											if(transFilelist.getName().endsWith(".ndl.error"))
											{
												ndlError++;
											}
										}
										logger.debug("INFA_ARCHIVE: CHECKING FOR THE NDL(s): " + ndl + "; ndlcomp " + ndlComp + " ndlstart " + ndlStart + " ndlerror " + ndlError);
										// The sum matches when every NDL has a start, complete or
										// error marker, and a shortfall means work is left. For
										// example, 4 NDLs with 2 complete and 1 start leave one to
										// claim.
										if(ndl != (ndlComp + ndlStart + ndlError))
										{
											return transFolder.getAbsolutePath();
										}
									}
								}
								loggerString.append("\nLoader thread " + workerNumber + " checked the files ");

								logger.debug(loggerString.toString());
							}
						}
					}
				}

		}
		else if ("GET".equalsIgnoreCase(mode)) {
			tableNDLDir = new File(tableNDLDir.getAbsolutePath());
			String output = "";
			File exitFile = new File(tableNDLDir, "Loading.complete");
			if (exitFile.exists()) {
				return null;
			}
			File[] tableNDLFilesFiles = tableNDLDir.listFiles();
			int ndlCount = 0;
			int completeCount = 0;
			int errorCount = 0;
			if (tableNDLFilesFiles != null) {
				for (File file : tableNDLFilesFiles) {
					if (file.exists() && !file.isDirectory()
							&& (file.getName().endsWith(".ndl") || file.getName().endsWith(".NDL"))) {
						logger.debug("ndl file is " + file.getAbsolutePath());
						ndlCount++;
						String startStatusFileName = file.getAbsolutePath() + ".start";
						String endStatusFileName = file.getAbsolutePath() + ".complete";
						String errorFileName = file.getAbsolutePath() + ".error";
						File startFile = new File(startStatusFileName);
						File endFile = new File(endStatusFileName);
						File errorFile = new File(errorFileName);
						// The first NDL without any marker is claimed by creating its .start file.
						if (!startFile.exists() && !endFile.exists() && !errorFile.exists()) {
							if (tableNDLDir.exists()) {
								startFile.createNewFile();
								return file.getAbsolutePath();
							}
						} else {
							if (startFile.exists()) {
								output = startStatusFileName + " already exists...";
							}
							if (endFile.exists()) {
								output = output + "\n" + endStatusFileName + " already exists...";
								++completeCount;
							}
							if (errorFile.exists()) {
								output = output + "\n" + errorFileName + " already exists...";
								++errorCount;
							}
						}
					}
				}
			}
			// With 3 NDLs, 2 complete and 1 error, the folder is finished and gets
			// Loading.complete. A file still holding only a start marker prevents that.
			if (ndlCount == (completeCount + errorCount) && ndlCount > 0) {
				output = output + "\n" + "Loading.complete" + " created...";
				File tableComplete = new File(tableNDLDir.getAbsolutePath(), "Loading.complete");
				if (tableNDLDir != null && tableNDLDir.exists() && !tableComplete.exists()) {
					logger.debug("Loader thread " + workerNumber + " completed processed Table " + tableNDLDir.getName());
					tableComplete.createNewFile();
				}
			}
			logger.debug("loader thread " + workerNumber + " " + output);
		} else if ("UPDATE".equalsIgnoreCase(mode)
				&& ("complete".equalsIgnoreCase(turningToLedgerStatus)
						|| "error".equalsIgnoreCase(turningToLedgerStatus))) {
			// UPDATE expects the NDL file itself, and that file must have a start marker.
			if (!tableNDLDir.isFile()) {
				throw new Exception("The " + tableNDLDir.getAbsoluteFile() + " file is not the expected file.");
			}
			File startFile = new File(tableNDLDir.getAbsolutePath() + ".start");
			if (!startFile.exists()) {
				throw new Exception("The following start file is not available: " + startFile.getAbsolutePath());
			}
			File endFile = new File(tableNDLDir.getAbsolutePath() + "." + turningToLedgerStatus);
			endFile.createNewFile();
			endFile = new File(tableNDLDir.getAbsolutePath() + "." + turningToLedgerStatus);
			if (!endFile.exists()) {
				throw new Exception(
						"Cannot create the " + endFile.getName() + " endFile for worker " + workerNumber + ".");
			}
			// The start marker is removed only after the result marker exists, so the file keeps a
			// marker throughout.
			startFile.delete();

			File tableDir = tableNDLDir.getParentFile();
			tableDir = new File(tableDir.getAbsolutePath());
			File[] tableFiles = tableDir.listFiles();
			int ndlCount = 0;
			int ndlCompleteCount = 0;
			int ndlErrorCount = 0;
			for (File tableFile : tableFiles) {
				if (tableFile.isFile()) {
					if (tableFile.getName().endsWith(".ndl"))
						++ndlCount;
					if (tableFile.getName().endsWith(".ndl.complete"))
						++ndlCompleteCount;
					if (tableFile.getName().endsWith(".ndl.error"))
						++ndlErrorCount;
				}
			}
			if (ndlCount == (ndlCompleteCount + ndlErrorCount) && ndlCount > 0) {
				logger.debug("there are " + ndlCompleteCount + " complete files and " + ndlErrorCount
						+ " error files for " + tableNDLDir.getAbsolutePath());
				logger.debug("there are " + ndlCompleteCount + " complete files and " + ndlErrorCount
						+ " error files for " + tableNDLDir.getAbsolutePath());
				if (tableNDLDir.isFile())
					tableNDLDir = new File(tableNDLDir.getParent());
				File allcomp = new File(tableNDLDir, "Loading.complete");
				if (tableNDLDir.exists() && !allcomp.exists()) {
					logger.info("Loader Thread " + workerNumber + " completed processing table " + tableNDLDir.getName());
					allcomp.createNewFile();
				}
				// "ALL_NDL_LOADING_DONE" is returned only when no NDL in the folder ended in
				// error. A folder with errors still gets Loading.complete, but the method returns
				// null.
				if(ndlCount == ndlCompleteCount)
				{

					return "ALL_NDL_LOADING_DONE";
				}
			}
		}

		return null;
	}
	/**
	 * Deletes the BCP files listed on the IMPORT lines of an NDL file, where paths are separated
	 * by "@". Once no .bcp file remains in the table directory, it marks the table complete
	 * through manageTransactionLoaderList.
	 */
	public synchronized void parseBcpFilesAndDelete(String tableBcpDirStr, String ndlFileAbsPath, String tableName) throws Exception
	{
		File tableBcpDir = new File(tableBcpDirStr);
		new ArrayList<String>();
		RandomAccessFile ndlRead = new RandomAccessFile(ndlFileAbsPath,"r");
		try
		{
			String line = "";
			while((line = ndlRead.readLine())!=null)
			{
				if(line.contains("IMPORT"))
				{
					String[] bcplocation = line.split("@");
					for(String bcp : bcplocation)
					{
						// Only parts ending exactly in ".bcp" are deleted; a part with trailing
						// characters after the name is kept.
						if(bcp.endsWith(".bcp"))
						{
							logger.debug("found the bcp file " + bcp + " for " + ndlFileAbsPath);
							File bcpFile = new File(bcp);
							if(bcpFile.exists())
							{
								logger.info(" Deleting " + bcp);
								bcpFile.delete();
							}
						}
					}
				}
			}
			ndlRead.close();
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
		finally
		{
			if(ndlRead!=null)
				ndlRead.close();
		}
		File[] files = tableBcpDir.listFiles();
		boolean bcpfound = false;
		for(File file : files)
		{
			if(file.getName().endsWith(".bcp"))
			{
				bcpfound = true;
				logger.debug("found a bcp file");
			}
		}
		logger.debug("bcpfound is " + bcpfound);
		if(!bcpfound)
		{
				manageTransactionLoaderList(new File(tableBcpDir.getParent()), null, null, null, "UPDATE", tableName, "complete", (Map)getObjectFromFile(new File( new File(tableBcpDirStr).getParent(),"tableNameIdMap.ser")));
		}
	}
	public static void main(String[] args)
	{
	}

    /**
     * Registers the SCT files of the given BCP files. For each BCP it derives the SCT path, splits
     * the SCT into _a and _u files unless that already happened, and for remote storage imports
     * both halves and records their references. It then registers all pairs with one
     * SandCLI.regSCTFile call and sets each BCP to "load success" or "reg sct failed" from the
     * output. It runs on the registrar thread, and failures are rethrown with a generic or a
     * service-down message.
     */
    public void regSct(Map<String, String> tableSchemaMap, File jobIdExecutionDirectory, Map<String, String> extStorageAttrsMap, Map<String, String> tableNameIdMap, String ssaHost, String ssaPort, String ssaConnectionName, String archiveArea, String archiveArea2, String ssaArvhiveUser, String ssaPassword, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, List<String> sctFilePathList, List<String> bcpAbsPathList, String tableName,String sctDir) throws Exception {
		
		//stop the thread if the regsct error threshold is reached
		if(getRegsctErrorCounter() >= 4 ) {
			// This RuntimeException is thrown before the try block, so its "threashold regsct
			// limit" text reaches the registrar thread unchanged; that text is how the registrar
			// recognizes this case.
			logger.info("Current regsct error value > " + getRegsctErrorCounter() + " and error threshold >" + 4);
			regTablesDone = true;
			throw new RuntimeException("The file archive loader regsct errors reached the threashold regsct limit");
		}
	
		boolean remoteStorage = false;
		File scttoremoteStorageCommandFile = null;
		RandomAccessFile raf_scttoremoteStorageCommandFile = null;
		
		scttoremoteStorageCommandFile = new File(jobIdExecutionDirectory, "sct_to_remote_storage_command.mapping");
		    
		// length() is 0 for a missing file, so the cache is read only from an existing, non-empty
		// mapping file.
		if(scttoremoteStorageCommandFile.length() > 0 ){
				//populate the cache if the file length > 0 
			    populateCache(scttoremoteStorageCommandFile);
		}
		
		 
		
		List<String> splitSuccessSCTs = new ArrayList<String>();
		Map<String,List<String>> scttosplitsctFile = new HashMap<String,List<String>>();
		Map<String,String> sctToBcpmap = new HashMap<String,String>();
		
		SandCLI sandCLI = new SandCLI();	
		
		if (sctFilePathList==null) {
			logger.debug("sct list is null");
			return;
		}
		// The loop below is driven by bcpAbsPathList; this list only decides whether the call does
		// anything.
		if (sctFilePathList.size()<=0) {
			logger.debug("sct list less than or equals 0 ");
			return;
		}
		
		if (sctFilePathList!=null) {
			logger.info("registering " +sctFilePathList.size()+ " number of sct(s)");
		}
		for (String bcpAbsPath : bcpAbsPathList) {
	   		   String sctFileAbsPath = null;
	   		   String bcpFileName = new File(bcpAbsPath).getName();
			
				if (sctFileAbsPath == null) {
					if(!isStructuredFlow) {
						// Uses the same naming as the workers: "42_T_1.bcp" gives
						// "<sctDir>/42_T_1.sct", and in the structured flow a missing
						// "<archiveJobId>_" prefix is added.
						sctFileAbsPath = new File(sctDir, bcpFileName.replace(".bcp", ".sct")).getAbsolutePath();
					}else if(bcpFileName.startsWith(archiveJobId + "_")) {
						sctFileAbsPath = new File(sctDir, bcpFileName.replace(".bcp", ".sct")).getAbsolutePath();
					}else {
						sctFileAbsPath = new File(sctDir, archiveJobId + "_" + bcpFileName.replace(".bcp", ".sct")).getAbsolutePath();
					}
				}       		
					
				
			    boolean sctsplitsuccess = false;
			    // get the command which will be used by ssparchive
			    String command = getRemoteStorageCommand(extStorageAttrsMap);
			    
			   
			    
			    RandomAccessFile outFileSplit = null;
			    File sctFile = new File(sctFileAbsPath);
			    // The table comes from the workers' map, or from bcpfile_table.mappings when this
			    // SCT was not seen in this run.
			    tableName = sctFiletoTableMap.get(sctFileAbsPath);  
			    
			    if(tableName == null || tableName.equalsIgnoreCase(""))
			    {
			    	tableName = getTableNameforBcp(jobIdExecutionDirectory, bcpFileName);
			    }					    
			    String sctFilePathis = sctFileAbsPath;
			    String ndlFileString = jobIdExecutionDirectory.getAbsolutePath()+ File.separatorChar + tableNameIdMap.get(tableName) + File.separatorChar +  sctFile.getName().replace(".sct", ".ndl");
			    logger.info("[regSct] table is " +tableName+" , Ndl File for sct " + sctFileAbsPath + " is " + ndlFileString);
			    String archiveSCT = sctFileAbsPath.replace(".sct", "_a.sct");
			    String updatableSCT = sctFileAbsPath.replace(".sct", "_u.sct");
			    List<String> returnMessageOnSplit = new ArrayList<String>();
			    
				String schemaName =	 tableSchemaMap.get(tableName);
				if(schemaName == null){
					schemaName = tableSchemaMap.get("AM_META_TABLES");
				}
			    // Uses the same "<schema>.<tableId>.dat" name that regTables' resume check reads
			    // back from REG_TABLES_OUTPUT.
			    String datFileLoc = jobIdExecutionDirectory.getAbsolutePath()+ File.separatorChar + "REG_TABLES_OUTPUT" + File.separatorChar + schemaName+"."+tableNameIdMap.get(tableName)+".dat";
				String tableidString = tableNameIdMap.get(tableName);
			    int tableid = 0;
			    // A table with no id skips all processing and throws at the end of this iteration.
			    if (tableidString!=null) {
			    tableid = Integer.parseInt(tableidString);
			    sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , tableid, loaderJobId, loaderJobStepId, archiveJobId, "split sct", Current_TimeStamp);
			    File archiveSCTFile = new File(archiveSCT);
			    File updatableSCTFile = new File(updatableSCT);
				//SplitSCT line started
				try {
					sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "split sct" , Current_TimeStamp);
					// The split runs only while the original SCT exists and neither half does, so
					// a rerun after a completed split goes straight to import or registration.
					if (sctFile.exists() && !archiveSCTFile.exists() && !updatableSCTFile.exists()) {		 
						returnMessageOnSplit = SandCLI.splitSCT(datFileLoc, sctFilePathis, archiveSCT, updatableSCT, outFileSplit);			
					}else {
						logger.info("sct doesnt exists and _u.sct and _a.sct exists...");
	          	  	}
				} catch (Exception e) {
					logger.info("Failed to Split SCT files " + sctFilePathis);
					sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "split sct failed" , Current_TimeStamp);
					throw new Exception("Failed to split the data files because of the following error: " + sandCLI.getProperErrorMessage(e.getMessage()));
				}finally{
					if(outFileSplit != null)
						outFileSplit.close();
				}
				
				// As in the metadata worker, a success line ends the scan and an error line met
				// before it aborts this call.
				for (String error: returnMessageOnSplit) {
					if (error.contains("has beed successfully splitted")) {
						logger.info("SCT files" + sctFilePathis + " Successfully Splitted");
						sctsplitsuccess = true;
						break;
					}else if(SandCLI.isLogContainsError(error)){	
						//splitSCT failed, stop processing
						throw new Exception("Failed to split the following data files: " + sctFilePathis);
					}				
				}
				//the split may have been skipped because both split files already exist
				if(archiveSCTFile.exists() && updatableSCTFile.exists() && !sctsplitsuccess ){
					// Both halves on disk count as a split completed by an earlier run.
					logger.info("setting the sctsplitsuccess flag to true...split is skipped as _u.sct and _a.sct exists");
					sctsplitsuccess = true;
				}
				
				//for remote storage
				if (extStorageAttrsMap.get("STORAGE_TYPE")!= null && !extStorageAttrsMap.get("STORAGE_TYPE").equals("0") && !extStorageAttrsMap.get("STORAGE_TYPE").isEmpty() && !sctsplitsuccess){
					// For remote storage the file is treated as split even without these signs,
					// and the import step decides.
					logger.info("setting the sctsplitsuccess for the remote storage...");
					sctsplitsuccess = true;
				}
				if (!sctsplitsuccess) {
					File aFile_sct = new File(archiveSCT);
					File uFile_sct = new File(updatableSCT);
					File File_sct = new File(sctFilePathis);
					//set split flag to true if archive and update exists
					if(File_sct.exists() && aFile_sct.exists() && aFile_sct.length() > 0 && uFile_sct.exists() && uFile_sct.length() > 0) {
						sctsplitsuccess = true;
						splitSuccessSCTs.add(sctFilePathis);
						sctToBcpmap.put(sctFilePathis, bcpAbsPath);
						logger.debug("split not successfull but the archive and update sct files are valid...");
					}
				} else {
					splitSuccessSCTs.add(sctFilePathis);
					sctToBcpmap.put(sctFilePathis, bcpAbsPath);
					logger.info("split success and added to split success sct.");
				}
			//SplitSCT line ends
			
				if (sctsplitsuccess) {
					
					RuntimeUtil rtutil = new RuntimeUtil();
					logger.debug("chmod is " + chmod);
					
					if (!isWindows && chmod!=null && !"".equalsIgnoreCase(chmod)) {	
						logger.info("chmod is " + chmod);
						try{							
							rtutil.runProcess(chmod+" "+archiveSCT+ " "+updatableSCT, "cannot change permission for "+sctFilePathis, null );
						}catch(Exception e){
							logger.info("Failed to change permission of "+archiveSCT+" "+ updatableSCT);
						}						
					}
					List<String> sctSplitFiles = new ArrayList<String>();
	
					//for remote storage
					if(extStorageAttrsMap.get("STORAGE_TYPE")!= null && !extStorageAttrsMap.get("STORAGE_TYPE").equals("0") && !extStorageAttrsMap.get("STORAGE_TYPE").isEmpty()) {
						boolean impUSuccessful = false;
						boolean impASuccessful = false;
					remoteStorage = true;
					// Import output for each table is appended to <table>_importA.out and
					// <table>_importU.out in the job directory.
					RandomAccessFile outFileImportA = new RandomAccessFile(jobIdExecutionDirectory.getAbsolutePath() + File.separatorChar   + tableName + "_importA" + ".out", "rw");
					outFileImportA.seek(outFileImportA.length());
					RandomAccessFile outFileImportU = new RandomAccessFile(jobIdExecutionDirectory.getAbsolutePath() + File.separatorChar   + tableName + "_importU" + ".out", "rw");
					outFileImportU.seek(outFileImportU.length());
					// import to remote storage and get the new command
					if(!scttoremoteStorageCommandFile.exists()) {
						scttoremoteStorageCommandFile.createNewFile();
					}
	
					raf_scttoremoteStorageCommandFile = new RandomAccessFile(scttoremoteStorageCommandFile.getAbsolutePath(), "rw");
					
					// The status was just set to "split sct". An earlier "Import_A fail" also
					// leads to a new attempt to import the _a file.
					List<String> statusis = sandloaderdao.getFileStatus(bcpAbsPath, archiveJobId, loaderJobId, loaderJobStepId, 0L);
					
					if (statusis.get(0).equalsIgnoreCase("split sct") || statusis.get(0).equalsIgnoreCase("Import_A fail")) // if already imported then skip this
					{
						List<String> returnMessageOnImpA = new ArrayList<String>();
						boolean alreadyImportedArchiveSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(archiveSCT).getName()); 
						if (!alreadyImportedArchiveSCT ){					
							try {
								returnMessageOnImpA = sandCLI.importSCTToExtStorage(archiveSCT, command, outFileImportA);
							    if(returnMessageOnImpA.size() == 0){
							    	throw new RuntimeException(archiveSCT + " not imported properly...");
							    }
							} catch (Exception e) {
								logger.info("Failed to import Archivable SCT " + archiveSCT + " to External Storage");
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_A fail" , Current_TimeStamp);
								throw new Exception("Failed to import Archivable SCT to External Storage" + sandCLI.getProperErrorMessage(e.getMessage()));
							}finally{
								if(outFileImportA !=null)
									outFileImportA .close();
							}	
						}			
						for (String output: returnMessageOnImpA) {
							if (SandCLI.isLogContainsError(output)) {
								throw new Exception("Failed to import the " + archiveSCT +" archivable data file to external storage.");
							}else if(output.contains("successfully")) {
								impASuccessful = true;
							}
						}
					 // The DAO status records the _a result so that the _u import can be gated on
					 // it.
					 if(impASuccessful) {
						sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_A success" , Current_TimeStamp);
					}else {
						sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_A fail" , Current_TimeStamp);
					} 
						// get the command from archivable, which later will be used for regsct
						String commandis = getRemoteStorageRegFileCommand(command,extStorageAttrsMap.get("STORAGE_TYPE"),returnMessageOnImpA);
						// Without an ItemID in the output, for example when the import was skipped
						// as a duplicate, the reference recorded earlier is reused.
						if(commandis == null) {
							commandis = regsctCache.get(archiveSCTFile.getName());
						}
						logger.info("transaction data...archivesct.");
						if(!alreadyImportedArchiveSCT ) {
						writeintoscttocommandmappingsfile(raf_scttoremoteStorageCommandFile,commandis,archiveSCTFile);
						}else {
							logger.info("not writing data ");
						}
					}
					
					
					// The status is read again so that the _u import runs only after a successful
					// _a import, or to retry a failed _u import.
					statusis = sandloaderdao.getFileStatus(bcpAbsPath, archiveJobId, loaderJobId, loaderJobStepId, 0L);
	
	
	
					//Do Import_U only if Import_A successful
					if ( "Import_A success".equalsIgnoreCase(statusis.get(0)) || "Import_U fail".equalsIgnoreCase(statusis.get(0))) {	
						List<String> returnMessageOnImpU = new ArrayList<String>();
						boolean alreadyImportedUpdatableSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(updatableSCT).getName());

						logger.info("transaction data...updatablesct.");
						if(!alreadyImportedUpdatableSCT) {							
							try {
								logger.info("importu file size :: " + outFileImportU.length());
								returnMessageOnImpU= sandCLI.importSCTToExtStorage(updatableSCT, command,outFileImportU);
								String importStmt = "ssadrv -imp "+updatableSCT+ " "+command;
								logger.info("TD > try manuualy :: "+importStmt);
								if(returnMessageOnImpU.size() == 0){
							    	throw new RuntimeException(updatableSCT + " not imported properly...");
							    }
							} catch (Exception e) {
								logger.info("Failed to import Archivable SCT " + archiveSCT + " to External Storage " + e.getMessage());
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_U fail" , Current_TimeStamp);
								throw new Exception("Failed to import Archivable SCT to External Storage" + sandCLI.getProperErrorMessage(e.getMessage()));
							}finally{
								if(outFileImportU != null)
									outFileImportU.close();
							}
						}
						
						for (String output: returnMessageOnImpU) {
							if (SandCLI.isLogContainsError(output)) {
								throw new Exception("Failed to import the " + updatableSCT +" updatable data file to external storage.");
							}else if(output.contains("successfully")) {
								impUSuccessful = true;
							}							
						}

						if(impUSuccessful) {
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_U success" , Current_TimeStamp);
						}else {
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_U fail" , Current_TimeStamp);
						}
                       	
						// get the command from updatable, which later will be used for regsct
						String commandis = getRemoteStorageRegFileCommand(command,extStorageAttrsMap.get("STORAGE_TYPE"),returnMessageOnImpU);
						if(commandis == null) {
							commandis = regsctCache.get(updatableSCTFile.getName());
						}
						logger.info("transaction data...updatablesct");
						if(!alreadyImportedUpdatableSCT) {
							writeintoscttocommandmappingsfile(raf_scttoremoteStorageCommandFile,commandis,updatableSCTFile);
						}		
										  
					} else {
						logger.info("import _a.SCT failed so not importing _u.SCT " + updatableSCT );
					}
				    
						if(raf_scttoremoteStorageCommandFile !=null)
						  raf_scttoremoteStorageCommandFile.close();
						
					} else {
						// Local storage registers the two split files by path.
						sctSplitFiles.add(archiveSCT);
						sctSplitFiles.add(updatableSCT);
					}
					scttosplitsctFile.put(sctFilePathis, sctSplitFiles);
				}
	
				
			} else {
				throw new Exception("The meta table ID cannot be null for the "+tableName+"table.");
			}

		}
		
		List<String> sctSplitFilesAll = new ArrayList<String>();
		List<String> bcpForupdate = new ArrayList<String>();
		for (String splitSuccessSCT : splitSuccessSCTs) {
			List<String> sctSplitFiles = scttosplitsctFile.get(splitSuccessSCT);
			String bcpAbsPath = sctToBcpmap.get(splitSuccessSCT);
			File bcpFile = new File(bcpAbsPath);
			tableName = sctFiletoTableMap.get(splitSuccessSCT);
		    if(tableName == null)
		    	tableName = getTableNameforBcp(jobIdExecutionDirectory, bcpFile.getName());		    	
				
		    //for remote storage the split files are read back from the command mapping file
			if (remoteStorage) {
				// For remote storage the reference pair is read back from the mapping file by SCT
				// name: "42_T_1.bcp" looks up 42_T_1_a.sct and 42_T_1_u.sct.
				scttoremoteStorageCommandFile = new File(jobIdExecutionDirectory, "sct_to_remote_storage_command.mapping");
				sctSplitFiles = readCommandFromFileForRemoteStorage(scttoremoteStorageCommandFile, bcpFile.getName().replace(".bcp", ".sct"));
				logger.info("REMOTE STORAGE > sct files command for table " + " " + tableName + " is "+ sctSplitFiles);
				scttosplitsctFile.put(splitSuccessSCT, sctSplitFiles);
			}
		
			for(String sctSplitFile : sctSplitFiles) {
				sctSplitFilesAll.add(sctSplitFile);
			}
			logger.debug("***start***");
			logger.debug("bcp :: " + bcpAbsPath);
			logger.debug("sct :: " + splitSuccessSCT);
			logger.debug("sct split files :: " + sctSplitFiles);
			logger.debug("tablename :: " + tableName);
			logger.debug("tableid :: " + tableNameIdMap.get(tableName));
			logger.debug("***-end-***");
			bcpForupdate.add(bcpAbsPath);
			// Every pair is marked "reg sct" before the single registration call, so an
			// interrupted run resumes at this stage.
			sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "reg sct" , Current_TimeStamp );
		}
	
		List<String> returnMessageOnRegSCt = new ArrayList<String>();
		RandomAccessFile outFileRegSct = null;
		try {
			returnMessageOnRegSCt = SandCLI.regSCTFile(ssaHost, ssaPort, ssaArvhiveUser, ssaPassword, sctSplitFilesAll, outFileRegSct, archiveArea);
			logger.info("compare the log of regsct for "+sctSplitFilesAll.size()/2+" files");
			List<String> regFailedSctList = new ArrayList<String>();
			for (String splitSuccessSCT : splitSuccessSCTs) {
				//stop the thread if the error threshold is reached
				if(getCurrentErrorValue() >= errorThreshold ) {
					logger.info("current Error value " + getCurrentErrorValue() + " and error threshold " + errorThreshold);
					throw new RuntimeException("The File Archive Loader errors reached the threashold limit.");
				}								
				logger.info("split succ > " + splitSuccessSCT);
				
				boolean regsucc = false;
				List<String> sctSplitFiles = scttosplitsctFile.get(splitSuccessSCT);
				// Index 0 holds the _a entry and index 1 the _u entry.
				String sctSplitasct = sctSplitFiles.get(0).trim();
				String sctSplitusct = sctSplitFiles.get(1).trim();
				
				
				String bcpAbsPath = sctToBcpmap.get(splitSuccessSCT);
				tableName = sctFiletoTableMap.get(splitSuccessSCT);
			    if(tableName == null)
			    	tableName = getTableNameforBcp(jobIdExecutionDirectory, new File(bcpAbsPath).getName());
			    logger.debug("***start***");
			    logger.debug("bcp :: "+ bcpAbsPath);
			    logger.debug("sct :: "+ splitSuccessSCT);
			    logger.debug("sct split files :: "+ sctSplitFiles);
			    logger.debug("tablename :: "+ tableName + " -- " +
			    		"tableid :: " + tableNameIdMap.get(tableName));
			    logger.debug("***&end&***");
				bcpForupdate.add(bcpAbsPath);	
				boolean fileFound = false;
				// Matches output lines to this pair. A "Register pair files" line naming both
				// halves (file names for local paths, references as they stand for remote storage)
				// sets fileFound, and the next decisive line rules. "2 files were registered
				// successfully.", or an error saying the file is already registered, means
				// success; any other error line means failure, and with no matching pair line
				// regsucc stays false.
				for (String errormsg: returnMessageOnRegSCt) {
						if(fileFound) {
							if(errormsg.equalsIgnoreCase("2 files were registered successfully.")){
								logger.info("found two files reg successfully and setting regsucc flag to true");
								regsucc = true;
								break;
							} else if(SandCLI.isLogContainsError(errormsg) && errormsg.contains("This file is already registered")){
								regsucc = true;
								break;
							} else if(SandCLI.isLogContainsError(errormsg) && !errormsg.contains("This file is already registered")){
								logger.info("regsct failed with error " + errormsg);
								regsucc = false;
								break;
							}
						}
						if(errormsg.contains("Register pair files")) {
							String afileName = "";
							String ufileName = "";
							if (sctSplitusct.endsWith(".sct")) {
								ufileName = new File(sctSplitusct).getName();
								afileName = new File(sctSplitasct).getName();
							} else {
								ufileName = sctSplitusct;
								afileName = sctSplitasct;
							} 
							if(errormsg.contains(afileName) && errormsg.contains(ufileName)) {
								fileFound = true;
							}
						} 						
				}
				// On success the original SCT is deleted, and for remote storage both local halves
				// as well; with local storage the halves stay registered in place.
				if (regsucc) {
					logger.info("register sct success updating the amhome for bcp " + bcpAbsPath + " to " + "load success");
					sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "load success", Current_TimeStamp);
					//delete the sct file if the load is success
					String sctFilePathis = bcpFiletoSctFileMap.get(bcpAbsPath);
					LoaderUtil.deleteFileAndDir(new File(sctFilePathis));
					
					if(remoteStorage) {
						File archiveSct = new File(sctFilePathis.replace(".sct", "_a.sct"));
						File updateSct = new File(sctFilePathis.replace(".sct", "_u.sct"));
						LoaderUtil.deleteFileAndDir(archiveSct);
						LoaderUtil.deleteFileAndDir(updateSct);
					}
				} else {
					logger.info("register sct not success updating the amhome for bcp " + bcpAbsPath+ " to " + "reg sct failed");
					// A failure counts towards the limit of 4 that is checked at the start of the
					// next call.
					sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "reg sct failed", Current_TimeStamp);
					regFailedSctList.add(splitSuccessSCT);
					//increment the regsct error counter for the thread
					regsctThreadIncr();
				}
				
			}
			//report all data files which failed to register
			if(regFailedSctList.size() > 0){
				throw new Exception("Cannot register the following data files: " + regFailedSctList);
			}
		} catch (Exception e) { 			
			e.printStackTrace();
			// Only the "ssaserver is not up" case keeps a specific message. Every other message,
			// including the per-file failures, becomes the generic one.
			if(e.getMessage().contains("ssaserver is not up"))
				throw new Exception("Cannot register data files because File Archive Service is down.");
			else
				throw new Exception("Registering SCT files failed. Please check the log for additional information.");
		}
	}
   
    /**
     * Reports whether a file name already has a recorded reference. A regsctCache entry answers at
     * once; otherwise the mapping file is read from its current position for a line whose part
     * before "=" equals the name, ignoring case. A read failure counts as not found.
     */
    private synchronized boolean DuplicateEntryExists(RandomAccessFile raf_scttoremoteStorageCommandFile,String name){
        logger.info("Duplicate Exists ??? looking for sct file " + name);
        if (regsctCache.get(name) == null)
        {
        	String datais="";
        	try {
				while((datais=raf_scttoremoteStorageCommandFile.readLine())!=null)
				{
					if(datais.contains("="))
					{
						String[] data=datais.split("=");
						String filepart=data[0];
						if(filepart.equalsIgnoreCase(name))
						{
							return true;
						}
					}
				}
	        	//reading of file complete 
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        }
        else {
        	return true;
        }
    }
    /**
     * regSct runs on the registrar thread, which is the thread that increments this counter;
     * loadTransactionData resets it before starting that thread.
     */
    private void regsctThreadIncr()
    {
        regsctErrorCounter++;
    }
    private int getRegsctErrorCounter()
    {
        return regsctErrorCounter;
    }
    /**
     * Returns the references for "<name>_a.sct" at index 0 and "<name>_u.sct" at index 1, from the
     * cache when both are there and otherwise from the mapping file. Blank lines are skipped, and
     * every other line must contain "=". Because add(1, …) needs index 0 to be filled, the _a line
     * must come before the _u line, which is the order both writers use. When neither name is
     * found, the list is empty.
     */
    private synchronized List<String> readCommandFromFileForRemoteStorage(File scttoremoteStorageCommandFile,String splitSuccessSCT) throws IOException
    {
        List<String> retList=new ArrayList<String>(2);
        String uSct = splitSuccessSCT.replace(".sct", "_u.sct");
        String aSct = splitSuccessSCT.replace(".sct", "_a.sct");
        logger.info("looking for "+uSct);
        logger.info("looking for "+aSct);
        if(regsctCache.get(uSct)!=null && regsctCache.get(aSct)!=null)
        {
            retList.add(0, regsctCache.get(aSct));
            retList.add(1, regsctCache.get(uSct));

        }
        else
        {
            RandomAccessFile raf=new RandomAccessFile(scttoremoteStorageCommandFile,"r");
            raf.seek(0);
            String line = "";
            while((line = raf.readLine()) != null)
            {
                if(line.equalsIgnoreCase(""))
                    continue;
                int position = line.indexOf("=");
                String sctFile = line.substring(0,position) ;
                String command = line.substring(position+1);
                if(aSct.equalsIgnoreCase(sctFile) )
                {
                    retList.add(0,command);
                }
                else
                if(uSct.equalsIgnoreCase(sctFile))
                {
                    retList.add(1,command);
                }
                else
                    continue;
            }
            raf.close();
        }
        
        return retList;
    }
    
    /**
     * Looks up a plain .bcp name in bcpfile_table.mappings after removing .zip, .gzip or .gz from
     * each mapping name. The comparison ignores case, the last match wins, and "" is returned when
     * nothing matches.
     */
    private String getTableNameforBcp(File jobDir , String bcpFileName) throws IOException
    {
    	File mappingFile = new File(jobDir,"bcpfile_table.mappings");
    	RandomAccessFile raf = new RandomAccessFile(mappingFile,"r"); 
    	String line = "";
        String returnString = "";
        while((line = raf.readLine()) != null)
        {
        	int position = line.indexOf("=");
        	String bcpName = line.substring(0,position);
        	String tabName = line.substring(position+1);
        	if(bcpName.endsWith(".bcp.zip"))
        	{
        		bcpName = bcpName.replace(".zip", "");
        	}else if(bcpName.endsWith(".bcp.gzip"))
        	{
        		bcpName = bcpName.replace(".gzip", "");
        	}else if(bcpName.endsWith(".bcp.gz"))
        	{
        		bcpName = bcpName.replace(".gz", "");
        	}
        	if(bcpName.equalsIgnoreCase(bcpFileName))
        	{
        		returnString = tabName;
        	}
        }
        raf.close();
    	return returnString;
    }

    
    /*
     * Registers the sct files of the tables whose loading has finished and
     * deletes their loading directories.
     */
    private class sctRegistrarThread implements Runnable{
    	
        /**
         * Set when findAllRegistered reports that every counted BCP reached "load success"; it
         * ends the polling loop.
         */
        boolean allregistered = false;
        //keep a map of bcpfile to tableis - needed to call regsct later
        private Map<String, String> bcptotableNameMap = new HashMap<String, String>();
        //keep a map of tableName to tableId - needed to call regsct later
        private Map<String, String> tableNametoIdMap = new HashMap<String, String>();
        //map of tableName to schema of table
        private Map<String, String> tableSchemaMap = new HashMap<String, String>();
        File jobIdExecutionDirectory;
        Map<String, String> extStorageAttrsMap;
        String ssaHost;
        String ssaPort;
        String ssaConnectionName;
        String archiveArea;
        String ssaArchiveUser;
        String ssaPassword;
        int archiveJobId;
        int loaderJobId;
        int loaderJobStepId;
        String tableName;
        Set<String> tableNameSet = new HashSet<String>();  
        /**
         * The constructor does not set this field, so it keeps its default false when SCT names
         * are derived here.
         */
        boolean isStructuredAttachmentFlow;
        String sctFileDir;
		/**
		 * archiveArea2 is accepted but not stored.
		 */
		public sctRegistrarThread(Map<String, String> bcptotableNameMap,
                Map<String, String> tableNametoIdMap,
                Map<String, String> tableSchemaMap, File jobIdExecutionDirectory,
                Map<String, String> extStorageAttrsMap, String ssaHost,
                String ssaPort, String ssaConnectionName, String archiveArea,
                String archiveArea2, String ssaArchiveUser, String ssaPassword,
                Integer archiveJobId,
                Integer loaderJobId, Integer loaderJobStepId,String sctFileDir) {
			this.bcptotableNameMap = bcptotableNameMap;
			this.tableNametoIdMap = tableNametoIdMap;
			this.tableSchemaMap = tableSchemaMap;
			this.jobIdExecutionDirectory = jobIdExecutionDirectory;
			this.extStorageAttrsMap = extStorageAttrsMap;
			this.ssaHost = ssaHost;
			this.ssaPort = ssaPort;
			this.ssaConnectionName = ssaConnectionName;
			this.archiveArea = archiveArea;
			this.ssaArchiveUser = ssaArchiveUser;
			this.ssaPassword = ssaPassword;
			this.archiveJobId = archiveJobId;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			this.sctFileDir = sctFileDir;
		}

		/**
		 * Polls every 5 seconds until all files are registered or the job is marked terminated.
		 * Each pass takes the BCP files at "loading ndl success", or, when none are pending and
		 * isSpecialCase holds, the ones at "reg sct failed". It passes them to regSct and removes
		 * the finished tables' directories. After termination it makes one final pass after 10
		 * seconds, and on its normal exit it sets regTablesDone.
		 */
		@Override
        public void run(){
			
			while(!allregistered){
				if(findJobTerminated(loaderJobId)){
					logger.info("job terminated @first loop only.. breaking. ");
					break;
				}
				try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                	e.printStackTrace();
                }
				
				try {
							String sctFileAbsPath = "";
                            List<String> bcpFileAbsPath = new ArrayList<String>();
							List<String> sctFileAbsPathList = new ArrayList<String>();
							Map<String,Integer> tabletosctcount = new HashMap<String,Integer>();
							
							try {
								tableNameSet = new HashSet<String>();
								tableName = "";
								bcpFileAbsPath = getCompletedTableBcpList();
								logger.info("Number of bcp files for regsct : "+bcpFileAbsPath.size());
								// This is the retry case: nothing is waiting, not every file is
								// registered, and every table with failed registrations has only
								// "load success" and "reg sct failed" rows.
								if(bcpFileAbsPath.size() == 0 && (!findAllRegistered()) && isSpecialCase(archiveJobId,loaderJobId , loaderJobStepId))
						    	       {
						    	    	logger.info("spl case...");
						    	    	 String regsct_failed = "SELECT DISTINCT META_TABLE_ID FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE STATUS='reg sct failed' AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
						    	         List<Integer> metatableids = sandloaderdao.getMetaTableIdbyStatus(regsct_failed);
						    	         for(Integer mtid : metatableids)
						    	         {
						    	        	 logger.info("new code ... meta_table_id is "+mtid);
						    	        	 if(mtid != null)
						    	        	 {
						    	        		 String bcp_list_to_MSG = "SELECT BCP_FILE_PATH FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE STATUS = 'reg sct failed'  AND META_TABLE_ID = "+mtid+" AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
						    	        		 List<String> bcpList = sandloaderdao.getbcpFileListbyStatus(bcp_list_to_MSG);
						    	        		 for(String bcp : bcpList)
							    	        	 {
						    	        			 if(bcp != null)
						    	        			 {
						    	        				 bcpFileAbsPath.add(bcp);
						    	        			 }
							    	        	 }
						    	        		 
						    	        	 }
						    	         } 
						    	    	 
						    	       }
								for(String bcpFile : bcpFileAbsPath){
	                                sctFileAbsPath = bcpFiletoSctFileMap.get(bcpFile);
	                                File bcpFileFile = new File(bcpFile);
	                                String bcpFileNameNoZip = bcpFileFile.getName();
	                                tableName = sctFiletoTableMap.get(sctFileAbsPath);
	                                if(tableName == null)
	                                {
	                                	tableName = getTableNameforBcp(jobIdExecutionDirectory,bcpFileNameNoZip);
	                                }
									tableNameSet.add(tableName);
									// The per-table SCT counts are used only for the log lines,
									// doubled because each SCT becomes an _a and a _u file.
									if(tabletosctcount.get(tableName)==null)
										tabletosctcount.put(tableName, 1);
									else
										tabletosctcount.put(tableName,tabletosctcount.get(tableName)+1);
	                                
	                                if(sctFileAbsPath == null)
	                                {
	                                	if(!isStructuredAttachmentFlow)
	                                		sctFileAbsPath = new File(sctFileDir,bcpFileNameNoZip.replace(".bcp", ".sct")).getAbsolutePath();
	                                	else
	                                	{
	                                		if(bcpFileNameNoZip.startsWith(archiveJobId+"_"))
		                                		sctFileAbsPath = new File(sctFileDir,bcpFileNameNoZip.replace(".bcp", ".sct")).getAbsolutePath();
		                                	else
		                                		sctFileAbsPath = new File(sctFileDir,archiveJobId+"_"+bcpFileNameNoZip.replace(".bcp", ".sct")).getAbsolutePath();
	                                	}
	                                		
	                                }
	                                sctFileAbsPathList.add(sctFileAbsPath);
	                            }
								for(String tabName : tableNameSet){
			                         String message = "Registering "+tabletosctcount.get(tabName)*2+ " sct files of "+tabName+" - started";
			                         LoaderUtil.log(loaderJobId, loaderJobStepId, message);
			                    }
		                        logger.info("List is  " + sctFileAbsPathList + "   " + sctFileAbsPathList.size());
	
	                            if(sctFileAbsPathList!=null && sctFileAbsPathList.size()>0) {
	                            	
	                                regSct((Map<String, String>) getObjectFromFile(new File(jobIdExecutionDirectory, "tableSchemaMap.ser")),
	                                        jobIdExecutionDirectory, extStorageAttrsMap, tableNametoIdMap,
	                                        ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea,
	                                        ssaArchiveUser, ssaPassword, archiveJobId, loaderJobId, loaderJobStepId,
	                                        sctFileAbsPathList,bcpFileAbsPath,null,
	                                        sctFileDir);
	                                
	                                for(String tabName : tableNameSet){
	                                    String tableId = tableNametoIdMap.get(tabName);
	                                    File tableDir = new File(jobIdExecutionDirectory,tableId+"");
	                                    logger.info("deleting the folder "+tableDir.getAbsolutePath());
	                                    // The whole table-id directory is removed once its files
	                                    // have been passed to regSct.
	                                    deleteFileAndDirSaveNdl(tableDir);
	                                    String message = "Registering "+tabletosctcount.get(tabName)*2+ " sct(s) of "+tabName+" - complete";
					                    LoaderUtil.log(loaderJobId, loaderJobStepId, message);
	                                    
	                                }
	                            }
	                        }
	                        catch (Exception e) {
	                        	logger.info("exception while finding bcp list");
	                        	e.printStackTrace();
	                        	// Only the registration-limit failure stops the thread; other
	                        	// exceptions are logged and the next pass retries.
	                        	if(e.getMessage().contains("threashold regsct limit"))
	                        	{
	                        		regsctSuccess = false;
			                        throw new RuntimeException(
			                                "The File Archive Loader job reached the error threshold limit.");
	                        	}
	                        } 
								allregistered = findAllRegistered();
	                        if(allregistered)
                            {
                            } else if(findJobTerminated(loaderJobId)){
                            	//wait for a while to get all bcp's
                            	sctFileAbsPathList = null;
								sctFileAbsPathList = new ArrayList<String>();
								Thread.sleep(10000);
								tableNameSet = new HashSet<String>();
								tableName = "";
								bcpFileAbsPath = getCompletedTableBcpList();
								if(bcpFileAbsPath.size() == 0 && (!findAllRegistered()) && isSpecialCase(archiveJobId,loaderJobId , loaderJobStepId))
						    	       {
						    	    	logger.info("spl case...");
						    	    	 String regsct_failed = "SELECT DISTINCT META_TABLE_ID FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE STATUS='reg sct failed' AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId+" ";
						    	         List<Integer> metatableids = sandloaderdao.getMetaTableIdbyStatus(regsct_failed);
						    	         for(Integer mtid : metatableids)
						    	         {
						    	        	 logger.info("new code ... meta_table_id is "+mtid);
						    	        	 if(mtid != null)
						    	        	 {
						    	        		 String bcp_list_to_MSG = "SELECT BCP_FILE_PATH FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE  STATUS = 'reg sct failed'  AND META_TABLE_ID = "+mtid+" AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
						    	        		 List<String> bcpList = sandloaderdao.getbcpFileListbyStatus(bcp_list_to_MSG);
						    	        		 for(String bcp : bcpList)
							    	        	 {
						    	        			 if(bcp != null)
						    	        			 {
						    	        				 logger.info("new code...bcp_file is "+bcp);
						    	        				 bcpFileAbsPath.add(bcp);
						    	        			 }
							    	        	 }
						    	        		 
						    	        	 }
						    	         }
						    	    	 
						    	       }
								
								for(String bcpFile : bcpFileAbsPath){
	                                sctFileAbsPath = bcpFiletoSctFileMap.get(bcpFile);
	                                tableName = sctFiletoTableMap.get(sctFileAbsPath);
	                                String bcpFileName=new File(bcpFile).getName();
	                                if(tableName==null)
	                                tableName = getTableNameforBcp(jobIdExecutionDirectory,bcpFileName);
									tableNameSet.add(tableName);
									File bcpFileFile = new File(bcpFile);
                                    String bcpFileNameNoZip = bcpFileFile.getName();
                                    if(tabletosctcount.get(tableName)==null)
											tabletosctcount.put(tableName, 1);
										else
											tabletosctcount.put(tableName,tabletosctcount.get(tableName)+1);
                                    
                                    if(sctFileAbsPath == null)
                                    {
                                    	if(!isStructuredAttachmentFlow)
                                    		sctFileAbsPath = new File(sctFileDir,bcpFileNameNoZip.replace(".bcp", ".sct")).getAbsolutePath();
                                    	else
	                                		sctFileAbsPath = new File(sctFileDir,archiveJobId+"_"+bcpFileNameNoZip.replace(".bcp", ".sct")).getAbsolutePath();
                                    }
	                                sctFileAbsPathList.add(sctFileAbsPath);
	                            }
								for(String tabName : tableNameSet){
			                         String message = "Registering "+tabletosctcount.get(tabName)*2+ " sct(s) of "+tabName+" - started";
			                         LoaderUtil.log(loaderJobId, loaderJobStepId, message);
			                    }
	                                regSct((Map<String, String>) getObjectFromFile(new File(jobIdExecutionDirectory, "tableSchemaMap.ser")),
	                                        jobIdExecutionDirectory, extStorageAttrsMap, tableNametoIdMap,
	                                        ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea,
	                                        ssaArchiveUser, ssaPassword, archiveJobId, loaderJobId, loaderJobStepId,
	                                        sctFileAbsPathList,bcpFileAbsPath,null,
	                                        sctFileDir);
	                                
	                                for(String tabName : tableNameSet){
	                                    String tableId = tableNametoIdMap.get(tabName);
	                                    File tableDir = new File(jobIdExecutionDirectory,tableId+"");
	                                    logger.info("deleting the folder "+tableDir.getAbsolutePath());
	                                	deleteFileAndDir(tableDir);
	                                	String message = "Registering "+tabletosctcount.get(tabName)*2+ " sct(s) of "+tabName+" - complete";
					                    LoaderUtil.log(loaderJobId, loaderJobStepId, message);
	                                }
	                                break;
                            }
                        }
                        catch(Exception e){
                        	e.printStackTrace();
                        	if(e.getMessage().contains("threashold regsct limit"))
                        	{
                        		regsctSuccess = false;
		                        throw new RuntimeException(
		                                "The File Archive Loader job reached the error threshold limit.");
                        	}
                        }
            }
            // regSct has already set regTablesDone when it hit the registration limit; this sets
            // it for the normal end of the loop.
            allregistered = findAllRegistered();
            if(allregistered)
            {
            	logger.info("allregistered = "+allregistered+" - regsctthread terminated - Reason : All SCTs registered.");
            	regTablesDone = true;
            }
            else{
            	logger.info("job errored out...");
            	regTablesDone = true;
            }
            
            LoaderUtil.log(loaderJobId, loaderJobStepId, "Registering all sct(s) complete");	
        }

        private boolean findAllRegistered() {
        	// True only when the DAO's registered count equals bcpfilecount and that count is
        	// above zero.
        	List<Integer> count =	sandloaderdao.allLoadDone(archiveJobId,loaderJobId,loaderJobStepId,Current_TimeStamp);
        	logger.info("[findAllRegistered] no of files registered " + count.get(0) + " no of bcps " + bcpfilecount);
    		if(count!=null ) {
    			if(count.get(0) == bcpfilecount && bcpfilecount > 0 )
    				return true;
    			else
    				return false;

    		} else {
    			return false;
    		}
    	}
    
       public List<String> getCompletedTableBcpList() {
    	   List<String> bcps = sandloaderdao.getNdlLoadingSuccessTables(archiveJobId,loaderJobId,loaderJobStepId,Current_TimeStamp);
    	   return bcps;


       }
       
       public  boolean findJobTerminated(int loaderJobId){
   		
       	List<String> status = sandloaderdao.getjobStatus(loaderJobId);
       	// A loader job status of "E" or "T" ends the registrar.
       	if(status.get(0).equalsIgnoreCase("E") || status.get(0).equalsIgnoreCase("T")){
   			logger.info("job errored out.");
   			return true;
   		}
       	return false;
       }
       
    }
	
	/**
	 * Records the failed stage for a BCP file: the first stage whose flag is false, so an unzip
	 * that succeeded followed by an NDL that was not created gives "creating ndl failed". With all
	 * three flags true, the status is written as an empty string.
	 */
	public synchronized void updateBcpStatus(boolean unzipdone, boolean createndldone,
			boolean loadndldone, File tableBcpDir, String bcpAbsPath, String tableName,int tableId , int loaderJobId, int loaderJobStepId,int archiveJobId) {
		String status ="";
		if(!unzipdone){
			status = "unzipping bcp failed";
		}else if(!createndldone){
			status = "creating ndl failed";
		}else if(!loadndldone){
			status = "loading ndl failed";
		}
		logger.info("loading failed "+status+ " for file  "+ bcpAbsPath);
		sandloaderdao.updateBcpStatus(bcpAbsPath,tableName,tableId,loaderJobId,loaderJobStepId,archiveJobId,status, Current_TimeStamp);
	}

	/**
	 * True when at least one table has "reg sct failed" rows and every such table's rows are only
	 * "load success" or "reg sct failed"; the registrar then retries the failed files. For
	 * example, statuses {load success, reg sct failed} qualify, while {reg sct failed, loading
	 * ndl} do not.
	 */
	public boolean isSpecialCase(int archiveJobId, int loaderJobId,
			int loaderJobStepId) {
		String regsct_failed = "SELECT DISTINCT META_TABLE_ID FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE STATUS='reg sct failed' AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
		List<Integer> metatableids = sandloaderdao.getMetaTableIdbyStatus(regsct_failed);
		boolean returnval =true;
		if(metatableids.size()==0){
			returnval =false;
		}
		for(Integer metatableid : metatableids){
			String query = "SELECT DISTINCT STATUS FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE META_TABLE_ID = "+metatableid+" AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
			List<String> status = sandloaderdao.getstatusbytableid(query);
			if(status.size()==1 && status.get(0).equalsIgnoreCase("load success")){
				logger.info("for table "+ metatableid + " all are success");
				continue;
			}
			for(String statusis : status){
				if("load success".equalsIgnoreCase(statusis) || "reg sct failed".equalsIgnoreCase(statusis)){
					continue;
				}else{
					logger.info("not a spl case");
					return false;
				}
			}
		}
		return returnval;
	}

	/**
	 * True when no file is at "loading ndl".
	 */
	public boolean isLoadingNdlCountZero(int archiveJobId, int loaderJobId,
			int loaderJobStepId) {
		if(sandloaderdao.getCountofThisStatus(archiveJobId, loaderJobId, loaderJobStepId,"loading ndl")==0){
			return true;
		}
		return false;
	}

	/**
	 * Deletes a directory tree. Plain files other than *.ndl.complete go first, while
	 * subdirectories and *.ndl.complete files are passed to this method again, which deletes a
	 * plain file directly. Any files still present are then deleted, and finally the directory
	 * itself.
	 */
	void deleteFileAndDir(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()&& !tempFile.getName().endsWith(".ndl.complete")) {
					tempFile.delete();
				}else{
					deleteFileAndDir(tempFile);
				}
			}
			tableTempFiles = new File(in.getAbsolutePath()).listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile() && tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		in.delete();
	}
	
	
	/**
	 * Works like deleteFileAndDir, except that its second pass keeps files ending in .ndl; plain
	 * files other than *.ndl.complete, .ndl files included, are deleted in the first pass.
	 */
	private void deleteFileAndDirSaveNdl(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()&& !tempFile.getName().endsWith(".ndl.complete")) {
					tempFile.delete();
				}else{
					deleteFileAndDir(tempFile);
				}
			}
			tableTempFiles = new File(in.getAbsolutePath()).listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile() && tempFile.exists() && !tempFile.getName().endsWith(".ndl")) {
					tempFile.delete();
				}
			}
		}
		in.delete();
	}

	private synchronized int getCurrentErrorValue() {
		return currentErrorValue;
	}

	/**
	 * Synchronized with the getter so the shared count stays consistent across workers; the
	 * assignment increments the count by exactly one.
	 */
	private synchronized void currentErrorValuePlusPlus() {
		this.currentErrorValue = ++currentErrorValue;
	}

	/**
	 * Entry point for the DDL step: it logs, runs updateDdl and tags UPDATE_DDL as complete,
	 * producing the files the load steps read.
	 */
	@Override
	protected void updateDDLStep(Integer loaderJobId, Integer loaderJobStepId,
			HashMap<String, String> repAttrs, File jobDir,
			File metadataFile, Integer archiveJobId) throws FileNotFoundException, IOException, Exception {
		LoaderUtil.log(loaderJobId, loaderJobStepId,
				"Extracting ddl from metadata file");
		updateDdl(loaderJobId, loaderJobStepId, repAttrs, jobDir, metadataFile,
				archiveJobId);
		tagStepCompleted("UPDATE_DDL", jobDir);
	}
	
	/**
	 * Loads every "name=reference" line of the mapping file into regsctCache. Lines whose
	 * reference contains another "=" split into more than two parts and are skipped, and "rw" mode
	 * creates the file when it is absent.
	 */
	private synchronized void populateCache(File scttoremoteStorageCommandFile) throws Exception {
		logger.info("populating cache...");
		RandomAccessFile commandFile = new RandomAccessFile(scttoremoteStorageCommandFile, "rw");
		String line = "";
		while ((line = commandFile.readLine()) != null) {
			if (line.contains("=")) {
				String[] fileData = line.split("=");
				if (fileData != null && fileData.length == 2) {
					logger.info(fileData[0] + "=" + fileData[1]);
					regsctCache.put(fileData[0], fileData[1]);
				}
			}
		}
		commandFile.close();
		commandFile = null;
	}
}
