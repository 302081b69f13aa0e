package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.NDLFileCreator;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants
{
	SandLoaderDAO sandloaderdao = (SandLoaderDAO)AMBeanFactory.get("SandLoaderDAO");
	List<String> sctList =new ArrayList();
	Map<String,String> sctFiletoTableMap = new HashMap<String,String>();
	Map<String,String> sctFiletoBcpFileMap = new HashMap<String,String>();
	Map<String,String> bcpFiletoSctFileMap = new HashMap<String,String>();
	

	String COPYING_BCP="copying bcp";
	String COPYING_BCP_FAILED="copy bcp failed";


   private static final Log logger =LogFactory.getLog(SandLoaderEngine.class);

	HashMap<String,HashMap<String,ArrayList<String>>> sandTabColTypeMap = new HashMap<String, HashMap<String,ArrayList<String>>>();
	private String sctFilePath=null;
	private static int errorThreshold;

	private class TransactionDataLoaderThread implements Runnable
	{
		Integer archiveJobId;
		File extractDirectory, jobIdExecutionDirectory;
		String ssaConnectionName;
		String archiveArea;
		String ssaArvhiveUser;
		String ssaPassword;
		String schemaName;
		String sctFileDir;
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
		Map<String, String> extStorageAttrsMap;
		Map<String, String> tableNameIdMap;
		boolean isExtractionDoneUsingPC;
		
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
			while ((tableToBcpMap = manageBcpFiles(jobIdExecutionDirectory, archiveJobId, loaderJobId,loaderJobStepId,tableNameIdMap,sctFilePath)) != null)
			{
				if (getCurrentErrorValue() < errorThreshold)
				{
					
					String key = (String) tableToBcpMap.keySet().toArray()[0];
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
					tableName = split[0];
					String status = split[1];

					int tableId;
					tableBcpDir = new File(jobIdExecutionDirectory, tableNameIdMap.get(tableName));
					try
					{
						LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" started processing for " + tableName);
						

						/*
						 * Extract bcp.zip file into bcp directory.
						 */
                       List<String>filelst = tableFileMappings.get(tableName);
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
						if(schemaName==null) schemaName = tableSchemaMap.get("AM_META_TABLES");
						File bcpFile;
						
						String tableBcpDirPath = tableBcpDir.getAbsolutePath();
					    File bcpAbsFile = new File(bcpAbsPath);
					  
						File sctFileDirFile = new File(sctFileDir);
						File sctFileName = null; 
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
						sctList.add(sctFile);
						sctFiletoTableMap.put(sctFile, tableName);
						bcpFiletoSctFileMap.put(bcpAbsPath, sctFile);
						sctFiletoBcpFileMap.put(sctFile, bcpAbsPath);
						
						if("not picked".equalsIgnoreCase(status) || "unzipping bcp failed".equalsIgnoreCase(status) || COPYING_BCP_FAILED.equalsIgnoreCase(status) || !bcpAbsFile.exists()){
							if(!isStructuredAttachmentFlow ){
								String bcpzipfile = bcpFileName;
								File zipFile = new File(extractDirectory, bcpzipfile);
								logger.info("Thread "+workerNumber+" unzipping file is "+ bcpzipfile + "   " + zipFile.getAbsolutePath());

								if (zipFile.getName().endsWith(".bcp.zip") || zipFile.getName().endsWith(".bcp.gzip") || zipFile.getName().endsWith(".bcp.gz")){
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" picking " + zipFile.getName());
								}
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "unzipping bcp",Current_TimeStamp);
								unzip(zipFile, tableBcpDirPath, extractDirectory.getAbsolutePath());
								unzipdone = true;
								if (zipFile.getName().endsWith(".bcp.zip") || zipFile.getName().endsWith("gzip") || zipFile.getName().endsWith("gz"))
									LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" included " + zipFile.getName() + " for processing ");

								bcpFile = new File(bcpAbsPath);
								if (bcpFile.length() != 0)
									bcpFilesWithData = true;
							
								}else{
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
								if(dataFile.length() == 0) continue;
								sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, COPYING_BCP,Current_TimeStamp);
								try{
									copy(dataFile, tableBcpDirPath);
								}
								catch(Exception e)
								{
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
							if (bcpAbsFile != null && bcpAbsFile.exists() && bcpAbsFile.length() > 0)
								bcpFilesWithData = true;
							else
								bcpFilesWithData = false;
						}
						
						if(bcpFilesWithData == false && ( "creating ndl failed".equalsIgnoreCase(status) || "loading ndl failed".equalsIgnoreCase(status) || "loading ndl".equalsIgnoreCase(status)) )
							{logger.debug("setting the bcpfilewithdata flag to true");
							 bcpFilesWithData = true;}							
						if (bcpFilesWithData)
						{
							LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" importing " + tableName + " in " + archiveArea);
							HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap.get(tableName);
							
							if (coldesc == null)
							{
								sandTabColTypeMap = (HashMap<String, HashMap<String, ArrayList<String>>>)getObjectFromFile(new File(jobIdExecutionDirectory, "sandTabColTypeMap.ser"));
								coldesc = sandTabColTypeMap.get(tableName);
							}
							String[] tranBcpSeparator = mdParser.getTransactionDelimiters(jobIdExecutionDirectory);
							String ndlFilePath = bcpAbsPath.replace(".bcp", ".ndl");
							
							
							if(null != extStorageAttrsMap.get("STORAGE_TYPE") && !extStorageAttrsMap.get("STORAGE_TYPE").equals("0") 
									&& !extStorageAttrsMap.get("STORAGE_TYPE").isEmpty() && (extStorageAttrsMap.get("STORAGE_TYPE").equals("centera_vim") || extStorageAttrsMap.get("STORAGE_TYPE").equals("cpvimgateway") || extStorageAttrsMap.get("STORAGE_TYPE").equals("EMC_ATMOS"))){
								
								storeNDLFileNameAndTableName(new File(ndlFilePath).getName(), tableName, jobIdExecutionDirectory.getAbsolutePath());								
							}
							
							File ndlFile=new File(ndlFilePath);
							if( "not picked".equalsIgnoreCase(status)  ||"unzipping bcp failed".equalsIgnoreCase(status) || "creating ndl failed".equalsIgnoreCase(status) || !ndlFile.exists()){
							NDLFileCreator ndlfilecreator=new NDLFileCreator();
							
							
							
							
							

							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "creating ndl",Current_TimeStamp);
							
							ndlfilecreator.createNDLFile(tableName, tableSchemaMap.get(tableName), ndlFilePath, sctFileName.getAbsolutePath(), coldesc, bcpFileNameNoZip, archiveJobId+"", getSchemaId(tableName, schemaName, archiveArea), tranBcpSeparator[0], tranBcpSeparator[1],true,policyBasedRun,recordLevelRetention,topTableName,retentionSchedule,entityPolicyText,isExtractionDoneUsingPC);
							
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl",Current_TimeStamp);
							}
							createndldone = true;
							
							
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
								if (!loadSuccess)
								{
									currentErrorValuePlusPlus();
									sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl failed",Current_TimeStamp);
									continue;
								}
								loadndldone = true;
							
							sandloaderdao.updateBcpStatus(bcpAbsPath, tableName, Integer.parseInt(tableNameIdMap.get(tableName)), loaderJobId, loaderJobStepId, archiveJobId, "loading ndl success",Current_TimeStamp);
							
							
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
						currentErrorValuePlusPlus();
						e.printStackTrace();
					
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
			if (eLst.size() == 0)
				success = true;
			done = true;
			LoaderUtil.log(loaderJobId,loaderJobStepId,"LoaderThread "+workerNumber+" stopped");
			done = true;
		}

		private void copy(File sourceFile, String tableBcpDirPath) throws Exception {
			logger.debug("copy sourceFile is "+sourceFile+ " dest is "+ tableBcpDirPath);
			LoaderUtil.copy(sourceFile.getAbsolutePath(), tableBcpDirPath);
			
		}
		
		public ArrayList<Exception> getExceptions()
		{
			return eLst;
		}
	}
}
