package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.RuntimeUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {
SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory.get("SandLoaderDAO");
Map<String, String> sctFiletoTableMap = new HashMap<String, String>();
Map<String, String> bcpFiletoSctFileMap = new HashMap<String, String>();
boolean regTablesDone = false;
//Created this variable to identify structured flow
private boolean isStructuredFlow = false;
private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);
HashMap<String,String> regsctCache = new HashMap<String, String>();
private static boolean isWindows;
private static String chmod;
private static int errorThreshold;

    public void regSct(Map<String, String> tableSchemaMap, File jobIdExecutionDirectory, Map<String, String> extStorageAttrsMap, Map<String, String> tableNameIdMap, String ssaHost, String ssaPort, String ssaConnectionName, String archiveArea, String archiveArea2, String ssaArvhiveUser, String ssaPassword, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, List<String> sctFilePathList, List<String> bcpAbsPathList, String tableName,String sctDir) throws Exception {
		
		//stop the thread if the regsct error threshold is reached
		if(getRegsctErrorCounter() >= 4 ) {
			logger.info("Current regsct error value > " + getRegsctErrorCounter() + " and error threshold >" + 4);
			regTablesDone = true;
			throw new RuntimeException("The file archive loader regsct errors reached the threashold regsct limit");
		}
	
		boolean remoteStorage = false;
		File scttoremoteStorageCommandFile = null;
		RandomAccessFile raf_scttoremoteStorageCommandFile = null;
		
		scttoremoteStorageCommandFile = new File(jobIdExecutionDirectory, "sct_to_remote_storage_command.mapping");
		    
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
			    String datFileLoc = jobIdExecutionDirectory.getAbsolutePath()+ File.separatorChar + "REG_TABLES_OUTPUT" + File.separatorChar + schemaName+"."+tableNameIdMap.get(tableName)+".dat";
				String tableidString = tableNameIdMap.get(tableName);
			    int tableid = 0;
			    if (tableidString!=null) {
			    tableid = Integer.parseInt(tableidString);
			    sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , tableid, loaderJobId, loaderJobStepId, archiveJobId, "split sct", Current_TimeStamp);
			    File archiveSCTFile = new File(archiveSCT);
			    File updatableSCTFile = new File(updatableSCT);
				//SplitSCT line started
				try {
					sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "split sct" , Current_TimeStamp);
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
					logger.info("setting the sctsplitsuccess flag to true...split is skipped as _u.sct and _a.sct exists");
					sctsplitsuccess = true;
				}
				
				//for remote storage
				if (extStorageAttrsMap.get("STORAGE_TYPE")!= null && !extStorageAttrsMap.get("STORAGE_TYPE").equals("0") && !extStorageAttrsMap.get("STORAGE_TYPE").isEmpty() && !sctsplitsuccess){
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
					RandomAccessFile outFileImportA = new RandomAccessFile(jobIdExecutionDirectory.getAbsolutePath() + File.separatorChar   + tableName + "_importA" + ".out", "rw");
					outFileImportA.seek(outFileImportA.length());
					RandomAccessFile outFileImportU = new RandomAccessFile(jobIdExecutionDirectory.getAbsolutePath() + File.separatorChar   + tableName + "_importU" + ".out", "rw");
					outFileImportU.seek(outFileImportU.length());
					// import to remote storage and get the new command
					if(!scttoremoteStorageCommandFile.exists()) {
						scttoremoteStorageCommandFile.createNewFile();
					}
	
					raf_scttoremoteStorageCommandFile = new RandomAccessFile(scttoremoteStorageCommandFile.getAbsolutePath(), "rw");
					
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
					 if(impASuccessful) {
						sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_A success" , Current_TimeStamp);
					}else {
						sandloaderdao.updateBcpStatus(bcpAbsPath, tableName , Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "Import_A fail" , Current_TimeStamp);
					} 
						// get the command from archivable, which later will be used for regsct
						String commandis = getRemoteStorageRegFileCommand(command,extStorageAttrsMap.get("STORAGE_TYPE"),returnMessageOnImpA);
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
			if(e.getMessage().contains("ssaserver is not up"))
				throw new Exception("Cannot register data files because File Archive Service is down.");
			else
				throw new Exception("Registering SCT files failed. Please check the log for additional information.");
		}
	}


}
