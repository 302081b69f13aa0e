/*
 * Drives the audit configuration screen. It reads and writes the audit store definition, the
 * AUDIT_LEVEL system profile value and the retention policy named ILM_AUDIT_RETN_POLICY, keeping
 * the user's choices in the shared configuration and user fields. createOrUpdateArchiveDefinition
 * is the main path. On first run it creates the retention policy, links it to the audit entity's
 * AM_AUDIT_HEADER.MESSAGE_DATE column, inserts the ILM_AUDIT_ARCHIVE_DFN definition and then a
 * crawler definition. On later runs it only rewrites the policy and entity list and schedules a
 * retention job when the retention choice changed. configuration and user must be set before most
 * public methods run, and the read methods fill configuration from stored values.
 */
package com.valmeto.fas.command.audit;

import com.applimation.archive.command.ArchiveDefinitionCommand;
import com.applimation.archive.command.ArchivePolicyCommand;
import com.applimation.archive.dao.ArchiveWebAssociatePolicyDAO;
import com.applimation.archive.domain.impl.ArchiveDefinitionBean;
import com.applimation.archive.domain.impl.ArchivePolicyBean;
import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityParamBean;
import com.applimation.archive.domain.impl.StepSequenceBean;
import com.applimation.audit.AuditRetentionType;
import com.applimation.dao.SystemProfileDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SystemProfileBean;
import com.applimation.domain.impl.UserBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.valmeto.fas.audit.AuditArchiveConstants;
import com.valmeto.fas.audit.AuditRetentionScheduler;
import com.valmeto.fas.audit.AuditSourceManager;
import com.valmeto.fas.audit.AuditStore;
import com.valmeto.fas.audit.AuditTargetManager;
import com.valmeto.fas.audit.Configuration;
import com.valmeto.fas.bean.RetentionJobDetailsBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends the archive definition command to reuse its DAO and its lookups of processes,
 * repositories, entities, steps, step sequences and policies through super.
 */
public class AuditConfigCommand extends ArchiveDefinitionCommand {
	private static final Log log = LogFactory.getLog(AuditConfigCommand.class);
	/**
	 * Read once when the class loads, so changing the log level later does not switch the guarded
	 * debug output on or off.
	 */
	private static boolean isDebug = log.isDebugEnabled();

	/**
	 * Stays null unless setRetentionEngine is called; in that case updateRetentionForAuditRecords
	 * hands the scheduler an empty job list.
	 */
	private RetentionEngine retentionEngine = null;
	/**
	 * Set and read only through the accessors at the end of the class; no method here changes
	 * them.
	 */
	private boolean success;
	private boolean submit;
	private Configuration configuration;
	private UserBean user;
	/**
	 * Readable retention periods passed to the retention job. isRetentionModified fills the
	 * existing text and createOrUpdateRetentionPolicy the new one, so both are meaningful only
	 * after those calls run on this same instance.
	 */
	private String displayExistingRetnPeriod = "";
	private String displayNewRetnPeriod = "";

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Passes the audit store held in configuration to the target manager. Unlike readAuditStore it
	 * has no null check, so configuration must already be set.
	 */
	public void createOrUpdateAuditStore() {
		log.debug("|--->saveAuditStore()");

		AuditTargetManager.instance().createOrUpdateAuditStoreDefintion(configuration.getAuditStore());

		log.debug("|<---saveAuditStore()");
	}

	/**
	 * Fills the configuration's audit store in place from the target manager; with no
	 * configuration it only logs.
	 */
	public void readAuditStore() {
		log.debug("|--->readAuditStore()");
		if (configuration != null) {
			AuditTargetManager.instance().populateAuditStore(configuration.getAuditStore());
		}
		log.debug("|<---readAuditStore()");
	}

