/*
 * Drives the visualization repository DAO by class name through HostCall. The server directory is
 * replaced before each test with a copy of examples/visualization, so deletions made in one test
 * do not reach another. The tests check the folder list, the items of each folder keyed by
 * path^^folder name, item deletion on disk, not-found errors, and the server's host and port taken
 * from system properties.
 */
package com.valmeto.fas.visualization.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.visualization.bean.DataVisualizationFolder;
import com.valmeto.fas.visualization.bean.DataVisualizationFolderItems;
import com.valmeto.fas.visualization.dao.VisulizationServerDAO;

import jet.server.api.rmi.RemoteRptServer;

/** The report server's folders and items (V1) through the start's call mode, as the README runs it. */
public class VisualizationRepositoryDAOImplTest {

	/**
	 * The class name the helpers pass as the first argument of every HostCall.
	 */
	private static final String DAO = VisualizationRepositoryDAOImpl.class.getName();

	/**
	 * The current test's server directory, under AMBeanFactory.mainPath.
	 */
	private File server;

	private static Object call(String... args) throws Exception {
		return HostCall.call(Arrays.asList(args));
	}

	@Before
	public void publishExampleReports() throws Exception {
		// Starts the host before each test, ahead of resolving the server directory from mainPath
		// and the visualization.server.dir property.
		HostJobRunner.start();
		server = new File(AMBeanFactory.mainPath, System.getProperty("visualization.server.dir"));
		// Deleting first keeps files left by an earlier test from surviving the copy.
		FileUtils.deleteDirectory(server);
		FileUtils.copyDirectory(new File("examples/visualization"), server);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsFoldersAndTheirItemsAndDeletesAnItem() throws Exception {
		// Three folders come back, and the third is checked as ORDERS, so the order the DAO
		// returns them in is part of what is tested.
		List<DataVisualizationFolder> folders = (List<DataVisualizationFolder>) call(DAO, "listFolders", "userName=admin");
		assertEquals(3, folders.size());
		DataVisualizationFolder orders = folders.get(2);
		assertEquals("ORDERS", orders.getFolderName());
		assertEquals("/Orders", orders.getPathName());
		assertEquals("Orders.cat", orders.getCatalogName());

		Map<String, List<DataVisualizationFolderItems>> all = (Map<String, List<DataVisualizationFolderItems>>) call(DAO,
				"getAllFolderItems", "userName=admin");
		// Keys join path and folder name with ^^, for example /Orders^^ORDERS.
		assertEquals(1, all.get("/Customers^^Customers").size());
		List<DataVisualizationFolderItems> items = all.get("/Orders^^ORDERS");
		assertEquals(4, items.size());
		DataVisualizationFolderItems summary = items.get(1);
		assertEquals("OrderSummary.cls", summary.getItemName());
		assertEquals("Order summary", summary.getItemDisplayName());
		assertEquals("REPORT", summary.getItemType());
		assertEquals("jdoe", summary.getCreatedBy());
		assertEquals("Orders.cat", summary.getCatalogName());
		assertEquals("DASHBOARD", items.get(2).getItemType());
		assertEquals("LIBRARY_COMPONENT", items.get(3).getItemType());

		// Two items go in one call, separated by ;, with the folder written both without and with
		// a leading slash. Both files leave the disk, and the folder drops from 4 items to 2.
		assertEquals(Boolean.TRUE, call(DAO, "deleteObjects", "userName=admin",
				"folderName=Orders&itemName=OldOrders.cls;folderName=/Orders&itemName=Sales.dsh"));
		assertFalse(new File(server, "Orders/OldOrders.cls").exists());
		assertFalse(new File(server, "Orders/Sales.dsh").exists());
		items = ((Map<String, List<DataVisualizationFolderItems>>) call(DAO, "listFolderItems", "userName=admin",
				"pathName=/Orders&folderName=ORDERS")).get("/Orders^^ORDERS");
		assertEquals(2, items.size());
	}

	@Test
	public void namesTheFolderOrItemNotFound() throws Exception {
		// A missing folder and a missing item give the same message prefix; for the item, the
		// message names the full path /Orders/Missing.cls.
		assertFails("The following folder is not found: /Sales", "listFolderItems", "userName=admin",
				"pathName=/Sales&folderName=Sales");
		assertFails("The following folder is not found: /Orders/Missing.cls", "deleteObjects", "userName=admin",
				"folderName=Orders&itemName=Missing.cls");
		// The failed delete leaves the folder's other files in place.
		assertTrue(new File(server, "Orders/OrderSummary.cls").exists());
	}

	@Test
	public void reachesTheServerAtTheSettingsHostAndPort() throws Exception {
		RemoteRptServer remoteServer = ((VisulizationServerDAO) AMBeanFactory.get("visualizationServerDAO"))
				.getVisualizationServerInstance();
		// The host and port come from the informia.visualizationHost and
		// informia.visualizationPort system properties.
		assertEquals(System.getProperty("informia.visualizationHost"), remoteServer.getHost());
		assertEquals(System.getProperty("informia.visualizationPort"), remoteServer.getPort());
	}

	/**
	 * Puts the DAO name first, expects the call to throw InvocationTargetException and compares
	 * its cause's message; a call that returns normally fails the test.
	 */
	private static void assertFails(String message, String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = DAO;
		System.arraycopy(args, 0, all, 1, args.length);
		try {
			call(all);
			fail("No error for " + Arrays.asList(args));
		} catch (InvocationTargetException e) {
			assertEquals(message, e.getCause().getMessage());
		}
	}
}
