/*
 * Holds the paging and selection state of a restore search: the table data to show, the start
 * offset and row count of the current page, page numbers, primary key names and per-key column
 * data, and whether each transaction is committed on its own. It is a passive holder; callers set
 * and read the values, and no method derives one from another.
 */
package com.valmeto.fas.command;

import com.valmeto.fas.bean.ColumnDataBean;
import com.valmeto.fas.domain.TableBean;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscoveryRestoreSearchCommand {

	ArrayList<TableBean> tablesData = null;
	/**
	 * Start offset and row count begin at -1 rather than 0, and no setter checks the range of what
	 * replaces them.
	 */
	int currentStartValue = -1;
	int paginateRowCount = -1;
	
	boolean fromSearchPage = false;
	
	String[] primaryKeysNames;
	/**
	 * Paging starts on page 1 of 0 pages, so currentPage exceeds totalPages until a caller sets
	 * the total.
	 */
	int currentPage = 1;
	int totalPages = 0;

	boolean commitEachTransaction = false;

	HashMap< String , ArrayList<ColumnDataBean>> primaryKeyMap = new HashMap< String , ArrayList<ColumnDataBean>>();
	
	public int getCurrentStartValue() {
		return currentStartValue;
	}

	public void setCurrentStartValue(int currentStartValue) {
		this.currentStartValue = currentStartValue;
	}

	public int getPaginateRowCount() {
		return paginateRowCount;
	}

	public void setPaginateRowCount(int paginateRowCount) {
		this.paginateRowCount = paginateRowCount;
	}

	public ArrayList<TableBean> getTablesData() {
		return tablesData;
	}

	public void setTablesData(ArrayList<TableBean> tablesData) {
		this.tablesData = tablesData;
	}

	public boolean isFromSearchPage() {
		return fromSearchPage;
	}

	public void setFromSearchPage(boolean fromSearchPage) {
		this.fromSearchPage = fromSearchPage;
	}

	public String[] getPrimaryKeysNames() {
		return primaryKeysNames;
	}

	public void setPrimaryKeyNames(String[] primaryKeys) {
		this.primaryKeysNames = primaryKeys;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public HashMap<String, ArrayList<ColumnDataBean>> getPrimaryKeyMap() {
		return primaryKeyMap;
	}

	public void setPrimaryKeyMap(
			HashMap<String, ArrayList<ColumnDataBean>> primaryKeyMap) {
		this.primaryKeyMap = primaryKeyMap;
	}

	public boolean isCommitEachTransaction() {
		return commitEachTransaction;
	}

	public void setCommitEachTransaction(boolean commitEachTransaction) {
		this.commitEachTransaction = commitEachTransaction;
	}
	
}