	/**
	 * Does nothing unless both the audit store and the audit source have positive repository ids.
	 * A true result from getArcDefName sends the method down the full create path. Otherwise only
	 * a changed retention is written back to the stored policy and definition.
	 */
	public void createOrUpdateArchiveDefinition() throws Exception {
		log.debug("|--->createArchiveDefinition()");

		// Purge process id, used both as the definition's selected process and to load its process
		// steps.
		int auditPurgeProcessId = 3;
		ArchiveDefinitionBean auditArchiveDefn = null;
		AuditStore auditStore = configuration.getAuditStore();
		int auditStoreRepId = auditStore.getRepId();

		int auditSourceRepId = AuditSourceManager.instance().getAuditSourceRepId();

		if (auditStoreRepId > 0 && auditSourceRepId > 0) {
			// check if audit archive definition exists
			boolean status = getArcDefName("ILM_AUDIT_ARCHIVE_DFN");
			if (status) {
				auditArchiveDefn = new ArchiveDefinitionBean();
				auditArchiveDefn.setArcDefName("ILM_AUDIT_ARCHIVE_DFN");
				auditArchiveDefn.setArcDefDesc("ILM AUDIT ARCHIVE DEFINITION");

				auditArchiveDefn.setUserId(user.getUserId());
				auditArchiveDefn.setCreatedBy(user.getUserName());

				// define all purge process steps
				auditArchiveDefn.setSelectedProcessId(auditPurgeProcessId);
				// The one-slot list is replaced at once by the process list the parent returns for
				// process 3.
				List<ProcessBean> processBeanObjLst = new ArrayList<ProcessBean>(1);
				processBeanObjLst = super.getProcessDetails(3);
				auditArchiveDefn.setProcessBeanList(processBeanObjLst);

				auditArchiveDefn.setSelectedSrcRepId(auditSourceRepId);
				// Source attributes come from the audit source manager, while destination
				// attributes come from the audit store's repository definition below.
				auditArchiveDefn.setSrcRepositoryAttrBeanList(AuditSourceManager.instance().getDataRepDefnAttrs());

				auditArchiveDefn.setSelectedDestRepId(auditStoreRepId);

				DataRepositoryDefBean def = super.getRepositoryDetails(auditStoreRepId);
				auditArchiveDefn.setDestRepositoryAttrBeanList(def.getRepositoryBeanList());

				auditArchiveDefn.setStagingFlag(false);
				auditArchiveDefn.setIncludeRefData("false");
				auditArchiveDefn.setRestoreFlag(false);

				// create retention policy and associate to audit entity
				int policyId = createOrUpdateRetentionPolicy(-1);
				// -1 is the value both for asking a new policy and for a failed add. The bare
				// exception stops the method before any association or definition rows are
				// written.
				if (policyId == -1) {
					log.info("Creating retention policy for audit entity failed.");
					throw new Exception();
				}

				// Runs before the entity list is built, because defineAuditEntityList attaches the
				// policy details the parent looks up for the audit entity.
				associateRetentionPolicy(policyId);

				auditArchiveDefn.setEntitiesList(defineAuditEntityList(policyId));

				List<ProcessStepBean> processStepList = super.getProcessStepBeans(auditPurgeProcessId);
				auditArchiveDefn.setProcessStepBeanList(processStepList);

				List<StepSequenceBean> stepSequenceList = super.getStepSequenceList("ARC_PROGRAM_SEQ");
				auditArchiveDefn.setStepSequenceBeanList(stepSequenceList);

				// Must follow setting the step list, because modifyProcessSteps edits and prunes
				// that same list in place and sets the step sequence mode.
				modifyProcessSteps(auditArchiveDefn);

				// The creation date is stored as Timestamp.toString() text, in the form yyyy-mm-dd
				// hh:mm:ss.fffffffff.
				Timestamp currentDate = DateUtil.getCurrentDate();
				auditArchiveDefn.setCreatedDate(currentDate.toString());

				// The crawler definition is created only after this insert succeeds; an exception
				// here skips it.
				insertArcDefnDetails(auditArchiveDefn);

				// create AM Definition for audit log loader
				createCrawlerAMDefinition();
			} else {
				// check if retention is modified and update audit archive defintion
				if (isDebug) {
					log.debug("Previous retention policy id " + getConfiguration().getRetention().getPolicyId());
				}

				// When nothing changed, the stored policy and definition are left untouched and no
				// job is scheduled. This call also sets displayExistingRetnPeriod before
				// createOrUpdateRetentionPolicy sets the new text.
				if (isRetentionModified()) {
					// Passes the policy id stored by readAuditRetention, so the existing policy is
					// updated. If that id is -1 because no policy was found when reading, a new
					// policy is added instead.
					int policyId = createOrUpdateRetentionPolicy(getConfiguration().getRetention().getPolicyId());

					if (isDebug) {
						log.debug("Current retention policy id " + policyId);
					}

					// Keeps configuration in step with the id actually used, which differs from
					// the stored one only when a new policy was added.
					getConfiguration().getRetention().setPolicyId(policyId);

					// Reloads the stored definition so that only its entity list is replaced
					// before updateEntityDetails.
					int arcDefId = super.archiveDefnWebDAO.getDefId("ILM_AUDIT_ARCHIVE_DFN");
					auditArchiveDefn = super.archiveDefnWebDAO.getArchiveDefDetails(arcDefId);

					auditArchiveDefn.setUserId(user.getUserId());
					auditArchiveDefn.setCreatedBy(user.getUserName());
					// The entity list is rebuilt with the new policy id; for infinite retention it
					// carries no policy.
					auditArchiveDefn.setEntitiesList(defineAuditEntityList(policyId));
					try {
						super.archiveDefnWebDAO.updateEntityDetails(auditArchiveDefn);
					} catch (Exception e) {
						log.info("Updating audit archive defintion failed.");
						
						if(isDebug){
							e.printStackTrace();
						}
						
						// Rethrown so the caller sees the failure and the retention job below is
						// not scheduled.
						throw e;
					}
					
					// need to update retention for all audit records
					updateRetentionForAuditRecords(policyId);
				}
			}
		}

		log.debug("|<---createArchiveDefinition()");
	}

