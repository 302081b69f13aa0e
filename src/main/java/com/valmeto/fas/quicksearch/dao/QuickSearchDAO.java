/*
 * Declares the data-access operations for quick search: reading a table's header, primary-key and
 * index columns, fetching one selected row, and creating, looking up and deleting index jobs. It
 * also resolves destination repositories, metadata table ids, indexed archive areas, entity
 * validation and a view query. The '#'-separated string constants sit beside these operations, and
 * BEAN_NAME names the component. Most operations declare throws Exception, but the three column
 * readers, getDestinationRepId and getMetaTableIdforGivenEntityId do not, so callers handle
 * checked failures only for the others.
 */
package com.valmeto.fas.quicksearch.dao;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchSelectedRow;

import java.util.List;
import java.util.Map;

public interface QuickSearchDAO 
{
	public static final String BEAN_NAME = "quickSearchDAO";
 
	/**
	 * The index-job constants cover insert, select and delete for both job headers and job
	 * details; each value is distinct.
	 */
	public static final String INSERT_INDEX_JOB_HEADER = "AM#QSJobHeader#Insert";
	public static final String INSERT_INDEX_JOB_DETAIL = "AM#QSJobDetails#Insert";
	public static final String GET_INDEX_JOB_HEADER_ID = "AM#QSJobHeader#Select";
	public static final String GET_INDEX_JOB_ID = "AM#QSIndexJobId#Select";
	public static final String DELETE_INDEX_JOB_HEADER = "AM#QSIndexJobHeader#Delete";
	public static final String DELETE_INDEX_JOB_DETAILS = "AM#QSIndexJobDetails#Delete";
	public static final String DELETE_INDEX_JOB_DETAILS_ID = "AM#QSIndexJobIdDelete#Delete";
	public static final String DELETE_INDEX_JOB_HEADER_ID = "AM#QSIndexJobIdHeader#Delete";
	public static final String GET_OBJECT_INDEX_JOB_ID = "AM#QSIndexObjectJobId#Select";

	public static final String GET_DESTINATION_REPID_FOR_TARGET_FOLDER  = "GET#DESTINATION#REPID#FOR#TARGET#FOLDER";
	
	public static final String GET_META_TABLEID_FOR_GIVEN_ENTITY = "GET#META#TABLEID#FOR#GIVEN#ENTITY";
	
	public static final String GET_HEADER_COLUMNS="XA#QS_GET_HEADER_COLUMNS#SELECT";
	public static final String GET_HEADER_COLUMNS_FOR_DBO="XA#QS_GET_HEADER_COLUMNS_FOR_DBO#SELECT";
	
	public static final String GET_INDEX_COLUMNS="XA#QS_GET_INDEX_COLUMNS#SELECT";
	public static final String GET_PRIMARY_KEY_COLUMNS="XA#QS_GET_PK_COLUMNS#SELECT";
	
	public static final String GET_INDEXED_ARCHIVE_AREAS="GET#INDEXED#ARCHIVE#AREA";
	
	
	
	/**
	 * Header columns are looked up by archive id and table name, while the primary-key and index
	 * readers below take only a numeric table id.
	 */
	public abstract List<String> getHeaderColumns(String archiveId, String tableName, int id); 
	
	/**
	 * Each column comes back as a String array rather than a single name.
	 */
	public abstract List<String[]> getPrimaryKeyColumns(long tableId); 
	
	public abstract List<String[]> getIndexColumns(long tableId); 
	
	public abstract QuickSearchSelectedRow getSelectedRow(int repositoryID, String archivalId, int id, int rowNum, String column, String partitionId) throws Exception;
	
	/**
	 * Header insertion takes the archive id and partition column number as ints.
	 */
	public abstract void insertIndexJobHeader(int jobID, int archiveId,String tableName, int partitionColNo) throws Exception;
	
	/**
	 * Detail insertion takes archivalId and partitionColNo as Strings instead, plus a long table
	 * id, so callers convert between the two forms.
	 */
	public abstract void insertIndexJobDetails(int jobID, String archivalId, String partitionColNo, long TableId) throws Exception;
	
	public abstract int getIndexJobId(int repositoryID, int archivalId, int partitionColNo) throws Exception;

	public abstract boolean deleteIndexJobId(int indexJobID) throws Exception;
	
	public abstract int getIndexedObjectJobId(long objectID) throws Exception;

	public abstract int getDestinationRepId(String archivalId);
	
	/**
	 * columnsString is passed as one string rather than a list, and the result is a list of
	 * String-to-Integer maps.
	 */
	public abstract List<Map<String, Integer>> getMetaTableIdforGivenEntityId(String columnsString, int archivalId,int versionNumber);
	
	public abstract List<ApplicationAttrDataBean> getIndexedArchiveAreaList(int archivalId) throws Exception;

	public abstract TableBean validateEntity(int archivalId, DataRepositoryDefBean destRepository, List<String> tableIds,
			int uid)throws Exception;
	
	public abstract String getTechViewQuery(List<ColumnBean> tablePkList, String tableName, String columnName, boolean enable)throws Exception;
}
