/*
 * Exports an entity's data, or a single table's data, from a repository into files. The
 * criteria-driven entry rewrites the search criteria, loads the entity's tables, driving table and
 * child and reference links, and asks QueryConstructUtil for one SELECT per table. It then passes
 * that table-to-query map to the private export, which opens one file and one ExportDataThread per
 * table and queues them. The file-based entry instead writes every table's query result into a
 * single given file through ExportDataDAO, without threads. homePlatformId must be set first,
 * because it selects which platform's DAO beans AMBeanFactory returns.
 */
package com.valmeto.fas.export;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.thread.AMThread;
import com.applimation.services.thread.AMThreadQueueManager;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ExportDataDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.SearchCriteriaBean.Criteria;
import com.valmeto.fas.search.SearchEngine;
import com.valmeto.fas.services.threads.FASThread;
import com.valmeto.fas.util.QueryConstructUtil;
import com.valmeto.fas.util.SandColumnBeanConstructor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportEngine  {

	public static final String BEAN_NAME = "exportEngine";
	/**
	 * Property key under which the single-file export stores the target file's parent directory
	 * before calling ExportDataDAO.
	 */
	public static String EXPORT_DIRECTORY_PATH = "EXPORT_DIRECTORY_PATH";
	protected transient Log logger = LogFactory.getLog(getClass());
	/**
	 * Platform id passed to AMBeanFactory for the metadata and repository DAOs; it stays 0 until
	 * the setter runs.
	 */
	private int homePlatformId;

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Characters in a table name that StringUtil replaces when the name becomes an export file
	 * name.
	 */
	public static String[] spCharList = { "*", "?", "|", "\\", "/", "<", ">", ":" };
	/**
	 * Criterion column types are upper-cased before the contains check against this list, so only
	 * upper-case entries can match.
	 */
	private static List<String> numberTypes = new ArrayList<String>();

	static
	{
		for(String type : FASConstants.NUMBER_TYPES)
		{
			numberTypes.add(type);
		}
	}



	/**
	 * @param entityId
	 * @param repId
	 * @param searchCriteriaBean
	 * @param exportDirectoryPath
	 * @param userId
	 * @throws java.lang.Exception
	 */
	public void export(int entityId, int repId, SearchCriteriaBean searchCriteriaBean, String exportDirectoryPath, int userId, String exportType,  Properties props)
			throws Exception {
		try {
			logger.info("export type " + exportType);


			List<SearchCriteriaBean.Criteria> cList = searchCriteriaBean.getCriteriaList();
			SearchCriteriaBean newscb = new SearchCriteriaBean();
			String criteriaprintout = "";
			boolean exportAll = true;
			// Builds a log line per criterion and collects key and record-index criteria into
			// newscb; any other criterion survives only when no key criterion is present.
			for (Criteria c : cList){
				criteriaprintout = criteriaprintout + ""+c.getColumnName()+" "+c.getValue()+c.getOperator() + "\n";

				if (c.getColumnName().contains("INFA_PK_") || c.getColumnName().contains("INFA_UK_") ){

					String colName = c.getColumnName();
					String[] colNameSplit = colName.split("_", 3);
					// Drops the first three underscore-separated parts: "INFA_PK_ORDERS_ORDER_ID"
					// splits with limit 4 into INFA, PK, ORDERS, ORDER_ID, leaving "ORDER_ID".
					c.setColumnName(c.getColumnName().split("_",4)[3]);
					newscb.addCriteria(c.getTableName(), c.getColumnName(),
							c.getColumnType(), c.getOperator(), c.getValue(), c.getLeftParanthesis(), c
							.getRightParanthesis(), c.getCaseInsensitive(), c.getCondition());
					// A key or record-index criterion switches the export from whole-entity to
					// matching records only.
					exportAll = false;

				}else{

					if (c.getColumnName().equalsIgnoreCase("UNIQUE_RECORD_INDEX")){
						newscb.addCriteria(c.getTableName(), c.getColumnName(),
								c.getColumnType(), c.getOperator(), c.getValue(), c.getLeftParanthesis(), c
								.getRightParanthesis(), c.getCaseInsensitive(), c.getCondition());
						exportAll = false;
					}


				}

				// numeric comparison values are compared without quotes
				if (numberTypes.contains(c.getColumnType().toUpperCase()) &&
						(c.getOperator().equalsIgnoreCase("=") || c.getOperator().equalsIgnoreCase("<>") || c.getOperator().equalsIgnoreCase(">") || c.getOperator().equalsIgnoreCase("<") || c.getOperator().equalsIgnoreCase("IN") )){

					// IN values lose every single quote, so "('1','2')" becomes "(1,2)"; other
					// operators lose one leading and one trailing quote, so "'42'" becomes "42".
					String value = c.getValue() + "";
					if (c.getOperator().equalsIgnoreCase("IN"))
					{
						value = value.replace("'", "");

					}else
					{
						if (value.startsWith("'"))
						{
							value = value.substring(value.indexOf("'") + 1);
						}
						if (value.endsWith("'"))
						{
							value = value.substring(0, value.lastIndexOf("'"));
						}
					}
					// Rejects non-numeric text before any query is built; the outer catch wraps
					// this in a RuntimeException.
					if (!isNumericValue(value, c.getOperator().equalsIgnoreCase("IN")))
					{
						throw new IllegalArgumentException("Invalid numeric value for column " + c.getColumnName());
					}
					c.setValue(value);
				}


			}
			logger.info(criteriaprintout);
			logger.info("exportAll = " + exportAll);
			// When a key criterion exists, only the key and record-index criteria are used, and
			// every other criterion is dropped.
			if (exportAll == false) {
				searchCriteriaBean = newscb;
			}

			// The directory is created only when absent, and an exception is thrown if mkdirs
			// reports failure.
			if (!new File(exportDirectoryPath).exists()
					&& !new File(exportDirectoryPath).mkdirs()) {
				throw new Exception(
						"An error occurred in creating the export directory path: "
						+ exportDirectoryPath);
			}
			ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
					.get("ILMMetadataDAO", homePlatformId);
			List<TableBean> entityTableList = ilmMetadataDAO
					.getEntityTableBeans(repId, entityId, userId, true, true);
			TableBean drivingTable = ilmMetadataDAO.getEntityDrivingTableBean(
					repId, entityId, userId, true, true);

			DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get(
					"dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO
					.getRepositoryDetails(repId);

			// exotic columns are exported unformatted for XML
			if (exportType.equalsIgnoreCase("XML")) {
				for (TableBean tables : entityTableList) {
					for (ColumnBean column : tables.getColumnList()) {
						if (column.isExotic()) {
							column.setFormatResult(false);
						}
					}
				}
				for (ColumnBean column : drivingTable.getColumnList()) {
					if (column.isExotic()) {
						column.setFormatResult(false);
					}
				}
			}




			// Only logs each table's reference tables; the same sets are fetched again below where
			// they are actually used.
			for (TableBean tb_ref : entityTableList){

				Set<TableBean> referenceTableSet = new HashSet<TableBean>();
				ilmMetadataDAO.getReferenceTables(repId, entityId, userId,
						tb_ref.getName(), referenceTableSet);		
				logger.info("ref tables for "+tb_ref.getName()+" are " + referenceTableSet);
			}

			// Maps a table name to a two-element list [table, parent]; a later put for the same
			// name overwrites the earlier one, so only the last parent seen is kept.
			Map<String, List<TableBean>> childToParentMap = new HashMap<String, List<TableBean>>();
			SandColumnBeanConstructor sandcolBean = new SandColumnBeanConstructor(repositoryBean,homePlatformId );
			// Holds each entity table's updated columns by table name, used below to resolve
			// criterion column types.
			Map<String, List<ColumnBean>> tableToCols = new HashMap<String, List<ColumnBean>>();
			for (TableBean tb : entityTableList) {
				List<ColumnBean> columnBeanList = sandcolBean.getUpdatedColumnBean(
						tb.getColumnList(), tb);
				tableToCols.put(tb.getName(), columnBeanList);

				Set<TableBean> children = ilmMetadataDAO.getChildTableSet(tb,
						entityTableList);

				for (TableBean child : children) {
					List<TableBean> childParentList = new ArrayList<TableBean>();
					childParentList.add(child);
					childParentList.add(tb);
					childToParentMap.put(child.getName(), childParentList);
				}

				// for reference tables from a table. get reference tables
				// must go through all the possible tables in entity to get
				// the list of reference tables
				Set<TableBean> referenceTableSet = new HashSet<TableBean>();
				ilmMetadataDAO.getReferenceTables(repId, entityId, userId,
						tb.getName(), referenceTableSet);

				// Reference tables are recorded with the table that references them in the parent
				// slot.
				for (TableBean eachRefTable : referenceTableSet) {
					List<TableBean> childParentList = new ArrayList<TableBean>();
					childParentList.add(eachRefTable);
					childParentList.add(tb);
					childToParentMap.put(eachRefTable.getName(), childParentList);
				}

			}
			List<ColumnBean> colList = sandcolBean.getUpdatedColumnBean(
					drivingTable.getColumnList(), drivingTable);
			// The driving table keeps the updated column list, so both type matching and the query
			// builder see the same columns.
			drivingTable.setColumnList(colList);
			// The query builder is chosen by the repository's platform id, not by homePlatformId.
			QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory
					.get("queryConstructUtil", repositoryBean
							.getPlatformId());


			boolean includeJoinWithJobId = true;
			
			// Each criterion's table must be one of the entity tables, since its columns are
			// looked up by that name to set the criterion's type.
			List<Criteria> cListFinal = searchCriteriaBean.getCriteriaList();
			for(Criteria cFinal : cListFinal)
			{
				String tableName = cFinal.getTableName();
				List<ColumnBean> colBeanList = tableToCols.get(tableName);
				
				for(ColumnBean cb : colBeanList)
				{
					if(cFinal.getColumnName().equalsIgnoreCase(cb.getColumnName()))
					{
						cFinal.setColumnType(cb.getColumnType());
					}
				}
				
				// The name is reduced first, so "ORDERS.ID" matches driving column "ID"; quotes
				// are removed only for this comparison.
				filterCriteriaList(cFinal);
				List<ColumnBean> cbList = drivingTable.getColumnList();
				for(ColumnBean cb : cbList)
				{
					if(cb.getColumnName().equalsIgnoreCase(cFinal.getColumnName().replace("\"", "")))
					{
						cFinal.setColumnType(cb.getColumnType());
					}
				}
				logger.info(cFinal);
			}
			Map<TableBean, String> tableSelectQueryMap;
			// Ids the query builder receives alongside the criteria.
			Map<String, Integer> ids = new HashMap<String, Integer>();
			ids.put("repId", repId);
			ids.put("entityId", entityId);
			ids.put("userId", userId);
			// Merges the reference tables of every entity table into one set, so a table
			// referenced twice is queried once when its equals and hashCode say so.
			Set<TableBean> allRefTables = new HashSet<TableBean>();
			List<TableBean> listOfRefTables = new ArrayList<TableBean>();
			for (TableBean tb_ref : entityTableList){

				Set<TableBean> referenceTableSet = new HashSet<TableBean>();
				ilmMetadataDAO.getReferenceTables(repId, entityId, userId,
						tb_ref.getName(), referenceTableSet);
				allRefTables.addAll(referenceTableSet);
			}
			listOfRefTables.addAll(allRefTables);		

				// Main table-to-query map; reference-table queries are added to it below.
				tableSelectQueryMap = queryConstructUtil
						.buildSelectQueryForEntity(drivingTable, entityTableList,
								searchCriteriaBean, true, includeJoinWithJobId, true,
								childToParentMap,exportAll, homePlatformId, listOfRefTables, true, ids);
			

			logger.info("generating query for these refence tables " + listOfRefTables);
			// A failure to build reference-table queries is only logged, so the entity tables are
			// still exported.
			try {
				

					// export reference tables
					Map<TableBean, String> refTableSelectQueryMap = queryConstructUtil
							.buildSelectQueryForEntityReferenceTables(drivingTable,
									entityTableList, listOfRefTables,
									searchCriteriaBean, true, includeJoinWithJobId, true,
									childToParentMap,exportAll, homePlatformId, true, ids);
					if (refTableSelectQueryMap != null)
						tableSelectQueryMap
								.putAll(refTableSelectQueryMap);
				
			} catch (Exception e) {
				logger.info("failed to export reference tables.");
			}

			// Hands the combined map to the threaded exporter.
			export(exportDirectoryPath, userId, exportType, props, repositoryBean,
					tableSelectQueryMap);

		}catch(Exception e)
		{
			logger.error(
					"Error While Exporting data",e);
			// Every failure leaves this method as a RuntimeException carrying the cause.
			throw new RuntimeException("An error occurred while exporting data.",e);
		}
	}

	/**
	 * Exports one table with a caller-supplied query, reusing the threaded path with a one-entry
	 * map.
	 */
	public void export(TableBean table,String selectQuery, String exportType,
			String exportDirectoryPath, int repId, int userId, Properties props)
			throws Exception {
		try {

			if (!new File(exportDirectoryPath).exists()
					&& !new File(exportDirectoryPath).mkdirs()) {
				throw new Exception(
						"An error occurred in creating the export directory path: "
						+ exportDirectoryPath);
			}


			DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get(
					"dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO
					.getRepositoryDetails(repId);

			Map<TableBean, String> tableSelectQueryMap = new HashMap<TableBean, String>();
			tableSelectQueryMap.put(table, selectQuery);
			export(exportDirectoryPath, userId, exportType, props, repositoryBean,
					tableSelectQueryMap);


		}catch(Exception e)
		{
			logger.error(
					"Error While Exporting data",e);
			throw new RuntimeException("An error occurred while exporting data.",e);
		}
	}

	/**
	 * Every output file is opened while the threads are built, before any is queued; a table whose
	 * name maps to an existing file overwrites it.
	 */
	private void export(String exportDirectoryPath, int userId,
			String exportType, Properties props, DataRepositoryDefBean repositoryBean,
			Map<TableBean, String> tableSelectQueryMap) throws Exception {
		List<AMThread> exportThreadList = new ArrayList<AMThread>();
		for (Entry<TableBean, String> tableQueryEntry : tableSelectQueryMap
				.entrySet()) {
			ExportDataThread exportDataThread = new ExportDataThread(
					tableQueryEntry.getKey(), tableQueryEntry.getValue(),
					repositoryBean, userId,
					new FileOutputStream(new File(getExportFileName(
							exportDirectoryPath, tableQueryEntry.getKey()
							.getName(), exportType, props))), exportType,
							props);
			exportThreadList.add(exportDataThread);
		}
		// After queueing, each thread's errored flag is checked, and the first flagged one aborts
		// the export with its name.
		AMThreadQueueManager.queueThreadList(exportThreadList);

		for (AMThread thread : exportThreadList) {
			if (((FASThread) thread).isErrored()) {
				throw new Exception(
						"An error occurred while exporting data. " + thread.getName() + " was abruptly removed.");
			}
		}
	}

	/**
	 * File extension rule: CSV becomes "txt" when both separator properties are set and they are
	 * not "," and the two-character text "\n"; for example, column separator ";" gives ".txt".
	 * INSERT becomes "sql", and any other type is used as given, case included.
	 */
	private String getExportFileName(String parentDir, String tableName,
			String exportType, Properties props) {
		String colDelimeter = props
				.getProperty("EXPORT_COLUMN_SEPARATOR");
		String rowDelimeter = props
				.getProperty("EXPORT_ROW_SEPARATOR");
		if (colDelimeter != null && rowDelimeter != null
				&& "CSV".equalsIgnoreCase(exportType)) {
			
			if (!colDelimeter.equalsIgnoreCase(",")
					|| !rowDelimeter.equalsIgnoreCase("\\n"))
				exportType = "txt";
		}

		if ("INSERT".equalsIgnoreCase(exportType)) {
			exportType = "sql";
		}
		// Path is the parent directory, the separator, the table name passed through the
		// replacement utility with spCharList, a dot and the extension.
		String filePath = parentDir
				+ File.separator
				+ ""
				+ StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(
						tableName, spCharList) + "." + exportType;
	
				return filePath;
	}
	
	/**
	 * Writes all entity tables into one given file in a single ExportDataDAO call, with no worker
	 * threads and no reference tables in the parent map.
	 */
	public void export(int entityId, int repId, SearchCriteriaBean searchCriteriaBean, File exportTransactionFile, int userId,
			String exportType, Map<String, Integer> ids) {
		try{
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO", homePlatformId);
		List<TableBean> entityTableList = ilmMetadataDAO
				.getEntityTableBeans(repId, entityId, userId, true, true);
		TableBean drivingTable = ilmMetadataDAO.getEntityDrivingTableBean(
				repId, entityId, userId, true, true);
		
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get(
				"dataRepositoryDAO",homePlatformId);
		DataRepositoryDefBean repositoryBean = repDAO
				.getRepositoryDetails(repId);
		
		Map<String, List<TableBean>> childToParentMap = new HashMap<String, List<TableBean>>();
		for (TableBean tb : entityTableList) {
			Set<TableBean> children = ilmMetadataDAO.getChildTableSet(tb,
					entityTableList);
			
			for (TableBean child : children) {
				List<TableBean> childParentList = new ArrayList<TableBean>();
				childParentList.add(child);
				childParentList.add(tb);
				childToParentMap.put(child.getName(), childParentList);
			}
		}

		// Unlike the threaded entry, exotic columns of the entity tables are unformatted for every
		// export type, while the driving table's are unformatted only for XML.
		for (TableBean tables : entityTableList) {
			for (ColumnBean column : tables.getColumnList()) {
				if (column.isExotic()) {
					column.setFormatResult(false);
				}
			}
		}
		if (exportType.equalsIgnoreCase("XML")) {
			for (ColumnBean column : drivingTable.getColumnList()) {
				if (column.isExotic()) {
					column.setFormatResult(false);
				}
			}
		}
		QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory
				.get("queryConstructUtil", repositoryBean
						.getPlatformId());
		boolean includeJoinWithJobId = true;
		Map<TableBean, String> tableSelectQueryMap = queryConstructUtil
				.buildSelectQueryForEntity(drivingTable, entityTableList,
						searchCriteriaBean, true, includeJoinWithJobId, false,
						ids, childToParentMap,true, homePlatformId,null);
		Properties props = new Properties();
		
		// The only property passed on is the file's parent directory under EXPORT_DIRECTORY_PATH.
		props.put(EXPORT_DIRECTORY_PATH, exportTransactionFile.getParent());
		ExportDataDAO exportDataDAO = (ExportDataDAO) AMBeanFactory
				.get("exportDataDAO");
		exportDataDAO.export(repositoryBean, tableSelectQueryMap,  new FileOutputStream(exportTransactionFile), props);
		}
		catch(Exception e){
			logger.error(
					"Error While Exporting data", e);
			throw new RuntimeException("Error While Exporting data", e);
		}
	}

	/**
	 * Worker that runs one table's query and streams its rows to that table's output stream; it
	 * reports failure through its errored flag rather than by throwing.
	 */
	private class ExportDataThread extends FASThread {

		private TableBean tableBean;
		private String selectQuery;
		private DataRepositoryDefBean repositoryBean;
		private int userId;
		private OutputStream exportDataOutputStrem;
		private String exportType;
		private Properties props;


		/**
		 * These threads cannot be paused; both methods report false.
		 */
		@Override
		public boolean isPaused() {

			return false;
		}

		@Override
		public boolean pause() {
			return false;
		}

		@Override
		public boolean run() {
			ResultSet resultSet = null;
			Connection connection = null;
			FASStatement statement = null;
			FASConnectionFactory connectionFactory = (FASConnectionFactory)AMBeanFactory
					.get("FASConnectionFactory", repositoryBean
							.getPlatformId());

			try{

				// Meta columns are renamed before the connection is built, so the renamed display
				// names reach the connection and the export.
				changeTagColumnDisplayName(tableBean);

				// Requires a non-empty column list; when the first column has no formatter, the
				// factory is told not to take its column list from FAS.
				if(tableBean.getColumnList().get(0).getFormatter() == null){
					connectionFactory.setColumnsListFromFas(false);
					logger.info("for table with no formatter setting it...");
				}
				
				// The connection is built for this table's columns, and the search engine then
				// runs the query on it.
				connection = connectionFactory.getConnection(repositoryBean, true, tableBean.getColumnList(), tableBean);
				statement = (FASStatement) connection.createStatement();

				SearchEngine searchEngine = (SearchEngine) AMBeanFactory
						.get("fasSearchEngine");
				resultSet = searchEngine.getSearchResults(repositoryBean,
						tableBean, selectQuery,connection,statement);

				ExportDataDAO exportDataDAO = (ExportDataDAO) AMBeanFactory
						.get("exportDataDAO");
				exportDataDAO.export(tableBean, resultSet, userId,
						exportDataOutputStrem, exportType, props, repositoryBean.getPlatformId());
			}
			catch(Throwable t)
			{
				logger.error("Error While Exporting data for the table "
						+ tableBean.getName(), t);
				setErrored(true);
				setErrorStack(new RuntimeException(t));
				return false;
			}
			finally
			{
				// Closes statement, result set and connection in that order, skipping any that are
				// null or already closed; a close failure is only printed.
				try {
					if (statement != null && !statement.isClosed()){

						statement.close();
						logger.debug("in thread statement is closed");
					}
					if (resultSet != null && !resultSet.isClosed()){

						resultSet.close();
						logger.debug("In thread result set is closed");
					}
					if (connection != null && !connection.isClosed()){

						connection.close();
						logger.debug("In thread connection is closed");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		public ExportDataThread(TableBean tableBean, String selectQuery,
				DataRepositoryDefBean repositoryBean, int userId,
				OutputStream exportDataOutputStrem, String exportType,
				Properties props) {
			this.tableBean = tableBean;
			this.selectQuery = selectQuery;
			this.repositoryBean = repositoryBean;
			this.userId = userId;
			this.exportDataOutputStrem = exportDataOutputStrem;
			this.exportType = exportType;
			this.props = props;
			// The name "EXPORT_<table>" appears in the caller's error message when this thread
			// fails.
			setName("EXPORT_" + tableBean.getName());
		}
	}

	/**
	 * A single value must parse as a BigDecimal, so "42" and "4e2" pass and "abc" fails. A list
	 * may be wrapped in parentheses and is split on commas, keeping empty parts, so "(1, 2)"
	 * passes and "(1,2,)" fails on its empty last part.
	 */
	private static boolean isNumericValue(String value, boolean list) {
		String v = value.trim();
		if (!list) {
			return isNumber(v);
		}
		if (v.startsWith("(") && v.endsWith(")")) {
			v = v.substring(1, v.length() - 1);
		}
		for (String part : v.split(",", -1)) {
			if (!isNumber(part)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNumber(String s) {
		try {
			new BigDecimal(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// Reduces a qualified column name to its last part and removes brackets from it.
	private void filterCriteriaList(Criteria criteria) {

		String colname = criteria.getColumnName();
		String[] colnameArray = null;

		// Each pass keeps the text after the last dot and strips parentheses, so "(T.COL)" becomes
		// "COL". A name with no dot keeps its parentheses.
		while (colname.contains("."))
		{
			colnameArray = colname.split("\\.");
			criteria.setColumnName(colnameArray[colnameArray.length - 1]);
			colname = criteria.getColumnName();
			if(colname.contains(")") || colname.contains("("))
			{
				colname = colname.replace(")","");
				colname = colname.replace("(","");
			}
			criteria.setColumnName(colname);

		}
		
	}
	
	/**
	 * Meta columns other than the four listed get their display name replaced by the upper-cased
	 * column name; this changes the shared column beans in place.
	 */
	private void changeTagColumnDisplayName(TableBean tableBean) {
		List<String> metaColumnsExceptTags = new ArrayList<String>();
		metaColumnsExceptTags.add("ILM Job ID");
		metaColumnsExceptTags.add("Retention Expiration Date");
		metaColumnsExceptTags.add("Hold");
		metaColumnsExceptTags.add("Effective Retention Policy");
		
		List<ColumnBean> columnList = tableBean.getColumnList();
		for(ColumnBean column : columnList)
		{
			if(column.isMetaColumn())
			{
				if(!metaColumnsExceptTags.contains(column.getDisplayName())){
					column.setDisplayName(column.getColumnName().toUpperCase());
				}
			}
		}
	}
}