	/**
	 * Clears the notify, pause and row-count options on every step and picks the step sequence
	 * mode from the sequence numbers of the copy and delete steps. Both numbers start at -1 and
	 * the mode is reset on every pass, so the final pass decides it. For example, copy at 5 and
	 * delete at 6 gives STEP5_FIRST, both at 5 gives PARALLEL, and copy at 6 with delete at 5
	 * gives STEP6_FIRST. If neither step is found, both stay -1 and the mode is PARALLEL.
	 */
	private void modifyProcessSteps(ArchiveDefinitionBean auditArchiveDefn) {
		int presentStep = -1;
		int nextStep = -1;

		List<ProcessStepBean> processStepList = auditArchiveDefn.getProcessStepBeanList();
		for (int i = 0; i < processStepList.size(); i++) {
			ProcessStepBean processStepBeanObj = processStepList.get(i);

			// remove notifications, row report, pause
			processStepBeanObj.setNotifyAllowedFlag(false);
			processStepBeanObj.setNotifyFlag(false);
			processStepBeanObj.setPauseAllowedFlag(false);
			processStepBeanObj.setPauseFlag(false);
			processStepBeanObj.setRowCountReportAllowedFlag(false);
			processStepBeanObj.setRowCountReportFlag(false);

			if ("Copy To Destination".equalsIgnoreCase(processStepBeanObj.getProgramDesc())) {
				// The step sequence is parsed as an int, so a non-numeric value throws
				// NumberFormatException.
				presentStep = Integer.parseInt(processStepBeanObj.getStepSequence());
			} else if ("Delete From Source".equalsIgnoreCase(processStepBeanObj.getProgramDesc())) {
				nextStep = Integer.parseInt(processStepBeanObj.getStepSequence());
			}

			// if delete and copy program has same sequence number
			// then run in parallel
			if (presentStep == nextStep) {
				auditArchiveDefn.setStepSequence("PARALLEL");
			} else if (presentStep < nextStep) {
				auditArchiveDefn.setStepSequence("STEP5_FIRST");
			} else if (presentStep > nextStep) {
				auditArchiveDefn.setStepSequence("STEP6_FIRST");
			}
		}

		// The only caller turns staging off, so on the create path this pruning always runs.
		if (!auditArchiveDefn.isStagingFlag()) {
			for (int i = 0; i < processStepList.size(); i++) {
				ProcessStepBean processStepBeanObj = processStepList.get(i);
				// remove all STAGING programs since we are not using
				// it.
				if (processStepBeanObj.getProgramName().contains("STAGING")
						&& !processStepBeanObj.getProgramName().equalsIgnoreCase("DELETE_FROM_STAGING")) {
					// Removing by object shifts later items left; stepping i back makes the next
					// pass check the item that moved into this slot. DELETE_FROM_STAGING is the
					// one staging program kept.
					processStepList.remove(processStepBeanObj);
					i--;
				}
			}
		}

	}

