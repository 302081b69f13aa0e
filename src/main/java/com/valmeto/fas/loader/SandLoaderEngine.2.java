package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.loader.util.ConvertXslToBcp;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.loader.util.SandConvertMdXmlToBcp;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.util.SandConstants;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	int bcpfilecount=-1;

	private boolean isStructuredFlow = false;

	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);
	private static int maxThreadCount;

	private static long sleepTimeMillis;
	HashMap<String,HashMap<String, ArrayList<String>>> sandTabColTypeMap = new HashMap<String,HashMap<String, ArrayList<String>>>();

	HashMap<String, String> regsctCache = new HashMap<String, String>();

	private HashMap<String, String> bcpfilenametotablemap;

	private int currentErrorValue;

	private int regsctErrorCounter;

	@Override
	protected void loadMetaData(Integer loaderJobId, Integer loaderJobStepId, Integer archiveJobId,
			HashMap<String,String> repAttrs, File jobDir, File metadataFile, List<String> importedTasks,
			File mdProcessingDir) throws InterruptedException, Exception {
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		File scttoremote = new File(jobDir, "sct_to_remote_storage_command.mapping");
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

			if(mdFile!=null && ( mdFile.getName().endsWith("ndl.start") || mdFile.getName().endsWith("ndl.error") ) && mdFile.getName().startsWith("mdLoad_") && mdFile.exists()){			
				boolean delstatus = mdFile.delete();
				logger.debug("deleting file " + mdFile.getName() + " success - " + delstatus);
			}
		}

		//RS accessible check 
		SandCLI sandCLI = new SandCLI();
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
		if(System.getProperty("informia.metaDataLoaderThreadCount")!=null && System.getProperty("informia.metaDataLoaderThreadCount").equalsIgnoreCase("Y")){
			metadatamaxThreads =1;
		}

		for (int i = 1; i <= metadatamaxThreads; i++) {
			MetaDataLoaderThread loaderThread = new MetaDataLoaderThread(
					loaderJobId, loaderJobStepId, mdProcessingDir, jobDir, metadataFile.getName(), 
					archiveJobId, ssaHost, ssaPort, ssaConnectionName, archiveArea, archiveArea, ssaArchiveUser,
					ssaArchivePass, i, importedTasks, sctDir, extStorageAttrMap, (Map<String, String>) getObjectFromFile(new File(jobDir,"tableNameIdMap.ser")));
			threads.add(loaderThread);
			new Thread(loaderThread).start();
			Thread.sleep(10);
		}

		// Wait for threads
		boolean allDone = false;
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

	@Override
	protected File convertMetadataToBCP(Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId, 
			HashMap<String, String> repAttrs, File jobDir,	File metadataFile, File mdProcessingDir) throws Exception {
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");		
		String sctDir = repAttrs.get("SSA_SCT_DIRECTORY");
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Processing metadata files");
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
		bcpConverter.setSandTabColTypeMap(sandTabColTypeMap);
		bcpConverter.convert(loaderJobId, loaderJobStepId, getArchiveAreaDdlDirectory(archiveArea,"dbo"), "dbo", archiveJobId+"", metadataFile, 
				mdProcessingDir, metadataDelim[0], metadataDelim[1], jobDir, tableMappings, (HashMap)mdParser.getTableSchemaMap(), sctDir,repAttrs.get("SSA_ARCHIVE_USER"),repAttrs.get("SSA_ARCHIVE_PASSWORD"),archiveArea);
		tagStepCompleted("CONVERT_METADATA_TO_BCP", jobDir);
		return mdProcessingDir;
	}


	@Override
	protected void loadTransactionData(Integer loaderJobId, Integer loaderJobStepId,
			Integer archiveJobId, HashMap<String, String> repAttrs,File dir, File jobDir,
			HashMap<String, ArrayList<String>> tableMappings,boolean isStructuredAttachmentsFlow, List<String> importedTasks, String dateFormat, boolean moveExtAttachemnts,boolean isExtractionDoneUsingPC) throws Exception, InterruptedException {
		isStructuredFlow = isStructuredAttachmentsFlow;
		ddlDirectory = jobDir.getAbsolutePath();
		currentErrorValue=0;
		File bcpTableNameMappingFile = new File(jobDir,"bcpfile_table.mappings");
		getHomePlatformId();
		bcpfilecount=0;
		FileInputStream fis = new FileInputStream(bcpTableNameMappingFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
		String line ="";
		while ((line = br.readLine()) != null) {
			int position = line.indexOf("=");
			String bcpName=line.substring(0, position);
			String tabName = line.substring(position+1);
			if(bcpfilenametotablemap==null){
				bcpfilenametotablemap = new HashMap<String, String>();
			}
			if(bcpName.endsWith(".bcp.zip") || bcpName.endsWith(".bcp")||bcpName.endsWith(".bcp.gz") || bcpName.endsWith(".bcp.gzip")){
				bcpfilecount++;
				bcpfilenametotablemap.put(bcpName, tabName);
			}
		}

		if(br!=null)
			br.close();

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
		if(isResume("LOAD_DATA", jobDir)) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Resuming load of transaction data files");
		} else {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Loading transaction data files");
		}
		ArrayList<TransactionDataLoaderThread> threads =
			new ArrayList<TransactionDataLoaderThread>();

		boolean policyBasedRun = mdParser.isPolicyBasedRun(jobDir);
		String topTableName = mdParser.getTopTable(jobDir);
		boolean recordLevelRetention = mdParser.isRecordLevelRetention(jobDir);
		String scheduleType = mdParser.getRetentionSchedule(jobDir);
		String entityPolicyId = mdParser.getEntityPolicyId(jobDir);
		String entityPolicyText = null;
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

		regsctErrorCounter=0;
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
			Thread.sleep(10);
		}

		// Wait for threads
		boolean allDone = false;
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
			tagStepError("LOAD_DATA", jobDir);
			if (errorBuff.toString().contains("Unable to load data") && errorBuff.toString().contains("Scheduled task id:")){
				// do nothing
			} else if(errorBuff.toString().contains("SCT file already exists")) {
				throw new Exception("The data file already exists.");
			} else
				throw new Exception("The file archive loader received the following exception: \n" + errorBuff.toString());
		}

		tagStepCompleted("LOAD_DATA", jobDir);
	}

	@Override
	protected List<String> collectImportedTables(File jobDir, HashMap<String, String> repAttrs, int jobId) 
	throws Exception {
		return null;
	}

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
}
