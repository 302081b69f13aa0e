package com.valmeto.fas.loader;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements
        SandConstants {
    
    
	SandLoaderDAO sandloaderdao = (SandLoaderDAO)AMBeanFactory.get("SandLoaderDAO");
    int bcpfilecount = -1;
    Map<String,String> sctFiletoTableMap = new HashMap<String,String>();
    Map<String,String> bcpFiletoSctFileMap = new HashMap<String,String>();
    boolean regTablesDone = false;
    private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);
    HashMap<String,String> regsctCache=new HashMap<String,String>();
    private  int regsctErrorCounter;
	private boolean regsctSuccess = true;

   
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
    private void regsctThreadIncr()
    {
        regsctErrorCounter++;
    }
    private int getRegsctErrorCounter()
    {
        return regsctErrorCounter;
    }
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
        boolean isStructuredAttachmentFlow;
        String sctFileDir;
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
	                                    deleteFileAndDirSaveNdl(tableDir);
	                                    String message = "Registering "+tabletosctcount.get(tabName)*2+ " sct(s) of "+tabName+" - complete";
					                    LoaderUtil.log(loaderJobId, loaderJobStepId, message);
	                                    
	                                }
	                            }
	                        }
	                        catch (Exception e) {
	                        	logger.info("exception while finding bcp list");
	                        	e.printStackTrace();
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
       	if(status.get(0).equalsIgnoreCase("E") || status.get(0).equalsIgnoreCase("T")){
   			logger.info("job errored out.");
   			return true;
   		}
       	return false;
       }
       
    }

}
