/*
 * Runs a retention-policy job step over one entity's tables. It reads the job arguments, stops if
 * another retention job conflicts on the same tables, creates a working directory, then builds one
 * RetentionThread per table and hands the threads to AMThreadQueueManager. When
 * candGenDao.isValidEntity is true, the threads form a tree rooted at the driving table, and each
 * child carries its parent's persisted thread id; otherwise every table gets an independent
 * thread. Thread names of the form "metaTableId##tableName" are stored through JobStepThreadDAO,
 * and on resume they are split back apart to rebuild threads from the incomplete rows. The working
 * directory is deleted in a finally block, and the audit entry is written only when no exception
 * escapes.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.valmeto.fas.bean.EntityTreeBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.threads.RetentionThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Job-step service whose work is done in execute; getHomePlatformId and throwErrorForThread come
 * from ArchiveServiceImpl.
 */
public class UpdateRetentionServiceImpl extends ArchiveServiceImpl implements FASConstants{

    private final static Log logger = LogFactory.getLog(UpdateRetentionServiceImpl.class);
    /**
     * The DAOs and the engine are looked up from AMBeanFactory once, when the instance is
     * constructed, and are shared by all methods of this instance.
     */
    private ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
    private LegalHoldMetaDAO legalHoldMetaDAO = (LegalHoldMetaDAO) AMBeanFactory.get("legalHoldMetaDAO");
    private RetentionEngine retentionEngine = (RetentionEngine)AMBeanFactory.get("retentionEngine");
    /**
     * Separator between the meta table id and the table name in a thread name; execute and
     * createChildTableThreads build names with it, and scheduleIncompleteThreads splits them with
     * it.
     */
    private final String splitString="##";
    /**
     * Looked up with the home platform id during field initialisation; execute and
     * createChildTableThreads use their own local lookups, which shadow this field.
     */
    private JobStepThreadDAO amJobStepThreadDAO = ( JobStepThreadDAO ) AMBeanFactory.get( "jobStepThreadDAO",this.getHomePlatformId() );
    
