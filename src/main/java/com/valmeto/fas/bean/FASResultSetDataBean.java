/*
 * Holds one page of table rows together with its paging counters, its column descriptions, a cache
 * file name and a FileArchiveDataProvider. Every member is a plain field with a getter and a
 * setter. No method derives one counter from another, so callers must keep pageSize, rowCount, the
 * start and end row numbers, pageNumber, pageCount and endReached consistent themselves.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.domain.ColumnBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FASResultSetDataBean {
    private int pageSize;
    private int rowCount;
    private int startRowNumber;
    private int endRowNumber;
    private int pageNumber;
    private int pageCount;
    /**
     * Kept as a string flag rather than a boolean, and starts as "N".
     */
    private String selectAll = "N";
    private String tableName;
    /**
     * Both the child flag and the reference-table flag start false until a setter changes them.
     */
    private boolean havingChildren = false;
    private boolean havingReferenceTables = false;
    private String cacheFileName;
    /**
     * Null until a caller supplies a provider through the setter.
     */
    private FileArchiveDataProvider fileArchiveDataProvider;
    /**
     * Starts as an empty list, so getRowBeanList never returns null unless a caller passes null to
     * the setter.
     */
    private List<RowBean> rowBeanList = new ArrayList<RowBean>();
    /**
     * Starts empty; a later put under a key already present replaces the earlier ColumnBean.
     */
    private Map<String, ColumnBean> columnBeanMap = new HashMap<String, ColumnBean>();
    /**
     * Defaults to false; nothing here sets it from the row numbers or counts, so a caller must set
     * it.
     */
    private boolean endReached;

    public boolean isEndReached() {
        return endReached;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getStartRowNumber() {
        return startRowNumber;
    }

    public void setStartRowNumber(int startRowNumber) {
        this.startRowNumber = startRowNumber;
    }

    public int getEndRowNumber() {
        return endRowNumber;
    }

    public void setEndRowNumber(int endRowNumber) {
        this.endRowNumber = endRowNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCacheFileName() {
        return cacheFileName;
    }

    public void setCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
    }

    public FileArchiveDataProvider getFileArchiveDataProvider() {
        return fileArchiveDataProvider;
    }

    public void setFileArchiveDataProvider(FileArchiveDataProvider fileArchiveDataProvider) {
        this.fileArchiveDataProvider = fileArchiveDataProvider;
    }

    public List<RowBean> getRowBeanList() {
        return rowBeanList;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so changes made through either reference
     * are shared.
     */
    public void setRowBeanList(List<RowBean> rowBeanList) {
        this.rowBeanList = rowBeanList;
    }

    public Map<String, ColumnBean> getColumnBeanMap() {
        return columnBeanMap;
    }

    public void setColumnBeanMap(Map<String, ColumnBean> columnBeanMap) {
        this.columnBeanMap = columnBeanMap;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isHavingChildren() {
        return havingChildren;
    }

    public void setHavingChildren(boolean havingChildren) {
        this.havingChildren = havingChildren;
    }

    public boolean isHavingReferenceTables() {
        return havingReferenceTables;
    }

    public void setHavingReferenceTables(boolean havingReferenceTables) {
        this.havingReferenceTables = havingReferenceTables;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSelectAll() {
        return selectAll;
    }

    public void setSelectAll(String selectAll) {
        this.selectAll = selectAll;
    }
}
