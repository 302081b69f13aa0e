/*
 * Builds the attribute list for a new source repository. It takes the platform's attribute
 * definitions and fills each value according to the home platform's name. Each attribute name may
 * first be renamed through a per-platform map. The value then comes from a per-platform
 * fixed-value map or, failing that, from the attributes of repository 0 loaded at construction.
 * Password values are decrypted before being set. getAttributes stores the platform id in a field
 * that createAttrList reads, so it must run first.
 */
package com.valmeto.fas.audit;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.RetrAutoEntDAO;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditPlatformAttributeFactory {

	private static final Log log = LogFactory.getLog(AuditPlatformAttributeFactory.class);
	private DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
	private RetrAutoEntDAO retrAutoEntDAO = (RetrAutoEntDAO) AMBeanFactory.get("retrAutoEntDAO");
	private Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
	private int amHomePlatformId;
	/**
	 * Attributes of repository 0, read once in the constructor and scanned by getAmHomeAttrValue
	 * for any value the fixed maps do not supply.
	 */
	private List<RepositoryAttributeBean> amhomeRepoAttrs = null;

	// amhome platform constants
	private final String AMHOME_ORACLE_PLATFORM = "ORACLE";
	private final String AMHOME_DB2_PLATFORM = "DB2_ADAPTER";
	private final String AMHOME_MSSQL_PLATFORM = "MICROSOFT_SQL_SERVER";

	public AuditPlatformAttributeFactory() throws Exception {
		amhomeRepoAttrs = repDAO.getRepositoryAttributes(0);
	}

	/**
	 * The branch is picked by the platform name the DAO returns, not by platformId, which only
	 * feeds the definition lookup and the log. An unknown name logs an error and yields an empty
	 * list instead of throwing.
	 */
	public List<RepositoryAttributeBean> getAttributes(int platformId) throws Exception {
		amHomePlatformId = platformId;
		String amPlatformName = retrAutoEntDAO.getHomePlatformNameGivenId();
		log.info("Request came for fetching repository attributes for platform Id " + platformId
			+ " and platform name " + amPlatformName);
		if (AMHOME_ORACLE_PLATFORM.equals(amPlatformName)) {
			log.info("processing repository attributes for ORACLE");
			return createForOracle();
		} else if (AMHOME_MSSQL_PLATFORM.equals(amPlatformName)) {
			log.info("processing repository attributes for MICROSOFT_SQL_SERVER");
			return createForMSSQL();
		} else if (AMHOME_DB2_PLATFORM.equals(amPlatformName)) {
			log.info("processing repository attributes for DB2_ADAPTER");
			return createForDB2();
		} else {
			log.error("No matching platform Name found for given AMHOME platform Id :" + platformId);
		}
		return new ArrayList<RepositoryAttributeBean>();
	}

	private List<RepositoryAttributeBean> createForOracle() {
		return createAttrList(attrNameMapForOracle(), attrValueMapForOracle());
	}

	private List<RepositoryAttributeBean> createForMSSQL() {
		return createAttrList(attrNameMapForMSSQL(), attrValueMapForMSSQL());
	}

	private List<RepositoryAttributeBean> createForDB2() {
		return createAttrList(attrNameMapForDB2(), attrValueMapForDB2());

	}

	private boolean isAttributeNameForPassword(String attrName) {
		final String[] passwordAttrNames =
			new String[] { "STAGING_PASSWORD", "APPS_PASSWORD", "ADMIN_PASSWORD" };
		return Arrays.asList(passwordAttrNames).contains(attrName);
	}

	/**
	 * Walks each definition attribute. On Oracle, STAGING_PASSWORD is renamed to APPS_PASSWORD;
	 * the value map has no entry for it, so repository 0's APPS_PASSWORD value is taken and, being
	 * a password name, decrypted. USE_STAGING has no rename and gets "N" from the value map. When
	 * no value is found, the attribute keeps the value it came with. The beans returned by the DAO
	 * are changed in place and returned.
	 */
	private List<RepositoryAttributeBean> createAttrList(Map<String, String> atrNames,
		Map<String, String> attrValues) {
		List<RepositoryAttributeBean> auditSourceAttrs = repDAO.getDataRepositoryDefAttr(
			amHomePlatformId,
			1,
			3);
		for (RepositoryAttributeBean auditSourceAttr : auditSourceAttrs) {
			String attrName = atrNames.get(auditSourceAttr.getAttributeName());
			attrName = attrName == null ? auditSourceAttr.getAttributeName() : attrName;
			String value = attrValues.get(attrName);
			value = value == null ? getAmHomeAttrValue(attrName) : value;
			if (value != null) {
				if (isAttributeNameForPassword(attrName)) {
					value = decryptPassword(value);
				}
				auditSourceAttr.setAttributeValue(value);
			}
		}
		return auditSourceAttrs;
	}

	/**
	 * Linear scan returning the value of the first attribute whose name matches, or null when none
	 * does.
	 */
	private String getAmHomeAttrValue(String attrName) {
		for (RepositoryAttributeBean amhomeRepoAttr : amhomeRepoAttrs) {
			if (amhomeRepoAttr.getAttributeName().equals(attrName)) {
				return amhomeRepoAttr.getAttributeValue();
			}
		}
		return null;
	}

	/**
	 * Any decryption failure is rethrown as an unchecked IllegalStateException, which
	 * getAttributes does not catch, so one bad password aborts the whole list.
	 */
	private String decryptPassword(String encPassword) {
		String decPswd = null;
		try {
			decPswd = encryptor.decrypt(encPassword);
		}
		catch (Exception e) {
			log.error("Unable to decrypt password attribute", e);
			throw new IllegalStateException("Unable to decrypt password attribute", e);
		}
		return decPswd;
	}

	/**
	 * Keys are definition attribute names and values are the names to look up instead. Admin and
	 * staging credentials both resolve to repository 0's application credentials.
	 */
	private Map<String, String> attrNameMapForOracle() {
		Map<String, String> replacement = new HashMap<String, String>();
		replacement.put("ADMIN_USERNAME", "APPS_USERNAME");
		replacement.put("ADMIN_LOGIN", "APPS_LOGIN");
		replacement.put("STAGING_USERNAME", "APPS_USERNAME");
		replacement.put("STAGING_LOGIN", "APPS_LOGIN");
		replacement.put("STAGING_PASSWORD", "APPS_PASSWORD");
		replacement.put("STAGING_TABLESPACE", "DATA_TABLESPACE");
		return replacement;
	}

	private Map<String, String> attrValueMapForOracle() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("USE_STAGING", "N");
		values.put("USE_ROWID", "N");
		values.put("FETCH_SIZE", "1000");
		values.put("USE_ROW_ID_FOR_FILE_GEN", "N");
		values.put("DISABLE_TRIGGERS", "Y");
		return values;
	}

	private Map<String, String> attrNameMapForMSSQL() {
		Map<String, String> replacement = new HashMap<String, String>();
		replacement.put("STAGING_USERNAME", "APPS_USERNAME");
		replacement.put("STAGING_LOGIN", "APPS_LOGIN");
		replacement.put("STAGING_PASSWORD", "APPS_PASSWORD");
		replacement.put("STAGING_TABLESPACE", "DATA_TABLESPACE");
		return replacement;
	}

	/**
	 * SQL Server shares Oracle's fixed values, but its name map leaves the ADMIN_ names unrenamed,
	 * so they are looked up in repository 0 under their own names.
	 */
	private Map<String, String> attrValueMapForMSSQL() {
		return attrValueMapForOracle();
	}

	private Map<String, String> attrNameMapForDB2() {
		Map<String, String> replacement = new HashMap<String, String>();
		replacement.put("ADMIN_USERNAME", "APPS_USERNAME");
		replacement.put("ADMIN_LOGIN", "APPS_LOGIN");
		replacement.put("STAGING_USERNAME", "APPS_USERNAME");
		replacement.put("STAGING_LOGIN", "APPS_LOGIN");
		replacement.put("STAGING_PASSWORD", "APPS_PASSWORD");
		replacement.put("STAGING_TABLESPACE", "DATA_TABLESPACE");
		return replacement;
	}

	/**
	 * DB2 fixes USE_STAGING_USER_TO_DELETE and PARALLEL_ENTITY_RUN instead of the Oracle row-id
	 * and trigger settings.
	 */
	private Map<String, String> attrValueMapForDB2() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("USE_STAGING", "N");
		values.put("FETCH_SIZE", "1000");
		values.put("USE_STAGING_USER_TO_DELETE", "N");
		values.put("PARALLEL_ENTITY_RUN", "Y");
		return values;
	}
}