	/**
	 * Returns a list holding at most the audit entity, set up with the given policy unless
	 * retention is infinite. When the parent finds no entity, the list comes back empty.
	 */
	private List<EntityBean> defineAuditEntityList(int policyId) {
		if (isDebug) {
			log.debug("|--->getAuditEntityList");
		}

		EntityBean entityBeanObj = null;
		int auditEntityId = AuditArchiveConstants.ENTITY_ID;

		List<EntityBean> entities = new ArrayList<EntityBean>(1);

		entityBeanObj = super.getEntityName(auditEntityId);

		if (isDebug) {
			log.debug("Audit entity " + entityBeanObj);
		}

		if (entityBeanObj != null) {
			entityBeanObj.setEntityId(AuditArchiveConstants.ENTITY_ID);

			entityBeanObj.setReportTypeBean(super.getReportTypeList("ARC_PROGRAM_SEQ"));

			AuditRetentionType selectedRetentionType = AuditRetentionType.getAuditRetentionTypeByValue(configuration
					.getRetention().getSelectedRetentionType());
			int duration = configuration.getRetention().getDuration();

			// Infinite retention or a negative duration detaches any policy: both policy ids
			// become 0 and no associated list is set, even if a real policy id was passed in.
			if (selectedRetentionType == AuditRetentionType.INFINITE || duration < 0) {
				entityBeanObj.setPolicyId(0);
				entityBeanObj.setEntityPolicyId(0);
				entityBeanObj.setAssociatedPolicyList(null);
			} else {
				entityBeanObj.setPolicyId(policyId);

				List<AssociatePolicyBean> policyDetails = super.getPolicyDetails(AuditArchiveConstants.ENTITY_ID);
				entityBeanObj.setAssociatedPolicyList(policyDetails);
				entityBeanObj.setEntityPolicyId(policyId);
			}

			// Each param below gets the operator list for its data type before the params are
			// attached to the entity.
			entityBeanObj.setReportType("S");
			List<EntityParamBean> entityParamBeanList = null;
			entityParamBeanList = super.getEntityParamsList(auditEntityId);
			Iterator itr1 = entityParamBeanList.iterator();
			// iterate thru entity param list and get the operator list
			while (itr1.hasNext()) {
				EntityParamBean entityParamBeanObj = (EntityParamBean) itr1.next();
				String paramDataType = entityParamBeanObj.getParamDataType();
				// get operator list for the param data type
				entityParamBeanObj.setEntityOperators(super.getEntityOperatorList(paramDataType));
			}

			entityBeanObj.setEntityParams(entityParamBeanList);
			entityBeanObj.setEnabledType("on");

			entities.add(entityBeanObj);
		}

		if (isDebug) {
			log.debug("|<---getAuditEntityList");
		}

		return entities;
	}

	/**
	 * Builds the ILM_AUDIT_RETN_POLICY bean from the configured retention. It adds the policy when
	 * policyId is -1 and otherwise updates the policy with that id, then returns the id from the
	 * add or the one passed in. As a side effect it sets displayNewRetnPeriod.
	 */
	private int createOrUpdateRetentionPolicy(int policyId) {
		if (isDebug) {
			log.debug("|--->createOrUpdateRetentionPolicy");
		}

		String policyName = "ILM_AUDIT_RETN_POLICY";
		String policyDesc = "ILM Audit Log Retention Policy ";

		// Set policy bean
		ArchivePolicyBean archivePolicyBeanObj = new ArchivePolicyBean();
		archivePolicyBeanObj.setPolicyName(policyName);
		archivePolicyBeanObj.setPolicyDescription(policyDesc);

		int retentionSchedule = 0;
		String retentionScheduleType = "";
		AuditRetentionType selectedRetentionType = AuditRetentionType.getAuditRetentionTypeByValue(configuration
				.getRetention().getSelectedRetentionType());

		if (isDebug) {
			log.debug("Selected retention type :" + selectedRetentionType);
		}

		// Infinite is stored as schedule -1 with type Y, and the readers recognise infinite by the
		// -1 alone. Months and years store the configured duration: 18 months gives schedule 18,
		// type M and the text "18 Months from audit timestamp". Any other type keeps the duration
		// with an empty type string.
		if (selectedRetentionType == AuditRetentionType.INFINITE) {
			displayNewRetnPeriod = "Indefinite";
			retentionSchedule = -1;
			retentionScheduleType = "Y";
		} else {
			retentionSchedule = configuration.getRetention().getDuration();
			if (selectedRetentionType == AuditRetentionType.MONTHS) {
				displayNewRetnPeriod = retentionSchedule + " Months from audit timestamp";
				retentionScheduleType = "M";
			} else if (selectedRetentionType == AuditRetentionType.YEARS) {
				displayNewRetnPeriod = retentionSchedule + " Years from audit timestamp";
				retentionScheduleType = "Y";
			}
		}

		if (isDebug) {
			log.debug("Setting retention  :" + retentionSchedule);
		}

		archivePolicyBeanObj.setRetentionSchedule(retentionSchedule);

		if (isDebug) {
			log.debug("Setting retention type :" + retentionScheduleType);
		}

		archivePolicyBeanObj.setRetentionScheduleType(retentionScheduleType);

		ArchivePolicyCommand arcPolicyCommandObj = new ArchivePolicyCommand();

		// An update keeps the id passed in; an add replaces it with the returned id, and the
		// caller treats -1 as failure.
		if (policyId == -1) {
			policyId = arcPolicyCommandObj.addNewArchivePolicy(archivePolicyBeanObj);
		} else {
			archivePolicyBeanObj.setPolicyId(policyId);
			arcPolicyCommandObj.updatePolicy(archivePolicyBeanObj);
		}

		if (isDebug) {
			log.debug("|<---createOrUpdateRetentionPolicy");
		}

		return policyId;
	}

