/*
 * Runs a job step that purges expired archived records, for one entity or a whole target
 * repository, by queuing one PurgeThread per table in purge mode. execute refuses to start when
 * purgeEngine reports another job running against the same repository. Otherwise it takes one of
 * three paths: resume incomplete thread records, start fresh threads when none has completed, or
 * go straight to auditing. Progress goes to the job step log and the engine log, and a single
 * audit entry naming the archive is written on success. The per-job working folder under the
 * repository's REP_DIRECTORY is deleted at the end only when it is empty.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.JobStepThreadDAO;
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
 * Uses getHomePlatformId and throwErrorForThread from ArchiveServiceImpl and inherits its
 * setAMHome.
 */
public class PurgeExpiredRecordsServiceImpl extends ArchiveServiceImpl  implements FASConstants {

	private static final Log logger = LogFactory
	.getLog(PurgeExpiredRecordsServiceImpl.class);

	/**
	 * Separator between table id and table name in thread names; the resume path splits stored
	 * names on it, so both sides must use this value.
	 */
	private static final String splitString = "##";
	
	private static final AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory
	.get("amEngineLogAdvice");


	
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
	throws Exception {
		// Filled only on the fresh-run path and passed to monitorThreads from there.
		List<AMThread> threadList = new ArrayList<AMThread>();
		int destRepId = 0;
		Integer entityId = null;
		int[] parentThreadIds = null;
		// A missing TARGET_REP_ID leaves destRepId at 0 and a missing ENTITY_ID widens the purge
		// to every archived table; values are trimmed before parsing.
		if (args.get("TARGET_REP_ID") != null) {
			destRepId = Integer.parseInt(args.get("TARGET_REP_ID").toString().trim());
		}
		if (args.get("ENTITY_ID") != null) {
			entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
		}
		String stageDir = null;
		PurgeEngine purgeEngine = null;
		boolean jobRunning = false;
		JobDAO jobDAO = null;
		String archiveName=null;
		ILMMetadataDAOImpl ilmMetadataDAO = null;
		try {
			DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", getHomePlatformId());			

			// get stage directory
			RepositoryAttributeBean repDirBean = repDAO.getRepositoryAttributeValue("REP_DIRECTORY", destRepId);
			stageDir = repDirBean.getAttributeValue();
			purgeEngine = (PurgeEngine)AMBeanFactory.get("purgeEngine");
			logAdvice.message(jobStepId, "Creating working directory for purging job .");

			// Failure to create the folder is only logged.
			if (purgeEngine.createPurgeBCPDirectory(stageDir, jobId)) {
				logAdvice.message(jobStepId, "Working directory for purging job created successfully.");
			} else {
				logAdvice.message(jobStepId, "Unable to create working directory for purging job .");
			}

			HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(destRepId);
			// The archive name appears in the busy-job error and in the audit entry.
			archiveName = repAttrs.get("SM_ARCHIVE_NAME");		
			jobDAO = (JobDAO) AMBeanFactory.get("jobDao");

			String[] userDetails = jobDAO.getUserDetailsForStep(jobStepId);
			// The fourth element of the step's user details is parsed as the user id.
			int userId = Integer.parseInt(userDetails[3]);

			purgeEngine = (PurgeEngine)AMBeanFactory.get("purgeEngine");
			// Checked after the working folder exists, so a refused run still reaches the finally
			// block, which removes the folder only if it is empty.
			jobRunning = purgeEngine.isJobRunningInFileArchive(destRepId,jobId);

			purgeEngine.createPurgeBCPDirectory(stageDir, jobId);
			if (jobRunning) {
				logger.debug("Cannot execute job. Another job is running for the repository :"+archiveName+". You can only run one File Archive Loader or Purge Expired Records job at a time for the same repository");
				// The catch block rethrows this, so the step fails before any thread record is
				// read or written.
				throw new RuntimeException("Another job is running on the "+archiveName+" archive folder. Wait until the job completes.");
			} else {
				jobDAO.insertJobStepLog(jobStepId, "PurgeDeletedRecords Job Started Running");
			}
			JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO", getHomePlatformId());
			// Rows found here are resumed; otherwise fresh threads are built only if no thread of
			// this step has completed; if some completed and none are incomplete, scheduling is
			// skipped and the run goes to logging and auditing.
			List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);

			// Check for incomplete threads and if any exist
			// resume them.
			if (incompleteJobStepThreads!=null&&incompleteJobStepThreads.size()>0) {
				logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
				logAdvice.message(jobStepId, "Resuming incomplete threads");
				schedulingIncompleteThreads(amJobStepThreadDAO, incompleteJobStepThreads, destRepId, jobId, jobStepId);
				logAdvice.message(jobStepId, "Incomplete threads successfully completed");
			} else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)){
				ilmMetadataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");

				Set<TableBean> tableSet = null;
				if (entityId != null) {
					// Both branches feed a HashSet, which drops repeated tables as far as
					// TableBean's equals and hashCode allow.
					List<TableBean> tableList = ilmMetadataDAO.getEntityTableBeans(destRepId, entityId, userId, true, false);
					tableSet = new HashSet<TableBean>(tableList);

				} else {
					List<TableBean> tableList = ilmMetadataDAO.getAllArchivedTables(userId, destRepId);
					tableSet = new HashSet<TableBean>(tableList);

				}

				for (TableBean tableBean:tableSet) {
					// For id 12 and name ORDERS the thread name is 12##ORDERS, stored with the
					// record and split back on resume.
					String threadName = tableBean.getId()+splitString+tableBean.getName();//table id distinguishes tables with the same name
					Set<String>threadNameSet = new HashSet<String>();
					if (!threadNameSet.contains(threadName)) {
						PurgeThread purgethread = new PurgeThread();
						purgethread.setDestRepId(destRepId);
						purgethread.setJobId(jobId);
						purgethread.setJobStepId(jobStepId);
						// Purge mode is set instead of logical delete, and these threads receive
						// no audit message list.
						purgethread.setPurge(true);
						purgethread.setTableBean(tableBean);
						purgethread.setName(threadName);
						// The returned record id ties the thread to its stored row, found as
						// incomplete by a later run if this one stops early.
						int id = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
						purgethread.setId(id);
						threadList.add(purgethread);
						AMThreadQueueManager.queueThread(purgethread);
						threadNameSet.add(threadName);
					}
				}
				// Monitoring the threads for their completion.
				monitorThreads(threadList,jobStepId);
			}
			// Written on every path that gets here, including when scheduling was skipped because
			// the step already had completed threads.
			jobDAO.insertJobStepLog(jobStepId, "Job Completed Successfully");
			logAdvice.message(jobStepId, "Capturing audit information for the job");

			AuditDAO auditDAO = (AuditDAO)AMBeanFactory.get("auditDAO");
			AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
			auditHeaderBean.setUserID(userId);
			// The header carries the archive name rather than the repository id.
			auditHeaderBean.setDestRepID(null);
			auditHeaderBean.setDestRepName(archiveName);
			auditHeaderBean.setObjType(null);
			auditHeaderBean.setObjID(null);
			auditHeaderBean.setObjName(null);
			auditHeaderBean.setComponent("Data Discovery");
			auditHeaderBean.setSrcRepID(null);
			auditHeaderBean.setSrcRepName(null);
			auditHeaderBean.setAction("action_purge");
			auditHeaderBean.setAuditLevel("level_purge");
			List<String> messages = new ArrayList<String>();
			// Always exactly one message; for an archive named Sales it reads "Purge Expired
			// records for archive : Sales".
			messages.add("Purge Expired records for archive : "+archiveName);
			auditDAO.addAuditLog(auditHeaderBean, messages, "");
			logAdvice.message(jobStepId, "Audit information captured successfully.");
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Removes stageDir/jobId only when it exists and is empty.
			File file = new File(stageDir+File.separatorChar+jobId);
			if (file.exists() && file.listFiles().length == 0) {
				purgeEngine.deletePurgeBCPDirectory(stageDir+File.separatorChar+jobId);
			}
		}
	}	

	/**
	 * Rebuilds a purge-mode PurgeThread for each stored row with a non-blank name, restores its
	 * parent ids and record id, sets the row status to N, queues it, then monitors the whole
	 * batch; exceptions are rethrown unchanged.
	 */
	private void schedulingIncompleteThreads(JobStepThreadDAO amJobStepThreadDAO, List<JobStepThreadBean> incompleteJobStepThreads,
			int destRepId, int jobId, int jobStepId) throws Exception {

		LegalHoldMetaDAO legalHoldMetaDAO = (LegalHoldMetaDAO)AMBeanFactory.get("legalHoldMetaDAO");
		List<AMThread> threadList = new ArrayList<AMThread>();
		try {
			if (incompleteJobStepThreads!=null&&incompleteJobStepThreads.size()>0) {
				for (JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads) {
					String threadNameInDatabase = amJobStepThreadBean.getThreadName();
					if (threadNameInDatabase!=null &&!"".equals(threadNameInDatabase.trim())) {
						PurgeThread purgeThread = new PurgeThread();
						int jobStepThreadId = amJobStepThreadBean.getJobStepThreadId();
						int[] jobStepThreadParentId = amJobStepThreadBean.getParentThreadIds();	
						purgeThread.setParentIds(jobStepThreadParentId);
						// Splitting 12##ORDERS gives "12" and "ORDERS"; the first part must parse
						// as an int and a second part must exist for the LegalHoldMetaDAO lookup.
						String []threadProps= amJobStepThreadBean.getThreadName().trim().split(splitString);
						TableBean tableBean = legalHoldMetaDAO.getTableBean(Integer.parseInt(threadProps[0]),threadProps[1]);

						purgeThread.setTableBean(tableBean);
						purgeThread.setName(threadNameInDatabase);
						purgeThread.setDestRepId(destRepId);
						purgeThread.setId(jobStepThreadId);
						purgeThread.setPurge(true);
						purgeThread.setJobId(jobId);
						purgeThread.setJobStepId(jobStepId);
						threadList.add(purgeThread);
						amJobStepThreadDAO.updateJobStepThreadStatus(jobStepThreadId, "N");
						AMThreadQueueManager.queueThread(purgeThread);
					}
				}
			}
			// Monitoring the threads for their completion.
			monitorThreads(threadList,jobStepId);
		}catch(Exception e){
			throw e;
		}
	}


	/**
	 * This method monitors all the threads for their completion
	 * @param threadList
	 * @param jobStepId
	 * @throws Exception
	 */
	private void monitorThreads(List<AMThread> threadList, int jobStepId) throws Exception {

		// The monitor call is skipped for an empty list; any PurgeThread then found not complete
		// is handed to throwErrorForThread.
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
}