    /**
     * Every argument is optional: a missing numeric key leaves 0, and a missing date, policy text
     * or search key leaves null; a present but non-numeric value makes Integer.parseInt throw
     * NumberFormatException before any work starts.
     */
    @Override
    public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
            throws Exception {
    	SearchCriteriaBean searchCriteriaBean = null;
    	String searchCriteriaKey = null;
    	int retentionPolicyId = 0;
        String threadName=null;
        int [] parentThreadIds= null;
        int repId=0;
        String policyRelativeDate=null;
        Date policyRelativeDate_ = null;
        List<TableBean> tableBeans = null;
        
        logger.debug("Service Param Values");
        //parameter check TARGET_REP_ID
        if( args.get("TARGET_REP_ID")!= null){
        	// The value is trimmed before parsing; USER_ID and RETENTION_POLICY_ID below are not
        	// trimmed, so surrounding spaces there cause a parse failure.
        	repId = Integer.parseInt(args.get("TARGET_REP_ID").toString()
                            .trim());
            logger
                    .debug("TARGET_REP_ID : " + repId);
        }
        
        //parameter check ENTITY_ID
        int entityId = 0;
        if( args.get("ENTITY_ID")!= null){
        	entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
        }
        logger.debug("ENTITY_ID : " + entityId);

        //parameter check USER_ID
        int userId = 0;
        if( args.get("USER_ID")!= null){
             userId = Integer.parseInt(args.get(
                            "USER_ID")
                            .toString());
        }
        logger.debug("USER_ID : " + userId);
        
        //parameter check POLICY_RELATIVE_DATE
        if(args.get("POLICY_RELATIVE_DATE")!= null){
             policyRelativeDate = (args.get(
                            "POLICY_RELATIVE_DATE")
                            .toString());           
             // The pattern expects a two-digit day, an abbreviated month name in the default
             // locale and a four-digit year; a mismatch throws ParseException. The raw string is
             // kept as well, for getPolicyText at the end.
             policyRelativeDate_ = new SimpleDateFormat("dd-MMM-yyyy").parse(policyRelativeDate);
	            logger.debug(
	                    "POLICY_RELATIVE_DATE : " + policyRelativeDate_);
        }
        
        // parameter check RETENTION_POLICY_ID
		if (args.get("RETENTION_POLICY_ID") != null) {
			retentionPolicyId = Integer.parseInt(args
					.get("RETENTION_POLICY_ID").toString());
			logger.debug("RETENTION_POLICY_ID : " + retentionPolicyId);
		}
        
        //parameter check for SEARCH_CRITERIA_BEAN
        if(args.get("SEARCH_CRITERIA_BEAN")!= null){
             searchCriteriaKey = (args.get(
                            "SEARCH_CRITERIA_BEAN")
                            .toString());
             // The argument holds the numeric key of a stored search-criteria blob, not the
             // criteria themselves.
             searchCriteriaBean = ilmMetadataDAO.getSearchCriteriaBeanFromBlob(Integer.parseInt(searchCriteriaKey));
	            logger.debug(
	                    "SEARCH_CRITERIA_BEAN : " + searchCriteriaBean.toString());	            
        }
        
        List<AMThread> threadList = new ArrayList<AMThread>();
        	
        //Initializing the variables.
        DataRepositoryDAO repDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",this.getHomePlatformId());
		// The REP_DIRECTORY attribute of the target repository is used as the staging directory,
		// both for creation and for the delete in finally.
		RepositoryAttributeBean repDirBean =repDAO.getRepositoryAttributeValue("REP_DIRECTORY", repId);
    	JobStepThreadDAO amJobStepThreadDAO = ( JobStepThreadDAO ) AMBeanFactory.get( "jobStepThreadDAO",this.getHomePlatformId() );
        
        logger.info("repId ---> " + repId);
        logger.info("entityId ---> " + entityId);
        logger.info("userId ---> " + userId);
        logger.info("policyRelativeDate_ ---> " + policyRelativeDate_);
        logger.info("retentionPolicyId ---> " + retentionPolicyId);
        logger.info("searchCriteriaBean ---> " + searchCriteriaBean);
       
      //Call to get TableBeans for which operation is to be performed.
       if(entityId != 0)
       {
    	   // With entityId 0, tableBeans stays null and is passed as null to the conflict check
    	   // below.
    	   tableBeans = ilmMetadataDAO.getEntityTableBeans(repId, entityId, userId, false, false);
       }
       else logger.info("Entity id is zero in retention job");
       
       //Check if any other job is running on same entity or tables
       boolean areJobsRunningOnEntityTables = retentionEngine.isRetentionJobRunningForGivenTables(tableBeans, repId, userId, jobId );
       if ( areJobsRunningOnEntityTables ){
    	   throw new Exception( "Another retention modification job is currently running or in error status on the same entity or tables. Complete or terminate the other job before you resume this job." );
       }
       
       CandidateGenerationDAO candGenDao = (CandidateGenerationDAO) AMBeanFactory.get ( "candidateGenerationDAO" );
       
       //writes job step messages to the job log
       AMEngineLogAdvice logAdvice = ( AMEngineLogAdvice ) ( AMBeanFactory.get( "amEngineLogAdvice" ) );
       
       try {
	       //Initializing the variable
	       String stageDir = null;
	       // The staging path comes from the repository attribute read before the try.
	       stageDir = repDirBean.getAttributeValue();
	       
		   logAdvice.message( jobStepId, "Creating Working Directory" );
		   //Create RETBCP Directory
		   if ( retentionEngine.createRETBCPDirectory( stageDir,jobId ) ){
			   logAdvice.message( jobStepId, "Working directory for retention created successfully" );
		   } else {
			   logAdvice.message( jobStepId, "Unable to create working directory for retention " );
		   }

           // Rows left unfinished by an earlier run of this step decide between resuming and
           // starting fresh, in both branches below.
           List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);

		   // True selects the related-tables path, which builds a parent/child thread tree; false
		   // queues one independent thread per table.
		   if (candGenDao.isValidEntity(repId, entityId, userId)){
			    	   
	    	  logger.debug( "Entity :"+ entityId+ " is a entity with related tables ");
	    	  
	    	  // Code for resume in case of related tables
              if (incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0) {
                  logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
                  logAdvice.message(jobStepId, "Resuming incomplete threads");
                  // Passes true so that the rebuilt threads are marked related and are queued
                  // together through scheduleThreadList.
                  scheduleIncompleteThreads(incompleteJobStepThreads, threadList,repId, entityId, retentionPolicyId, policyRelativeDate_, true, searchCriteriaBean,userId, jobId, jobStepId);
                  logAdvice.message(jobStepId, "Incomplete threads successfully completed");
              } else {

                  // check to make sure that no threads are complete
                  if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)){
                      EntityTreeBean entityDrivingTableBean = candGenDao.getEntityTopNode( repId, entityId, userId );
                      TableBean parentTableBean = entityDrivingTableBean.getTableBean();
                      // The tree's top node is flagged as the driving table before it is handed to
                      // the root thread.
                      parentTableBean.setDrivingTable( true );

                      // Shared through the whole recursion, so a table reached by more than one
                      // path in the tree gets only one thread, the first one met.
                      Set<String> threadNameSet = new HashSet<String>();

                      // Retention thread for the driving table
                      RetentionThread entityDrivingTableThread = new RetentionThread();
                      entityDrivingTableThread.setHomePlatformId( this.getHomePlatformId() );
                      entityDrivingTableThread.setJobId( jobId );
                      entityDrivingTableThread.setDestRepId(repId);
                      entityDrivingTableThread.setEntityId(entityId);
                      entityDrivingTableThread.setRelatedTables(true);
                      entityDrivingTableThread.setPolicyRelativeDate(policyRelativeDate_);
                      entityDrivingTableThread.setEntityPolicyId(retentionPolicyId);
                      entityDrivingTableThread.setJobStepId(jobStepId);

					  entityDrivingTableThread.setSearchCriteriaBean(searchCriteriaBean);
                      // For example, a table with id 42 named ORDERS gives the name "42##ORDERS",
                      // which is persisted and parsed again on resume.
                      threadName=parentTableBean.getId()+ splitString + parentTableBean.getName();

                      entityDrivingTableThread.setTableBean(parentTableBean); // set the parent
                      entityDrivingTableThread.setName(threadName);

                      entityDrivingTableThread.setConflictResolve(false);


                      // parentThreadIds is still null here, so the root row is stored with no
                      // parent. The returned id must be set before createChildTableThreads, which
                      // copies it into each child's parent ids.
                      int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
                      entityDrivingTableThread.setId( newThreadId );

					  List<AMThread> threadListForEntity = new ArrayList<AMThread>();
					  threadListForEntity.add(entityDrivingTableThread);

					  threadNameSet.add(threadName);

                      // Adds the whole subtree to threadListForEntity, depth first, after the
                      // root.
                      createChildTableThreads(entityDrivingTableBean.getChildTables(),entityDrivingTableThread, threadListForEntity,threadNameSet);
                      logger.info("submitted " + threadListForEntity.size() + " threads to the Thread Manager");

                      // Queues the whole tree in one call; an incomplete thread afterwards fails
                      // the step.
                      this.scheduleThreadList(threadListForEntity);

				     }
	    	  }
		    	 
		     } else {
 		   		logger.debug(" Unrelated table entity "+ entityId);
 		   		
 		   		//Getting incomplete list
 		   		if (incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0) {
                    logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
                    logAdvice.message(jobStepId, "Resuming incomplete threads");
                    scheduleIncompleteThreads(incompleteJobStepThreads,
                            threadList,
                            repId,
                            entityId,
                            retentionPolicyId,
		                    policyRelativeDate_,
		                    false,
	 		                   searchCriteriaBean,
		                    userId, jobId, jobStepId);
                    logAdvice.message(jobStepId, "Incomplete threads successfully completed");
		   	   } else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)) {
		   		   //Get the table beans involved with the entity
		   		  List<TableBean> tableBeanList = ilmMetadataDAO.getEntityTableBeans(repId, entityId, userId, true, false);
		   		  
		            //Add a thread to the AMThread List for each of the table bean  
		   		  for(TableBean table:tableBeanList){
		   			    threadName=table.getId() + splitString + table.getName();
		   			    Set<String> threadNameSet = new HashSet<String>();
		   	            if (!threadNameSet.contains(threadName)) {
		   	                RetentionThread retThread = new RetentionThread();
		   	                // Each row is persisted before queueing, so that a failed run leaves
		   	                // rows that a resume can find.
		   	                int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
		   	                retThread.setId(newThreadId);
		   	                
		   	                retThread.setName( threadName );
		   	                retThread.setTableBean(table);
		   	                retThread.setDestRepId(repId);
		   	                retThread.setEntityPolicyId(retentionPolicyId);
		   	                retThread.setJobId( jobId );
		   	                retThread.setJobStepId(jobStepId);
		   	                retThread.setPolicyRelativeDate(policyRelativeDate_);
		   	                retThread.setRelatedTables(false);
		   	                retThread.setUserId(userId);
		   	                retThread.setSearchCriteriaBean(searchCriteriaBean);
		   	                retThread.setConflictResolve(false);
		   	                // In this path each thread is queued as soon as it is built, and the
		   	                // collected list is only monitored afterwards.
		   	                AMThreadQueueManager.queueThread( retThread );
		   	                threadList.add( retThread );
		   	                threadNameSet.add(threadName);
		   	            }
		   		  }
		   		  
		   		  // Fails the step if any queued thread has not completed.
		   		  this.monitorThreads(threadList,jobStepId);
 		   		}
 		   	}
        } catch ( Exception e )
        {
        	// Rethrown unchanged, so the audit below is skipped while the finally block still
        	// removes the working directory.
        	e.printStackTrace();
        	throw e;
        }
        finally {
            logger.debug("deleting working directory " + repDirBean.getAttributeValue()  + File.separatorChar + jobId);
            // Deletes the jobId subdirectory under the staging path, whether the threads succeeded
            // or not.
            retentionEngine.deleteRETBCPDirectory( repDirBean.getAttributeValue()  + File.separatorChar + jobId );
        }

       // Reached only when every earlier step returned normally, so an audit is recorded only for
       // a run that did not throw.
       logAdvice.message(jobStepId, "Capturing audit information for the job.");
       AuditDAO auditDAO = (AuditDAO) AMBeanFactory.get("auditDAO");        
       AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
       
       auditHeaderBean.setUserID(userId);
       // The numeric ids are stored as strings; with no TARGET_REP_ID or ENTITY_ID argument they
       // are recorded as "0".
       auditHeaderBean.setDestRepID(repId+"");
       auditHeaderBean.setDestRepName(null);
       auditHeaderBean.setObjType("ENTITY");
       auditHeaderBean.setObjID(entityId+"");
       auditHeaderBean.setObjName(null);
       auditHeaderBean.setComponent("Data Discovery");
       auditHeaderBean.setSrcRepID(null);
       auditHeaderBean.setSrcRepName(null);
       auditHeaderBean.setAction("action_execute_retention_policy");
       auditHeaderBean.setAuditLevel("level_execute_retention_policy");
      
       // A missing EXISTING_RETENTION_POLICY argument appears as "null" in the message text.
       String oldRetentionPolicyText = (String) args.get( "EXISTING_RETENTION_POLICY" );
       // Receives the unparsed date string, not the Date built from it.
       String newRetentionPolicyText = retentionEngine.getPolicyText( retentionPolicyId, policyRelativeDate );

       List<String> messages = new ArrayList<String>();
       if ( searchCriteriaBean != null ){
           messages.add( "Old Policy= " + oldRetentionPolicyText +" AND "+ "New Policy= " + newRetentionPolicyText + " - Search Criteria= " + searchCriteriaBean.toString() );
       } else{
           messages.add( "Old Policy= " + oldRetentionPolicyText +" AND "+ "New Policy= " + newRetentionPolicyText + " on all tables in repositoryId : " + repId );
       }
       auditDAO.addAuditLog( auditHeaderBean, messages, "" );
       logAdvice.message(jobStepId, "Audit information captured successfully.");
       
    }

    /**
     * Walks the entity tree depth first. Each new child thread gets its own persisted row, with
     * the parent thread's id as its single parent, and the recursion then passes the child thread
     * down as the parent of its own children. A child whose name is already in threadNameSet is
     * skipped together with its whole subtree.
     */
    private void createChildTableThreads( List<EntityTreeBean> childTables, RetentionThread parentTablethread, List<AMThread> threadListForEntity, Set<String> threadNameSet ){

    	JobStepThreadDAO amJobStepThreadDAO = ( JobStepThreadDAO ) AMBeanFactory.get( "jobStepThreadDAO", this.getHomePlatformId() );

    	// One array is shared by all siblings, because they all point at the same parent id.
    	int[] parentThreadIds = new int[]{ parentTablethread.getId() };

    	for ( EntityTreeBean childTableBean : childTables ){

    		String threadName = childTableBean.getTableBean().getId()+ splitString + childTableBean.getTableBean().getName();

    		if (!threadNameSet.contains(threadName)) {
	    		RetentionThread childThread = new RetentionThread();
	    		// Children inherit job, entity, repository, relation flag, policy id and relative
	    		// date from the parent thread, and the parent's TableBean becomes their parent
	    		// table.
	    		childThread.setHomePlatformId( parentTablethread.getHomePlatformId() );
	    		childThread.setJobId( parentTablethread.getJobId() );
	    		childThread.setJobStepId( parentTablethread.getJobStepId() );
	    		childThread.setName( threadName );
	    		childThread.setEntityId( parentTablethread.getEntityId() );
	    		childThread.setRelatedTables( parentTablethread.isRelatedTables() );
	    		childThread.setDestRepId( parentTablethread.getDestRepId() );
	    		childThread.setParentTableBean( parentTablethread.getTableBean() );
	
	    		// Persisted before recursing, so this child's id exists by the time its own
	    		// children copy it as their parent id.
	    		int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails( parentTablethread.getJobStepId(),threadName, parentThreadIds );
	    		childThread.setId( newThreadId );
	    		childThread.setEntityPolicyId( parentTablethread.getEntityPolicyId() );
	    		childThread.setPolicyRelativeDate( parentTablethread.getPolicyRelativeDate() );
	
	    		childThread.setConflictResolve( false );
	    		threadListForEntity.add( childThread );
	    		childThread.setParentIds( parentThreadIds );
	    		childThread.setTableBean( childTableBean.getTableBean() );
	    		threadNameSet.add(threadName);
	    		createChildTableThreads(childTableBean.getChildTables(), childThread, threadListForEntity,threadNameSet );
	    		}
    		}

    }