	/**
	 * Links the policy to the audit entity through its AM_AUDIT_HEADER table and MESSAGE_DATE
	 * retention column, each found by exact name. Any exception is logged and rethrown, which
	 * aborts the create path before the definition is inserted.
	 */
	private void associateRetentionPolicy(int policyId) throws Exception {
		if (isDebug) {
			log.debug("|--->associateRetentionPolicy" + policyId);
		}

		ArchiveWebAssociatePolicyDAO associatePolicyDao = (ArchiveWebAssociatePolicyDAO) AMBeanFactory
				.get("associatePolicyDAO");
		try {
			List<AssociatePolicyBean> allEntityTables = associatePolicyDao.getAllEntityTables(AuditArchiveConstants.ENTITY_ID);
			AssociatePolicyBean auditMetaTable = null;
			for (AssociatePolicyBean policyBean : allEntityTables) {
				if ("AM_AUDIT_HEADER".equals(policyBean.getEntityTableName())) {
					auditMetaTable = policyBean;
					break;
				}
			}
			int metaTableId = auditMetaTable.getMetaTableId();
			// get the retention column id for that entity and its metatable
			int entityTableId = auditMetaTable.getEntityTableId();
			// Retention columns are looked up by the meta table id, while the stored association
			// uses the entity table id.
			List<AssociatePolicyBean> allRetentionColumns = associatePolicyDao.getAllRetentionColumns(metaTableId);
			AssociatePolicyBean auditMetaColumn = null;
			for (AssociatePolicyBean policyBean : allRetentionColumns) {
				if ("MESSAGE_DATE".equals(policyBean.getRetentionColumnName())) {
					auditMetaColumn = policyBean;
					break;
				}
			}
			int retentionColumnId = auditMetaColumn.getRetentionColumnId();

			if(isDebug){
				log.debug("EntityId 1027");
				log.debug("PolicyId " + policyId);
				log.debug("entityTableId " + entityTableId);
				log.debug("retentionColumnId " + retentionColumnId);
			}
			
			AssociatePolicyBean associatePolicyBeanObj = new AssociatePolicyBean();
			associatePolicyBeanObj.setEntityId(AuditArchiveConstants.ENTITY_ID);
			associatePolicyBeanObj.setPolicyId(policyId);
			associatePolicyBeanObj.setEntityTableId(entityTableId);
			associatePolicyBeanObj.setRetentionColumnId(retentionColumnId);

			associatePolicyDao.insertAsoociatePolicy(associatePolicyBeanObj);
		} catch (Exception e) {
			log.info("Failed to associate policy ");
			
			if(isDebug){
				e.printStackTrace();
			}
			
			throw e;
		}

		if (isDebug) {
			log.debug("|<---associateRetentionPolicy");
		}
	}

	/**
	 * Writes in this order: header, attributes, then entity and entity-param rows if an entity
	 * list is set, then step rows if a step list is set. With no DAO on the parent it writes
	 * nothing and returns normally.
	 */
	private void insertArcDefnDetails(ArchiveDefinitionBean arcDefnBean) throws Exception {
		if (isDebug) {
			log.debug("|---> insertArcDefnDetails");
		}

		try {
			if (super.archiveDefnWebDAO != null) {
				if (isDebug) {
					log.debug("Inserting Archive Definition Details");
				}
				super.archiveDefnWebDAO.insertArcDefnDetails(arcDefnBean, false);
				if (isDebug) {
					log.debug("Inserting Archive Definition Attrs");
				}
				super.archiveDefnWebDAO.insertArcDefnAttributes(arcDefnBean);
				if (arcDefnBean.getEntitiesList() != null) {
					if (isDebug) {
						log.debug("Inserting EntityDetails");
					}
					super.archiveDefnWebDAO.insertEntityDetails(arcDefnBean);
					super.archiveDefnWebDAO.insertEntityParamDetails(arcDefnBean);
				}
				if (arcDefnBean.getProcessStepBeanList() != null) {
					if (isDebug) {
						log.debug("Inserting ArcDefnStepDetails");
					}
					super.archiveDefnWebDAO.insertArcDefnStepDetails(arcDefnBean);
				}
				log.info("Successfully created audit archive definition");
			} else {
				if (isDebug) {
					log.debug("archiveDefnWebDAO " + archiveDefnWebDAO);
				}
			}
		} catch (Exception e) {
			log.info("Failed to save audit archive defintion");
			
			if(isDebug){
				e.printStackTrace();
			}
			
			throw e;
		}

		if (isDebug) {
			log.debug("|<--- insertArcDefnDetails");
		}
	}

