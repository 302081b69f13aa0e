/*
 * Runs a job step that logically deletes expired archived records, either for one entity or for a
 * whole target repository. It queues one PurgeThread per table in logical-delete mode and checks
 * their completion through the thread queue manager. execute finds the repository's stage
 * directory, creates a per-job working folder and removes tags, then takes one of three paths:
 * resume thread records left incomplete by an earlier run, start fresh threads when none has
 * completed yet, or go straight to auditing. Expired counts per entity are gathered before
 * scheduling and feed the audit entry written at the end. The working folder is removed afterwards
 * only when it is empty.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.purge.PurgeEngine;
import com.valmeto.fas.services.threads.PurgeThread;
import com.valmeto.fas.tagging.TaggingEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on ArchiveServiceImpl for getHomePlatformId and throwErrorForThread.
 */
public class LogicalDeleteExpiredRecordsServiceImpl extends ArchiveServiceImpl  implements FASConstants {

	private static final Log logger = LogFactory
	.getLog(LogicalDeleteExpiredRecordsServiceImpl.class);

	/**
	 * Separator between table id and table name in thread names; schedulingIncompleteThreads
	 * splits stored names on it to rebuild the TableBean, so writer and reader must agree on this
	 * value.
	 */
	private static final String splitString = "##";
	
	/**
	 * Shared engine logger that posts progress messages against a job step id.
	 */
	private static final AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
	.get("amEngineLogAdvice");


