package com.valmeto.fas.connection;

import java.util.Map;

/**
 * Opens connections to Sand archive stores (platform FAS). The repository attributes are the SSA ones (SSA_HOST,
 * SSA_PORT, SSA_ARCHIVE_USER, SSA_ARCHIVE_PASSWORD); the database is the archive folder SM_ARCHIVE_NAME in upper
 * case, as Sand names its databases.
 * <p>
 * Callers that open their own JDBC connections read the driver and URL template from SAND_DRIVER and SAND_URL
 * after getdriverandurl().
 */
public class SandConnectionFactory extends FASConnectionFactory {

	/** The JDBC driver class of the Sand stores; set by getdriverandurl(). */
	public static String SAND_DRIVER;

	/**
	 * The JDBC URL template of the Sand stores, with $USERNAME, $HOSTNAME, $PORTNAME and $DATABASENAME; set by
	 * getdriverandurl().
	 */
	public static String SAND_URL;

	public SandConnectionFactory() {
		setHostAttribute("SSA_HOST");
		setPortAttribute("SSA_PORT");
		setUserAttribute("SSA_ARCHIVE_USER");
		setPasswordAttribute("SSA_ARCHIVE_PASSWORD");
		setDatabaseAttribute("SM_ARCHIVE_NAME");
	}

	/** Publishes this factory's driver class and URL template in SAND_DRIVER and SAND_URL. */
	public void getdriverandurl() {
		if (getDriverClassName() == null || getUrlTemplate() == null) {
			throw new IllegalStateException("The Sand archive store driver and URL template are not set");
		}
		SAND_DRIVER = getDriverClassName();
		SAND_URL = getUrlTemplate();
	}

	@Override
	protected String getDatabaseName(Map<String, String> repAttrs) {
		return super.getDatabaseName(repAttrs).toUpperCase();
	}
}
