/*
 * Stands in for a java.sql.Connection to an archive store, passing most calls through to the
 * store's JDBC connection, and also answers naming questions: which schema an archived table sits
 * in and which pseudo-columns it carries. The open call attaches the JDBC connection and fills a
 * case-insensitive map from column labels to column beans. The FASStatements made by
 * createStatement carry this connection along, so their result sets can look columns up in that
 * map and read the format flag. Most passed-through calls go through getStoreConnection, so before
 * open they fail with an SQLException, while close and isClosed treat a missing connection as
 * closed. Schema lookups need no store connection: they read repository attributes through the
 * data repository DAO of whatever home platform id is set at the time, 1 by default.
 */
package com.valmeto.fas.connection;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A connection to an archive store, one flavour per store platform (SandConnection, RainConnection).
 * <p>
 * As a bean ("FASConnection" per platform) it knows the store's naming: the schema an archived table lives in and the
 * pseudo-columns every archived table carries (unique record index, archive job id, hold, retention, tags). Each
 * getter returns a new ColumnBean, as callers set the table name and display flags on it.
 * <p>
 * Opened by the FASConnectionFactory it wraps the store's JDBC connection: its statements are FASStatements, whose
 * result sets format the values of the given columns with the columns' formatters.
 */
public abstract class FASConnection implements Connection {

	/**
	 * Used only by close, to log at debug level when a store connection is actually closed.
	 */
	private static final Log logger = LogFactory.getLog(FASConnection.class);

	/** Repository attribute telling whether the archive folder keeps the source schemas. */
	public static final String SUPPORT_SOURCE_STRUCTURE = "SUPPORT_SOURCE_STRUCTURE";

	/**
	 * Stays null in a bean used only for naming; getStoreConnection turns that null into an
	 * SQLException for statement, transaction and metadata calls.
	 */
	private Connection connection;

	/**
	 * Keyed case-insensitively, so a result label "amount" finds a column registered as "AMOUNT";
	 * the comparator cannot take a null key, which is why getColumnBean checks for null first.
	 */
	private Map<String, ColumnBean> columnBeanMap = new TreeMap<String, ColumnBean>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * The table handed to open; open registers its unique record column, and FASResultSet uses its
	 * name for columns it must describe itself.
	 */
	private TableBean tableBean;

	/**
	 * Read by FASResultSet before any formatting: when false, getString returns the store's raw
	 * values for every column, whatever formatters the beans hold.
	 */
	private boolean formatResult;

	/**
	 * Platform whose dataRepositoryDAO answers the source-structure question in
	 * isSourceStructureSupported.
	 */
	private int homePlatformId = 1;

	/**
	 * Attaches the store's JDBC connection and the columns whose values the result sets format.
	 */
	void open(Connection connection, List<ColumnBean> columnList, TableBean tableBean, boolean formatResult) {
		this.connection = connection;
		this.tableBean = tableBean;
		this.formatResult = formatResult;
		// Clearing first means a second open on the same object replaces the earlier columns
		// instead of adding to them.
		columnBeanMap.clear();
		// The unique record column goes in first and only under its display name, so a listed
		// column with the same display name cannot take that key from it.
		if (tableBean != null && tableBean.getUniqueRecordColumnBean() != null
				&& tableBean.getUniqueRecordColumnBean().getColumnName() != null) {
			ColumnBean uniqueRecordColumn = tableBean.getUniqueRecordColumnBean();
			columnBeanMap.put(uniqueRecordColumn.getDisplayName(), uniqueRecordColumn);
		}
		if (columnList != null) {
			for (ColumnBean columnBean : columnList) {
				// Columns without a column name are skipped altogether, display name included.
				if (columnBean.getColumnName() == null) {
					continue;
				}
				// A display name keeps its first owner, while the column name is always written,
				// so a later column with the same name replaces an earlier one. For example, with
				// the unique record column shown as "Record ID", a listed column displayed as
				// "Record ID" and named "ROW_ID" is found under "ROW_ID" only. A named column
				// needs a non-null display name, as the comparator cannot take null.
				if (!columnBeanMap.containsKey(columnBean.getDisplayName())) {
					columnBeanMap.put(columnBean.getDisplayName(), columnBean);
				}
				columnBeanMap.put(columnBean.getColumnName(), columnBean);
			}
		}
	}

	/** The column bean a result column label stands for, if the connection was opened with it. */
	ColumnBean getColumnBean(String columnLabel) {
		// A null label returns null without reaching the comparator; a label the connection was
		// not opened with also gives null.
		return columnLabel == null ? null : columnBeanMap.get(columnLabel);
	}