	/**
	 * Left empty, so the home repository passed in is not kept by this service.
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean arg0) {

	}

	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
	throws Exception {
		// A missing TARGET_REP_ID leaves destRepId at 0, and a missing ENTITY_ID leaves entityId
		// null, which widens the run to every archived table of the repository; values are trimmed
		// before parsing, so " 12 " gives 12, and non-numeric text throws NumberFormatException.
		int destRepId = 0;
		Integer entityId = null;
		// Stays null, so newly inserted thread records carry no parent ids.
		int[] parentThreadIds = null;
		if (args.get("TARGET_REP_ID") != null) {
			destRepId = Integer.parseInt(args.get("TARGET_REP_ID").toString().trim());
		}
		if (args.get("ENTITY_ID") != null) {
			entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
		}
		String stageDir = null;
		PurgeEngine purgeEngine = null;
		TaggingEngine taggingEngine = null;
		ILMMetadataDAOImpl ilmMetadataDAO = null;
		logger.info("destRepId ---> " + destRepId);
		logger.info("entityId ---> " + entityId);
		try {
			List<String> auditMessages = new ArrayList<String>();

			DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", getHomePlatformId());			

			// get stage directory
			RepositoryAttributeBean repDirBean = repDAO.getRepositoryAttributeValue("REP_DIRECTORY", destRepId);
			// The REP_DIRECTORY attribute of the target repository is the root of the per-job
			// folder stageDir/jobId that the finally block checks.
			stageDir = repDirBean.getAttributeValue();
			purgeEngine = (PurgeEngine)AMBeanFactory.get("purgeEngine");
			
			logAdvice.message(jobStepId, "creating working directory for logical expiration of records");

			// Failure to create the folder is only logged; the run continues.
			if (purgeEngine.createPurgeBCPDirectory(stageDir, jobId)) {				
				logAdvice.message(jobStepId, "working directory created successfully for logical expiration of records");
			} else {
				logAdvice.message(jobStepId, "unable to create working directory");
			}

			JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO", getHomePlatformId());

			// Read before any new record is inserted, so it reflects only an earlier run of this
			// step. The result decides the path: rows found are resumed; otherwise fresh threads
			// are built only if no thread of this step has completed; if some completed and none
			// are incomplete, scheduling is skipped and only the audit is written.
			List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);
			taggingEngine = (TaggingEngine)AMBeanFactory.get("taggingEngine");
			ilmMetadataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");

			JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
			String[] userDetails = jobDAO.getUserDetailsForStep(jobStepId);
			// The fourth element of the step's user details is parsed as the user id used for
			// tagging, metadata lookups and the audit header.
			int userId = Integer.parseInt(userDetails[3]);

			// remove tags if any
			
			if (entityId != null) {
				// Tags are removed before any thread is queued and on every execution, resumed
				// ones included; this branch limits removal to the given entity.
				taggingEngine.removeTagNamesFromEntity(entityId, destRepId, userId, jobId, jobStepId);
			} else {
				// With no entity, tags are removed across the whole target archive.
				taggingEngine.removeTagNamesFromArchive(destRepId, userId, jobId, jobStepId);
			}

			// Check for incomplete threads and if any exist
			// resume them.
			if (incompleteJobStepThreads!=null&&incompleteJobStepThreads.size()>0) {
				logAdvice.message(jobStepId, "Resuming incomplete threads");
				// On this path auditMessages stays empty, so the audit later falls back to the
				// single generic message.
				schedulingIncompleteThreads(amJobStepThreadDAO, incompleteJobStepThreads, destRepId, jobId, jobStepId);
				logAdvice.message(jobStepId, "Incomplete threads successfully completed");
			} 
			else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)){

				Set<TableBean> tableSet = null;
				if (entityId != null) {
					List<TableBean> tableList = ilmMetadataDAO.getEntityTableBeans(destRepId, entityId, userId, true, false);
					// The HashSet drops repeated tables only as far as TableBean's equals and
					// hashCode allow, and its iteration order is unspecified.
					tableSet = new HashSet<TableBean>(tableList);

					// Each map entry becomes one audit line key---value, with a comma after every
					// entry but the last; for a map holding A=3 and B=5 the list gains "A---3,"
					// and "B---5", in the HashMap's order.
					HashMap<String,Integer> expiredCountMap = purgeEngine.getAuditMapForLogicalDeleteService(entityId.intValue(), destRepId, userId);
					int cnt = 0;
					for(Map.Entry<String, Integer> entrySet : expiredCountMap.entrySet()) {
						cnt++;
						if (cnt < expiredCountMap.entrySet().size()) {
							auditMessages.add(entrySet.getKey()+"---"+entrySet.getValue()+",");	
						} else {
							auditMessages.add(entrySet.getKey()+"---"+entrySet.getValue());
						}						
					}

				} else {
					List<TableBean> tableList = ilmMetadataDAO.getAllArchivedTables(userId, destRepId);
					tableSet = new HashSet<TableBean>(tableList);
					// Entity keys are trimmed and parsed as ints, and each entity's counts are
					// appended as in the single-entity branch, so the last line of each entity has
					// no comma.
					HashMap<String,String> entityMap = ilmMetadataDAO.getArchivedEntitiesForGivenRepository(userId,destRepId);

					logger.info("Following Entities are in selected archive folder ");

					for(java.util.Map.Entry<String, String> entrySet : entityMap.entrySet()){
						int entity_Id = Integer.parseInt(entrySet.getKey().trim());
						logger.info("Entity id---> "+entity_Id);
						HashMap<String,Integer> expiredCountMap = purgeEngine.getAuditMapForLogicalDeleteService(entity_Id, destRepId, userId);
						int cnt = 0;
						for(Map.Entry<String, Integer> entry_set : expiredCountMap.entrySet()) {
							cnt++;
							if (cnt < expiredCountMap.entrySet().size()) {
								auditMessages.add(entry_set.getKey()+"---"+entry_set.getValue()+",");	
							} else {
								auditMessages.add(entry_set.getKey()+"---"+entry_set.getValue());
							}

						}
					}
				}
				// Collects every queued thread so monitorThreads can check them once queuing ends.
				List<AMThread>threadList = new ArrayList<AMThread>();
				for (TableBean tableBean:tableSet) {
					// For id 12 and name ORDERS the thread name is 12##ORDERS; this string is
					// stored with the thread record and split back into id and name on resume.
					String threadName = tableBean.getId()+splitString+tableBean.getName();//table id distinguishes tables with the same name
					Set<String>threadNameSet = new HashSet<String>();
					if (!threadNameSet.contains(threadName)) {
						PurgeThread purgethread = new PurgeThread();
						purgethread.setDestRepId(destRepId);

						purgethread.setJobId(jobId);
						purgethread.setJobStepId(jobStepId);
						purgethread.setLogicalDelete(true);
						purgethread.setTableBean(tableBean);
						// The same auditMessages list object is given to every thread and
						// afterwards written to the audit log.
						purgethread.setAuditMessages(auditMessages);
						purgethread.setName(threadName);
						// The returned record id ties the thread to its stored row, which is what
						// a later run finds as incomplete if this one stops early.
						int id = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
						purgethread.setId(id);
						threadList.add(purgethread);
						// Queued only after its record is inserted, so every queued thread has a
						// stored row.
						AMThreadQueueManager.queueThread(purgethread);
						threadNameSet.add(threadName);
					}
				}
				// Monitoring the threads for their completion.
				monitorThreads(threadList,jobStepId);
			}
			logAdvice.message(jobStepId, "Capturing audit information for the job");

			// SM_ARCHIVE_NAME is used only in the fallback audit message.
			HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(destRepId);
			String archiveName = repAttrs.get("SM_ARCHIVE_NAME");		
			AuditDAO auditDAO = (AuditDAO)AMBeanFactory.get("auditDAO");
			AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
			auditHeaderBean.setUserID(userId);
			auditHeaderBean.setDestRepID(destRepId+"");
			auditHeaderBean.setDestRepName(null);
			auditHeaderBean.setObjType(null);
			auditHeaderBean.setObjID(null);
			auditHeaderBean.setObjName(null);
			auditHeaderBean.setComponent("Data Discovery");
			auditHeaderBean.setSrcRepID(null);
			auditHeaderBean.setSrcRepName(null);
			auditHeaderBean.setAction("action_delete_basedon_retention_policy");
			auditHeaderBean.setAuditLevel("level_delete_basedon_retention_policy");

			// When no counts were gathered (resume, skipped scheduling or empty count maps) one
			// message naming the archive is written instead.
			if (auditMessages!=null && auditMessages.size() > 0) {
				auditDAO.addAuditLog(auditHeaderBean, auditMessages, "");
			} else {
				auditMessages.add("Expired Records logically deleted from repository "+archiveName);
				auditDAO.addAuditLog(auditHeaderBean, auditMessages, "");
			}
			logAdvice.message(jobStepId, "Audit information captured successfully.");
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Removes stageDir/jobId only when it exists and holds no files; a folder with
			// leftover files is kept.
			File file = new File(stageDir+File.separatorChar+jobId);
			if (file.exists() && file.listFiles().length == 0) {
				purgeEngine.deletePurgeBCPDirectory(stageDir+File.separatorChar+jobId);
			}
		}
	}	


	/**
	 * This method monitors all the threads for their completion
	 * @param threadList
	 * @param jobStepId
	 * @throws Exception
	 */
	private void monitorThreads(List<AMThread> threadList, int jobStepId) throws Exception {

		// The queue manager's monitor is skipped for an empty list; each PurgeThread's completion
		// is then read, and any not complete is handed to the inherited throwErrorForThread.
		if (threadList.size() > 0) {
			AMThreadQueueManager.monitorThreadListAsynch(threadList);
		}
		for (AMThread amThread : threadList) {
			if (amThread instanceof PurgeThread) {
				PurgeThread purgeThread = (PurgeThread) amThread;
				if (!purgeThread.isComplete()) {
					throwErrorForThread();
				}
			}
		}
	}