	/**
	 * Inserts a second definition, ILM_AUDIT_ARCHIVE_CRAWLER, for the AUDIT_LOG_ARCHIVE_LOADER
	 * step sequence, with fixed repository ids of 1 for source and destination. The process is
	 * looked up by the string "2387" and its steps by the number 2387. The first process supplies
	 * the description, and only the first step has its options cleared.
	 */
	private void createCrawlerAMDefinition() throws Exception {
		int selectedSrcRepId = 1;
		int selectedDestRepId = 1;
		int selectedProcessId = 2387;
		String crawlerProcessName = "AUDIT_LOG_ARCHIVE_LOADER";
		try {
			ArchiveDefinitionBean auditArchiveDefn = new ArchiveDefinitionBean();
			auditArchiveDefn.setUserId(user.getUserId());
			auditArchiveDefn.setCreatedBy(user.getUserName());

			List<ProcessBean> processBeanLst = super.getProcessDetailsForProcessName("2387");
			ProcessBean processBean = processBeanLst.get(0);

			auditArchiveDefn.setArcDefName("ILM_AUDIT_ARCHIVE_CRAWLER");
			auditArchiveDefn.setArcDefDesc(processBean.getProcessDesc());
			auditArchiveDefn.setSelectedProcessId(selectedProcessId);
			auditArchiveDefn.setSelectedSrcRepId(selectedSrcRepId);
			auditArchiveDefn.setSelectedDestRepId(selectedDestRepId);

			Timestamp currentDate = DateUtil.getCurrentDate();
			auditArchiveDefn.setCreatedDate(currentDate.toString());

			List<ProcessStepBean> processStepList = super.getProcessStepBeans(auditArchiveDefn.getSelectedProcessId());

			ProcessStepBean processStepBeanObj = processStepList.get(0);

			// remove notifications, row report, pause
			processStepBeanObj.setNotifyAllowedFlag(false);
			processStepBeanObj.setNotifyFlag(false);
			processStepBeanObj.setPauseAllowedFlag(false);
			processStepBeanObj.setPauseFlag(false);
			processStepBeanObj.setRowCountReportAllowedFlag(false);
			processStepBeanObj.setRowCountReportFlag(false);

			auditArchiveDefn.setProcessStepBeanList(processStepList);

			List<StepSequenceBean> stepSequenceList = super.getStepSequenceList(crawlerProcessName);
			auditArchiveDefn.setStepSequenceBeanList(stepSequenceList);

			auditArchiveDefn.setIncludeRefData("false");
			auditArchiveDefn.setRestoreFlag(false);

			// Uses the parent's two-argument insertArcDefnDetails rather than this class's private
			// one-argument method of the same name.
			super.insertArcDefnDetails(auditArchiveDefn, false);
		} catch (Exception e) {
			log.info("Failed to save AM Definition for Crawler");
			
			if(isDebug){
				e.printStackTrace();
			}
			
			throw e;
		}
	}

	/**
	 * Writes the configured audit level, as a string, into the first system profile entry named
	 * AUDIT_LEVEL, using its attribute id. If no entry has that name, nothing is written.
	 */
	public void updateAuditLevel() {
		if (isDebug) {
			log.debug("|--->updateAuditLevel()");
		}

		SystemProfileDAO sysProfDAO = (SystemProfileDAO) AMBeanFactory.get("SystemProfileDAO");

		List<SystemProfileBean> systemProfileList = sysProfDAO.getsystemProfileList();
		for (SystemProfileBean sysProfileBean : systemProfileList) {
			if (!"AUDIT_LEVEL".equals(sysProfileBean.getAttrName()))
				continue;

			if (isDebug) {
				log.debug("Updating " + sysProfileBean.getAttrName());
				log.debug("Selected audit level " + configuration.getAuditLevel().getSelectedAuditLevel());
			}

			sysProfDAO.updateSysProfileDetails(sysProfileBean.getAttrId(), String.valueOf(configuration.getAuditLevel()
					.getSelectedAuditLevel()));

			log.info("UpdateSysProfileDetails with audit level " + configuration.getAuditLevel().getSelectedAuditLevel());

			break;
		}

		if (isDebug) {
			log.debug("|<---updateAuditLevel()");
		}
	}

	/**
	 * Mirrors updateAuditLevel by parsing the first stored AUDIT_LEVEL value into the
	 * configuration. A non-numeric value throws NumberFormatException, and with no such entry the
	 * configuration is left as it was.
	 */
	public void readAuditLevel() {
		if (isDebug) {
			log.debug("|--->readAuditLevel()");
		}

		SystemProfileDAO sysProfDAO = (SystemProfileDAO) AMBeanFactory.get("SystemProfileDAO");

		List<SystemProfileBean> systemProfileList = sysProfDAO.getsystemProfileList();
		for (SystemProfileBean sysProfileBean : systemProfileList) {
			if (!"AUDIT_LEVEL".equals(sysProfileBean.getAttrName()))
				continue;

			if (isDebug) {
				log.debug("Reading " + sysProfileBean.getAttrName());
				log.debug("Current audit level " + sysProfileBean.getAttrValue());
			}

			configuration.getAuditLevel().setSelectedAuditLevel(Integer.parseInt(sysProfileBean.getAttrValue()));

			break;
		}

		if (isDebug) {
			log.debug("|<---readAuditLevel()");
		}
	}

