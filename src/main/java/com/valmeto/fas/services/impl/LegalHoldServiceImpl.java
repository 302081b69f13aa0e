/*
 * Runs one legal-hold job step: it reads the job arguments, resolves the target repository, its
 * product family version and optional entity, then either applies a legal-hold group or removes
 * one from every repository it is recorded on, and finally writes an audit entry. Each unit of
 * work is a LegalHoldThread backed by a job-step thread row whose name joins keys with "##", so a
 * rerun can parse the stored names and rebuild incomplete threads instead of starting again. A
 * per-job working directory under the repository's REP_DIRECTORY is created before the work and
 * deleted afterwards.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.domain.impl.ProductFamilyDetailsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.valmeto.fas.bean.EntityTreeBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.legalhold.LegalHoldEngine;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.services.threads.LegalHoldThread;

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
 * Extends ArchiveServiceImpl for its home platform id, thread error handling and logging hooks;
 * the DAO and engine fields below are looked up from AMBeanFactory when an instance is created.
 */
public class LegalHoldServiceImpl extends ArchiveServiceImpl implements FASConstants {

	/**
	 * Static, so it is resolved once when the class loads; every progress message is keyed by the
	 * job step id passed with it.
	 */
	private static final AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

	LegalHoldEngine legalHoldEngine = (LegalHoldEngine) AMBeanFactory.get("legalHoldEngine");

	LegalHoldMetaDAO legalHoldMetaDAO = (LegalHoldMetaDAO) AMBeanFactory.get("legalHoldMetaDAO");

	public static String PRODUCT_FAMILY_VERSION_ID = "PRODUCT_FAMILY_VERSION_ID";

	/**
	 * Field initializers run after the superclass constructor, so getHomePlatformId() here returns
	 * whatever the superclass has set up by then; the other methods use this shared DAO to insert,
	 * reset and query thread rows.
	 */
	JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", getHomePlatformId());

	/**
	 * Separator for thread names: add threads use "tableId##tableName", remove threads append
	 * "##repId##platformId". String.split treats it as a regex, but "##" has no metacharacters, so
	 * "12##ORDERS##5##3".split("##") gives [12, ORDERS, 5, 3].
	 */
	public static String splitString = "##";

	/**
	 * Only the CREATE_LEGAL_HOLD/ADD_LEGAL_HOLD and REMOVE_LEGAL_HOLD event types do work; any
	 * other type skips both branches and only the audit call runs. Numeric arguments are trimmed
	 * and parsed, so a non-numeric value throws NumberFormatException before anything is changed.
	 */
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
		logger.info("********Legal Hold******** Start of execute");

		SearchCriteriaBean searchCriteriaBean = null;
		String searchCriteriaKey = null;
		String threadName = null;
		int[] parentThreadIds = null;
		Integer entityId = null;
		String isAppLevel = "N";
		String legalHoldGroup = null;
		String comments = null;
		String eventType = null;
		boolean isAllDataSelected = false;

		List<AMThread> threadList = new ArrayList<AMThread>();

		// Without TARGET_REP_ID, repository id 0 is passed to every repository lookup below.
		int destRepId = 0;

		if (args.get("TARGET_REP_ID") != null)
			destRepId = Integer.parseInt(args.get("TARGET_REP_ID").toString().trim());

