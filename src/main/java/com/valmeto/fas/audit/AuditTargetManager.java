/*
 * Keeps one archive store definition named ILM_AUDIT_LOGS in the data repository in step with an
 * AuditStore, through a single lazily created instance that shares one DAO and fixed platform,
 * product and type ids. createOrUpdateAuditStoreDefintion builds a definition whose attributes
 * come from populateAuditTargetAttrValues, inserts it when the store's repId is -1 and updates it
 * when the repId is positive. On insert it writes the new id back to the store. populateAuditStore
 * works the other way: it looks up the id by name and copies the stored attribute values into the
 * store's fields.
 */
package com.valmeto.fas.audit;

import com.applimation.command.DataRepositoryCommand;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTargetManager {
	private final static Log log = LogFactory
			.getLog(AuditTargetManager.class);

	/**
	 * Read once when the class loads, so a later change to the log level does not turn the debug
	 * output in this class on or off.
	 */
	private static boolean isdebug = log.isDebugEnabled();

	private static AuditTargetManager auditTargetManager = null;

	private DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
			.get("dataRepositoryDAO");

	/**
	 * Repository type given to the definition that createOrUpdateAuditStoreDefintion writes.
	 */
	private int auditStoreRepTypeId = 5;
	/**
	 * Repository type used both to fetch the attribute templates when writing and to read stored
	 * values back in populateAuditStore.
	 */
	private int targetRepTypeId = 2;
	private int fasPlatformId = FASConstants.FAS_PLATFORM_ID;

	private int productId = 3;

	// Make the constructor as private because the class is singleton.
	private AuditTargetManager() {
	}

	public static AuditTargetManager instance() {
		if (auditTargetManager == null) {
			auditTargetManager = new AuditTargetManager();
		}
		return auditTargetManager;
	}

	/**
	 * Creates the audit log definition or updates depending on the AuditStore repId
	 * @param auditStore
	 */
	public void createOrUpdateAuditStoreDefintion(AuditStore auditStore) {
		if (isdebug) {
			log.debug("|--->createOrUpdateAuditStoreDefintion()");
		}

		try {
			// Built inside the try block, so a failure while fetching the attribute templates is
			// wrapped and rethrown like a DAO failure.
			List<RepositoryAttributeBean> attrs = populateAuditTargetAttrValues(auditStore);

			DataRepositoryDefBean auditTargetRepDefn = new DataRepositoryDefBean();
			auditTargetRepDefn.setRepositoryName("ILM_AUDIT_LOGS");
			auditTargetRepDefn.setDescription("ILM AUDIT ARCHIVE STORE");
			auditTargetRepDefn.setPlatformId(fasPlatformId);
			auditTargetRepDefn.setProductId(productId);
			auditTargetRepDefn.setPfvId(0);
			auditTargetRepDefn.setRepTypeId(auditStoreRepTypeId);

			auditTargetRepDefn.setRepositoryBeanList(attrs);

			// -1 marks a store with no definition yet. The definition is inserted before its
			// values, and the repository id is read from the bean afterwards, so the next call
			// with this store takes the update branch.
			if (auditStore.getRepId() == -1) {
				if(isdebug){
					log.debug("Creating audit store definition ILM_AUDIT_LOGS");
				}
				
				repDAO.insertDataRepositoryDefAttr(auditTargetRepDefn);
				repDAO.insertDataRepositoryDefAttrValues(auditTargetRepDefn);

				auditStore.setRepId(auditTargetRepDefn.getRepositoryId());
			} else if (auditStore.getRepId() > 0) {
				if(isdebug){
					log.debug("Modifying audit store definition ILM_AUDIT_LOGS");
				}
				// The update calls locate the stored row by this id, so it must be copied onto the
				// fresh bean first.
				auditTargetRepDefn.setRepositoryId(auditStore.getRepId());

				repDAO.updateDataRepositoryDefAttr(auditTargetRepDefn);
				repDAO.updateDataRepositoryDefAttrValues(auditTargetRepDefn);
			}
		} catch (Exception e) {
			log.error("Create/Update of audit target folder failed ", e);
			throw new RuntimeException("Create/Update of audit target folder failed", e);
		}
		if (isdebug) {
			log.debug("|<---createOrUpdateAuditStoreDefintion()");
		}
	}

	public void populateAuditStore(AuditStore auditStore){
		if (isdebug) {
			log.debug("|--->populateAuditStore()");
			log.debug("auditStore " + auditStore);
		}
		// Stays -1 when the lookup throws, and in that case no attributes are loaded.
		int repId = -1;

		if(auditStore == null){
			auditStore = new AuditStore();
		}
		
		if (isdebug) {
			log.debug("Rep Id " + auditStore.getRepId());
		}
		
		// Only a store with no id yet is filled. A store that already carries a repId is left
		// untouched.
		if (auditStore.getRepId() == -1) {
			// Default folder name, replaced below if a stored SM_ARCHIVE_NAME attribute is found.
			auditStore.setFileArchiveFolder("ILM_AUDIT_LOGS");
			try {
				if (isdebug) {
					log.debug("Fetching Rep Id from db...");
				}

				// A failed lookup is logged at info level and treated as "no definition yet", not
				// as an error.
				repId = repDAO.getSelectedRepId("ILM_AUDIT_LOGS");
			} catch (Exception e) {
				log.info("No archive folder defintion with ILM_AUDIT_LOGS");
				if (isdebug) {
					e.printStackTrace();
				}
			}

			// Found the Audit Store already
			if (repId != -1) {
				if (isdebug) {
					log.debug("Rep Id " + auditStore.getRepId());
				}
				auditStore.setRepId(repId);

				// Populate the Existing Audit store definition
				if (isdebug) {
					log.debug("Populating the values for audit store");
				}

				// The cast needs the DAO to return an ArrayList or null; any other List type
				// throws ClassCastException here.
				List<RepositoryAttributeBean> auditTargetRepoAttrs = (ArrayList<RepositoryAttributeBean>) repDAO
						.getDateRespostoryDetails(fasPlatformId, targetRepTypeId,
								productId, repId);

				if (isdebug) {
					log.debug("auditTargetRepoAttrs " + auditTargetRepoAttrs);
				}

				if (auditTargetRepoAttrs != null) {
					String attrName = null;
					// Attributes are matched by exact name, and names not listed are ignored. If a
					// name appears twice, the later value wins.
					for (RepositoryAttributeBean auditTargetRepoAttr : auditTargetRepoAttrs) {
						attrName = auditTargetRepoAttr.getAttributeName();
						if ("REP_DIRECTORY".equals(attrName)) {
							auditStore
									.setFileArchiveStagingDir(auditTargetRepoAttr
											.getAttributeValue());
						}

						else if ("SSA_HOST".equals(attrName)) {
							auditStore
									.setFileArchiveHost(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SSA_PORT".equals(attrName)) {
							auditStore
									.setFileArchivePort(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SSA_EXE_PORT".equals(attrName)) {
							auditStore
									.setFileArchiveAdminPort(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SM_ARCHIVE_NAME".equals(attrName)) {
							auditStore
									.setFileArchiveFolder(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SSA_ARCHIVE_USER".equals(attrName)) {
							auditStore
									.setFileArchiveUser(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SSA_ARCHIVE_PASSWORD".equals(attrName)) {
							auditStore
									.setFileArchivePassword(auditTargetRepoAttr
											.getAttributeValue());
							
							// The stored password also fills the confirmation field, so the two
							// match when the store is shown again.
							auditStore
							.setFileArchivePasswordConf(auditTargetRepoAttr
									.getAttributeValue());
						} else if ("SSA_SCT_DIRECTORY".equals(attrName)) {
							auditStore
									.setFileArchiveSCTDir(auditTargetRepoAttr
											.getAttributeValue());

						} else if ("SSA_DATABASE".equals(attrName)) {
							auditStore
									.setFileArchiveDatabaseName(auditTargetRepoAttr
											.getAttributeValue());

						}

					}
				}
			}
		}
		
		if (isdebug) {
			log.debug("|<---populateAuditStore()");
		}
	}

	/**
	 * Fetches the attribute templates for the target repository type and sets each known one's
	 * value by name, either from the store or from a fixed value. It returns the same list, with
	 * its beans changed in place through the map.
	 */
	private List<RepositoryAttributeBean> populateAuditTargetAttrValues(
			AuditStore auditStore) {
		if (isdebug) {
			log
					.debug("|--->populateAuditTargetAttrValues()");
		}

		Map<String, RepositoryAttributeBean> attrMap = new HashMap<String, RepositoryAttributeBean>(
				0);

		String attrName = null;

		DataRepositoryCommand dataRepositoryCommand = new DataRepositoryCommand();

		// Templates come from a new DataRepositoryCommand, not from repDAO.
		List<RepositoryAttributeBean> auditTargetRepoAttrs = (ArrayList<RepositoryAttributeBean>) dataRepositoryCommand
				.getDataRepositoryDefAttr(fasPlatformId, targetRepTypeId,
						productId);

		// A null or empty template list is returned as is, so the definition is then saved with
		// that list.
		if (auditTargetRepoAttrs != null && !auditTargetRepoAttrs.isEmpty()) {

			for (RepositoryAttributeBean auditTargetRepoAttr : auditTargetRepoAttrs) {

				attrName = auditTargetRepoAttr.getAttributeName();

				if (attrName != null) {
					// Beans with a null name are skipped and keep their value. With duplicate
					// names, only the last bean is in the map and receives a value.
					attrMap.put(attrName, auditTargetRepoAttr);
				}
			}

			// Each template is optional; a name missing from the map is simply not set.
			if (attrMap.get("REP_DIRECTORY") != null) {
				attrMap.get("REP_DIRECTORY").setAttributeValue(
						auditStore.getFileArchiveStagingDir());
			}

			if (attrMap.get("NO_ROWS_PER_XMLFILE") != null) {
				// Fixed value, not taken from the store; SM_ARCHIVE_NAME and SM_ARCHIVE_SCHEMA
				// below are also fixed.
				attrMap.get("NO_ROWS_PER_XMLFILE").setAttributeValue("10000");
			}

			if (attrMap.get("SSA_HOST") != null) {
				attrMap.get("SSA_HOST")
						.setAttributeValue(auditStore.getFileArchiveHost());
			}

			if (attrMap.get("SSA_PORT") != null) {
				attrMap.get("SSA_PORT")
						.setAttributeValue(auditStore.getFileArchivePort());
			}

			if (attrMap.get("SSA_EXE_PORT") != null) {
				attrMap.get("SSA_EXE_PORT").setAttributeValue(
						auditStore.getFileArchiveAdminPort());
			}

			if (attrMap.get("SM_ARCHIVE_NAME") != null) {
				attrMap.get("SM_ARCHIVE_NAME")
						.setAttributeValue("ILM_AUDIT_LOGS");
			}

			if (attrMap.get("SSA_ARCHIVE_USER") != null) {
				attrMap.get("SSA_ARCHIVE_USER").setAttributeValue(
						auditStore.getFileArchiveUser());
			}

			if (attrMap.get("SSA_ARCHIVE_PASSWORD") != null) {
				attrMap.get("SSA_ARCHIVE_PASSWORD").setAttributeValue(
						auditStore.getFileArchivePassword());
			}

			if (attrMap.get("SM_ARCHIVE_SCHEMA") != null) {
				attrMap.get("SM_ARCHIVE_SCHEMA").setAttributeValue("dbo");
			}

			if (attrMap.get("SSA_DATABASE") != null) {
				attrMap.get("SSA_DATABASE").setAttributeValue(
						auditStore.getFileArchiveDatabaseName());
			}

			if (attrMap.get("SSA_SCT_DIRECTORY") != null) {
				attrMap.get("SSA_SCT_DIRECTORY").setAttributeValue(
						auditStore.getFileArchiveSCTDir());
			}

			// Clearing the map drops only its references. The returned list still holds the same
			// beans with their new values.
			attrMap.clear();
			attrMap = null;
		}
		return auditTargetRepoAttrs;
	}
}
