/*
 * Makes sure a source repository named by SRC_REP_NAME exists for the audit data, and exposes its
 * id and attribute lists. Construction reads repository 0 to learn the home platform and looks the
 * audit source up by name. If it is absent, the attributes are built through
 * AuditPlatformAttributeFactory and the definition and its values are inserted. The platform id
 * read at construction is reused by every later attribute query.
 */
package com.valmeto.fas.audit;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditSourceManager {

	private static final Log log = LogFactory.getLog(AuditSourceManager.class);
	private static boolean isDebug = log.isDebugEnabled();
	private static AuditSourceManager auditSourceManager;

	private final int amhomeSourceRepId = 0;
	private final int sourceRepTypeId = 1;
	private final int auditSourceRepTypeId = 4;
	private final int productId = 3;
	/**
	 * Stays -1 when the source was neither found nor created, since failures in both paths are
	 * caught.
	 */
	private int auditSourceRepId = -1;
	private int amHomePlatformId = 0;

	private List<RepositoryAttributeBean> amhomeRepoAttrs = null;
	private List<RepositoryAttributeBean> sourceRepoAttrs = null;

	private DataRepositoryDAO repDAO =
		(DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

	private Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");

	private AuditSourceManager() {
		log.debug("|--> Constructing AuditSourceManager()");
		DataRepositoryDefBean repDefn = repDAO.getRepositoryDetails(amhomeSourceRepId);
		this.amHomePlatformId = repDefn.getPlatformId();
		if (!isAuditSourceExists()) {
			log.debug("Audit source does not exist, creating one...");
			createAuditSource();
		}
		log.debug("|<-- Constructing AuditSourceManager()");
	}

	/**
	 * Each call constructs a new manager, so the lookup, and the creation when the source is
	 * missing, run again every time; the static field only keeps the latest one.
	 */
	public static AuditSourceManager instance() {
		return auditSourceManager = new AuditSourceManager();
	}

	private void createAuditSource() {
		log.debug("|-->createAuditSource()");
		try {
			this.amhomeRepoAttrs = repDAO.getRepositoryAttributes(amhomeSourceRepId);
			int productId = 3;
			int repTypeId = sourceRepTypeId;
			this.sourceRepoAttrs = (ArrayList<RepositoryAttributeBean>) repDAO
				.getDataRepositoryDefAttr(amHomePlatformId, repTypeId, productId);
			// A failure here, including a password that cannot be decrypted, lands in the catch
			// below and leaves no repository created.
			List<RepositoryAttributeBean> attrs = createRepoAttrValues();
			if (attrs != null) {
				DataRepositoryDefBean auditSourceRepDefn = new DataRepositoryDefBean();
				auditSourceRepDefn.setRepositoryName(AuditArchiveConstants.SRC_REP_NAME);
				auditSourceRepDefn.setDescription(AuditArchiveConstants.SRC_REP_DESC);
				auditSourceRepDefn.setPlatformId(amHomePlatformId);
				auditSourceRepDefn.setProductId(productId);
				auditSourceRepDefn.setPfvId(0);
				auditSourceRepDefn.setRepTypeId(auditSourceRepTypeId);
				auditSourceRepDefn.setRepositoryBeanList(attrs);

				// The definition is inserted before its values, and the repository id is read from
				// the bean only after both inserts.
				repDAO.insertDataRepositoryDefAttr(auditSourceRepDefn);
				repDAO.insertDataRepositoryDefAttrValues(auditSourceRepDefn);
				auditSourceRepId = auditSourceRepDefn.getRepositoryId();
				log.debug("Created audtit source " + auditSourceRepId);
			}
			else {
				log.debug("Failed to create audtit source " + auditSourceRepId);
			}
		}
		catch (Exception e) {
			log.error("Creation of audtit source failed ");
			if (isDebug) {
				e.printStackTrace();
			}
		}
	}

	private List<RepositoryAttributeBean> createRepoAttrValues() throws Exception {
		AuditPlatformAttributeFactory adf = new AuditPlatformAttributeFactory();
		return adf.getAttributes(amHomePlatformId);
	}

	private boolean isAuditSourceExists() {
		try {
			int repId = repDAO.getSelectedRepId(AuditArchiveConstants.SRC_REP_NAME);
			// Ids of zero or below count as absent. A found id is stored as a side effect, so
			// getAuditSourceRepId can return it.
			if (repId <= 0) {
				return false;
			}
			else {
				auditSourceRepId = repId;
				return true;
			}
		}
		catch (Exception e) {
			log.error("Failed to find audit source with " + AuditArchiveConstants.SRC_REP_NAME);
			return false;
		}
	}

	public List<RepositoryAttributeBean> getDataRepAttrs() {
		return (ArrayList<RepositoryAttributeBean>) repDAO.getDataRepositoryDefAttr(
			amHomePlatformId,
			sourceRepTypeId,
			productId);
	}

	/**
	 * Uses process id 1 and overrides ANALYZE_INTERIM on the returned beans themselves. A null
	 * list from the DAO is passed back unchanged.
	 */
	public List<RepositoryAttributeBean> getDataRepDefnAttrs() {
		ArchiveWebDefnDAO archiveDefnWebDAO =
			(ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");

		// interim analysis is switched off for the audit source
		int archiveOnlyProcessId = 1;
		List<RepositoryAttributeBean> repAttrBeanObjList = archiveDefnWebDAO
			.getRepositoryAttrList(amHomePlatformId, sourceRepTypeId, archiveOnlyProcessId);
		if (repAttrBeanObjList != null) {
			for (RepositoryAttributeBean auditSourceRepoAttr : repAttrBeanObjList) {
				if ("ANALYZE_INTERIM".equals(auditSourceRepoAttr.getAttributeName())) {
					auditSourceRepoAttr.setAttributeValue("NONE");
				}
			}
		}
		return repAttrBeanObjList;
	}

	public int getAuditSourceRepId() {
		return auditSourceRepId;
	}
}