/**
 * Used for the unrelated-tables path, where the threads were queued one by one beforehand. An
 * empty list skips the monitor call and the loop does nothing. After the monitor call returns, any
 * RetentionThread that is not complete makes throwErrorForThread run.
 */
private void monitorThreads(List<AMThread> threadList, int jobStepId) throws Exception{

	 //Monitoring the already queued threads
	  if ( threadList.size() > 0 ) {
       AMThreadQueueManager.monitorThreadListAsynch( threadList );
	  }
	  //Checking for thread status
	  for ( AMThread amThread : threadList ){
      	 if ( amThread instanceof RetentionThread) {
      		 RetentionThread retThread = ( RetentionThread ) amThread;
      		if ( !retThread.isComplete() ) {
                this.throwErrorForThread();
            }
      	 }
	  }

}

/**
 * Submits the list in a single queueThreadList call, then applies the same completion check as
 * monitorThreads; an empty list skips both.
 */
private void scheduleThreadList(List<AMThread> threadList) throws Exception{
    //Submitting childs to the ThreadQueueManager
    if ( threadList.size() > 0 ) {
       AMThreadQueueManager.queueThreadList( threadList );
    }
    //Checking for thread status
    for ( AMThread amThread : threadList ){
        if ( amThread instanceof RetentionThread) {
            RetentionThread retThread = ( RetentionThread ) amThread;
            if ( !retThread.isComplete() ) {
                this.throwErrorForThread();
            }
        }
    }
}