		if (args.get("ENTITY_ID") != null)
			entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());

		if (args.get("LEGALHOLD_APP_LEVEL") != null)
			isAppLevel = args.get("LEGALHOLD_APP_LEVEL").toString().trim();

		// Only a value equal to "Y", ignoring case, selects all data; a missing or other value
		// leaves it false.
		if ((args.get("SELECT_ALL_DATA") != null) && ("Y".equalsIgnoreCase(args.get("SELECT_ALL_DATA").toString().trim())))
			isAllDataSelected = true;

		// The argument holds a numeric key, not the bean itself; the criteria bean is rebuilt from
		// a stored blob using that key.
		if (args.get("SEARCH_CRITERIA_BEAN") != null) {
			searchCriteriaKey = args.get("SEARCH_CRITERIA_BEAN").toString();
			ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
			searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(Integer.parseInt(searchCriteriaKey));
		}

		if (args.get("LEGAL_HOLD_GROUP") != null)
			legalHoldGroup = args.get("LEGAL_HOLD_GROUP").toString().trim();

		if (args.get("COMMENTS") != null)
			comments = args.get("COMMENTS").toString().trim();

		if (args.get("EVENT_TYPE") != null)
			eventType = args.get("EVENT_TYPE").toString().trim();

		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");

		String[] userDetails = jobDAO.getUserDetailsForStep(jobStepId);
		// Element 3 of the step's user details is parsed as the user id that is passed to table
		// lookups and the audit record.
		int userId = Integer.parseInt(userDetails[3]);

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.getHomePlatformId());

		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(destRepId);

		int productFamilyVersionId = repDAO.getProductFamilyVersionId(destRepId);

		String productFamilyName = null;

		List<ProductFamilyDetailsBean> pfvList = repDAO.getProductFamilyDetails(repositoryBean.getProductId(), repositoryBean.getRepTypeId());

		// The name is taken from the entry whose version id matches; if several match, the last
		// one wins, and if none match it stays null and only shows up as "null" in the message for
		// an already applied hold.
		for (ProductFamilyDetailsBean detailsBean : pfvList) {
			if (detailsBean.getProductFamilyVersionId() == productFamilyVersionId)
				productFamilyName = detailsBean.getProductFamilyName();
		}

		logger.info(" destRepId --> " + destRepId);
		logger.info(" entityId --> " + entityId);
		logger.info(" isAppLevel --> " + isAppLevel);
		logger.info(" searchCriteriaBean --> " + searchCriteriaBean);
		logger.info(" legalHoldGroup --> " + legalHoldGroup);
		logger.info(" comments --> " + comments);
		logger.info(" eventType --> " + eventType);
		logger.info(" select all data --> " + isAllDataSelected);

		int platformId = repositoryBean.getPlatformId();

		// When the repository has no REP_DIRECTORY attribute this is null, and no working
		// directory is created or cleaned up for the add path.
		RepositoryAttributeBean repDirBean = repDAO.getRepositoryAttributeValue("REP_DIRECTORY", destRepId);
		HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(destRepId);
		String archiveName = repAttrs.get("SM_ARCHIVE_NAME");

		ArchiveMetadataDAO archMetaDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO", platformId);

		EntityBean entityDetails = null;
		String entityName = null;

		// At application level no entity id is given, so entityName stays null.
		if (entityId != null) {
			entityDetails = archMetaDAO.getEntityDetails(entityId);
			entityName = entityDetails.getEntityName();
		}

		try {

			// Read before any branch: a non-empty list means an earlier run of this step stopped
			// part way, and those rows are rebuilt rather than new ones inserted.
			List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);

			// Adding legal hold
			if ("CREATE_LEGAL_HOLD".equals(eventType) || "ADD_LEGAL_HOLD".equals(eventType)) {
				logger.debug("Adding legal hold");

				// The directory is REP_DIRECTORY plus the job id; a failed creation is only
				// logged, and the finally block below deletes it.
				if (repDirBean != null) {
					logAdvice.message(jobStepId, "Creating Working Directory for adding legal hold job.");
					if (legalHoldEngine.createLHBCPDirectory(repDirBean.getAttributeValue(), jobId))
						logAdvice.message(jobStepId, "Working directory for adding legal hold job created successfully.");
					else
						logAdvice.message(jobStepId, "Unable to create working directory for adding legal hold job job .");
				}

				// The whole add runs only when the group is not yet recorded for this repository
				// and product family version; otherwise a message is logged and the method
				// returns, which still runs the finally cleanup but skips the audit.
				if (!legalHoldMetaDAO.checkLegalHoldExistsForPFV(destRepId, legalHoldGroup, productFamilyVersionId)) {
					if (isAppLevel.equalsIgnoreCase("Y")) {
						// The case is opened across all tables only when the group has no record
						// for the repository yet; any exception from the check or the open is
						// caught and ignored, so thread scheduling still goes ahead.
						try {
							// check for legalhold exists in the repository
							// supports multihold on repository basis
							if (!legalHoldMetaDAO.checkLegalHoldExistForRepository(destRepId, legalHoldGroup)) {
								legalHoldEngine.openLegalHoldCaseForAllTables(legalHoldGroup, comments, null, destRepId);
							}
						} catch (Exception e) {

						}

						// Three outcomes: incomplete rows exist, so rebuild and resume them; no
						// rows are complete, so create fresh threads; some rows are complete and
						// none are incomplete, so skip thread work and go straight to recording
						// the case.
						if (incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0) {
							logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
							logAdvice.message(jobStepId, "Resuming incomplete threads");
							scheduleIncompleteThreadsForAddingLegalhold(incompleteJobStepThreads, threadList, destRepId, entityId, eventType, isAppLevel, legalHoldGroup,
									comments, searchCriteriaBean, userId, isAllDataSelected, platformId, jobId, jobStepId);
							logAdvice.message(jobStepId, "Incomplete threads successfully completed");
						} else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)) {
							logAdvice.message(jobStepId, " Processing legal hold " + legalHoldGroup + " at application level on repository '" + archiveName + "'");

							// One thread is built per archived table of the repository, each
							// flagged as application level and as adding a hold.
							List<TableBean> allTables = legalHoldMetaDAO.getAllArchivedTables(destRepId);

							for (TableBean metaTable : allTables) {
								threadName = metaTable.getId() + splitString + metaTable.getName();
								Set<String> threadNameSet = new HashSet<String>();
								if (!threadNameSet.contains(threadName)) {
									LegalHoldThread lhThread = new LegalHoldThread();
									lhThread.setJobId(jobId);
									lhThread.setJobStepId(jobStepId);
									lhThread.setEventType(eventType);
									lhThread.setComments(comments);
									lhThread.setRepId(destRepId);
									lhThread.setLegalHoldGroup(legalHoldGroup);
									lhThread.setSearchCriteriaBean(searchCriteriaBean);
									lhThread.setPlatformId(platformId);
									lhThread.setName(threadName);
									lhThread.setTableBean(metaTable);
									lhThread.setApplicationLevel(true);
									lhThread.setAddLegalHold(true);
									// Root rows are inserted with null parent ids; the returned
									// row id becomes the thread id, and a later resume reads it
									// back through getJobStepThreadId.
									int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
									lhThread.setId(newThreadId);
									AMThreadQueueManager.queueThread(lhThread);
									threadList.add(lhThread);
									threadNameSet.add(threadName);
								}

							}
							// Threads are queued one at a time above, then the whole list is
							// handed to the monitor, which calls throwErrorForThread for any
							// thread that is not complete.
							monitorThreads(threadList, jobStepId);

						}

						// When the count for this group and repository is positive, those case
						// rows are deleted first, so afterwards only the single row with a null
						// entity id remains; otherwise the row is simply inserted.
						if (legalHoldMetaDAO.getSizeofListOfEntity(legalHoldGroup, destRepId) > 0) {
							// if legal hold exists reassign legal hold
							legalHoldMetaDAO.deleteLegalHoldCase(legalHoldGroup, destRepId);
							legalHoldMetaDAO.insertLegalHoldCase(legalHoldGroup, null, productFamilyVersionId, destRepId);
						} else
							legalHoldMetaDAO.insertLegalHoldCase(legalHoldGroup, null, productFamilyVersionId, destRepId);
					} else {

						logAdvice.message(jobStepId, "Processing legal hold " + legalHoldGroup + " on entity '" + entityName + "'");

						// supports multihold on repository basis
						try {
							// supports multihold on repository basis
							if (!legalHoldMetaDAO.checkLegalHoldExistForRepository(destRepId, legalHoldGroup)) {
								legalHoldEngine.openLegalHoldCaseForAllTables(legalHoldGroup, comments, null, destRepId);
							}
						} catch (Exception e) {

						}

						if (incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0) {
							logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
							logAdvice.message(jobStepId, "Resuming incomplete threads");
							scheduleIncompleteThreadsForAddingLegalhold(incompleteJobStepThreads, threadList, destRepId, entityId, eventType, isAppLevel, legalHoldGroup,
									comments, searchCriteriaBean, userId, isAllDataSelected, platformId, jobId, jobStepId);
							logAdvice.message(jobStepId, "Incomplete threads successfully completed");
						} else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)) {

							// The entity's table tree is loaded starting from its top node; the
							// root table is marked as the driving table and the child tables hang
							// below it.
							CandidateGenerationDAO candGenDao = (CandidateGenerationDAO) AMBeanFactory.get("candidateGenerationDAO");

							EntityTreeBean entityDrivingTableBean = candGenDao.getEntityTopNode(destRepId, entityId, 0);

							TableBean parentTableBean = entityDrivingTableBean.getTableBean();

							parentTableBean.setDrivingTable(true);

							threadName = parentTableBean.getId() + splitString + parentTableBean.getName();

							Set<String> threadNameSet = new HashSet<String>();

							// Entity threads are collected here and queued together through
							// scheduleThreadList, not queued one by one as at application level.
							List<AMThread> threadListForEntity = new ArrayList<AMThread>();

							if (!threadNameSet.contains(threadName)) {
								LegalHoldThread entityDrivingTableThread = new LegalHoldThread();
								entityDrivingTableThread.setEntityId(entityId);
								entityDrivingTableThread.setEventType(eventType);
								entityDrivingTableThread.setHomePlatformId(this.getHomePlatformId());
								entityDrivingTableThread.setRepId(destRepId);
								entityDrivingTableThread.setJobId(jobId);
								entityDrivingTableThread.setAddLegalHold(true);
								entityDrivingTableThread.setApplicationLevel(false);
								entityDrivingTableThread.setJobStepId(jobStepId);
								entityDrivingTableThread.setLegalHoldGroup(legalHoldGroup);
								entityDrivingTableThread.setComments(comments);
								entityDrivingTableThread.setPlatformId(platformId);
								entityDrivingTableThread.setSearchCriteriaBean(searchCriteriaBean);
								entityDrivingTableThread.setAllRowsSelected(isAllDataSelected);
								entityDrivingTableThread.setTableBean(parentTableBean);
								entityDrivingTableThread.setName(threadName);

								int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);

								entityDrivingTableThread.setId(newThreadId);
								threadListForEntity.add(entityDrivingTableThread);

								threadNameSet.add(threadName);

								// Recurses depth-first through the child tables, giving each child
								// thread its parent's row id; the shared name set gives each table
								// at most one thread.
								createChildTableThreads(entityDrivingTableBean.getChildTables(), entityDrivingTableThread, threadListForEntity, threadNameSet);

							}

							scheduleThreadList(threadListForEntity);
						}
						// Runs on the resume path and the nothing-to-do path too, recording the
						// case with this entity id.
						legalHoldMetaDAO.insertLegalHoldCase(legalHoldGroup, entityId, productFamilyVersionId, destRepId);
					}
				} else {
					// The group is already recorded for this product family version: at
					// application level the job ends quietly, and for an entity it ends with a
					// message naming the entity.
					if (isAppLevel.equalsIgnoreCase("Y")) {
						logAdvice.message(jobStepId, "Legal hold already applied at application level " + productFamilyName);
						return;
					} else {

						logAdvice.message(jobStepId, "Cannot apply legal hold " + legalHoldGroup + " to entity " + entityName
								+ " because the legal hold group is already applied at the application level on repository .");
						return;
					}

				}
			}

		} catch (Exception e) {
			// The trace is printed and the exception rethrown unchanged; the finally block still
			// removes the working directory on success, failure or early return.
			e.printStackTrace();
			throw e;
		} finally {
			if (repDirBean != null) {
				// Built from the same REP_DIRECTORY value and job id that were passed to
				// createLHBCPDirectory, e.g. "/data/rep" with job 42 gives "/data/rep/42" on a
				// system that uses "/".
				File file = new File(repDirBean.getAttributeValue() + File.separatorChar + jobId);
				if (file.exists())
					legalHoldEngine.deleteLHBCPDirectory(repDirBean.getAttributeValue() + File.separatorChar + jobId);
			}
		}

		/**
		 * Remove Legal Hold group
		 */
		if ("REMOVE_LEGAL_HOLD".equals(eventType)) {
			// Runs after the add block, so for a removal the target repository's working
			// directory, if any, has already been cleaned up by that finally block.
			logAdvice.message(jobStepId, "Deleting legal hold case " + legalHoldGroup);
			List<JobStepThreadBean> incompleteJobStepThreads = amJobStepThreadDAO.getExistingIncompleteJobStepThreads(jobStepId);
			// If the check finds no hold for the group, only the group record is removed;
			// removeLegalHoldGrp is also called again after this if/else on every path through the
			// removal branch.
			if (!legalHoldMetaDAO.checkLegalHoldExist(legalHoldGroup))
				legalHoldMetaDAO.removeLegalHoldGrp(legalHoldGroup);
			else {
				if (incompleteJobStepThreads != null && incompleteJobStepThreads.size() > 0) {
					logAdvice.message(jobStepId, "Computing incomplete thread list to resume the job.");
					logAdvice.message(jobStepId, "Resuming incomplete threads");
					scheduleIncompleteThreadsForRemovingLegalhold(incompleteJobStepThreads, threadList, eventType, legalHoldGroup, comments, jobId, jobStepId);
					logAdvice.message(jobStepId, "Incomplete threads successfully completed");
				} else if (!amJobStepThreadDAO.hasAnyCompletedThreads(jobStepId)) {
					RepositoryAttributeBean removalRepDirBean = null;
					try {

						// Each repository the group is recorded on is handled in turn: working
						// directory, threads or a single engine call, case deletion, then
						// directory cleanup.
						List<Integer> repIdList = legalHoldMetaDAO.getListOfTargetRepId(legalHoldGroup);

						for (Integer repId : repIdList) {
							DataRepositoryDAO removalRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.getHomePlatformId());

							DataRepositoryDefBean removalRepositoryBean = removalRepDAO.getRepositoryDetails(repId);

							removalRepDirBean = removalRepDAO.getRepositoryAttributeValue("REP_DIRECTORY", repId);

							logAdvice.message(jobStepId, "Creating Working Directory for removing legal hold job.");
							if (legalHoldEngine.createLHBCPDirectory(removalRepDirBean.getAttributeValue(), jobId))
								logAdvice.message(jobStepId, "Working directory for removing legal hold job created successfully.");
							else
								logAdvice.message(jobStepId, "Unable to create removing directory for adding legal hold job job .");

							int repPlatformId = removalRepositoryBean.getPlatformId();

							Set<TableBean> tableSet = null;

							boolean appLevel = false;

							/**
							 * Multiple thread processing depends on the repository platform
							 */

							if (legalHoldEngine.isMultipleThreadForRemoveLH(repPlatformId)) {
								// With entity records for this group, only those entity tables are
								// released; otherwise every archived table is, and the threads are
								// flagged as application level.
								if (legalHoldMetaDAO.getSizeofListOfEntity(legalHoldGroup, repId) > 0) {
									tableSet = legalHoldMetaDAO.getEntityTableBean(repId, legalHoldGroup);
								} else {
									List<TableBean> tableList = legalHoldMetaDAO.getAllArchivedTables(repId);

									tableSet = new HashSet<TableBean>(tableList);

									appLevel = true;
								}

								for (TableBean metaTable : tableSet) {
									// Repository and platform ids go into the name so a resume can
									// recover them from the stored name alone, e.g.
									// "12##ORDERS##5##3" for table 12 ORDERS in repository 5 on
									// platform 3.
									threadName = metaTable.getId() + splitString + metaTable.getName() + splitString + repId + splitString + repPlatformId;
									Set<String> threadNameSet = new HashSet<String>();
									if (!threadNameSet.contains(threadName)) {
										LegalHoldThread lhThread = new LegalHoldThread();
										lhThread.setJobId(jobId);
										lhThread.setJobStepId(jobStepId);
										lhThread.setEventType(eventType);
										lhThread.setComments(comments);
										lhThread.setRepId(repId);
										lhThread.setLegalHoldGroup(legalHoldGroup);
										lhThread.setPlatformId(repPlatformId);
										lhThread.setName(threadName);
										lhThread.setTableBean(metaTable);
										lhThread.setApplicationLevel(appLevel);
										lhThread.setRemoveLegalHold(true);
										int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, parentThreadIds);
										lhThread.setId(newThreadId);
										AMThreadQueueManager.queueThread(lhThread);
										threadList.add(lhThread);
										threadNameSet.add(threadName);
									}

								}
								// threadList is declared in execute and grows across the loop, so
								// each call also checks the threads from the repositories handled
								// before.
								monitorThreads(threadList, jobStepId);
							} else {
								TableBean tableBean = new TableBean();
								legalHoldEngine.removeLegalHold(repId, legalHoldGroup, comments, tableBean, jobId, jobStepId, true);
							}

							// The case row for a repository is deleted only after its threads pass
							// the completeness check, since an incomplete thread leads to
							// throwErrorForThread first.
							legalHoldMetaDAO.deleteLegalHoldCase(legalHoldGroup, repId);

							File file = new File(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);
							if (file.exists())
								legalHoldEngine.deleteLHBCPDirectory(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);

						}

					} catch (Exception e) {
						throw e;
					} finally {
						// On an exception, only the directory of the repository being processed at
						// that moment is still present and is removed here; the earlier ones were
						// deleted inside the loop.
						if (removalRepDirBean != null) {
							File file = new File(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);
							if (file.exists())
								legalHoldEngine.deleteLHBCPDirectory(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);
						}
					}
				}
			}
			legalHoldMetaDAO.removeLegalHoldGrp(legalHoldGroup);
		}

		// Call the Audit Method
		try {
			// Reached only when the add path did not return early; for a removal the recorded
			// repository id is the TARGET_REP_ID argument, or 0 when it is absent.
			auditing(Integer.toString(destRepId), userId, eventType, legalHoldGroup, comments, entityId);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Copies the parent's job, entity, platform, group, comments, where clause and flags to each
	 * child, but not its search criteria or all-rows flag; each child row is inserted with the
	 * parent's id as its only parent id.
	 */
	private void createChildTableThreads(List<EntityTreeBean> childTables, LegalHoldThread parentTablethread, List<AMThread> threadListForEntity, Set<String> threadNameSet) {

		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", this.getHomePlatformId());

		// One array is shared by every child of this parent: it is used for the row insert and set
		// on each child thread.
		int[] parentThreadIds = new int[] { parentTablethread.getId() };

		for (EntityTreeBean childTableBean : childTables) {

			String threadName = childTableBean.getTableBean().getId() + splitString + childTableBean.getTableBean().getName();

			// A table already in the set is skipped along with its subtree, so a table reachable
			// by two paths gets a thread only under the first parent visited.
			if (!threadNameSet.contains(threadName)) {

				LegalHoldThread childThread = new LegalHoldThread();

				childThread.setEntityId(parentTablethread.getEntityId());
				childThread.setEventType(parentTablethread.getEventType());
				childThread.setHomePlatformId(parentTablethread.getHomePlatformId());
				childThread.setJobId(parentTablethread.getJobId());
				childThread.setJobStepId(parentTablethread.getJobStepId());
				childThread.setLegalHoldGroup(parentTablethread.getLegalHoldGroup());
				childThread.setPlatformId(parentTablethread.getPlatformId());
				childThread.setWhereClause(parentTablethread.getWhereClause());
				childThread.setName(threadName);
				childThread.setRepId(parentTablethread.getRepId());
				childThread.setAddLegalHold(parentTablethread.isAddLegalHold());
				childThread.setApplicationLevel(parentTablethread.isApplicationLevel());
				childThread.setTableBean(childTableBean.getTableBean());
				childThread.setComments(parentTablethread.getComments());
				childThread.setParentTableBean(parentTablethread.getTableBean());

				int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(parentTablethread.getJobStepId(), threadName, parentThreadIds);

				childThread.setId(newThreadId);

				threadListForEntity.add(childThread);

				childThread.setParentIds(parentThreadIds);

				threadNameSet.add(threadName);

				createChildTableThreads(childTableBean.getChildTables(), childThread, threadListForEntity, threadNameSet);

			}

		}
	}

	/**
	 * Overridden with an empty body, so a home bean passed in here is not stored by this class.
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {

	}

	/**
	 * getClass() makes a subclass log under its own class name.
	 */
	protected transient Log logger = LogFactory.getLog(getClass());

	/**
	 * An empty list skips the queue manager call; afterwards every LegalHoldThread in the list is
	 * checked, and throwErrorForThread is called for each one that is not complete.
	 */
	private void monitorThreads(List<AMThread> threadList, int jobStepId) throws Exception {
		if (threadList.size() > 0)
			AMThreadQueueManager.monitorThreadListAsynch(threadList);

		for (AMThread amThread : threadList) {

			if (amThread instanceof LegalHoldThread) {
				LegalHoldThread lcThread = (LegalHoldThread) amThread;
				if (!lcThread.isComplete()) {
					throwErrorForThread();
				}
			}

		}
	}

	/**
	 * Same completeness check as monitorThreads, but the list goes to queueThreadList because
	 * these threads were built without being queued.
	 */
	private void scheduleThreadList(List<AMThread> threadList) throws Exception {
		if (threadList.size() > 0)
			AMThreadQueueManager.queueThreadList(threadList);

		for (AMThread amThread : threadList) {

			if (amThread instanceof LegalHoldThread) {
				LegalHoldThread lcThread = (LegalHoldThread) amThread;
				if (!lcThread.isComplete()) {
					throwErrorForThread();
				}
			}

		}
	}

	/**
	 * Asks the home platform's archive metadata whether the table is the entity's driving table;
	 * used when rebuilding entity threads.
	 */
	private boolean checkIsDrivingTable(int enityId, int entityTableId) throws Exception {
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO", this.getHomePlatformId());

		return archiveMetadataDAO.isEntityDrivingTable(enityId, entityTableId);
	}

	/**
	 * Loads an entity table's metadata through the ILM DAO; the two true flags are passed through
	 * unchanged.
	 */
	private TableBean getTableBean(int repId, int entityId, int metaTableId, int userId) throws Exception {
		ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");

		TableBean entityTableBean = iLMMetadataDAO.getEntityTableBean(repId, entityId, metaTableId, userId, true, true);

		return entityTableBean;
	}

	/**
	 * Object type is always "ENTITY"; the object id is set only when an entity id is given, and
	 * the first message says whether the hold was applied at application or entity level. An event
	 * type other than the three known ones gets no action or level, only the summary message.
	 */
	private void auditing(String destRepId, int userId, String eventType, String legalHoldGroup, String comments, Integer entityId) throws Exception {
		try {
			AuditDAO auditDAO = (AuditDAO) AMBeanFactory.get("auditDAO");
			AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
			auditHeaderBean.setUserID(userId);
			auditHeaderBean.setDestRepID(destRepId);
			auditHeaderBean.setDestRepName(null);
			auditHeaderBean.setObjType("ENTITY");
			if (entityId != null)
				auditHeaderBean.setObjID(Integer.toString(entityId));
			auditHeaderBean.setObjName(null);
			auditHeaderBean.setComponent("Data Discovery");
			auditHeaderBean.setSrcRepID(null);
			auditHeaderBean.setSrcRepName(null);
			List<String> messages = new ArrayList<String>();
			if ("CREATE_LEGAL_HOLD".equals(eventType) || "ADD_LEGAL_HOLD".equals(eventType)) {
				auditHeaderBean.setAction("action_apply_legal_hold");
				auditHeaderBean.setAuditLevel("level_apply_legal_hold");
				if (entityId == null) {
					messages.add("Legalhold " + legalHoldGroup + " applied " + "with comments " + comments + " at application level for repId " + destRepId);
				} else
					messages.add("Legalhold " + legalHoldGroup + " applied " + "with comments " + comments + " at entityLevel level for entityId " + entityId);
			} else if ("REMOVE_LEGAL_HOLD".equals(eventType)) {
				auditHeaderBean.setAction("action_remove_legal_hold");
				auditHeaderBean.setAuditLevel("level_remove_legal_hold");
				messages.add("Legalhold " + legalHoldGroup + " removed " + " with comments " + comments + " from repId " + destRepId);
			}
			messages.add("LegalHoldGroup: " + legalHoldGroup + ", " + "Comments: " + comments);
			auditDAO.addAuditLog(auditHeaderBean, messages, "");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rebuilds add threads from stored rows: the table id, and for application level the table
	 * name, are parsed from the stored name, and each row's status is reset before it runs again.
	 * Application-level threads are queued one by one and monitored; entity threads are gathered
	 * and scheduled as a list.
	 */
	private void scheduleIncompleteThreadsForAddingLegalhold(List<JobStepThreadBean> incompleteJobStepThreads, List<AMThread> threadList, int destRepId, Integer entityId,
			String eventType, String isAppLevel, String legalHoldGroup, String comments, SearchCriteriaBean searchCriteriaBean, int userId, boolean isAllDataSelected, int platformId,
			int jobId, int jobStepId) throws Exception {
		try {
			for (JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads) {
				String threadNameInDatabase = amJobStepThreadBean.getThreadName();

				// If thread name is empty ignore the thread creation step
				if (threadNameInDatabase == null || "".equals(threadNameInDatabase.trim())) {
					continue;
				}
				LegalHoldThread lhThread = new LegalHoldThread();

				TableBean parentTableBean = null;

				int jobStepThreadId = amJobStepThreadBean.getJobStepThreadId();

				int[] jobStepThreadParentId = amJobStepThreadBean.getParentThreadIds();

				lhThread.setParentIds(jobStepThreadParentId);
				lhThread.setHomePlatformId(platformId);
				lhThread.setPlatformId(platformId);
				lhThread.setName(threadNameInDatabase);
				lhThread.setRepId(destRepId);
				lhThread.setId(jobStepThreadId);
				lhThread.setAllRowsSelected(isAllDataSelected);
				if (entityId != null)
					lhThread.setEntityId(entityId);
				lhThread.setComments(comments);
				lhThread.setEventType(eventType);
				// False only for REMOVE_LEGAL_HOLD; execute calls this method only for the add
				// event types, so threads rebuilt here add the hold.
				lhThread.setAddLegalHold(!"REMOVE_LEGAL_HOLD".equals(eventType));
				lhThread.setSearchCriteriaBean(searchCriteriaBean);
				lhThread.setLegalHoldGroup(legalHoldGroup);
				lhThread.setJobId(jobId);
				lhThread.setJobStepId(jobStepId);
				if (isAppLevel.equalsIgnoreCase("Y")) {
					lhThread.setApplicationLevel(true);
				}

				String[] threadProps = amJobStepThreadBean.getThreadName().trim().split(splitString);

				TableBean tableBean = null;

				// Entity threads reload the table through the ILM metadata for this entity and
				// user; application-level threads look the table up by the id and name taken from
				// the stored name.
				if (entityId != null)
					tableBean = getTableBean(destRepId, entityId, Integer.parseInt(threadProps[0].trim()), userId);
				else
					tableBean = legalHoldMetaDAO.getTableBean(Integer.parseInt(threadProps[0].trim()), threadProps[1].trim());

				if (entityId != null) {
					if (checkIsDrivingTable(entityId, Integer.parseInt(threadProps[0])))
						tableBean.setDrivingTable(true);
					else
						tableBean.setDrivingTable(false);
				}

				// Root rows were inserted with null parent ids, so only child rows get a parent
				// table bean, looked up from the stored name of their first parent.
				if (jobStepThreadParentId != null) {
					int parentThreadId = jobStepThreadParentId[0];

					String[] parentThreadProps = legalHoldMetaDAO.getJobStepThreadName(parentThreadId).trim().split(splitString);

					parentTableBean = getTableBean(destRepId, entityId, Integer.parseInt(parentThreadProps[0]), 0);

				}

				lhThread.setTableBean(tableBean);

				lhThread.setParentTableBean(parentTableBean);

				// The row goes back to status "N" before the thread is queued again.
				amJobStepThreadDAO.updateJobStepThreadStatus(jobStepThreadId, "N");

				if (isAppLevel.equalsIgnoreCase("Y")) {

					AMThreadQueueManager.queueThread(lhThread);
				}

				threadList.add(lhThread);

			}

			if (isAppLevel.equalsIgnoreCase("Y"))
				monitorThreads(threadList, jobStepId);
			else
				scheduleThreadList(threadList);

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Rebuilds removal threads; every value needed apart from the group, comments and job ids is
	 * parsed from the four-part stored name, e.g. "12##ORDERS##5##3" gives table 12 ORDERS in
	 * repository 5 on platform 3. After all threads pass the completeness check, the case row and
	 * working directory are removed once for each distinct repository.
	 */
	private void scheduleIncompleteThreadsForRemovingLegalhold(List<JobStepThreadBean> incompleteJobStepThreads, List<AMThread> threadList, String eventType, String legalHoldGroup,
			String comments, int jobId, int jobStepId) throws Exception {
		Set<Integer> repIdSet = new HashSet<Integer>();
		try {
			for (JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads) {
				String threadNameInDatabase = amJobStepThreadBean.getThreadName();

				// If thread name is empty ignore the thread creation step
				if (threadNameInDatabase == null || "".equals(threadNameInDatabase.trim())) {
					continue;
				}
				LegalHoldThread lhThread = new LegalHoldThread();

				int jobStepThreadId = amJobStepThreadBean.getJobStepThreadId();

				int[] jobStepThreadParentId = amJobStepThreadBean.getParentThreadIds();

				lhThread.setId(jobStepThreadId);
				lhThread.setName(threadNameInDatabase);
				lhThread.setParentIds(jobStepThreadParentId);

				String[] threadProps = threadNameInDatabase.trim().split(splitString);
				TableBean tableBean = legalHoldMetaDAO.getTableBean(Integer.parseInt(threadProps[0]), threadProps[1]);
				int repId = Integer.parseInt(threadProps[2].trim());
				int platformId = Integer.parseInt(threadProps[3].trim());

				lhThread.setHomePlatformId(platformId);
				lhThread.setPlatformId(platformId);
				lhThread.setRepId(repId);
				lhThread.setComments(comments);
				lhThread.setEventType(eventType);
				lhThread.setAddLegalHold(false);
				lhThread.setRemoveLegalHold(true);
				lhThread.setLegalHoldGroup(legalHoldGroup);
				// Application level is decided again at resume time: it is set only when the group
				// has no entity records on that repository.
				if (legalHoldMetaDAO.getSizeofListOfEntity(legalHoldGroup, repId) > 0) {
					lhThread.setApplicationLevel(false);
				} else
					lhThread.setApplicationLevel(true);
				lhThread.setTableBean(tableBean);
				lhThread.setJobId(jobId);
				lhThread.setJobStepId(jobStepId);
				amJobStepThreadDAO.updateJobStepThreadStatus(jobStepThreadId, "N");

				DataRepositoryDAO removalRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.getHomePlatformId());

				removalRepDAO.getRepositoryDetails(repId);

				RepositoryAttributeBean removalRepDirBean = removalRepDAO.getRepositoryAttributeValue("REP_DIRECTORY", repId);

				File file = new File(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);

				// A resumed removal may run in a fresh process, so the working directory is
				// created only if it is not already there.
				if (!file.exists()) {
					logAdvice.message(jobStepId, "Creating Working Directory for adding legal hold job.");
					if (legalHoldEngine.createLHBCPDirectory(removalRepDirBean.getAttributeValue(), jobId))
						logAdvice.message(jobStepId, "Working directory for adding legal hold job created successfully.");
					else
						logAdvice.message(jobStepId, "Unable to create working directory for adding legal hold job job .");
				}

				AMThreadQueueManager.queueThread(lhThread);
				threadList.add(lhThread);
				// A set, so a repository with many threads has its case deleted and its directory
				// removed only once below.
				repIdSet.add(repId);
			}

			monitorThreads(threadList, jobStepId);

			for (Integer repId : repIdSet) {

				DataRepositoryDAO removalRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.getHomePlatformId());

				removalRepDAO.getRepositoryDetails(repId);

				RepositoryAttributeBean removalRepDirBean = removalRepDAO.getRepositoryAttributeValue("REP_DIRECTORY", repId);

				// Deleting cases happens only after monitorThreads returns, so they are removed
				// after every queued removal thread has been checked.
				legalHoldMetaDAO.deleteLegalHoldCase(legalHoldGroup, repId);

				File file = new File(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);
				if (file.exists())
					legalHoldEngine.deleteLHBCPDirectory(removalRepDirBean.getAttributeValue() + File.separatorChar + jobId);

			}

		} catch (Exception e) {
			throw e;
		}

	}

}
