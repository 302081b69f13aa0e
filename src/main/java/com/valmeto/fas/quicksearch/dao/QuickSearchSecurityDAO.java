/*
 * Declares per-user table-access operations: narrowing a list of tables for a user, and checking
 * one table's access either by schema name or by repository id. initValues and destroyCacheEntry
 * each act on a single user name.
 */
package com.valmeto.fas.quicksearch.dao;

import com.valmeto.fas.quicksearch.domain.impl.TableInfoBean;

import java.util.List;

public interface QuickSearchSecurityDAO
{
	public static final String BEAN_NAME = "quickSearchSecurityDAO";
	public static final String GET_USER_ACCESS_TABLES_PER_REP_ID = "XA#TABLE_LIST_PER_USER_PER_REPID#SELECT";
	public static final String GET_USER_ACCESS_TABLES = "XA#TABLE_LIST_PER_USER#SELECT";
	
	
	
	public abstract List<TableInfoBean> getFilteredTableList(String user, List<TableInfoBean> tablelist) throws Exception;

	/**
	 * accessType is a free string, and the answer is a plain boolean.
	 */
	public abstract boolean checkTableAccess(String user, String schemaName, String tableName, String accessType) throws Exception;

	public abstract boolean checkTableAccessbyRepId(String user, int repId, String tableName, String accessType) throws Exception ;

	public abstract void initValues(String userName);

	public abstract void destroyCacheEntry(String userName);
	
}
