// Stand-in for the host's table copy DAO (com.applimation.dao.CopyTableDataDAO, bean "copyTableDataDAO", served for any
// application database platform): copies the rows a query selects on one database into a table of another, over JDBC.
package com.applimation.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

import com.applimation.domain.impl.ColumnBean;

public class CopyTableDataDAO {

	private static final Log logger = LogFactory.getLog(CopyTableDataDAO.class);

	/**
	 * Copies the rows of selectQuery (run on the source; its select list gives the values of the columns, in order) into
	 * destSchemaName."tableName" on the target; returns the number of rows copied.
	 *
	 * @param jobStepId job step of the copy, for the log (-1: none)
	 * @param platformId platform of the target database
	 * @param sourceRepId repository of the source (-1: not a repository)
	 * @param targetRepId repository of the target
	 * @param insertCommitInterval rows between commits of the target (null: the caller commits); used when commit
	 * @param fetchSize rows fetched at a time from the source (null: the driver's default)
	 * @param parallelInsertDegree degree of parallel insert the target may use (a hint; null or 1: none)
	 * @param insertHint optimizer hint text put in the insert (null: none)
	 * @param truncateTarget whether to delete the target table's rows first
	 * @param commit whether to commit the target (every insertCommitInterval rows and at the end)
	 */
	public long copyTableDataUsingJDBC(String tableName, String destSchemaName, List<ColumnBean> columns,
			String selectQuery, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int jobStepId,
			int platformId, int sourceRepId, int targetRepId, String insertCommitInterval, String fetchSize,
			String parallelInsertDegree, String insertHint, boolean truncateTarget, boolean commit) throws SQLException {
		String targetTable = (destSchemaName == null || destSchemaName.trim().length() == 0 ? "" : destSchemaName + ".")
				+ quote(tableName);
		StringBuilder insert = new StringBuilder("INSERT ");
		String hint = insertHint;
		if (hint == null && parallelInsertDegree != null && toInt(parallelInsertDegree, 1) > 1) {
			hint = "PARALLEL(" + quote(tableName) + "," + toInt(parallelInsertDegree, 1) + ")";
		}
		if (hint != null) {
			insert.append("/*+ ").append(hint).append(" */ ");
		}
		insert.append("INTO ").append(targetTable).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			insert.append(i == 0 ? "" : ", ").append(quote(columns.get(i).getColumnName()));
			values.append(i == 0 ? "?" : ", ?");
		}
		insert.append(") VALUES (").append(values).append(')');
		int commitInterval = toInt(insertCommitInterval, 0);
		int batchSize = commitInterval > 0 ? Math.min(commitInterval, 1000) : 1000;

		Connection source = DataSourceUtils.getConnection(sourceJdbcTemplate.getDataSource());
		Connection target = DataSourceUtils.getConnection(targetJdbcTemplate.getDataSource());
		long rowCount = 0;
		try {
			if (truncateTarget) {
				Statement delete = target.createStatement();
				try {
					delete.executeUpdate("DELETE FROM " + targetTable);
				} finally {
					delete.close();
				}
			}
			Statement select = source.createStatement();
			PreparedStatement ps = target.prepareStatement(insert.toString());
			try {
				int size = toInt(fetchSize, 0);
				if (size > 0) {
					select.setFetchSize(size);
				}
				ResultSet rs = select.executeQuery(selectQuery);
				int inBatch = 0;
				long sinceCommit = 0;
				while (rs.next()) {
					for (int i = 0; i < columns.size(); i++) {
						ps.setObject(i + 1, rs.getObject(i + 1));
					}
					ps.addBatch();
					rowCount++;
					sinceCommit++;
					if (++inBatch == batchSize) {
						ps.executeBatch();
						inBatch = 0;
					}
					if (commit && commitInterval > 0 && sinceCommit >= commitInterval) {
						if (inBatch > 0) {
							ps.executeBatch();
							inBatch = 0;
						}
						commit(target);
						sinceCommit = 0;
					}
				}
				if (inBatch > 0) {
					ps.executeBatch();
				}
				rs.close();
			} finally {
				ps.close();
				select.close();
			}
			if (commit) {
				commit(target);
			}
		} finally {
			DataSourceUtils.releaseConnection(source, sourceJdbcTemplate.getDataSource());
			DataSourceUtils.releaseConnection(target, targetJdbcTemplate.getDataSource());
		}
		logger.info("Copied " + rowCount + " rows into " + targetTable + " of repository " + targetRepId
				+ (jobStepId > 0 ? " (job step " + jobStepId + ")" : ""));
		return rowCount;
	}

	private static void commit(Connection connection) throws SQLException {
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
	}

	private static String quote(String name) {
		return name.startsWith("\"") ? name : "\"" + name + "\"";
	}

	private static int toInt(String value, int otherwise) {
		if (value == null || value.trim().length() == 0) {
			return otherwise;
		}
		return Integer.parseInt(value.trim());
	}
}
