/*
 * Publishes the visualization examples and asks, through HostCall, which archived entities a user
 * can open. Before every test, the admin and visualization scripts run, and the report server
 * directory is replaced with a fresh copy of examples/visualization. That directory is named by
 * the visualization.server.dir property under AMBeanFactory.mainPath.
 */
package com.valmeto.fas.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;

/**
 * The archived entities published for data visualization (V2) through the start's call mode, as the README runs it:
 * report server folders with a catalog (examples/visualization: /Orders, /Invoices) named as an archived entity.
 */
public class ShowLogicalEntitiesDAOImplTest {

	@Before
	public void archiveAndPublish() throws Exception {
		HostJobRunner.start();
		JdbcTemplate repository = (JdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/visualization.sql"));
		File server = new File(AMBeanFactory.mainPath, System.getProperty("visualization.server.dir"));
		// Deleting first leaves only the example folders in the server directory.
		FileUtils.deleteDirectory(server);
		FileUtils.copyDirectory(new File("examples/visualization"), server);
	}

	/**
	 * The arguments are the bean name, the method name and the method's arguments as strings.
	 */
	private static Object call(String... args) throws Exception {
		return HostCall.call(Arrays.asList(args));
	}

	@Test
	public void listsTheArchivedEntitiesThatHaveAPublishedCatalog() throws Exception {
		// User 1 gets only /Orders, mapped to the entity ORDERS.
		assertEquals(Collections.singletonMap("/Orders", "ORDERS"), call("showLogicalEntitiesDAO", "getPublishedEntities", "1", "/"));
	}

	@Test
	public void listsNoneForAUserWithoutRoles() throws Exception {
		// User 949 has no roles, so the map is empty.
		assertTrue(((Map<?, ?>) call("showLogicalEntitiesDAO", "getPublishedEntities", "949", "/")).isEmpty());
	}
}
