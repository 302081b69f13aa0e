/*
 * Serves a quick search feature: it reads header, index and primary key column metadata, records
 * and deletes index job bookkeeping, lists indexed archive areas and checks entity definitions
 * through the injected AMJdbcTemplate, mostly by statement keys plus homePlatformId.
 * getSelectedRow opens its own repository connection, selects one archived row by UROWID and turns
 * it into display maps of column values, tags and legal hold details. Which tag and legal hold
 * details appear depends on the user's roles. The template must be injected before any query
 * method is called.
 */
package com.valmeto.fas.quicksearch.dao.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.UserDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.UserRoleBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.DateUtil;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.format.DateFormat;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.quicksearch.dao.QuickSearchDAO;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchSelectedRow;
import com.valmeto.fas.util.SandConstants;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class QuickSearchDAOImpl
                             implements QuickSearchDAO {
	/**
	 * Runs every metadata query in this class; it stays null until setAmHomeJdbcTemplate is
	 * called, and no method checks for that.
	 */
	private AMJdbcTemplate amHomeJdbcTemplate;
	/**
	 * Platform id passed with each keyed statement; it is 1 unless a setter changes it, and raw
	 * SQL queries here don't use it.
	 */
	private int homePlatformId = 1;
	private static final Log logger = LogFactory.getLog(QuickSearchDAOImpl.class);

	/**
	 * @param homePlatformId the homePlatformId to set
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * @return the homePlatformId
	 */
	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * @return the amHomeJdbcTemplate
	 */
	public AMJdbcTemplate getAmHomeJdbcTemplate() {
		return amHomeJdbcTemplate;
	}

	/**
	 * @param amHomeJdbcTemplate the amHomeJdbcTemplate to set
	 */
	public void setAmHomeJdbcTemplate(AMJdbcTemplate amHomeJdbcTemplate) {
		this.amHomeJdbcTemplate = amHomeJdbcTemplate;
	}

	@Override
	public List<String> getHeaderColumns(String tableName, String schemaName, int pfvId) {
		String constraintSql = "XA#QS_GET_HEADER_COLUMNS#SELECT";
		Object[] args = { tableName, schemaName, pfvId };
		// A DBO schema name, in any case, switches to a statement that takes no schema argument,
		// so the argument array shrinks to the table name and pfvId.
		if ("DBO".equalsIgnoreCase(schemaName)) {
			constraintSql = "XA#QS_GET_HEADER_COLUMNS_FOR_DBO#SELECT";
			args = new Object[] { tableName, pfvId };
		}
		List<String[]> constraintColumns = amHomeJdbcTemplate.query(constraintSql, homePlatformId, args, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("META_CONSTRAINT_TYPE") };
			}
		});
		ArrayList<String> shCols = new ArrayList<String>();
		ArrayList<String> pkCols = new ArrayList<String>();
		for (String[] c : constraintColumns) {
			if ("S".equals(c[1])) {
				shCols.add(c[0]);
			} else {
				pkCols.add(c[0]);
			}
		}
		// if We have S type constraint, then use it as header columns
		// or use PK as header columns
		if (shCols.size() == 0) {
			return pkCols;
		} else {
			return shCols;
		}
	}

	/**
	 * Resolves the archive folder and repository definition, derives the tag and legal hold flags
	 * from the user's roles, then reads the row on a fresh connection. If no row matches the
	 * UROWID, the returned object has no details set. Large object columns become a link whose
	 * JSON-like parameters are HTML-escaped. Any exception is printed and rethrown, and the
	 * finally block closes the result set, statement and connection in that order.
	 */
	@Override
	public QuickSearchSelectedRow getSelectedRow(int userId, String uRowID, int entityId, int repId, String schemaName,
			String tableName) throws Exception {
		QuickSearchSelectedRow selectedRow = new QuickSearchSelectedRow();

		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		String archiveFolderName = ilmMetadataDAO.getArchiveFolderName(repId);

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean query = repDAO.getRepositoryDetails(repId);

		UserDAO userDAO = (UserDAO) AMBeanFactory.get("UserDAO", homePlatformId);
		List<com.applimation.domain.impl.UserRoleBean> userRoles = userDAO.getUserRoles(userId);

		boolean showLegalHoldInfo = false;
		boolean showTagInfo = false;

		// One matching role is enough to set each flag: LEGAL_HOLD or SEARCH enables legal hold
		// details, and TAG_USER or TAG_ADMIN enables tags.
		for (UserRoleBean roleBean : userRoles) {
			if (roleBean.getRoleId() == SandConstants.LEGAL_HOLD_USER_ROLE
					|| roleBean.getRoleId() == SandConstants.SEARCH_USER_ROLE) {
				showLegalHoldInfo = true;
			}
			if (roleBean.getRoleId() == SandConstants.TAG_USER_ROLE
					|| roleBean.getRoleId() == SandConstants.TAG_ADMIN_ROLE) {
				showTagInfo = true;
			}
		}

		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", FASConstants.FAS_PLATFORM_ID);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The connection comes from the FAS platform factory for this repository definition,
			// with an empty list and a new TableBean as the other arguments.
			conn = connectionFactory.getConnection(query, true, new ArrayList<>(), new TableBean());

			stmt = conn.createStatement();
			// Schema and table are double-quoted with embedded quotes doubled, and the row id is
			// single-quoted with embedded single quotes doubled, so a name like a"b is sent as
			// "a""b".
			rs = stmt.executeQuery("SELECT * FROM " + "\"" + escapeSqlIdentifier(schemaName) + "\"" + "." + "\""
					+ escapeSqlIdentifier(tableName) + "\"" + " WHERE UROWID()=" + "'" + escapeSqlLiteral(uRowID) + "'");

			int columnCount = rs.getMetaData().getColumnCount();

			Map<String, String> row = new HashMap<String, String>();
			Map<String, String> tagRow = new HashMap<String, String>();
			// Only the first row is read; a UROWID is expected to match at most one row.
			if (rs.next()) {
				for (int i = 1; i <= columnCount; i++) {
					// Columns whose names start with APPLIMATION_ are left out of every map.
					if (!rs.getMetaData().getColumnName(i).startsWith("APPLIMATION_")) {
						String columnType = rs.getMetaData().getColumnTypeName(i);

						// if it is tag column then tag row should be generated
						// from tag information or raw column.
						if (rs.getMetaData().getColumnName(i).startsWith("ILM_METAFIELD")) {
							if (showTagInfo) {
								// A VARCHAR tag column holds several name=value pairs; any other
								// non-blank tag column is one value whose display name comes from
								// AM_META_TABLE_TAGS.
								if ("VARCHAR".equals(columnType) && rs.getString(i) != null) {
									tagRow.putAll(getTagRow(rs.getString(i)));
								} else if (rs.getString(i) != null && rs.getString(i).trim().length() > 0) {
									String tagColumnName = getTagColumnName(rs.getMetaData().getColumnName(i)).trim();
									String tagName = getTagName(entityId, archiveFolderName, tagColumnName);

									String tagValue = rs.getString(i);

									if ("DATE".equalsIgnoreCase(columnType) || "TIMESTAMP".equalsIgnoreCase(columnType)) {
										// Everything from the first ".00" is cut before parsing,
										// so a time part 10:15:30.000 becomes 10:15:30 to suit the
										// seconds-precision pattern below.
										int fractionIndex = tagValue.indexOf(".00");
										if (fractionIndex >= 0) {
											tagValue = tagValue.substring(0, fractionIndex);
										}
										ColumnBean columnBean = new ColumnBean();
										columnBean.setColumnName(rs.getMetaData().getColumnName(i));
										columnBean.setDisplayName(columnBean.getColumnName());
										// A ParseException here leaves through the catch block
										// below and aborts the whole row.
										long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tagValue)
												.getTime();
										// The DateFormat is configured from a column bean whose
										// display name equals the column name, and its result is
										// cast to String.
										tagValue = (String) new DateFormat(columnBean).format(new Timestamp(time));
									}

									tagRow.put(tagName, tagValue);
								}
							}
						} else if (!("BLOB".equals(columnType) || "CLOB".equals(columnType) || "UDCLOB".equals(columnType))) {
							// Numbers are normalised with stripTrailingZeros and toPlainString, so
							// "12.500" becomes "12.5" and "100" stays "100" rather than "1E+2".
							if (("NUMBER".equals(columnType) || "DECIMAL".equals(columnType)
									|| "BIGINT".equalsIgnoreCase(columnType) || "NUMERIC".equals(columnType)
									|| "INTEGER".equals(columnType) || "FLOAT".equals(columnType))
									&& rs.getString(i) != null) {
								// plain notation, without exponent or trailing zeros
								row.put(rs.getMetaData().getColumnName(i), ""
										+ new BigDecimal(rs.getString(i)).stripTrailingZeros().toPlainString());
							} else if (("DATE".equalsIgnoreCase(columnType) || "TIMESTAMP".equalsIgnoreCase(columnType))
									&& rs.getString(i) != null) {
								// Unlike the tag path, the value here is only trimmed before
								// parsing, with no fraction truncation.
								String date = rs.getString(i).trim();
								ColumnBean columnBean = new ColumnBean();
								columnBean.setColumnName(rs.getMetaData().getColumnName(i));
								columnBean.setDisplayName(columnBean.getColumnName());
								long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
								date = (String) new DateFormat(columnBean).format(new Timestamp(time));
								row.put(rs.getMetaData().getColumnName(i), date);
							} else {
								// Any other type is stored as the driver's string; a null value
								// stays null and is dropped later by sortResultsByColumnOrder.
								row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
							}
						} else {
							// large objects are shown through a link to the viewer page
							row.put(
									rs.getMetaData().getColumnName(i),
									"<a target=\"_blank\" href=\"showLargeObjects.htm?lobCriteriaText=[{\'repId\':\'"
											+ query.getRepositoryId() + "\',\'schemaName\':\'" + escapeHtml(schemaName)
											+ "\',\'tableName\':\'" + escapeHtml(tableName) + "\',\'columnName\':\'"
											+ escapeHtml(rs.getMetaData().getColumnName(i))
											+ "\',\'uniqueColumnName\':\'urowid()\',\'columnType\':\'" + escapeHtml(columnType)
											+ "\',\'operator\':\'=\',\'uniqueColumnValue\':\'" + escapeHtml(uRowID) + "\'}]"
											+ "\">Click To View</a>");
						}
					}
				}
				// Reorders the row by the entity's metadata column order; columns that the
				// metadata doesn't list are dropped at this point.
				row = sortResultsByColumnOrder(row, entityId, tableName);
				selectedRow.setRowDetails(row);
				selectedRow.setTagDetails(tagRow);

				// Must run here, while conn is still open, because the finally block closes it.
				selectedRow.setLegalHoldDetails(getLegalHoldDetails(conn, tableName, schemaName, uRowID, showLegalHoldInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing after the stack trace keeps the failure visible to the caller while the
			// finally block still releases resources.
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
		return selectedRow;
	}

	// doubles embedded single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Example: it's becomes it''s; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// doubles embedded double quotes so the name stays inside its quoted SQL identifier
	private static String escapeSqlIdentifier(String value) {
		// Example: a"b becomes a""b; null passes through unchanged.
		return value == null ? null : value.replace("\"", "\"\"");
	}

	// encodes HTML special characters for use inside a quoted attribute value
	private static String escapeHtml(String value) {
		// Null in gives null out; each of the five special characters becomes an entity, so a<b
		// becomes a&lt;b.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char ch = value.charAt(k);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Splits the value on a literal $ and then each segment on =, keeping only segments with an
	 * even number of parts and mapping the first part to the second. "dept=HR$owner=ops" gives two
	 * entries; "a=b=c" (three parts) and "flag" (one part) are skipped; "a=" splits to one part,
	 * because trailing empty strings are dropped.
	 */
	private HashMap<String, String> getTagRow (String tagColumnValue){
		HashMap<String, String> tagRow = new HashMap<String, String>();
		String[] tagColValues = tagColumnValue.split("\\$");
		String[] keyValueArray = null;
		for(String tagFormat:tagColValues){
			keyValueArray = tagFormat.split("=");
			if (keyValueArray != null && keyValueArray.length % 2 ==  0){
				tagRow.put(keyValueArray[0], keyValueArray[1]);
			}
		}
		return tagRow;
	}

	/**
	 * Returns an empty map when the flag is off. Otherwise it runs LHCases(':') aliased HOLD on
	 * the caller's connection and stores each row under the first column's name as the driver
	 * reports it, so later rows overwrite earlier ones. It closes only its own statement and
	 * result set and leaves the connection to the caller.
	 */
	private Map<String, String> getLegalHoldDetails(Connection conn, String tableName, String schemaName, String uRowID,
			boolean showLegalHoldInfo) throws Exception {
		HashMap<String, String> legalHoldRow = new HashMap<String, String>();

		if (showLegalHoldInfo) {
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery("SELECT LHCases(':') \"HOLD\" FROM " + "\"" + escapeSqlIdentifier(schemaName)
						+ "\"" + "." + "\"" + escapeSqlIdentifier(tableName) + "\"" + " WHERE UROWID()=" + "'"
						+ escapeSqlLiteral(uRowID) + "'");

				while (rs.next()) {
					legalHoldRow.put(rs.getMetaData().getColumnName(1), rs.getString(1));
				}
			} finally {
				if (rs != null && !rs.isClosed())
					rs.close();
				if (stmt != null && !stmt.isClosed())
					stmt.close();
			}
		}
		return legalHoldRow;
	}
	
	/**
	 * Runs raw SQL without a platform id and returns the first TAG_NAME. With no matching row,
	 * get(0) throws IndexOutOfBoundsException, which getSelectedRow prints and rethrows.
	 */
	private String getTagName(int entityId, String archiveFolderName, String tag_column_Name) {
		String query = "select TAG_NAME from AM_META_TABLE_TAGS where ENTITY_ID=? and "
				+ "TAG_COLUMN_NAME=? and ARCHIVE_FOLDER=?";
		List<String> tags = amHomeJdbcTemplate.query(query, new Object[] { entityId, tag_column_Name, archiveFolderName },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int arg1) throws SQLException {
						return rs.getString("TAG_NAME");
					}
				});

		return tags.get(0);
	}
	
	/**
	 * Drops the first four characters and lowercases the rest, so ILM_METAFIELD3 becomes
	 * metafield3; the caller only passes names that start with ILM_METAFIELD.
	 */
	private String getTagColumnName(String columnName) {
		int startIndex = "ILM_".length();
		String tagColumnName = columnName.substring(startIndex);
		return tagColumnName.toLowerCase();
	}

	@Override
	public List<String[]> getIndexColumns(long tableId) {
		String indexColSql = "XA#QS_GET_INDEX_COLUMNS#SELECT";
		List<String[]> indexColumns = amHomeJdbcTemplate.query(indexColSql, homePlatformId, new Object[] { tableId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_ID"), rs.getString("META_COLUMN_NAME"),
								rs.getString("DATA_TYPE") };
					}
				});
		return indexColumns;
	}

	@Override
	public List<String[]> getPrimaryKeyColumns(long tableId) {
		String indexColSql = "XA#QS_GET_PK_COLUMNS#SELECT";
		List<String[]> indexColumns = amHomeJdbcTemplate.query(indexColSql, homePlatformId, new Object[] { tableId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_ID"), rs.getString("META_COLUMN_NAME"),
								rs.getString("DATA_TYPE") };
					}
				});
		return indexColumns;
	}

	@Override
	public void insertIndexJobHeader(int repid, int jobid, String outputlocation, int userid) throws Exception {
		Timestamp currentDate = com.applimation.util.DateUtil.getCurrentDate();
		amHomeJdbcTemplate.update("AM#QSJobHeader#Insert", homePlatformId, new Object[] { repid, jobid, outputlocation,
				currentDate, currentDate, userid });
	}

	@Override
	public void insertIndexJobDetails(int jobid, String objName, String objType, long objId) throws Exception {
		int jobHeaderId = amHomeJdbcTemplate.queryForInt("AM#QSJobHeader#Select", homePlatformId, new Object[] { jobid });
		amHomeJdbcTemplate.update("AM#QSJobDetails#Insert", homePlatformId, new Object[] { jobHeaderId, objName, objType,
				objId });
	}

	@Override
	public int getIndexJobId(int repid, int entityId, int tableId) throws Exception {
		int jobId = -1;
		try {
			jobId = amHomeJdbcTemplate.queryForInt("AM#QSIndexJobId#Select", homePlatformId, new Object[] { repid });
		} catch (EmptyResultDataAccessException e) {
			return jobId;
		}
		return jobId;
	}

	@Override
	public boolean deleteIndexJobId(int jobId) throws Exception {
		// Steps: 1. Delete rows in detail table
		// 2. If any were deleted, delete the header row(s)
		int x = 0;
		int y = 0;
		if (jobId != -1) {
			y = amHomeJdbcTemplate.update("AM#QSIndexJobIdDelete#Delete", homePlatformId, new Object[] { jobId });
			if (y > 0)
				x = amHomeJdbcTemplate.update("AM#QSIndexJobIdHeader#Delete", homePlatformId, new Object[] { jobId });
		} else {
			y = amHomeJdbcTemplate.update("AM#QSIndexJobDetails#Delete", homePlatformId);
			if (y > 0)
				x = amHomeJdbcTemplate.update("AM#QSIndexJobHeader#Delete", homePlatformId);

		}
		return x > 0;
	}

	@Override
	public int getIndexedObjectJobId(long objectId) throws Exception {
		int jobId = -1;
		try {
			jobId = amHomeJdbcTemplate.queryForInt("AM#QSIndexObjectJobId#Select", homePlatformId,
					new Object[] { objectId });
		} catch (EmptyResultDataAccessException e) {
			return jobId;
		}
		return jobId;
	}
	
	@Override
	public int getDestinationRepId(String targetFolderName) {
		int repId = -1;
		try {
			repId = amHomeJdbcTemplate.queryForInt("GET#DESTINATION#REPID#FOR#TARGET#FOLDER", homePlatformId,
					new Object[] { targetFolderName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return repId;
	}

	@Override
	public List<Map<String, Integer>> getMetaTableIdforGivenEntityId(String tableName, int pfvId, int userId) {
		Timestamp currentDate = com.applimation.util.DateUtil.getCurrentDate();
		List<Map<String, Integer>> entityTableList = new ArrayList<Map<String, Integer>>();
		try {
			entityTableList = amHomeJdbcTemplate.query("GET#META#TABLEID#FOR#GIVEN#ENTITY", homePlatformId, new Object[] {
					tableName, pfvId, userId, currentDate, currentDate }, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					Map<String, Integer> entityTableMap = new HashMap<String, Integer>();
					entityTableMap.put("ENTITY_ID", rs.getInt("ENTITY_ID"));
					entityTableMap.put("META_TABLE_ID", rs.getInt("META_TABLE_ID"));
					entityTableMap.put("SCHEMA_ID", rs.getInt("META_SCHEMA_ID"));
					return entityTableMap;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityTableList;
	}

	@Override
	public String getTechViewQuery(List<ColumnBean> columns, String tableName,String schemaName, boolean includeWhere) throws Exception{
		SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
		String sqlQuery = sandQueryConstructUtil.generateQuickSearchTechViewSelectQuery(columns, tableName,schemaName, includeWhere);
		return sqlQuery;
		
	}
	/**
	 * The row mapper fills a TreeMap keyed by META_COLUMN_ORDER as a side effect, and the list
	 * that query returns is ignored. Iteration is therefore in ascending order, and two columns
	 * with the same order value keep only the later one.
	 */
	private Map<Integer, String> getColumnOrder(int entityId, String tableName) {
		final Map<Integer, String> columnOrderMap = new TreeMap<Integer, String>();
		String query = "select AMC.META_COLUMN_NAME,AMC.META_COLUMN_ORDER from "
				+ "XA_ENTITIES XE ,XA_ENTITY_TABLES XET ,AM_META_TABLES AMT,AM_META_COLUMNS AMC "
				+ " where XE.ENTITY_ID=? and XET.ENTITY_ID=XE.ENTITY_ID and AMT.META_TABLE_ID=XET.META_TABLE_ID and "
				+ "AMT.META_TABLE_NAME=? and AMC.META_TABLE_ID=AMT.META_TABLE_ID order by AMC.META_COLUMN_ORDER";
		amHomeJdbcTemplate.query(query, new Object[] { entityId, tableName.trim() }, new RowMapper() {
			public Object mapRow(ResultSet rs, int arg1) throws SQLException {
				columnOrderMap.put(rs.getInt(2), rs.getString(1));
				return rs.getString(1);
			}
		});

		return columnOrderMap;
	}

	/**
	 * Walks the order map and copies each listed column that has a non-null value into a
	 * LinkedHashMap. Example: order {1:ID, 2:NAME} with row {NAME:x, ID:7, EXTRA:y} gives {ID:7,
	 * NAME:x}, and EXTRA is dropped.
	 */
	private Map<String, String> sortResultsByColumnOrder(Map<String, String> row, int entityId, String tableName) {
		Map<Integer, String> orderMap = getColumnOrder(entityId, tableName);
		Map<String, String> columnOrderedResults = new LinkedHashMap<String, String>();
		for (Map.Entry<Integer, String> orderSet : orderMap.entrySet()) {
			String columnName = orderSet.getValue();
			String columnValue = row.get(columnName);
			if (columnValue != null) {
				columnOrderedResults.put(columnName, columnValue);
			}
		}
		return columnOrderedResults;
	}
	
	@Override
	public List<ApplicationAttrDataBean> getIndexedArchiveAreaList(int amUserId) throws Exception {
		List<ApplicationAttrDataBean> appAttrDataBean = new ArrayList<ApplicationAttrDataBean>();
		Timestamp currentDate = com.applimation.util.DateUtil.getCurrentDate();
		Object[] args = { String.valueOf(amUserId), currentDate, currentDate };
		appAttrDataBean = (ArrayList<ApplicationAttrDataBean>) amHomeJdbcTemplate.query("GET#INDEXED#ARCHIVE#AREA",
				getHomePlatformId(), args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ApplicationAttrDataBean appDataBean = new ApplicationAttrDataBean();
						if (rs.getString("DEST_REPOSITORY_DESC") != null && !rs.getString("DEST_REPOSITORY_DESC").equals("")) {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_DESC") + " - "
									+ rs.getString("ARCHIVE_AREA_NAME"));
						} else {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_NAME") + " - "
									+ rs.getString("ARCHIVE_AREA_NAME"));
						}
						appDataBean.setRepID(rs.getString("AREAID"));
						return appDataBean;
					}
				});
		Collections.sort(appAttrDataBean);
		return appAttrDataBean;
	}
	
	@Override
	public TableBean validateEntity(final int entityId, DataRepositoryDefBean repositoryBean, List<String> roles, int userId) {
		String errorMessage = "";
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		TableBean entityDrivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repositoryBean.getRepositoryId(),
				entityId, userId, true, true);
		if (entityDrivingTableBean == null) {
			return null;
		}

		// validate the entity definition
		List<TableBean> entityTableBeanList = ilmMetadataDAO.getEntityTableBeans(repositoryBean.getRepositoryId(), entityId,
				userId, false, true);

		Set<TableBean> childTableBeanSet = new HashSet<TableBean>();

		for (TableBean entityTableBean : entityTableBeanList) {
			childTableBeanSet.addAll(ilmMetadataDAO.getChildTableSet(entityTableBean, entityTableBeanList));
		}

		// The driving table plus its distinct reachable children must equal the entity's table
		// count; for example, 4 entity tables need 3 children, so a child set of 2 fails.
		if (entityTableBeanList.size() != childTableBeanSet.size() + 1) {
			// all tables are not reachable from the driving table.
			errorMessage = "Invalid Entity Definition: All entity tables are not reachable from the driving table";
			logger.info(entityId + "----" + errorMessage);
			return null;
		}

		// Fetches the entity's declared constraints so that each child table can be matched
		// against them below.
		List<ConstraintBean> entityConstraintBeanList = amHomeJdbcTemplate.query("FAS#GET_ENTITY_CONSTRAINTS",
				getHomePlatformId(), new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ConstraintBean constraintBean = new ConstraintBean();
						constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
						constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
						constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
						constraintBean.setRefSchema(rs.getString("R_OWNER"));
						constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
						constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));
						return constraintBean;
					}
				});

		List<String> unConnectedTables = new ArrayList<String>();
		for (TableBean childTableBean : childTableBeanSet) {
			List<ConstraintBean> childTableConstraintsList = childTableBean.getConstraintList();
			boolean constraintFound = false;
			// Matching uses ConstraintBean equality through contains. A matched constraint is
			// removed, so no second child table can claim it, and a table with no match is
			// reported as unconnected.
			for (ConstraintBean constraintBean : childTableConstraintsList) {
				if (entityConstraintBeanList.contains(constraintBean)) {
					constraintFound = true;
					entityConstraintBeanList.remove(constraintBean);
				}
			}
			if (!constraintFound)
				unConnectedTables.add(childTableBean.getName());
		}

		if (unConnectedTables.size() > 0) {
			String tablesList = "";
			for (String unconnTable : unConnectedTables) {
				tablesList += unconnTable + ",";
			}
			// Drops the trailing comma, so "A,B," becomes "A,B".
			tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
			errorMessage = "Invalid Entity Definition: Entity Constraints for the tables " + tablesList
					+ " are undefined";
			logger.info(entityId + "----" + errorMessage);
			return null;
		}

		return entityDrivingTableBean;
	}

	
}
