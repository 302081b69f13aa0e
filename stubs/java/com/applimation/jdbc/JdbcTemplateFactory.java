// Stand-in for the host's factory of JdbcTemplates over application databases (com.applimation.jdbc.JdbcTemplateFactory):
// connects to the database of a repository from the repository's attributes: JDBC_URL, APPS_LOGIN (the login user),
// APPS_PASSWORD (encrypted with the "encryptor" bean), and the driver JDBC_DRIVER, else the DRIVER_TYPE of the
// repository's platform.
package com.applimation.jdbc;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;

public class JdbcTemplateFactory {

	private static final Log logger = LogFactory.getLog(JdbcTemplateFactory.class);

	public static final String ATTR_JDBC_URL = "JDBC_URL";

	public static final String ATTR_JDBC_DRIVER = "JDBC_DRIVER";

	public static final String ATTR_LOGIN = "APPS_LOGIN";

	public static final String ATTR_PASSWORD = "APPS_PASSWORD";

	/** The environment of the application itself (the only one here). */
	public static final int ENVIRONMENT_APPS = 1;

	private JdbcTemplateFactory() {
	}

	/** A JdbcTemplate over the repository's database, committing each statement. */
	public static JdbcTemplate getJdbcTemplateForApps(int repId) {
		return getJdbcTemplateForApps(repId, ENVIRONMENT_APPS, true);
	}

	/**
	 * A JdbcTemplate over one connection to the repository's database: getDataSource().getConnection() always gives
	 * that connection, so a caller that does not auto-commit commits it that way.
	 */
	public static JdbcTemplate getJdbcTemplateForApps(int repId, int environmentType, boolean autoCommit) {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		HashMap<String, String> attributes = repDAO.getRepositoryAttributeNameValue(repId);
		String url = attributes.get(ATTR_JDBC_URL);
		if (url == null || url.trim().length() == 0) {
			throw new IllegalStateException("Repository " + repId + " has no " + ATTR_JDBC_URL + " attribute");
		}
		String driver = attributes.get(ATTR_JDBC_DRIVER);
		if (driver == null || driver.trim().length() == 0) {
			driver = platformDriver(repId);
		}
		String password = attributes.get(ATTR_PASSWORD);
		if (password != null && password.length() > 0) {
			password = ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(password);
		}
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource(url.trim(), attributes.get(ATTR_LOGIN),
				password == null ? "" : password, true);
		if (driver != null && driver.trim().length() > 0) {
			dataSource.setDriverClassName(driver.trim());
		}
		dataSource.setAutoCommit(autoCommit);
		logger.debug("JdbcTemplate for repository " + repId + " (environment " + environmentType + "): " + url);
		return new JdbcTemplate(dataSource);
	}

	private static String platformDriver(int repId) {
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		return amJdbcTemplate.queryForObject("SELECT MAX(P.DRIVER_TYPE) FROM AM_DATA_REPOSITORY R JOIN AM_PLATFORMS P"
				+ " ON P.PLATFORM_ID = R.PLATFORM_ID WHERE R.REP_ID = ?", new Object[] { repId }, String.class);
	}
}