	/**
	 * Loads ILM_AUDIT_RETN_POLICY into the configuration's retention. Schedule -1 means infinite
	 * whatever the type; otherwise M or Y sets months or years with the stored duration. Any other
	 * type still sets the policy id but leaves type and duration unchanged. With no policy, id -1
	 * and infinite are stored, which later makes createOrUpdateRetentionPolicy add a new policy.
	 */
	public void readAuditRetention() {
		if (isDebug) {
			log.debug("|--->readAuditRetention()");
		}

		ArchivePolicyBean auditArchivePolicyBean = getAuditRetentionPolicy();

		if (auditArchivePolicyBean != null) {
			configuration.getRetention().setPolicyId(auditArchivePolicyBean.getPolicyId());
			if (isDebug) {
				log.debug("Selected retention type :" + auditArchivePolicyBean.getRetentionScheduleType());
				log.debug("Selected retention period :" + auditArchivePolicyBean.getRetentionSchedule());
			}

			String retentionScheduleType = auditArchivePolicyBean.getRetentionScheduleType();
			if (auditArchivePolicyBean.getRetentionSchedule() == -1) {
				configuration.getRetention().setSelectedRetentionType(AuditRetentionType.INFINITE.getPeriodType());
				configuration.getRetention().setDuration(-1);
			} else {
				if ("M".equals(retentionScheduleType)) {
					configuration.getRetention().setSelectedRetentionType(AuditRetentionType.MONTHS.getPeriodType());
					configuration.getRetention().setDuration(auditArchivePolicyBean.getRetentionSchedule());
				} else if ("Y".equals(retentionScheduleType)) {
					configuration.getRetention().setSelectedRetentionType(AuditRetentionType.YEARS.getPeriodType());
					configuration.getRetention().setDuration(auditArchivePolicyBean.getRetentionSchedule());
				}
			}
		} else {
			configuration.getRetention().setPolicyId(-1);
			configuration.getRetention().setSelectedRetentionType(AuditRetentionType.INFINITE.getPeriodType());
			configuration.getRetention().setDuration(-1);
		}

		if (isDebug) {
			log.debug("|<---readAuditRetention()");
		}
	}

