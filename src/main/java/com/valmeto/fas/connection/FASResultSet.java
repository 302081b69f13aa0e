/*
 * Wraps the store's JDBC result set for a FASStatement and changes one thing: getString, by index
 * or by label, passes a column's value through the column bean's formatter when the connection
 * asks for formatting and that column qualifies. Which columns qualify is worked out once, on the
 * first getString, from the result's metadata and the connection's column map, and kept in an
 * array indexed like the result columns. getColumnBeanMap builds, also once, a case-insensitive
 * map describing every result column, taking the connection's beans where it has them. Every other
 * read, cursor move and update goes to the store's result set unchanged, so only getString sees
 * formatted values.
 */
package com.valmeto.fas.connection;

import com.valmeto.fas.connection.format.DateFormat;
import com.valmeto.fas.connection.format.Format;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * A result set from an archive store. When the connection was opened to format results, getString gives the value
 * of a column the connection knows formatted by the column's formatter (dates, numbers, links to large objects),
 * unless the column is marked not to format its results. Everything else is the store's result set.
 */
public class FASResultSet implements ResultSet {

	/**
	 * Its connection supplies the column beans, the table bean and the format flag, and
	 * getStatement hands it back.
	 */
	private final FASStatement statement;

	/**
	 * All cursor movement, reads and updates act on this store result set.
	 */
	private final ResultSet resultSet;

	/**
	 * Built lazily by getFormattedColumn, with one slot per result column plus an unused slot 0,
	 * so a JDBC column index reads it directly; a null slot means the column is given as stored.
	 * It depends only on metadata, not on the current row, so it is kept for the life of the
	 * result set.
	 */
	private ColumnBean[] formattedColumns;

	/**
	 * Filled on the first call to getColumnBeanMap and returned as the same map afterwards.
	 */
	private Map<String, ColumnBean> columnBeanMap;

	/**
	 * Package-private, so only classes of this package make these wrappers.
	 */
	FASResultSet(FASStatement statement, ResultSet resultSet) {
		this.statement = statement;
		this.resultSet = resultSet;
	}

