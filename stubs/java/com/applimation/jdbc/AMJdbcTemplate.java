// Stand-in for the host engine's repository JdbcTemplate (com.applimation.jdbc.AMJdbcTemplate): a Spring JdbcTemplate
// whose methods that take an SQL key and a platform id run the SQL text the catalogue holds for that key.
// The catalogue is every resource sql/*.xml on the class path (java.util.Properties XML: key -> SQL text).
package com.applimation.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class AMJdbcTemplate extends JdbcTemplate {

	public static final String BEAN_NAME = "amJdbcTemplate";

	private static Properties catalogue;

	public String getStatement(String key, int platformId) {
		String sql = catalogue().getProperty(key + "." + platformId, catalogue().getProperty(key));
		if (sql == null) {
			throw new IllegalArgumentException("No SQL in the catalogue for key " + key);
		}
		return sql.trim();
	}

	private static synchronized Properties catalogue() {
		if (catalogue == null) {
			Properties all = new Properties();
			try {
				for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:sql/*.xml")) {
					InputStream in = resource.getInputStream();
					try {
						all.loadFromXML(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the SQL catalogue", e);
			}
			catalogue = all;
		}
		return catalogue;
	}

	public List query(String key, int platformId, RowMapper rowMapper) {
		return query(getStatement(key, platformId), rowMapper);
	}

	public List query(String key, int platformId, Object[] args, RowMapper rowMapper) {
		return query(getStatement(key, platformId), args, rowMapper);
	}

	public Object query(String key, int platformId, Object[] args, ResultSetExtractor extractor) {
		return query(getStatement(key, platformId), args, extractor);
	}

	public int queryForInt(String key, int platformId) {
		return queryForInt(getStatement(key, platformId));
	}

	public int queryForInt(String key, int platformId, Object[] args) {
		return queryForInt(getStatement(key, platformId), args);
	}

	public long queryForLong(String key, int platformId, Object[] args) {
		return queryForLong(getStatement(key, platformId), args);
	}

	public Object queryForObject(String key, int platformId, Class<? extends String> requiredType) {
		return queryForObject(getStatement(key, platformId), requiredType);
	}

	public <T> T queryForObject(String key, int platformId, Object[] args, RowMapper<T> rowMapper) {
		return queryForObject(getStatement(key, platformId), args, rowMapper);
	}

	public <T> T queryForObject(String key, int platformId, Object[] args, Class<T> requiredType) {
		return queryForObject(getStatement(key, platformId), args, requiredType);
	}

	public int update(String key, int platformId) {
		return update(getStatement(key, platformId));
	}

	public int update(String key, int platformId, Object[] args) {
		return update(getStatement(key, platformId), args);
	}
}