	TableBean getTableBean() {
		return tableBean;
	}

	boolean isFormatResult() {
		return formatResult;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/** The schema tables without a schema of their own are archived in. */
	public String getDefaultSchemaName() {
		// getSchemaName falls back to this schema whenever it does not return the source schema.
		return FASConstants.ARCHIVE_FOLDER_DEFAULT_SCHEMA;
	}

	/**
	 * The schema a table of the given source schema is archived in: the source schema when the archive folder keeps
	 * the source structure, otherwise the default schema.
	 */
	public String getSchemaName(int repId, String metaSchemaName) {
		// Falls back to the default for a null, empty or whitespace-only schema, or when the
		// repository does not keep source schemas; the repository is consulted only for a
		// non-blank schema, and a kept schema is returned untrimmed. For example, " HR" with
		// SUPPORT_SOURCE_STRUCTURE "y" gives " HR", while "   " gives the default with no lookup.
		if (metaSchemaName == null || metaSchemaName.trim().length() == 0 || !isSourceStructureSupported(repId)) {
			return getDefaultSchemaName();
		}
		return metaSchemaName;
	}

	/** As getSchemaName(repId, metaSchemaName); the attachments table always lives in the default schema. */
	public String getSchemaName(int repId, String metaSchemaName, String tableName) {
		// Matched without regard to case, so "am_attachments" also goes to the default schema, and
		// this check comes before any repository lookup.
		if ("AM_ATTACHMENTS".equalsIgnoreCase(tableName)) {
			return getDefaultSchemaName();
		}
		return getSchemaName(repId, metaSchemaName);
	}

	protected boolean isSourceStructureSupported(int repId) {
		// Looks the repository up on every call, with no caching; a missing attribute map, or any
		// value other than "Y" or "y", means source schemas are not kept.
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		Map<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(repId);
		return repAttrs != null && "Y".equalsIgnoreCase(repAttrs.get(SUPPORT_SOURCE_STRUCTURE));
	}

	/** The pseudo-column that identifies a record in the store. */
	public abstract ColumnBean getUniqueRecordColumnBean();

	/** The archive job that loaded the record. */
	public ColumnBean getApplimationJobColumnBean() {
		// Each call builds a new bean, so a caller setting the table name or display flags on it
		// does not change what the next caller gets.
		ColumnBean columnBean = newMetaColumn("APPLIMATION_JOB_ID", "INTEGER");
		columnBean.setDisplayName("ILM Job ID");
		return columnBean;
	}

	/** The legal hold groups a record is held by. */
	public abstract ColumnBean getHoldColumnBean();

	/** The date the record's retention expires. */
	public abstract ColumnBean getRetentionExpirationDateColumnBean();

	/** The retention policy in effect for the record. */
	public abstract ColumnBean getEffectiveRetentionPolicyColumnBean();

	/** The metadata field holding tag n (1 to 9); tags 1-4 are dates, 5-8 numbers, 9 text. */
	protected abstract ColumnBean getTagColumnBean(int tagNumber);

	/**
	 * The nine tag getters only pick the number; each store platform's getTagColumnBean decides
	 * the field.
	 */
	public ColumnBean getTag1ColumnBean() {
		return getTagColumnBean(1);
	}

	public ColumnBean getTag2ColumnBean() {
		return getTagColumnBean(2);
	}

	public ColumnBean getTag3ColumnBean() {
		return getTagColumnBean(3);
	}

	public ColumnBean getTag4ColumnBean() {
		return getTagColumnBean(4);
	}

	public ColumnBean getTag5ColumnBean() {
		return getTagColumnBean(5);
	}

	public ColumnBean getTag6ColumnBean() {
		return getTagColumnBean(6);
	}

	public ColumnBean getTag7ColumnBean() {
		return getTagColumnBean(7);
	}

	public ColumnBean getTag8ColumnBean() {
		return getTagColumnBean(8);
	}

	public ColumnBean getTag9ColumnBean() {
		return getTagColumnBean(9);
	}

	/** The data type of tag n: 1-4 dates, 5-8 numbers, 9 and 10 text. */
	protected static String getTagColumnType(int tagNumber) {
		// Anything up to 4, zero and negatives included, is TIMESTAMP; 5 to 8 is INTEGER; every
		// larger number, such as 9 or 10, is VARCHAR.
		if (tagNumber <= 4) {
			return "TIMESTAMP";
		} else if (tagNumber <= 8) {
			return "INTEGER";
		}
		return "VARCHAR";
	}

	protected static ColumnBean newMetaColumn(String columnName, String columnType) {
		ColumnBean columnBean = new ColumnBean();
		columnBean.setColumnName(columnName);
		columnBean.setColumnType(columnType);
		// Every pseudo-column made here carries the meta-column flag along with its store name and
		// type.
		columnBean.setMetaColumn(true);
		return columnBean;
	}

	/** The store's JDBC connection; fails when this is only the platform's naming bean. */
	protected Connection getStoreConnection() throws SQLException {
		if (connection == null) {
			// The message names the concrete subclass, for example "The SandConnection is not
			// connected to an archive store".
			throw new SQLException("The " + getClass().getSimpleName() + " is not connected to an archive store");
		}
		return connection;
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Wrapping the store's statement in a FASStatement ties it to this connection, which is
		// how its result sets reach the column map and the format flag; all three createStatement
		// forms do this.
		return new FASStatement(this, getStoreConnection().createStatement());
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return new FASStatement(this, getStoreConnection().createStatement(resultSetType, resultSetConcurrency));
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return new FASStatement(this,
				getStoreConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	@Override
	public void close() throws SQLException {
		// Does nothing when open was never called or the store connection is already closed, so a
		// second close neither fails nor logs; the column map and table are left in place.
		if (connection != null && !connection.isClosed()) {
			connection.close();
			logger.debug("Closed the archive store connection");
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		// A bean that was never opened reports itself closed.
		return connection == null || connection.isClosed();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// This object answers for FASConnection and any interface it implements, such as
		// Connection; other types are asked of the store connection, which needs open to have been
		// called.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return getStoreConnection().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || getStoreConnection().isWrapperFor(iface);
	}

	/**
	 * From here on, calls pass straight to the store connection and fail with an SQLException
	 * before open.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
		getStoreConnection().abort(executor);
	}

	@Override
	public void clearWarnings() throws SQLException {
		getStoreConnection().clearWarnings();
	}

	@Override
	public void commit() throws SQLException {
		getStoreConnection().commit();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return getStoreConnection().createArrayOf(typeName, elements);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return getStoreConnection().createBlob();
	}

	@Override
	public Clob createClob() throws SQLException {
		return getStoreConnection().createClob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return getStoreConnection().createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return getStoreConnection().createSQLXML();
	}

	@Override
	public Struct createStruct(String typeName, Object[] elements) throws SQLException {
		return getStoreConnection().createStruct(typeName, elements);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return getStoreConnection().getAutoCommit();
	}

	@Override
	public String getCatalog() throws SQLException {
		return getStoreConnection().getCatalog();
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return getStoreConnection().getClientInfo();
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return getStoreConnection().getClientInfo(name);
	}

	@Override
	public int getHoldability() throws SQLException {
		return getStoreConnection().getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return getStoreConnection().getMetaData();
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return getStoreConnection().getNetworkTimeout();
	}

	@Override
	public String getSchema() throws SQLException {
		return getStoreConnection().getSchema();
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return getStoreConnection().getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return getStoreConnection().getTypeMap();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return getStoreConnection().getWarnings();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return getStoreConnection().isReadOnly();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return getStoreConnection().isValid(timeout);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return getStoreConnection().nativeSQL(sql);
	}

	/**
	 * Unlike createStatement, the prepareCall and prepareStatement forms return the store's own
	 * statements unwrapped, so result sets from them are the store's own and never formatted.
	 */
	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return getStoreConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return getStoreConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return getStoreConnection().prepareCall(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return getStoreConnection().prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return getStoreConnection().prepareStatement(sql, columnNames);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return getStoreConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return getStoreConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return getStoreConnection().prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return getStoreConnection().prepareStatement(sql);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		getStoreConnection().releaseSavepoint(savepoint);
	}

	@Override
	public void rollback() throws SQLException {
		getStoreConnection().rollback();
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		getStoreConnection().rollback(savepoint);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		getStoreConnection().setAutoCommit(autoCommit);
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		getStoreConnection().setCatalog(catalog);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// This signature allows only SQLClientInfoException, so the null check is made here
		// instead of through getStoreConnection, whose plain SQLException it could not throw.
		if (connection == null) {
			throw new SQLClientInfoException();
		}
		connection.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		if (connection == null) {
			throw new SQLClientInfoException();
		}
		connection.setClientInfo(properties);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		getStoreConnection().setHoldability(holdability);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		getStoreConnection().setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		getStoreConnection().setReadOnly(readOnly);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return getStoreConnection().setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return getStoreConnection().setSavepoint(name);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		getStoreConnection().setSchema(schema);
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		getStoreConnection().setTransactionIsolation(level);
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		getStoreConnection().setTypeMap(map);
	}
}
