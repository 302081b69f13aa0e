package com.valmeto.fas.connection;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.util.FormatUtil;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * Opens connections to the archive store of a store repository (bean "FASConnectionFactory" per store platform).
 * <p>
 * The JDBC driver and the URL template are settings; the template's $HOSTNAME, $PORTNAME, $DATABASENAME and
 * $USERNAME are filled from the repository's attributes (host, port, archive folder, user), read through the host's
 * dataRepositoryDAO; the password attribute is kept encrypted and decrypted with the host's encryptor. The
 * connections are the platform's FASConnection (bean "FASConnection" of the same platform).
 */
public class FASConnectionFactory {

	private static final Log logger = LogFactory.getLog(FASConnectionFactory.class);

	private int homePlatformId = 1;

	private int platformId;

	private String driverClassName;

	private String urlTemplate;

	private String hostAttribute = "SM_HOST";

	private String portAttribute = "SM_PORT";

	private String userAttribute = "SM_ARCHIVE_USER";

	private String passwordAttribute = "SM_ARCHIVE_PASSWORD";

	private String databaseAttribute = "SM_ARCHIVE_NAME";

	private boolean columnsListFromFas = true;

	/**
	 * A connection to the repository's archive store.
	 * 
	 * @param repositoryBean the store repository
	 * @param formatResult whether the result sets format the values of the given columns
	 * @param columnList the columns (ColumnBean) whose values are formatted, with their formatters
	 * @param tableBean the table the columns belong to, if any
	 */
	public Connection getConnection(DataRepositoryDefBean repositoryBean, boolean formatResult, List<?> columnList,
			TableBean tableBean) throws Exception {
		Map<String, String> repAttrs = getRepositoryAttributes(repositoryBean.getRepositoryId());
		List<ColumnBean> columns = new ArrayList<ColumnBean>();
		if (columnList != null) {
			for (Object column : columnList) {
				if (column instanceof ColumnBean) {
					columns.add((ColumnBean) column);
				}
			}
		}
		if (!columnsListFromFas) {
			setFormatters(columns, tableBean, repositoryBean.getRepositoryId());
		}
		FASConnection connection = (FASConnection) AMBeanFactory.get("FASConnection", platformId);
		connection.setHomePlatformId(homePlatformId);
		connection.open(openStoreConnection(repAttrs), columns, tableBean, formatResult);
		return connection;
	}

	/**
	 * A JdbcTemplate over the repository's archive store; each of its connections is a FASConnection made as by
	 * getConnection.
	 */
	public JdbcTemplate getFASJdbcTemplate(final DataRepositoryDefBean repositoryBean, final boolean formatResult,
			final ArrayList<?> columnList, final TableBean tableBean) throws Exception {
		return new JdbcTemplate(new AbstractDataSource() {
			public Connection getConnection() throws SQLException {
				try {
					return FASConnectionFactory.this.getConnection(repositoryBean, formatResult, columnList, tableBean);
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					throw new SQLException("Cannot connect to the archive store of repository "
							+ repositoryBean.getRepositoryId() + ": " + e.getMessage(), e);
				}
			}

			public Connection getConnection(String username, String password) throws SQLException {
				return getConnection();
			}
		});
	}

	/**
	 * Whether the column beans handed to getConnection come with their formatters (true, the default) or get them
	 * from their data types here (false; only columns without a formatter get one).
	 */
	public void setColumnsListFromFas(boolean columnsListFromFas) {
		this.columnsListFromFas = columnsListFromFas;
	}

	public boolean isColumnsListFromFas() {
		return columnsListFromFas;
	}

	protected void setFormatters(List<ColumnBean> columns, TableBean tableBean, int repId) {
		for (ColumnBean column : columns) {
			if (column.getFormatter() == null && column.getColumnType() != null) {
				column.setFormatter(FormatUtil.getFormatter(column, tableBean, repId, column.getColumnType()));
			}
		}
	}

	/** The repository's attributes, with the password decrypted. */
	protected Map<String, String> getRepositoryAttributes(int repId) {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		Map<String, String> repAttrs = new HashMap<String, String>(repDAO.getRepositoryAttributeNameValue(repId));
		String password = repAttrs.get(passwordAttribute);
		if (password != null && password.length() > 0) {
			repAttrs.put(passwordAttribute, ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(password));
		}
		return repAttrs;
	}

	protected Connection openStoreConnection(Map<String, String> repAttrs) throws Exception {
		if (driverClassName == null || urlTemplate == null) {
			throw new IllegalStateException("The archive store driver and URL template of platform " + platformId
					+ " are not set");
		}
		Class.forName(driverClassName);
		String url = getUrl(urlTemplate, repAttrs);
		logger.debug("Connecting to the archive store " + url);
		Properties info = new Properties();
		if (repAttrs.get(userAttribute) != null) {
			info.put("user", repAttrs.get(userAttribute));
		}
		if (repAttrs.get(passwordAttribute) != null) {
			info.put("password", repAttrs.get(passwordAttribute));
		}
		return DriverManager.getConnection(url, info);
	}

	/** The URL template filled with the repository's host, port, database (archive folder) and user. */
	protected String getUrl(String template, Map<String, String> repAttrs) {
		String url = template;
		url = url.replace("$USERNAME", valueOf(repAttrs.get(userAttribute)));
		url = url.replace("$HOSTNAME", valueOf(repAttrs.get(hostAttribute)));
		url = url.replace("$PORTNAME", valueOf(repAttrs.get(portAttribute)));
		url = url.replace("$DATABASENAME", getDatabaseName(repAttrs));
		return url;
	}

	/** The store database of the archive folder. */
	protected String getDatabaseName(Map<String, String> repAttrs) {
		String database = repAttrs.get(databaseAttribute);
		if (database == null || database.trim().length() == 0) {
			throw new IllegalArgumentException("The repository has no " + databaseAttribute + " attribute");
		}
		return database.trim();
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getPlatformId() {
		return platformId;
	}

	/** The store platform whose FASConnection this factory opens. */
	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	public String getHostAttribute() {
		return hostAttribute;
	}

	public void setHostAttribute(String hostAttribute) {
		this.hostAttribute = hostAttribute;
	}

	public String getPortAttribute() {
		return portAttribute;
	}

	public void setPortAttribute(String portAttribute) {
		this.portAttribute = portAttribute;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}

	public String getPasswordAttribute() {
		return passwordAttribute;
	}

	public void setPasswordAttribute(String passwordAttribute) {
		this.passwordAttribute = passwordAttribute;
	}

	public String getDatabaseAttribute() {
		return databaseAttribute;
	}

	public void setDatabaseAttribute(String databaseAttribute) {
		this.databaseAttribute = databaseAttribute;
	}
}
