package com.valmeto.fas.services.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.connection.FASConnectionFactory;

/** The purge and restore example of the README: admin data, the example rows put into a store by its script. */
class PurgeExample {

	static JdbcTemplate start() throws Exception {
		HostJobRunner.start();
		JdbcTemplate home = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		HostJobRunner.executeScript(home, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(home, new FileSystemResource("examples/purge.sql"));
		return home;
	}

	/** Runs examples/purge-rain.sh or purge-sand.sh with the environment the program hands its store tools. */
	static void loadStore(String flavour) throws Exception {
		// The merged error stream leaves one stream to read. Reading it all before waitFor keeps
		// the script from blocking on a full pipe.
		ProcessBuilder builder = new ProcessBuilder("sh", "examples/purge-" + flavour + ".sh").redirectErrorStream(true);
		Map<String, String> env = builder.environment();
		env.putAll(RainCLI.getToolEnvironment());
		// The store directory is handed over both as a JVM option and as an environment variable.
		env.put("FAS_JAVA_OPTS", "-Dfas.sand.storeDir=" + System.getProperty("fas.sand.storeDir"));
		env.put("SAND_STORE_DIR", System.getProperty("fas.sand.storeDir"));
		env.put("PURGE_EXAMPLE_DIR", new File(System.getProperty("amhome.dir"), "purge-example").getPath());
		Process process = builder.start();
		String output = IOUtils.toString(process.getInputStream(), "UTF-8");
		// The script's output becomes the failure message when the exit code is not 0.
		assertEquals(output, 0, process.waitFor());
	}

	/** The rows of a query on the restore destination 700, one "a|b" text a row. */
	static List<String> destination(String sql) {
		return rows(JdbcTemplateFactory.getJdbcTemplateForApps(700), sql);
	}

	/** The rows of a query on an archive folder's store, through the store's JDBC connections. */
	static List<String> store(int repId, String sql) throws Exception {
		DataRepositoryDefBean repository = ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(repId);
		// The connection factory bean is looked up by the folder's platform id.
		Connection connection = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repository.getPlatformId()))
				.getConnection(repository, false, new ArrayList<Object>(), null);
		try {
			// With suppressClose set, JdbcTemplate leaves the connection open; the finally block
			// closes it.
			return rows(new JdbcTemplate(new SingleConnectionDataSource(connection, true)), sql);
		} finally {
			connection.close();
		}
	}

	static List<String> rows(JdbcTemplate template, String sql) {
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> row : template.queryForList(sql)) {
			StringBuilder text = new StringBuilder();
			for (Object value : row.values()) {
				// Values are joined with "|" and a null prints as "null", so a row reads like
				// "1001|false".
				text.append(text.length() > 0 ? "|" : "").append(value);
			}
			rows.add(text.toString());
		}
		return rows;
	}

	static List<String> list(String... rows) {
		return Arrays.asList(rows);
	}
}
