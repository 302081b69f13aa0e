/*
 * Keeps two small per-user caches, one of repository definitions for the FAS platform and one of
 * the tables a user may access, and answers table-access checks against them. initValues fills
 * both caches under keys of the form userId:millis, and getSessionKeyForCache finds a user's key
 * again by scanning for that userId prefix. checkTableAccess and checkTableAccessbyRepId always
 * run a fresh per-repository query, while getFilteredTableList reads the cached access list
 * through getAccessTableList. Both query paths fold result rows into one TableInfoBean per
 * archive:schema:table, collecting entity id to name pairs.
 */
package com.valmeto.fas.quicksearch.dao.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.quicksearch.dao.QuickSearchSecurityDAO;
import com.valmeto.fas.quicksearch.domain.impl.TableInfoBean;
import com.valmeto.fas.quicksearch.domain.impl.TableInfoSearchPredicate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class QuickSearchSecurityDAOImpl implements QuickSearchSecurityDAO {
     

	private static final Log logger = LogFactory
			.getLog(QuickSearchDAOImpl.class);
	
	// This flag is set to true only after successful DB initializations through initValues()
    private boolean isInitializeDone = false;
	
	/**
	 * Upper bound on entries in each cache; removeEldestEntry drops one entry as soon as a put
	 * makes the size 51.
	 */
	private static final int MAX_ENTRIES = 50;
	/**
	 * Cache selectors; getSessionKeyForCache compares them ignoring case, but checkCacheEntry
	 * compares them with equals, so callers should pass these constants exactly.
	 */
	private static final String USER_CACHE = "USER_CACHE";
	protected static final String REPO_CACHE = "REPO_CACHE";
	
	// Cache user access info
	Map<String, List<TableInfoBean>> userAccessCache = Collections.synchronizedMap(new LinkedHashMap<String, List<TableInfoBean>>(
			MAX_ENTRIES + 1, .75F, true) {
		// The map is built in access order, so each get or put moves an entry to the tail and the
		// entry dropped here is the least recently used one.
		public boolean removeEldestEntry(Map.Entry<String, List<TableInfoBean>> eldest) {
			return size() > MAX_ENTRIES;
		}
	});
	
	// Cache repositories
	Map<String, List<DataRepositoryDefBean>> repoCache = Collections.synchronizedMap(new LinkedHashMap<String, List<DataRepositoryDefBean>>(
			MAX_ENTRIES + 1, .75F, true) {
		public boolean removeEldestEntry(Map.Entry<String, List<DataRepositoryDefBean>> eldest) {
			return size() > MAX_ENTRIES;
		}
	});

	private AMJdbcTemplate amHomeJdbcTemplate;	
	/**
	 * Platform id used for every AMBeanFactory lookup and statement lookup here; it stays 1 unless
	 * the setter is called.
	 */
	private int homePlatformId = 1;
	
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	

	public int getHomePlatformId() {
		return homePlatformId;
	}
	
	

	public AMJdbcTemplate getAmHomeJdbcTemplate() {
		return amHomeJdbcTemplate;
	}

	public void setAmHomeJdbcTemplate(AMJdbcTemplate amHomeJdbcTemplate) {
		this.amHomeJdbcTemplate = amHomeJdbcTemplate;
	}
	
	/**
	 * Builds a key such as "42:<current millis>"; getSessionKeyForCache later recovers the user by
	 * taking the text before the first colon.
	 */
	public String getSessionKey(String userId) {
		String sessionKey = userId +":"+ System.currentTimeMillis();
		return sessionKey;
	}

	/**
	 * Loads each cache only when no key for this user exists yet, so repeated calls for the same
	 * user do not query again.
	 */
	@Override
	public void initValues(String userId) {
		
		
		String userCacheKey = getSessionKeyForCache(userId, USER_CACHE);
		String repoCacheKey = getSessionKeyForCache(userId, REPO_CACHE);

		// Repository definitions come from DataRepositoryDAO for FAS_PLATFORM_ID with a second
		// argument of 2 and are stored under a new userId:millis key.
		if (repoCacheKey == null) {
			repoCacheKey = getSessionKey(userId);
			DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
			List<DataRepositoryDefBean> dataRepositoryList = dataRepDAO
				      .getRepositoryByPlatformId(FASConstants.FAS_PLATFORM_ID, 2);
			repoCache.put(repoCacheKey, dataRepositoryList);
		}

		// The access list is stored in userAccessCache under repoCacheKey, the same key used for
		// the repository cache entry.
		if (userCacheKey == null) {
			userCacheKey = getSessionKey(userId);
			List<TableInfoBean> userAccessListGlobal = getAccessTableList(userId);
			userAccessCache.put(repoCacheKey, userAccessListGlobal);
		}
		
		isInitializeDone = true;
	}

	@Override
	public void destroyCacheEntry(String userId) {
		// Each lookup returns at most one key per cache, so only the first matching entry in each
		// map is removed.
		String userCacheKey = getSessionKeyForCache(userId, USER_CACHE);
		String repoCacheKey = getSessionKeyForCache(userId, REPO_CACHE);

		if (repoCacheKey != null) {
			repoCache.remove(repoCacheKey);
		}

		if (userCacheKey != null) {
			userAccessCache.remove(userCacheKey);
		}
	}

	/**
	 * Resolves the repository by its SM_ARCHIVE_NAME attribute, then counts matching rows from a
	 * fresh query for that repository.
	 */
	@Override
	public boolean checkTableAccess(String userId, String archiveFolderName,
			String tableName, String schemaName) throws Exception {

		String sessionKey = getSessionKeyForCache(userId, REPO_CACHE);
		List<DataRepositoryDefBean> lstRepo = (List<DataRepositoryDefBean>) repoCache
				.get(sessionKey);

		// On a cache miss the repositories are read from the database but not stored, so every
		// later call for this user queries again.
		if (lstRepo == null) {
			logger.info("Empty repository cache for user with sessionKey " + sessionKey + ". Querying DB ");
			// Repo cache entry not found. Get it.
			DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);

			lstRepo = (List<DataRepositoryDefBean>) dataRepDAO
					.getRepositoryByPlatformId(FASConstants.FAS_PLATFORM_ID, 2);
		}

		DataRepositoryDefBean query = null;
		
		if (lstRepo != null) {
			// The labelled loop lets the inner attribute scan stop both loops at the first
			// repository whose SM_ARCHIVE_NAME equals archiveFolderName.
			repLoop : for (Iterator repIterator = lstRepo.iterator(); repIterator
					.hasNext();) {
				DataRepositoryDefBean rep = (DataRepositoryDefBean) repIterator
						.next();

				try {
					// get attributes for the repository
					List<RepositoryAttributeBean> attrs = rep
							.getRepositoryBeanList();
					for (Iterator attrIterator = attrs.iterator(); attrIterator
							.hasNext();) {
						RepositoryAttributeBean attr = (RepositoryAttributeBean) attrIterator
								.next();
						if ("SM_ARCHIVE_NAME".equals(attr.getAttributeName())){
							if (attr.getAttributeValue().equals(archiveFolderName)){
								rep.setRepositoryBeanList(attrs);
								query = rep;
								break repLoop;
							}
						}							
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		// If no repository matched, -1 is passed as the repository id to
		// getAccessTableListPerRepId.
		int repId = -1;
		if (query != null) {
			repId = query.getRepositoryId();
		}

		// userId must be numeric; a value such as "abc" throws NumberFormatException before any
		// query runs.
		int userIdInt = Integer.parseInt(userId);

		// Access is granted when at least one returned table satisfies TableInfoSearchPredicate
		// for this folder, schema and table.
		int hitsFound = CollectionUtils
				.countMatches(getAccessTableListPerRepId(userIdInt,
										repId),
						new TableInfoSearchPredicate(archiveFolderName,
										schemaName,
										tableName));
		if (hitsFound > 0) {
			logger.debug("Checking access on " + archiveFolderName + "."
					+ schemaName + "." + tableName + " for user " + userId
					+ ". Result is true");
			return true;
		}

		logger.debug("Checking access on " + archiveFolderName + "."
				+ schemaName + "." + tableName + " for user " + userId
				+ ". Result is false");
		return false;
	}
	@Override
	public boolean checkTableAccessbyRepId(String userId, int archiveFolderRepId,
			String tableName, String schemaName) throws Exception {

		int userIdInt = Integer.parseInt(userId);
		
		


		// Same check as checkTableAccess but with the repository id given directly and "%" passed
		// in place of the archive folder name.
		int hitsFound = CollectionUtils
				.countMatches(getAccessTableListPerRepId(userIdInt,
										archiveFolderRepId),
						new TableInfoSearchPredicate("%",
										schemaName,
										tableName));
		if (hitsFound > 0) {
			logger.debug("Checking access on "
					 + schemaName + "." + tableName + " for user " + userId
					+ ". Result is true");
			return true;
		}

		logger.debug("Checking access on "
				+ schemaName + "." + tableName + " for user " + userId
				+ ". Result is false");
		return false;
	}
	
	@Override
	public List<TableInfoBean> getFilteredTableList(String userId,
			List<TableInfoBean> tablesToValidate) {

		List<TableInfoBean> userAccessTables  = new ArrayList<TableInfoBean>();
		
		// retainAll below keeps only entries of the access list that are equal to some entry of
		// tablesToValidate, in the access list's order.
		userAccessTables.addAll(getAccessTableList(userId)); // cached list - so, ok to maintain a separate copy
		
		userAccessTables.retainAll(tablesToValidate);
		
		logger.debug("Count of tables in validation list : " + tablesToValidate.size());
		logger.debug("Count of tables user has access to from the given list : " + userAccessTables.size());
		
		return userAccessTables;
	}
	/**
	 * Queries the tables a user can reach in one repository, applying that repository's
	 * SUPPORT_SOURCE_STRUCTURE attribute to the schema names.
	 */
	private List<TableInfoBean> getAccessTableListPerRepId(
			final Integer userId, 
			final Integer repId) throws Exception {
		
		String query = "XA#TABLE_LIST_PER_USER_PER_REPID#SELECT";

		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO", homePlatformId);

		Map<String, String> repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue(repId);
		// Schemas are kept as returned unless the attribute is exactly "N" in any case; a missing
		// attribute counts as supported.
		boolean isSourceSchemaSupported = true;
		String supportSourceStruct = repAttrs.get("SUPPORT_SOURCE_STRUCTURE");

		if (supportSourceStruct != null && 
				supportSourceStruct.equalsIgnoreCase("N")){
			isSourceSchemaSupported = false;
		}
		// The anonymous extractor can only capture final locals, hence this copy of the flag.
		final boolean isSourceStructSupported = isSourceSchemaSupported;
		
		List<TableInfoBean> tableSchemaBean = (List<TableInfoBean>) amHomeJdbcTemplate.query(
				query, 
				homePlatformId,
				new Object[] { repId , userId },
				new ResultSetExtractor() {
					public List<TableInfoBean> extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						Map<String, TableInfoBean> astMap = new HashMap<String, TableInfoBean>();

						while (rs.next()) {
							String tableName = rs.getString("TABLE NAME");
							String schemaName = rs.getString("SCHEMA NAME");
							
							// When source structure is not supported every row's schema becomes
							// "DBO", so tables that differ only by schema merge into one bean.
							if (!isSourceStructSupported){
								schemaName = "dbo".toUpperCase();
							}
							String archiveFolderName = rs.getString("REP NAME");

							Integer entityId = rs.getInt("ENTITY ID");

							// Rows sharing archive, schema and table, for example two
							// REP1:DBO:ORDERS rows with entity ids 5 and 7, yield one bean whose
							// entity map holds both ids.
							String key = archiveFolderName + ":"
									+ schemaName + ":" + tableName;

							TableInfoBean tableInfoBean = astMap.get(key);

							if (tableInfoBean == null) {
								tableInfoBean = new TableInfoBean();
								tableInfoBean.setTableName(tableName);
								tableInfoBean.setSchemaName(schemaName);
								tableInfoBean.setArchiveFolderName(archiveFolderName);
								astMap.put(key, tableInfoBean);
							}

							String entityName = rs.getString("ENTITY NAME");
							tableInfoBean.getEntityMap().put(entityId,
									entityName);
						}

						// Beans come out in HashMap order, not in the order of the result set.
						return new ArrayList<TableInfoBean>(astMap.values());
					}
				});

		return tableSchemaBean;
	}

	/**
	 * Returns the cached access list when checkCacheEntry finds one, otherwise queries the
	 * database without storing the result.
	 */
	private List<TableInfoBean> getAccessTableList(final String userId) {

		String query = "XA#TABLE_LIST_PER_USER#SELECT";
		String userKeyFinal = userId;

		// checkCacheEntry reports a hit only when the user's key holds a non-empty list in both
		// the user cache and the repository cache.
		if (checkCacheEntry(userId, USER_CACHE)) {
			String sessionKey = getSessionKeyForCache(userId, USER_CACHE);
			logger.debug("Reading entry from cache . Session Key " + sessionKey);
			return (List<TableInfoBean>) userAccessCache.get(sessionKey);
		} else {
			// The statement text is resolved by getStatement for the home platform and bound with
			// the user id as its only parameter.
			List<TableInfoBean> tableSchemaBean = (List<TableInfoBean>) amHomeJdbcTemplate.query(
					amHomeJdbcTemplate.getStatement(query, homePlatformId),
					new Object[] { userId },
					new ResultSetExtractor() {
						public List<TableInfoBean> extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							Map<String, TableInfoBean> astMap = new HashMap<String, TableInfoBean>();

							while (rs.next()) {
								String tableName = rs.getString("TABLE NAME");
								int repId = rs.getInt("REP_ID");
								// Schema support is decided per row from that row's REP_ID, so one
								// query can mix repositories with and without source structure.
								boolean isSourceSchemaSupported = getSchemaSupportInfo(repId);
								String schemaName = null;
								if (isSourceSchemaSupported) {
									schemaName = rs.getString("SCHEMA NAME");
								} else {
									schemaName = "DBO";
								}
								String archiveFolderName = rs.getString("REP NAME");

								Integer entityId = rs.getInt("ENTITY ID");

								String key = archiveFolderName + ":"
										+ schemaName + ":" + tableName;

								TableInfoBean tableInfoBean = astMap.get(key);

								if (tableInfoBean == null) {
									tableInfoBean = new TableInfoBean();
									tableInfoBean.setTableName(tableName);
									tableInfoBean.setSchemaName(schemaName);
									tableInfoBean.setArchiveFolderName(archiveFolderName);
									astMap.put(key, tableInfoBean);
								}

								String entityName = rs.getString("ENTITY NAME");
								tableInfoBean.getEntityMap().put(entityId,
										entityName);
							}

							return new ArrayList<TableInfoBean>(
									astMap.values());
						}
						
						// fetch cached data to find schema supported or not
						private boolean getSchemaSupportInfo(final int repId) {
							// Looks up the repository with this id in the user's cached
							// definitions and returns false if any of its attributes is
							// SUPPORT_SOURCE_STRUCTURE with value N, both compared ignoring case.
							boolean isSourceSchemaSupported = true;
							String sessionKey = getSessionKeyForCache(userKeyFinal, REPO_CACHE);
							List<DataRepositoryDefBean> defList = (List<DataRepositoryDefBean>) repoCache.get(sessionKey);
							if (defList == null) {// By this time it is expected that cache cannot be NULL
								logger.info("Empty repository cache for user with sessionKey " + sessionKey + ". Querying DB ");
								DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);

								defList = (List<DataRepositoryDefBean>) dataRepDAO.getRepositoryByPlatformId(FASConstants.FAS_PLATFORM_ID, 2);
							}
							if (defList != null) {
								for (DataRepositoryDefBean defBean : defList) {
									if (defBean.getRepositoryId() == repId) {
										for (RepositoryAttributeBean repAttrBean : defBean.getRepositoryBeanList()) {
											if(repAttrBean.getAttributeName().equalsIgnoreCase("SUPPORT_SOURCE_STRUCTURE") && repAttrBean.getAttributeValue().equalsIgnoreCase("N")){
												isSourceSchemaSupported = false;
											}
										}
									}
								}
							}
							return isSourceSchemaSupported;
						}
					});
			return tableSchemaBean;
		}
	}

	/**
	 * Scans the chosen cache for the first key whose text before the first colon equals userId,
	 * ignoring case and surrounding spaces; returns null if none matches or an unknown cache type
	 * is given.
	 */
	private String getSessionKeyForCache(String userId, String cacheType) {

		String sessionKey = null;

		if (USER_CACHE.equalsIgnoreCase(cacheType)) {

			// Iterating a synchronizedMap view needs a manual lock on the map, otherwise a
			// concurrent put or get could reorder it during the scan.
			synchronized (userAccessCache) {
			for (Iterator entryIterator = userAccessCache.entrySet().iterator(); entryIterator
					.hasNext();) {
				Map.Entry<String, List<TableInfoBean>> entry = (Map.Entry<String, List<TableInfoBean>>) entryIterator
						.next();
				String keyInCache = entry.getKey();
				// A null or blank key ends the search with null even if a matching key follows it.
				if (keyInCache == null || keyInCache.trim().isEmpty()) {
					return null;
				}

				// For "42:<millis>" this yields "42", which then matches a userId of "42" or " 42
				// ".
				String userIdInKey = keyInCache.split(":")[0].trim();

				if (userId.trim().equalsIgnoreCase(userIdInKey)) {
					sessionKey = keyInCache;
					break;
				}
			}
			}
		} else if (REPO_CACHE.equalsIgnoreCase(cacheType)) {
			synchronized (repoCache) {
			for (Iterator entryIterator = repoCache.entrySet().iterator(); entryIterator
					.hasNext();) {
				Map.Entry<String, List<DataRepositoryDefBean>> entry = (Map.Entry<String, List<DataRepositoryDefBean>>) entryIterator
						.next();

				String keyInCache = entry.getKey();

				if (keyInCache == null || keyInCache.trim().isEmpty()) {
					return null;
				}
				String userIdInKey = keyInCache.split(":")[0].trim();

				if (userId.trim().equalsIgnoreCase(userIdInKey)) {
					sessionKey = keyInCache;
					break;
				}
			}
			}
		}

		return sessionKey;
	}

	private boolean checkCacheEntry(String userId, String cacheType) {
		String cacheKey = getSessionKeyForCache(userId, cacheType);
		boolean containsKey = false;

		if (USER_CACHE.equals(cacheType)) {
			containsKey = userAccessCache.containsKey(cacheKey);
		} else if (REPO_CACHE.equals(cacheType)) {
			containsKey = repoCache.containsKey(cacheKey);
		}
		
		// The same key is checked in both maps, so a user present in only one cache, or with an
		// empty list in either, is treated as not cached.
		if ((userAccessCache.get(cacheKey) == null) || (userAccessCache.get(cacheKey).size() == 0) ||(repoCache.get(cacheKey) == null) || (repoCache.get(cacheKey).size() == 0) ){
			containsKey = false;
		}
		

		return containsKey;
	}

}
