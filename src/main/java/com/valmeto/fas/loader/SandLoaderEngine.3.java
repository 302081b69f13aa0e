package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.NDLFileCreator;
import com.valmeto.fas.util.SandConstants;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory.get("SandLoaderDAO");
	int bcpfilecount = -1;
	private static final Log	logger	=	LogFactory.getLog		( SandLoaderEngine.class);
	
	private File ddlFile = null;
	HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap = new HashMap<String, HashMap<String, ArrayList<String>>>();
	private String sctFilePath = null;
	private HashMap<String,String> bcpfilenametotablemap;

	@Override
	protected void updateDdl(Integer loaderJobId, Integer loaderJobStepId,HashMap<String, String> repAttrs, File jobDir,File metadataFile, Integer archiveJobId) throws Exception,FileNotFoundException, IOException {

		insertJobDetails(loaderJobStepId);
		HashMap<String,String> tableNameIdMap = new HashMap<String,String>();
		
		logger.debug("*****sandloader*****inside SandLoadeEngine.updateDdl()*****");
		//Setting archive folder name
		mdParser.setArchieFolder(repAttrs.get("SM_ARCHIVE_NAME"));
		mdParser.setSctDir(repAttrs.get("SSA_SCT_DIRECTORY"));
		
		logger.debug("********** archiveFolder is :: "+repAttrs.get("SM_ARCHIVE_NAME"));
		sandTabColTypeMap = mdParser.parseMetadataXml(loaderJobId, loaderJobStepId, metadataFile, jobDir,repAttrs);
		HashMap<String,String> TableIdNameMap = mdParser.getMetaTableIdTableNames();
		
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
				if(bcpName.endsWith(".bcp.gzip") || bcpName.endsWith(".bcp.zip") || bcpName.endsWith(".bcp") || bcpName.endsWith(".bcp.gz")){
					bcpfilecount++;
					bcpfilenametotablemap.put(bcpName, tabName);
				}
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
		
		ddlFile = new File(mdParser.getMetadataDdl(jobDir).getAbsolutePath());			
		logger.debug("****sandloader****** ddl file "+ddlFile);
		logger.debug("****sandloader******creating ndl files started");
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
			sctFilePath = sctFileDir.toString() + File.separatorChar + archiveJobId +"_"+ tableName + ".sct";
			HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap.get(tableName);
			ArrayList<String> bcpAbsolutePaths = tableMappings.get(tableName);
			if (bcpAbsolutePaths !=null){
				String allbcppath = "";
				int bcpcounter=1;
				for (String bcpAbsolutePath : bcpAbsolutePaths) {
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

	private void regTables(HashMap<String, String> repAttrs, ArrayList<String> tables, HashMap<String, String> tableSchemaMap,File jobDir, Map<String,String> tableNameIdMap) throws Exception {
		int count = 0;
		Set<String> alreadyRegTables = null;
		HashMap<String,String> schemaTableNameAndIdMap = new HashMap<String,String>();
		File regTableOutDir = new File(jobDir.getAbsolutePath()+File.separatorChar+("REG_TABLES_OUTPUT")); 
		String datFileLoc = regTableOutDir.getAbsolutePath();
		if(!regTableOutDir.exists()){
			regTableOutDir.mkdir();
		}else{
			alreadyRegTables = new HashSet<>();
			File[] regTableOutputFiles = regTableOutDir.listFiles();
			for(File f:regTableOutputFiles){
				String[] tableisA =  f.getName().split("\\.") ;
				String tableis = null;
				if(tableisA!=null && tableisA.length >1){
					tableis = tableisA[0];
				}
				alreadyRegTables.add(tableis);
			}
		}
	
		List<String> tableList = new ArrayList<String>();
		for (String tableName : tables) {
			if(alreadyRegTables!=null && alreadyRegTables.contains(tableNameIdMap.get(tableName))){
				continue;
			}
			count++;
			String tempTableName = tableName;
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

	private void loadDdL(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs,File jobDir, File ddlFile, File metadataFile)throws Exception {
		String ssaConnectionName = repAttrs.get("SM_ARCHIVE_NAME");
		String ssaArchiveUser = repAttrs.get("SSA_ARCHIVE_USER");
		String ssaPassword = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");
		new SandCLI();
		
		File outFile = new File(ddlFile.getAbsolutePath().replace("ddl", "out"));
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

	public static synchronized void storeNDLFileNameAndTableName(
			String ndlFileName, String tableName, String jobDirectory)
			throws Exception {
		File f = new File(jobDirectory + File.separatorChar
				+ "checkimporthistoryforcentera_semantic.properties");
		RandomAccessFile file = new RandomAccessFile(f,"rw");
		file.seek(f.length());
		file.write((ndlFileName + "=" + tableName).getBytes());
		file.write("\n".getBytes());
		file.close();
	}
	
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

		public void setRetentionParams(boolean policyBasedRun,boolean recordLevelRetention, String topTable,String retentionSchedule, String entityPolicyText) {

			this.recordLevelRetention = recordLevelRetention;
			this.topTableName = topTable;
			this.retentionSchedule = retentionSchedule;
			this.policyBasedRun = policyBasedRun;
			this.entityPolicyText = entityPolicyText;
		}

		
		private String getLogicalTime() {
			String logicalTime = null;
			SimpleDateFormat simpleDateFormatForDB  = new SimpleDateFormat();
			 simpleDateFormatForDB.applyPattern("yyyy-MM-dd");
			 logicalTime = simpleDateFormatForDB.format(new Date());
			 return logicalTime;
			
		}
		
		
	}

}
