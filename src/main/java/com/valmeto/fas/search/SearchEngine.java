package com.valmeto.fas.search;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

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

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
}