/**
 * Looks up the table bean for one meta table of the entity, using a fresh ILMMetadataDAO from the
 * factory; used on resume to turn a parsed table id back into a bean.
 */
private TableBean getTableBean ( int repId, int entityId, int metaTableId, int userId ) throws Exception{
	ILMMetadataDAO iLMMetadataDAO = ( ILMMetadataDAO ) AMBeanFactory.get( "ILMMetadataDAO" );
    TableBean entityTableBean = iLMMetadataDAO.getEntityTableBean( repId, entityId, metaTableId, userId, true, true );
    return entityTableBean;
}

/**
 * Rebuilds threads from persisted incomplete rows. Each thread reuses its stored id, name and
 * parent ids, so the thread rows already in the store are reused rather than inserted again.
 * isValidEntity chooses between queueing the threads together (related) and queueing them one by
 * one and then monitoring them (unrelated).
 */
private void scheduleIncompleteThreads( List<JobStepThreadBean> incompleteJobStepThreads, List<AMThread> threadList,
								     int destRepId, Integer entityId, int policyId, Date policyRelativeDate,
								     boolean isValidEntity, SearchCriteriaBean searchCriteriaBean, int userId, int jobId, int jobStepId ) throws Exception {
	try{

		RetentionThread retThread;
		int jobStepThreadId;

		int[] jobStepThreadParentId;
		TableBean tableBean;
		String metaTableName;
		int metaTableId;
		TableBean parentTableBean;

		for( JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads ){

			String threadNameInDatabase = amJobStepThreadBean.getThreadName();

			// Rows with a null or blank thread name are skipped and get no thread.
			if ( threadNameInDatabase != null && ( !"".equals( threadNameInDatabase.trim() ) ) ){

			retThread = new RetentionThread();

			jobStepThreadId = amJobStepThreadBean.getJobStepThreadId();
			jobStepThreadParentId = amJobStepThreadBean.getParentThreadIds();


	        // For example, "42##ORDERS" splits into "42" and "ORDERS"; only the first part is
	        // used, as the meta table id for the lookup.
	        String[] threadProps = amJobStepThreadBean.getThreadName().trim().split(splitString);
	        metaTableId = Integer.parseInt( threadProps[0] );
	        metaTableName = threadProps[1];
	        tableBean = this.getTableBean(destRepId, entityId, metaTableId, userId);
    	    parentTableBean = null;

    	    retThread.setParentIds( jobStepThreadParentId );
    	    retThread.setJobId( jobId );
    	    retThread.setJobStepId( jobStepId );
	        retThread.setTableBean( tableBean );
	        retThread.setConflictResolve( false );
	        retThread.setDestRepId( destRepId );
	        retThread.setEntityId( entityId );

	        retThread.setId( jobStepThreadId );
	        retThread.setName( threadNameInDatabase );
	        retThread.setEntityPolicyId(policyId);
	        
	        retThread.setParentIds( jobStepThreadParentId );
	        retThread.setPolicyRelativeDate(policyRelativeDate);
	        
	        retThread.setSearchCriteriaBean(searchCriteriaBean);
	        retThread.setUserId(userId);
	        retThread.setHomePlatformId(this.getHomePlatformId());
	        
	        if(isValidEntity) retThread.setRelatedTables(true);
	        else retThread.setRelatedTables(false);

	        if( jobStepThreadParentId != null ){
	        	// Only the first stored parent id is used; its thread name is read back and split
	        	// the same way to find the parent table id, which is looked up with user id 0.
	        	int parentThreadId = jobStepThreadParentId[0];
	        	String[] parentThreadProps = legalHoldMetaDAO.getJobStepThreadName(parentThreadId).trim().split(splitString);
	            parentTableBean = getTableBean(destRepId, entityId, Integer.parseInt(parentThreadProps[0]), 0);
	        }

	        retThread.setParentTableBean( parentTableBean );

	        // Unrelated threads are queued here one by one; related threads are held back and
	        // queued together in scheduleThreadList below.
	        if( !isValidEntity ) AMThreadQueueManager.queueThread( retThread );

	        threadList.add( retThread );
			}
		}

		// The completion check in either method throws when any resumed thread has not finished.
		if ( isValidEntity ) this.scheduleThreadList(threadList);
		else this.monitorThreads(threadList,jobStepId);

	}catch( Exception e ){
		// Rethrows the same exception, so the caller's catch and finally handling in execute still
		// apply.
		throw e;
	}
}

}
