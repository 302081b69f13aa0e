package com.valmeto.fas.search;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.dao.FasSearchDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.util.PdfFileGenerator;
import com.valmeto.fas.util.QueryConstructUtil;
import com.valmeto.fas.util.SandColumnBeanConstructor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the search queries of the search UI, the export jobs and the retention reports against the
 * archive store (bean fasSearchEngine). The callers build the query for a table through the
 * platform's QueryConstructUtil and open the connection through the platform's
 * FASConnectionFactory; this engine runs it and hands back the rows, which the FAS statement
 * formats with the column beans the connection was opened with.
 */
public class SearchEngine {

	public static final String BEAN_NAME = "fasSearchEngine";

	private static final Log logger = LogFactory.getLog(SearchEngine.class);

	private int fetchSize = 10000;

	/**
	 * Runs the select query of one table of the search.
	 *
	 * @param repositoryBean the archive store repository searched
	 * @param tableBean the table the query selects from
	 * @param query the select query built for the table
	 * @param connection the connection to the archive store, opened for the table's columns
	 * @param statement a statement of that connection; one is created when null
	 * @return the rows found; the caller closes them with the statement and the connection
	 * @throws Exception
	 */
	public ResultSet getSearchResults(DataRepositoryDefBean repositoryBean, TableBean tableBean, String query,
			Connection connection, FASStatement statement) throws Exception {
		if (query == null || query.trim().length() == 0) {
			throw new IllegalArgumentException("No search query was given for the table "
					+ (tableBean != null ? tableBean.getName() : null));
		}
		Statement stmt = statement;
		if (stmt == null) {
			if (connection == null) {
				throw new IllegalArgumentException("No connection to the archive store was given for the table "
						+ (tableBean != null ? tableBean.getName() : null));
			}
			stmt = connection.createStatement();
		}
		if (fetchSize > 0) {
			stmt.setFetchSize(fetchSize);
		}
		String tableName = tableBean != null ? tableBean.getName() : null;
		String repositoryName = repositoryBean != null ? repositoryBean.getRepositoryName() : null;
		logger.info("Searching table " + tableName + " of repository " + repositoryName);
		logger.debug("Search query: " + query);
		long start = System.currentTimeMillis();
		ResultSet resultSet = stmt.executeQuery(query);
		logger.debug("Search query on table " + tableName + " ran in " + (System.currentTimeMillis() - start) + " ms");
		return resultSet;
	}

	/**
	 * The search page's search: the records of the entity in the archive folder whose driving table rows match the
	 * criteria, with their rows in the entity's other tables. Each table's query is built by the folder platform's
	 * QueryConstructUtil (with the user's ids, for the DDM tag) and run here; the result is, table by table (the driving
	 * table first), each row's values by column, formatted as the store's connection formats them. Only the columns
	 * the entity's search options make displayable are shown.
	 */
	public Map<String, List<Map<String, String>>> search(int repId, int entityId, SearchCriteriaBean criteria, int userId)
			throws Exception {
		return search(repId, entityId, criteria, userId, null);
	}

	/**
	 * The search page's print: the driving table's records that match the criteria, their displayed columns, as a PDF
	 * file (PdfFileGenerator).
	 */
	public File print(int repId, int entityId, SearchCriteriaBean criteria, int userId, File pdfFile) throws Exception {
		if (pdfFile == null) {
			throw new IllegalArgumentException("No PDF file was given to print the search results of entity " + entityId + " to");
		}
		search(repId, entityId, criteria, userId, pdfFile);
		return pdfFile;
	}

