package com.valmeto.fas.util;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.util.SandFormatUtil;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Brings column beans in line with the table as archived in a Sand store: each column that the archived table has
 * gets the data type the store gives it and the formatter of that type (numbers, dates, large objects).
 */
public class SandColumnBeanConstructor {

	private static final Log logger = LogFactory.getLog(SandColumnBeanConstructor.class);

	private final DataRepositoryDefBean repositoryBean;

	private final int homePlatformId;

	/**
	 * @param repositoryBean the archive folder (store repository) the table is archived in
	 * @param homePlatformId the platform of the AM home repository
	 */
	public SandColumnBeanConstructor(DataRepositoryDefBean repositoryBean, int homePlatformId) {
		this.repositoryBean = repositoryBean;
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Copies of the given column beans, with the store's data type and its formatter on each column the archived
	 * table has; the others (pseudo-columns such as urowid(), columns the store lacks) are copied as they are. When
	 * the table cannot be read in the store, the copies are unchanged.
	 */
	public List<ColumnBean> getUpdatedColumnBean(List<ColumnBean> columnList, TableBean tableBean) {
		List<ColumnBean> updatedList = new ArrayList<ColumnBean>();
		if (columnList == null) {
			return updatedList;
		}
		for (ColumnBean columnBean : columnList) {
			try {
				updatedList.add(columnBean.clone());
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
		Map<String, String> storeTypes = getStoreColumnTypes(tableBean);
		for (ColumnBean columnBean : updatedList) {
			String storeType = columnBean.getColumnName() == null ? null : storeTypes.get(columnBean.getColumnName());
			if (storeType == null) {
				continue;
			}
			columnBean.setColumnType(storeType);
			String category = getCategory(columnBean);
			if (category != null) {
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean, tableBean,
						repositoryBean.getRepositoryId(), category));
			}
		}
		return updatedList;
	}

	/** The formatter category of a column's type: NUMBER, TIMESTAMP, LOB, or null for text. */
	private String getCategory(ColumnBean columnBean) {
		String type = columnBean.getColumnType().toUpperCase();
		if (columnBean.isExotic()) {
			return "LOB";
		} else if (ColumnBean.getNumberFormatColumnTypeList().contains(type)) {
			return "NUMBER";
		} else if (ColumnBean.getDateFormatColumnTypeList().contains(type)) {
			return "TIMESTAMP";
		}
		return null;
	}

	/** The columns of the archived table and their JDBC type names, by column name (case-insensitive). */
	private Map<String, String> getStoreColumnTypes(TableBean tableBean) {
		Map<String, String> storeTypes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String schemaName = tableBean.getFasSchema();
		if (schemaName == null) {
			FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection",
					repositoryBean.getPlatformId());
			fasConnection.setHomePlatformId(homePlatformId);
			schemaName = fasConnection.getSchemaName(repositoryBean.getRepositoryId(), tableBean.getMetaSchema(),
					tableBean.getName());
		}
		String query = "SELECT * FROM " + StringUtil.surroundWith(schemaName, "\"") + "."
				+ StringUtil.surroundWith(tableBean.getName(), "\"") + " WHERE 1=0";
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",
				repositoryBean.getPlatformId());
		Connection connection = null;
		Statement statement = null;
		try {
			connection = connectionFactory.getConnection(repositoryBean, false, new ArrayList<ColumnBean>(), tableBean);
			statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(query);
			ResultSetMetaData metaData = resultSet.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				storeTypes.put(metaData.getColumnName(i), getTypeName(metaData, i));
			}
			resultSet.close();
		} catch (Exception e) {
			logger.warn("Cannot read the columns of " + schemaName + "." + tableBean.getName()
					+ " in the archive store: " + e.getMessage());
		} finally {
			close(statement, connection);
		}
		return storeTypes;
	}

	private static String getTypeName(ResultSetMetaData metaData, int column) throws SQLException {
		try {
			return JDBCType.valueOf(metaData.getColumnType(column)).getName();
		} catch (IllegalArgumentException e) {
			return metaData.getColumnTypeName(column);
		}
	}

	private static void close(Statement statement, Connection connection) {
		try {
			if (statement != null && !statement.isClosed()) {
				statement.close();
			}
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			logger.debug("Closing the archive store connection failed: " + e.getMessage());
		}
	}
}