	/**
	 * This method is responsible for resuming incomplete threads of a previous execution of the job step.
	 * @param amJobStepThreadDAO
	 * @param incompleteJobStepThreads
	 * @param destRepId
	 * @param jobId
	 * @param jobStepId
	 * @throws Exception
	 */
	private void schedulingIncompleteThreads(JobStepThreadDAO amJobStepThreadDAO, List<JobStepThreadBean> incompleteJobStepThreads,
			int destRepId, int jobId, int jobStepId) throws Exception {

		LegalHoldMetaDAO legalHoldMetaDAO = (LegalHoldMetaDAO)AMBeanFactory.get("legalHoldMetaDAO");
		List<AMThread> threadList = new ArrayList<AMThread>();
		try {
			if (incompleteJobStepThreads!=null&&incompleteJobStepThreads.size()>0) {
				for (JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads) {
					String threadNameInDatabase = amJobStepThreadBean.getThreadName();
					// Rows whose thread name is null or blank are skipped and never requeued.
					if (threadNameInDatabase!=null &&!"".equals(threadNameInDatabase.trim())) {
						PurgeThread purgeThread = new PurgeThread();
						int jobStepThreadId = amJobStepThreadBean.getJobStepThreadId();	
						int[] jobStepThreadParentId = amJobStepThreadBean.getParentThreadIds();	
						// Resumed threads keep the parent ids stored with their record, while
						// fresh threads get none.
						purgeThread.setParentIds(jobStepThreadParentId);
						// Splitting 12##ORDERS gives "12" and "ORDERS"; the first part must parse
						// as an int and a second part must exist, and the pair is looked up
						// through LegalHoldMetaDAO.
						String []threadProps= amJobStepThreadBean.getThreadName().trim().split(splitString);
						TableBean tableBean = legalHoldMetaDAO.getTableBean(Integer.parseInt(threadProps[0]),threadProps[1]);

						purgeThread.setTableBean(tableBean);
						purgeThread.setName(threadNameInDatabase);
						purgeThread.setDestRepId(destRepId);
						purgeThread.setId(jobStepThreadId);
						purgeThread.setJobId(jobId);
						purgeThread.setJobStepId(jobStepId);
						purgeThread.setLogicalDelete(true);
						threadList.add(purgeThread);
						// The stored row's status is set to N before the thread is queued again
						// under its existing record id.
						amJobStepThreadDAO.updateJobStepThreadStatus(jobStepThreadId, "N");
						AMThreadQueueManager.queueThread(purgeThread);
					}
				}
			}
			// Monitoring the threads for their completion.
			monitorThreads(threadList,jobStepId);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return;
	}
}