	private Map<String, List<Map<String, String>>> search(int repId, int entityId, SearchCriteriaBean criteria,
			int userId, File pdfFile) throws Exception {
		if (criteria == null || criteria.getCriteriaList() == null || criteria.getCriteriaList().isEmpty()) {
			throw new IllegalArgumentException("No search criteria were given for entity " + entityId);
		}
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		DataRepositoryDefBean repositoryBean = ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO"))
				.getRepositoryDetails(repId);
		List<TableBean> entityTableList = ilmMetadataDAO.getEntityTableBeans(repId, entityId, userId, false, true);
		TableBean drivingTable = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, false, true);
		if (drivingTable == null || entityTableList.isEmpty()) {
			throw new IllegalArgumentException("Entity " + entityId + " has no tables in archive folder " + repId);
		}
		Set<String> displayed = new HashSet<String>();
		for (ColumnBean option : ((FasSearchDAO) AMBeanFactory.get(FasSearchDAO.BEAN_NAME)).getSearchOptions(entityId)) {
			if (option.isDisplay()) {
				displayed.add(option.getTableName().toUpperCase() + "." + option.getColumnName().toUpperCase());
			}
		}
		SandColumnBeanConstructor columnBeanConstructor = new SandColumnBeanConstructor(repositoryBean, repositoryBean
				.getPlatformId());
		List<TableBean> tables = new ArrayList<TableBean>();
		tables.add(drivingTable);
		for (TableBean table : entityTableList) {
			if (!table.getName().equalsIgnoreCase(drivingTable.getName())) {
				tables.add(table);
			}
		}
		Map<String, Integer> ids = new HashMap<String, Integer>();
		ids.put("repId", repId);
		ids.put("entityId", entityId);
		ids.put("userId", userId);
		QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory.get("queryConstructUtil",
				repositoryBean.getPlatformId());
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",
				repositoryBean.getPlatformId());
		connectionFactory.setColumnsListFromFas(false);
		Map<String, List<Map<String, String>>> records = new LinkedHashMap<String, List<Map<String, String>>>();
		// the driving table's rows that match the criteria, then the other tables' rows of those records (by the
		// driving table's key columns, which its query returns as INFA_PK_<n>_<column>)
		Map<String, List<String>> keyValues = new LinkedHashMap<String, List<String>>();
		SearchCriteriaBean tableCriteria = criteria;
		for (TableBean table : tables) {
			if (table != drivingTable) {
				if (keyValues.isEmpty() || keyValues.values().iterator().next().isEmpty()) {
					records.put(table.getName(), new ArrayList<Map<String, String>>());
					continue;
				}
				tableCriteria = keyCriteria(drivingTable, keyValues);
			}
			table.setColumnList(columnBeanConstructor.getUpdatedColumnBean(table.getColumnList(), table));
			String query = queryConstructUtil.buildSelectQuery(table, drivingTable, entityTableList, tableCriteria, false, true,
					false, false, true, ids);
			Connection connection = connectionFactory.getConnection(repositoryBean, true, table.getColumnList(), table);
			if (pdfFile != null) {
				List<String> columns = new ArrayList<String>();
				for (ColumnBean column : table.getColumnList()) {
					if (displayed.isEmpty() || displayed.contains(table.getName().toUpperCase() + "." + column.getColumnName().toUpperCase())) {
						columns.add(column.getColumnName());
					}
				}
				pdfFile.getAbsoluteFile().getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(pdfFile);
				try {
					PdfFileGenerator.generatePDF(columns, null, null, query, connection, out, -1, true);
				} finally {
					out.close();
					connection.close();
				}
				return records;
			}
			try {
				ResultSet resultSet = getSearchResults(repositoryBean, table, query, connection, null);
				ResultSetMetaData metaData = resultSet.getMetaData();
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				while (resultSet.next()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						String column = metaData.getColumnLabel(i);
						if (table == drivingTable && column.toUpperCase().startsWith("INFA_PK_")) {
							String keyColumn = column.split("_", 4)[3];
							if (!keyValues.containsKey(keyColumn)) {
								keyValues.put(keyColumn, new ArrayList<String>());
							}
							keyValues.get(keyColumn).add(resultSet.getString(i));
						} else if (!column.toUpperCase().startsWith("INFA_") && (displayed.isEmpty()
								|| displayed.contains(table.getName().toUpperCase() + "." + column.toUpperCase()))) {
							row.put(column, resultSet.getString(i));
						}
					}
					rows.add(row);
				}
				records.put(table.getName(), rows);
			} finally {
				connection.close();
			}
		}
		return records;
	}

	/**
	 * Criteria on the driving table's key columns: each IN the values found; with a key of several columns (beside the
	 * job id, which the Sand store returns as a key of every table), each found record's values together:
	 * K1 = a AND K2 = b OR K1 = c AND K2 = d ... (the query puts the criteria in parentheses).
	 */
	private SearchCriteriaBean keyCriteria(TableBean drivingTable, Map<String, List<String>> keyValues) {
		SearchCriteriaBean keyCriteria = new SearchCriteriaBean();
		boolean composite = keyValues.size() - (keyValues.containsKey("APPLIMATION_JOB_ID") ? 1 : 0) > 1;
		int part = 0;
		for (Map.Entry<String, List<String>> key : keyValues.entrySet()) {
			String type = "VARCHAR";
			for (ColumnBean column : drivingTable.getColumnList()) {
				if (column.getColumnName().equalsIgnoreCase(key.getKey()) && column.getColumnType() != null) {
					type = column.getColumnType();
				}
			}
			boolean number = ColumnBean.getNumberFormatColumnTypeList().contains(type.toUpperCase());
			StringBuilder values = new StringBuilder();
			List<String> found = key.getValue();
			for (int record = 0; record < found.size(); record++) {
				String value = number ? found.get(record) : "'" + found.get(record).replace("'", "''") + "'";
				values.append(values.length() == 0 ? "" : ",").append(value);
				if (composite) {
					// each record's earlier parts stand before this one: record * (part + 1) criteria in
					keyCriteria.addCriteria(record * (part + 1) + part, drivingTable.getName(), key.getKey(), type, "=", value,
							part < keyValues.size() - 1 ? "AND" : "OR");
				}
			}
			if (!composite) {
				keyCriteria.addCriteria(drivingTable.getName(), key.getKey(), type, "IN", values.toString(), "AND");
			}
			part++;
		}
		return keyCriteria;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
}