	/**
	 * Queues a retention job over every audit header row whose MESSAGE_DATE is not null, using the
	 * display texts set earlier in this command. The job is created only when a retention engine
	 * was set; the scheduler is called either way.
	 */
	private void updateRetentionForAuditRecords(int policyId) throws Exception {
		if (isDebug) {
			log.debug("|--->updateRetentionForAuditRecords()");
		}

		SearchCriteriaBean searchCriteriaBean = new SearchCriteriaBean();
		searchCriteriaBean.addCriteria("AM_AUDIT_HEADER", "MESSAGE_DATE", "DATE", "IS NOT NULL", "", null);

		RetentionJobDetailsBean retentionJobDetailsBean = new RetentionJobDetailsBean();
		retentionJobDetailsBean.setDisplayArchiveFolderName("ILM_AUDIT_LOGS");
		retentionJobDetailsBean.setDisplayEntityName("Audit Entity");
		retentionJobDetailsBean.setSearchCriteriaBean(searchCriteriaBean);
		retentionJobDetailsBean.setDisplayNewEntityPolicyName(displayNewRetnPeriod);
		retentionJobDetailsBean.setExistingEntityPolicyName(displayExistingRetnPeriod);
		retentionJobDetailsBean.setDestRepID("" + getConfiguration().getAuditStore().getRepId());
		retentionJobDetailsBean.setEntityID("1027");
		// Both new policy fields take the entity-policy link id of ILM_AUDIT_RETN_POLICY from
		// getEntityPolicyId, not the policyId argument.
		retentionJobDetailsBean.setNewEntityPolicyId("" + getEntityPolicyId());
		retentionJobDetailsBean.setNewEntityPolicyIdList("" + getEntityPolicyId());
		retentionJobDetailsBean.setOverWriteExistingValue("YES");
		retentionJobDetailsBean.setComments("Updating retention for audit records");

		// SimpleDateFormat uses the default locale, so the month abbreviation in today's date
		// follows it.
		retentionJobDetailsBean.setNewRetentionDate(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
		UserLoginBean userBeanObj = new UserLoginBean();
		userBeanObj.setUserID(user.getUserId());
		userBeanObj.setUserName(user.getUserName());

		List<ScheduleJobBean> schdlJobs = new ArrayList<ScheduleJobBean>();
		if (retentionEngine != null) {
			ScheduleJobBean scheduleJobBean = retentionEngine.insertJobDetails(retentionJobDetailsBean, userBeanObj);
			schdlJobs.add(scheduleJobBean);
		}
		AuditRetentionScheduler auditRetentionScheduler = new AuditRetentionScheduler();
		auditRetentionScheduler.setUser(userBeanObj);
		// The returned schedule id is only logged.
		int scheduleId = auditRetentionScheduler.scheduleJobs(schdlJobs);

		if (isDebug) {
			log.debug("scheduleId " + scheduleId);
			log.debug("|<---updateRetentionForAuditRecords()");
		}
	}

	/**
	 * Returns the entity-policy id of the last ILM_AUDIT_RETN_POLICY link found for the audit
	 * entity, or 0 when there is none.
	 */
	private int getEntityPolicyId() {
		int entityPolicyId = 0;

		ArchiveWebAssociatePolicyDAO associatePolicyDao = (ArchiveWebAssociatePolicyDAO) AMBeanFactory
				.get("associatePolicyDAO");
		List<AssociatePolicyBean> policyDetails = associatePolicyDao.getPolicyDetails(AuditArchiveConstants.ENTITY_ID);

		if (policyDetails != null && policyDetails.size() > 0) {
			for (int i = 0; i < policyDetails.size(); i++) {
				if ("ILM_AUDIT_RETN_POLICY".equals(policyDetails.get(i).getPolicyName())) {
					entityPolicyId = policyDetails.get(i).getEntityPolicyId();
				}
			}
		}

		return entityPolicyId;

	}

	public void setRetentionEngine(RetentionEngine retentionEngine) {
		this.retentionEngine = retentionEngine;
	}

	/**
	 * Compares the stored policy with the configured choice and records the stored period text in
	 * displayExistingRetnPeriod along the way. A stored -1 counts as infinite, and only a change
	 * of type then matters. For M or Y, a different type or duration counts: stored 12 M against a
	 * configured 24 months returns true. Any other stored type returns false.
	 */
	private boolean isRetentionModified() {
		boolean isModified = false;
		ArchivePolicyBean auditArchivePolicyBean = getAuditRetentionPolicy();

		if (auditArchivePolicyBean != null) {
			if (isDebug) {
				log.debug("Selected retention type :" + auditArchivePolicyBean.getRetentionScheduleType());
				log.debug("Selected retention period :" + auditArchivePolicyBean.getRetentionSchedule());
			}

			String prevRetentionScheduleType = auditArchivePolicyBean.getRetentionScheduleType();
			int prevDuration = auditArchivePolicyBean.getRetentionSchedule();

			int newRetention = configuration.getRetention().getSelectedRetentionType();
			int newDuration = configuration.getRetention().getDuration();

			if (prevDuration == -1) {
				displayExistingRetnPeriod = " Indefinite ";
				if (newRetention != AuditRetentionType.INFINITE.getPeriodType()) {
					return true;
				}
			} else {
				if ("M".equals(prevRetentionScheduleType)) {
					displayExistingRetnPeriod = prevDuration + " Months from audit timestamp";
					if (newRetention != AuditRetentionType.MONTHS.getPeriodType() || newDuration != prevDuration) {
						return true;
					}
				} else if ("Y".equals(prevRetentionScheduleType)) {
					displayExistingRetnPeriod = prevDuration + " Years from audit timestamp";
					if (newRetention != AuditRetentionType.YEARS.getPeriodType() || newDuration != prevDuration) {
						return true;
					}
				}
			}

			return isModified;
		}

		// no retention policy exists yet, so retention is modified unless it stays INFINITE
		int newRetention = configuration.getRetention().getSelectedRetentionType();
		// With no stored policy, any choice other than infinite counts as a change.
		if (newRetention != AuditRetentionType.INFINITE.getPeriodType()) {
			return true;
		}

		return false;
	}

	/**
	 * Asks the policy command to load policies by name, then takes the first one whose name
	 * matches exactly. Returns null when the list is null or has no match.
	 */
	private ArchivePolicyBean getAuditRetentionPolicy() {
		ArchivePolicyCommand arcPolicyCommandObj = new ArchivePolicyCommand();
		arcPolicyCommandObj.getArchivePolicyListByName("ILM_AUDIT_RETN_POLICY");
		List<ArchivePolicyBean> arcPolicyList = arcPolicyCommandObj.getArcPolicyList();

		ArchivePolicyBean auditArchivePolicyBean = null;
		if (arcPolicyList != null) {
			for (ArchivePolicyBean archivePolicyBean : arcPolicyList) {
				if ("ILM_AUDIT_RETN_POLICY".equals(archivePolicyBean.getPolicyName())) {
					auditArchivePolicyBean = archivePolicyBean;
					break;
				}
			}
		}

		return auditArchivePolicyBean;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}
}