	/**
	 * The column bean of each result column, by column label (and column name where it differs), case-insensitive:
	 * the connection's own column bean, or one made from the result's metadata.
	 */
	public Map<String, ColumnBean> getColumnBeanMap() throws SQLException {
		// Computed once; later calls return the cached map even if the connection is opened again
		// with other columns.
		if (columnBeanMap == null) {
			Map<String, ColumnBean> map = new TreeMap<String, ColumnBean>(String.CASE_INSENSITIVE_ORDER);
			FASConnection connection = statement.getFASConnection();
			TableBean tableBean = connection.getTableBean();
			ResultSetMetaData metaData = resultSet.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				String label = metaData.getColumnLabel(i);
				// A column the connection was opened with keeps its own bean, the same object
				// rather than a copy, so its formatter and display settings come along.
				ColumnBean columnBean = connection.getColumnBean(label);
				if (columnBean == null) {
					// Any other column gets a bean built from metadata: the label as column name,
					// the JDBC type name, and the table bean's name, or the table name the driver
					// reports when there is no table bean or it has no name.
					columnBean = new ColumnBean();
					columnBean.setColumnName(label);
					columnBean.setColumnType(getTypeName(metaData, i));
					columnBean.setTableName(tableBean != null && tableBean.getName() != null ? tableBean.getName()
							: metaData.getTableName(i));
				}
				// The label always takes its key, and the column name is added only when no
				// earlier column holds it. For example, "SELECT AMT AS AMOUNT, AMOUNT FROM T"
				// first maps AMOUNT and AMT to column 1, then column 2 replaces AMOUNT, leaving
				// AMT on column 1.
				map.put(label, columnBean);
				String name = metaData.getColumnName(i);
				if (name != null && !map.containsKey(name)) {
					map.put(name, columnBean);
				}
			}
			columnBeanMap = map;
		}
		return columnBeanMap;
	}

	/** The JDBC type name of a result column (VARCHAR, DECIMAL, TIMESTAMP, ...), else the store's own name. */
	static String getTypeName(ResultSetMetaData metaData, int column) throws SQLException {
		try {
			// JDBCType.valueOf maps a java.sql.Types code to its name, so Types.DECIMAL gives
			// "DECIMAL"; a vendor code it does not know throws IllegalArgumentException, and the
			// driver's own type name is used instead.
			return JDBCType.valueOf(metaData.getColumnType(column)).getName();
		} catch (IllegalArgumentException e) {
			return metaData.getColumnTypeName(column);
		}
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// Columns that do not qualify, and every column when formatting is off, return exactly
		// what the store's getString gives.
		ColumnBean columnBean = getFormattedColumn(columnIndex);
		if (columnBean == null) {
			return resultSet.getString(columnIndex);
		}
		Format formatter = columnBean.getFormatter();
		Object value;
		// Date formatters get a Timestamp rather than text, and a SQL NULL date returns null at
		// once without reaching the formatter.
		if (formatter instanceof DateFormat) {
			value = resultSet.getTimestamp(columnIndex);
			if (value == null) {
				return null;
			}
		} else {
			// Other formatters receive the store's string, which is null for SQL NULL; what comes
			// back then is up to the formatter.
			value = resultSet.getString(columnIndex);
		}
		Object formatted = formatter.format(value);
		// Whatever object the formatter returns becomes text through toString, and a null result
		// stays null.
		return formatted == null ? null : formatted.toString();
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		// Resolving the label to an index first keeps a single path, so formatting by label
		// follows exactly the index rules; the store's findColumn decides which column a label
		// means.
		return getString(resultSet.findColumn(columnLabel));
	}

	/** The column bean whose formatter formats the column's values, or null when its values are given as stored. */
	private ColumnBean getFormattedColumn(int columnIndex) throws SQLException {
		// Checked on every call before anything is built, so with formatting off the metadata is
		// never read here.
		if (!statement.getFASConnection().isFormatResult()) {
			return null;
		}
		if (formattedColumns == null) {
			FASConnection connection = statement.getFASConnection();
			ResultSetMetaData metaData = resultSet.getMetaData();
			// Sized one past the column count so index i sits in slot i: for 3 columns the array
			// has 4 slots and slot 0 stays null.
			ColumnBean[] columns = new ColumnBean[metaData.getColumnCount() + 1];
			for (int i = 1; i < columns.length; i++) {
				// A column qualifies only when the connection knows its label, the bean allows
				// formatting, a formatter is set and, for a date formatter, the store reports
				// DATE, TIMESTAMP or TIMESTAMP_WITH_TIMEZONE. A date formatter on a column the
				// store returns as VARCHAR is passed over, so that column comes back as stored.
				ColumnBean columnBean = connection.getColumnBean(metaData.getColumnLabel(i));
				if (columnBean != null && columnBean.isFormatResult() && columnBean.getFormatter() != null
						&& (!(columnBean.getFormatter() instanceof DateFormat) || isDateTime(metaData.getColumnType(i)))) {
					columns[i] = columnBean;
				}
			}
			formattedColumns = columns;
		}
		// An index of 0, a negative one or one past the last column gets null here, so getString
		// hands it to the store's getString, which reports the bad index itself.
		return columnIndex > 0 && columnIndex < formattedColumns.length ? formattedColumns[columnIndex] : null;
	}

	private static boolean isDateTime(int sqlType) {
		// TIME and TIME_WITH_TIMEZONE are not in the list, so a date formatter never applies to a
		// time-only column.
		return sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE;
	}

	/** The archive store statement that made this result set. */
	@Override
	public Statement getStatement() throws SQLException {
		// Returns the wrapping FASStatement, not the store's statement, so callers stay within the
		// wrappers.
		return statement;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The wrapper itself answers for FASResultSet and ResultSet; other interfaces are asked of
		// the store's result set.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return resultSet.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || resultSet.isWrapperFor(iface);
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Cursor moves go to the store and leave both caches alone, since those depend on metadata
		// and not on the current row.
		return resultSet.absolute(row);
	}

	@Override
	public void afterLast() throws SQLException {
		resultSet.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		resultSet.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		resultSet.cancelRowUpdates();
	}

	@Override
	public void clearWarnings() throws SQLException {
		resultSet.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		// Closes only the store's result set; the statement and its connection stay open, and the
		// cached column maps are kept.
		resultSet.close();
	}

	@Override
	public void deleteRow() throws SQLException {
		resultSet.deleteRow();
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// The same lookup getString(String) uses to reach the formatting path.
		return resultSet.findColumn(columnLabel);
	}

	@Override
	public boolean first() throws SQLException {
		return resultSet.first();
	}

	/**
	 * Arrays and the other typed getters below return stored values; only getString applies
	 * formatters.
	 */
	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return resultSet.getArray(columnLabel);
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		return resultSet.getArray(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return resultSet.getAsciiStream(columnLabel);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return resultSet.getAsciiStream(columnIndex);
	}

	@Deprecated
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return resultSet.getBigDecimal(columnLabel, scale);
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return resultSet.getBigDecimal(columnLabel);
	}

	@Deprecated
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return resultSet.getBigDecimal(columnIndex, scale);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// Numeric getters return the stored number, even for a column whose formatter would change
		// its text in getString.
		return resultSet.getBigDecimal(columnIndex);
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return resultSet.getBinaryStream(columnLabel);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// Streams and large objects come straight from the store, with no formatter involved.
		return resultSet.getBinaryStream(columnIndex);
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return resultSet.getBlob(columnLabel);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		return resultSet.getBlob(columnIndex);
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return resultSet.getBoolean(columnLabel);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		return resultSet.getBoolean(columnIndex);
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return resultSet.getByte(columnLabel);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return resultSet.getByte(columnIndex);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return resultSet.getBytes(columnLabel);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return resultSet.getBytes(columnIndex);
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return resultSet.getCharacterStream(columnLabel);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return resultSet.getCharacterStream(columnIndex);
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return resultSet.getClob(columnLabel);
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		return resultSet.getClob(columnIndex);
	}

	@Override
	public int getConcurrency() throws SQLException {
		return resultSet.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		return resultSet.getCursorName();
	}

	/**
	 * Date and time getters give the stored value as is; a DateFormat acts only through getString.
	 */
	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return resultSet.getDate(columnLabel, cal);
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return resultSet.getDate(columnLabel);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return resultSet.getDate(columnIndex, cal);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return resultSet.getDate(columnIndex);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return resultSet.getDouble(columnLabel);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return resultSet.getDouble(columnIndex);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return resultSet.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		// Fetch settings belong to the store's result set; the wrapper keeps no rows of its own.
		return resultSet.getFetchSize();
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return resultSet.getFloat(columnLabel);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return resultSet.getFloat(columnIndex);
	}

	@Override
	public int getHoldability() throws SQLException {
		return resultSet.getHoldability();
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return resultSet.getInt(columnLabel);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return resultSet.getInt(columnIndex);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return resultSet.getLong(columnLabel);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return resultSet.getLong(columnIndex);
	}

	/**
	 * The store's own metadata, whose column labels are the keys this class looks up in the
	 * connection's column map.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return resultSet.getNCharacterStream(columnLabel);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return resultSet.getNCharacterStream(columnIndex);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return resultSet.getNClob(columnLabel);
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		return resultSet.getNClob(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return resultSet.getNString(columnLabel);
	}

	/**
	 * getNString does not go through the formatter, so a formatted column read this way comes back
	 * as stored.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException {
		return resultSet.getNString(columnIndex);
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return resultSet.getObject(columnLabel, type);
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return resultSet.getObject(columnLabel, map);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return resultSet.getObject(columnLabel);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return resultSet.getObject(columnIndex, type);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return resultSet.getObject(columnIndex, map);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// Returns the stored object; code that wants display text must call getString.
		return resultSet.getObject(columnIndex);
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return resultSet.getRef(columnLabel);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		return resultSet.getRef(columnIndex);
	}

	@Override
	public int getRow() throws SQLException {
		return resultSet.getRow();
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return resultSet.getRowId(columnLabel);
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		return resultSet.getRowId(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return resultSet.getSQLXML(columnLabel);
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return resultSet.getSQLXML(columnIndex);
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return resultSet.getShort(columnLabel);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return resultSet.getShort(columnIndex);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return resultSet.getTime(columnLabel, cal);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return resultSet.getTime(columnLabel);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return resultSet.getTime(columnIndex, cal);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return resultSet.getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return resultSet.getTimestamp(columnLabel, cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return resultSet.getTimestamp(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return resultSet.getTimestamp(columnIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		// The same read getString makes for a date-formatted column, but without the formatter.
		return resultSet.getTimestamp(columnIndex);
	}

	@Override
	public int getType() throws SQLException {
		return resultSet.getType();
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return resultSet.getURL(columnLabel);
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		return resultSet.getURL(columnIndex);
	}

	@Deprecated
	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return resultSet.getUnicodeStream(columnLabel);
	}

	@Deprecated
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return resultSet.getUnicodeStream(columnIndex);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return resultSet.getWarnings();
	}

	/**
	 * Row changes go straight to the store; the caches describe columns, not rows, so they stay
	 * valid.
	 */
	@Override
	public void insertRow() throws SQLException {
		resultSet.insertRow();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return resultSet.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return resultSet.isBeforeFirst();
	}

	/**
	 * Answers for the store's result set, the only thing close acts on.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return resultSet.isClosed();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return resultSet.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		return resultSet.isLast();
	}

	@Override
	public boolean last() throws SQLException {
		return resultSet.last();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		resultSet.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		resultSet.moveToInsertRow();
	}

	@Override
	public boolean next() throws SQLException {
		// Moving to the next row keeps the formatted-column array, which was built once for the
		// whole result.
		return resultSet.next();
	}

	@Override
	public boolean previous() throws SQLException {
		return resultSet.previous();
	}

	@Override
	public void refreshRow() throws SQLException {
		resultSet.refreshRow();
	}

	@Override
	public boolean relative(int row) throws SQLException {
		return resultSet.relative(row);
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return resultSet.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return resultSet.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return resultSet.rowUpdated();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		resultSet.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		resultSet.setFetchSize(rows);
	}

	/**
	 * Every update method writes the given value to the store unchanged; nothing is parsed back
	 * from formatted text.
	 */
	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		resultSet.updateArray(columnLabel, x);
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		resultSet.updateArray(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		resultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		resultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		resultSet.updateAsciiStream(columnLabel, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		resultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		resultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		resultSet.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		resultSet.updateBigDecimal(columnLabel, x);
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		resultSet.updateBigDecimal(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		resultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		resultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		resultSet.updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		resultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		resultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		resultSet.updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		resultSet.updateBlob(columnLabel, x, length);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		resultSet.updateBlob(columnLabel, x);
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		resultSet.updateBlob(columnLabel, x);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		resultSet.updateBlob(columnIndex, x, length);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		resultSet.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		resultSet.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		resultSet.updateBoolean(columnLabel, x);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		resultSet.updateBoolean(columnIndex, x);
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		resultSet.updateByte(columnLabel, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		resultSet.updateByte(columnIndex, x);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		resultSet.updateBytes(columnLabel, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		resultSet.updateBytes(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		resultSet.updateCharacterStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		resultSet.updateCharacterStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		resultSet.updateCharacterStream(columnLabel, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		resultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		resultSet.updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		resultSet.updateClob(columnLabel, x, length);
	}

	@Override
	public void updateClob(String columnLabel, Reader x) throws SQLException {
		resultSet.updateClob(columnLabel, x);
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		resultSet.updateClob(columnLabel, x);
	}

	@Override
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateClob(columnIndex, x, length);
	}

	@Override
	public void updateClob(int columnIndex, Reader x) throws SQLException {
		resultSet.updateClob(columnIndex, x);
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		resultSet.updateClob(columnIndex, x);
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		resultSet.updateDate(columnLabel, x);
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		resultSet.updateDate(columnIndex, x);
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		resultSet.updateDouble(columnLabel, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		resultSet.updateDouble(columnIndex, x);
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		resultSet.updateFloat(columnLabel, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		resultSet.updateFloat(columnIndex, x);
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		resultSet.updateInt(columnLabel, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		resultSet.updateInt(columnIndex, x);
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		resultSet.updateLong(columnLabel, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		resultSet.updateLong(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		resultSet.updateNCharacterStream(columnLabel, x, length);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		resultSet.updateNCharacterStream(columnLabel, x);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateNCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		resultSet.updateNCharacterStream(columnIndex, x);
	}

	@Override
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		resultSet.updateNClob(columnLabel, x, length);
	}

	@Override
	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		resultSet.updateNClob(columnLabel, x);
	}

	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		resultSet.updateNClob(columnLabel, x);
	}

	@Override
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateNClob(columnIndex, x, length);
	}

	@Override
	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		resultSet.updateNClob(columnIndex, x);
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		resultSet.updateNClob(columnIndex, x);
	}

	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		resultSet.updateNString(columnLabel, x);
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		resultSet.updateNString(columnIndex, x);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		resultSet.updateNull(columnLabel);
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		resultSet.updateNull(columnIndex);
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		resultSet.updateObject(columnLabel, x, scaleOrLength);
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		resultSet.updateObject(columnLabel, x);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		resultSet.updateObject(columnIndex, x, scaleOrLength);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		resultSet.updateObject(columnIndex, x);
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		resultSet.updateRef(columnLabel, x);
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		resultSet.updateRef(columnIndex, x);
	}

	/**
	 * Sends the pending updates held by the store's result set.
	 */
	@Override
	public void updateRow() throws SQLException {
		resultSet.updateRow();
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		resultSet.updateRowId(columnLabel, x);
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		resultSet.updateRowId(columnIndex, x);
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		resultSet.updateSQLXML(columnLabel, x);
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		resultSet.updateSQLXML(columnIndex, x);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		resultSet.updateShort(columnLabel, x);
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		resultSet.updateShort(columnIndex, x);
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		resultSet.updateString(columnLabel, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		// A string written here reaches the store as given, even for a column whose getString
		// formats its values.
		resultSet.updateString(columnIndex, x);
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		resultSet.updateTime(columnLabel, x);
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		resultSet.updateTime(columnIndex, x);
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		resultSet.updateTimestamp(columnLabel, x);
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		resultSet.updateTimestamp(columnIndex, x);
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Reports the last read on the store's result set; after a formatted getString that is the
		// getTimestamp or getString read made inside it, not the formatter's output.
		return resultSet.wasNull();
	}
}
