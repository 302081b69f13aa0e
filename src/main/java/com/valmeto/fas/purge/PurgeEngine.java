/*
 * Expires and purges archived table data by finding a platform-specific PurgeDAO for the
 * destination repository and passing the work to it. Each job step is wrapped with start, success
 * and error messages keyed by the job step id. getPurgeDAO is shared by the expiry, purge and
 * expired-count methods, so every call reads the repository details again.
 * isJobRunningInFileArchive folds four counts of active jobs from the ILM metadata DAO into one
 * yes/no answer. Two helpers create and remove a per-job staging folder for .bcp and .dat files.
 * Exceptions are printed and rethrown unchanged, so callers see the original failure.
 */
package com.valmeto.fas.purge;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.PurgeDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.TableBean;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PurgeEngine {
    private static final Log logger = LogFactory.getLog(PurgeEngine.class);
    
    public static final String BEAN_NAME = "purgeEngine";
    
    /**
     * Reads the repository by id, then asks the bean factory for the "purgeDAO" registered under
     * that repository's platform id, so the implementation returned depends on the platform. If no
     * repository details come back, the getPlatformId call throws, and that exception is rethrown
     * after printing.
     */
    public PurgeDAO getPurgeDAO(int destRepId) throws Exception{
        PurgeDAO purgeDAO = null;
        try{
        	//Find out the destination repository type
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
			//Get the PurgeDAO depending on the platform type
			purgeDAO = (PurgeDAO)AMBeanFactory.get("purgeDAO", repositoryBean.getPlatformId());
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return purgeDAO;
    }
    /**
     * The completed message is written only after the DAO call returns. On any failure, an error
     * message is written to the job step log before the exception is rethrown.
     */
    public void expireRecordsLogically(TableBean tableBean, int destRepId,int jobId,int jobStepId) throws Exception{
    	AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
    	
    	try{

    		logAdvice.message(jobStepId,"Logically expiring data from table : " +tableBean.getName() + " started.");
    		
	        // The DAO is looked up inside the try, so a failure to resolve the repository or the
	        // DAO also reaches the job step error message.
	        PurgeDAO purgeDAO = getPurgeDAO(destRepId);
	        
	        purgeDAO.expireRecordsLogically(tableBean, destRepId, jobId,jobStepId);
	        
	        logAdvice.message(jobStepId,"Logically expiring data from table : " +tableBean.getName() + " completed successfully");
        
    	}catch(Exception e){
    		logAdvice.message(jobStepId,"Error in logically expiring data from table : " +tableBean.getName());
    		e.printStackTrace();
    		throw e;
    	}
        
             
    }
    /**
     * Follows the same log, delegate and rethrow pattern as logical expiry, but calls purgeRecords
     * on the platform DAO.
     */
    public void purgeExpireRecords(TableBean tableBean, int destRepId,int jobId,int jobStepId) throws Exception{
    	AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

    	try{
    		
    		logAdvice.message(jobStepId,"Purging of data from table : " +tableBean.getName() + " started.");
    		
	    	PurgeDAO purgeDAO = getPurgeDAO(destRepId);
	    	
	    	purgeDAO.purgeRecords(tableBean, destRepId,jobId,jobStepId);
	    	
	    	logAdvice.message(jobStepId," Purging of data from table : " +tableBean.getName() + " completed successfully.");
	    	
    	}catch(Exception e){
    		
    		logAdvice.message(jobStepId,"Error in purging of data  from table : " +tableBean.getName());
    		
    		e.printStackTrace();
    		
    		throw e;
    		
    	}

    }
    
    /**
     * Returns true when any of the four counts is positive, and false only when all four are zero.
     * For example, counts 0, 0, 2, 0 give true.
     */
    public boolean isJobRunningInFileArchive(int repID,int jobId) throws Exception{
        logger.debug("Entered in isJobRunningInNPA method."+ repID + "," + jobId);
        boolean isJobRunninginFileArchive = false;
        try{

	        ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
	        // This count takes neither repID nor jobId, so a running daemon job for any repository
	        // makes the method return true.
	        int daemonJobsCount = ilmMetaDataDAO.getRunningDaemonJobsCount();
	        int scheduleCrawlerJobsCount = ilmMetaDataDAO.getScheduleCrawlerJobsCount(repID,jobId);
	        int standardAloneCrawlerJobCount = ilmMetaDataDAO.getStandardAloneCrawlerJobsCount(repID,jobId);
	        int deleteRecordJobsCount = ilmMetaDataDAO.getDeleteRecordsJobsCount(repID,jobId);
        
	        logger.debug("DaemonJobsCount:" + daemonJobsCount);
	        logger.debug("scheduleCrawlerJoobsCount:" + scheduleCrawlerJobsCount);
	        logger.debug("standardAloneCrawlerJobCount:" + standardAloneCrawlerJobCount);
	        logger.debug("deleteRecordJobsCount:" + deleteRecordJobsCount);
	        if(daemonJobsCount > 0 || scheduleCrawlerJobsCount > 0 || standardAloneCrawlerJobCount > 0 || deleteRecordJobsCount > 0){
	            isJobRunninginFileArchive = true;
	        }
        
        }catch(Exception e){
            logger.error("Exception occured in isJobRunningInNPA method" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        logger.debug("isJobRunninginNPA="+isJobRunninginFileArchive);
        return isJobRunninginFileArchive;
    }
    
    /**
     * Joins stageDir, the platform separator and jobId, so "/stage" and 42 give "/stage/42", and
     * creates that one folder if it is absent. mkdir creates only the last level, so stageDir must
     * already exist. The method returns true whether or not mkdir succeeded.
     */
    public boolean createPurgeBCPDirectory(String stageDir,int jobId){
    	String bcpFileDirectory = stageDir + File.separatorChar + jobId;
    	File bcpFolder = new File(bcpFileDirectory);
    	if(!bcpFolder.exists()){
    		bcpFolder.mkdir();
    	}
    	return true;
    }
    
    /**
     * Deletes the .bcp and .dat files in the folder, then removes the folder only if nothing is
     * left in it. Returns true only when that final delete succeeds. It returns false when other
     * files or subfolders remain, when the path is missing or not a directory, or when the delete
     * fails.
     */
    public boolean deletePurgeBCPDirectory(String directory){
    	File bcpFolder = new File(directory);
    	if(bcpFolder.exists() && bcpFolder.isDirectory()){
    		File[] files = bcpFolder.listFiles();
    		for (File file : files) {
				// The suffix match is case-sensitive, so a file named "X.BCP" is kept, and the
				// folder then stays because it is not empty.
				if((file.getName().endsWith(".bcp")  || file.getName().endsWith(".dat")) ){
					file.delete();
				}
			}
    	}
    
    	// listFiles() is null when the path is missing or not a directory
    	File[] remainingFiles = bcpFolder.listFiles();
    	if(remainingFiles != null && remainingFiles.length == 0){
    		return bcpFolder.delete();
    	}
    	
    	return false;
    }
    
    /**
     * Resolves the purge DAO and the entity's driving table for the user, then asks the DAO for
     * expired-record counts keyed by string. When no driving table is found, an empty map is
     * returned rather than null.
     */
    public HashMap<String, Integer> getAuditMapForLogicalDeleteService(int entityId, int destRepId, int userId) throws Exception{
    	
    	HashMap<String, Integer> expiredCountMap = new HashMap<String, Integer>();
    	
    	ILMMetadataDAOImpl ilmMetadataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
    	TableBean drivingTableBean = null;
    	try{
    		PurgeDAO purgeDAO = getPurgeDAO(destRepId);

    		drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(destRepId, entityId, userId, true,false);   
        
    		if(drivingTableBean != null){
    		
    			expiredCountMap = purgeDAO.getHashMapForExpiredRecords(drivingTableBean, destRepId);
    		
		        }
        
    	}catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
        return expiredCountMap;

    }

}
