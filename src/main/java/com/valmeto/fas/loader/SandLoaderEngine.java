package com.valmeto.fas.loader;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory.get("SandLoaderDAO");

	int bcpfilecount = -1;

	List<String> sctList = new ArrayList<>();

	Map<String, String> sctFiletoTableMap = new HashMap<>();

	Map<String, String> sctFiletoBcpFileMap = new HashMap<>();

	Map<String, String> bcpFiletoSctFileMap = new HashMap<>();

	String COPYING_BCP = "copying bcp";

	String COPYING_BCP_FAILED = "copy bcp failed";

	boolean regTablesDone = false;

	private boolean isStructuredFlow = false;

	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);

	private static int maxThreadCount = Runtime.getRuntime().availableProcessors() / 2;

	private static long sleepTimeMillis = 1000l;

	private File ddlFile = null;

	HashMap<String, String> tableBCPFileMapping = new HashMap<String, String>();

	HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap = new HashMap<String, HashMap<String, ArrayList<String>>>();

	HashMap<String, String> regsctCache = new HashMap<String, String>();

	private String sctFilePath = null;

	private HashMap<String, String> bcpfilenametotablemap;

	private static boolean isWindows = false;

	private static String chmod = null;

	private static Long maxBcpGroupSize = 0L;

	private static int errorThreshold;

	private int currentErrorValue;

	private int regsctErrorCounter;

	private final int errorThresholdRegSct = 4;

	private boolean regsctSuccess = true;

	static {

		String threadCountInProps = System.getProperty("informia.faThreadCount");
		if ((threadCountInProps != null) && (threadCountInProps.trim().length() > 0)) {
			maxThreadCount = Integer.parseInt(threadCountInProps);
		}
		if (maxThreadCount < 1) {
			maxThreadCount = 1;
		}

		if (System.getProperty("informia.ThreadManagerSleepTime") != null) {
			sleepTimeMillis = Integer.parseInt(System.getProperty("informia.ThreadManagerSleepTime").trim());
		}

		String archiveAreaRet = System.getProperty("informia.defaultArchiveAreaRetention");
		if ((archiveAreaRet != null) && (archiveAreaRet.trim().length() > 0)) {
			archiveAreaRetentionPeriod = archiveAreaRet;
		}

		if (System.getProperty("informia.sctPremissionCommand") != null) {

			chmod = System.getProperty("informia.sctPremissionCommand");
		}

		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") != -1) {

			isWindows = true;

		}
		if (System.getProperty("informia.maxBcpGroupSize") != null) {
			try {
				logger.debug("maximum bcp group size is " + (System.getProperty("informia.maxBcpGroupSize").trim())
						+ " MB..");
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

		if (status.size() == 0) {
			return false;
		}
		return returnString;
	}

	@Override
	public void validateArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs,
			File jobDir) throws Exception {
		SandCLI sandCLI = new SandCLI();
		File dbExists = new File(jobDir, "dbExists.out");
		RandomAccessFile outputFile = new RandomAccessFile(dbExists, "rw");
		String command = "SELECT * FROM SDS_CAT_DB WHERE NAME = '"
				+ escapeSqlLiteral(repAttrs.get("SM_ARCHIVE_NAME").toUpperCase()) + "';";

		List<String> commandList = new ArrayList<>();
		commandList.add(command);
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

	@Override
	protected void checkImportHistory(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String, String> repAttrs, File jobDir, File importCheckDir) throws Exception {
		int counter = 0;

		while (!regTablesDone) {
			logger.info("check import history paused - resumes once regsct completes - Check after 60 seconds again");
			counter++;
			Thread.sleep(60000);

			if (bcpfilecount < 0 || sandloaderdao.getCountofThisStatus(archiveJobId, loaderJobId, loaderJobStepId,
					"load success") == bcpfilecount) {
				break;
			}

		}

		if (!regsctSuccess) {
			throw new Exception("The Check Import History step stopped because the data file registration failed.");

		}

		LoaderUtil.log(loaderJobId, loaderJobStepId, "Checking import history for jobId " + archiveJobId);
		File sctDir = new File(repAttrs.get("SSA_SCT_DIRECTORY"));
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
			if ((sctFileName.endsWith("_u.sct") || sctFileName.endsWith("_a.sct"))
					&& sctFileName.startsWith(archiveJobId + "_")) {
				validSCTFiles.add(sctFile);
			}
		}
		String pathByOs = null;
		if (extStorageAttrMap.get("STORAGE_TYPE") != null
				&& !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
				&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
			pathByOs = getRemoteStorageCommand(extStorageAttrMap);
			if (pathByOs.endsWith("/"))
				pathByOs = pathByOs.substring(0, pathByOs.length() - 1);
		} else {

			pathByOs = sctDir.getAbsolutePath();
			if (isWindows) {
				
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
		if (extStorageAttrMap.get("STORAGE_TYPE") != null
				&& !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
				&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()
				&& (extStorageAttrMap.get("STORAGE_TYPE").equalsIgnoreCase("centera_vim")
						|| extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimgateway")
						|| extStorageAttrMap.get("STORAGE_TYPE").equalsIgnoreCase("EMC_ATMOS"))) {

			Map<String, Integer> tableMapFromFile = getTableCount(jobDir.getAbsolutePath());
			for (String tableName : tableMapFromFile.keySet()) {
				logger.debug("tableName::" + tableName + ":count:" + tableMapFromFile.get(tableName));
			}

			String sctFileList = "";
			sctFileList = readSctCommandForRemoteStorage(jobDir.getAbsolutePath(), pathByOs);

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
				if (SandCLI.isLogContainsError(message) || (message.trim().startsWith("0 rows fetched")
						&& !message.trim().equals(""))) {
					error = true;
					errorMsg = message;
				} else if (message.contains("TABLENAME.SCT") && !message.contains("SELECT 'TABLENAME.SCT'")) {

					String[] split = message.split("\\s+");
					tableMapFromDB.put(split[1].trim(), Integer.parseInt(split[2].trim()));
				}
			}
			for (String tableName : tableMapFromDB.keySet())
				logger.debug("tableName::" + tableName + ":count:" + tableMapFromDB.get(tableName));

			for (String tableName : tableMapFromFile.keySet()) {

				if (tableMapFromDB.containsKey(tableName)) {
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
			for (File sctFile : validSCTFiles) {
				if (!sctFilesFromDB.contains(sctFile.getName())) {
					sctFailure = true;
					sctFailureMsg = sctFile.getName() + " ," + sctFailureMsg;
				}
			}

		}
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

	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
