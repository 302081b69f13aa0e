/*
 * Checks the catalog engine's lookups end to end. A one-time setup loads the example metadata into
 * the host's repository, creates the Sand archive folder and copies the store-side metadata into
 * both archive areas. Each test then calls catalog methods by bean and method name through
 * HostCall, passing only strings, and inspects the beans that come back. The first test walks from
 * the areas down to tables, columns, definitions and repository attributes. The second checks that
 * unknown ids give empty lists rather than errors.
 */
package com.valmeto.fas.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.ColumnDetailsBean;
import com.valmeto.fas.bean.CycleDetailsBean;
import com.valmeto.fas.bean.DefnDetailsBean;
import com.valmeto.fas.bean.EntityDetailsBean;
import com.valmeto.fas.bean.RepositoryDetailsBean;
import com.valmeto.fas.bean.RetrAttributeBean;
import com.valmeto.fas.bean.TableDetailsBean;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.jdbc.Driver;

/**
 * The catalog API (C1) through the start's call mode with the shipped catalog.properties, as the README runs it, on
 * examples/visualization.sql (source repository 900, archive areas 901 on Sand and 902 on Rain) and the store copies
 * examples/visualization-store.sql.
 */
public class CatalogEngineTest {

	/**
	 * The path without its leading @ is the properties file itself, as the second test's
	 * substring(1) shows; the call mode is given the @ form.
	 */
	private static final String PROPS = "@src/main/resources/catalog.properties";

	@BeforeClass
	public static void defineTheArchivedApplication() throws Exception {
		// The host must be running before the script runs on its JdbcTemplate. The store copies
		// below look their areas up by id, so they need the repository rows this script inserts.
		HostJobRunner.start();
		HostJobRunner.executeScript((JdbcTemplate) AMBeanFactory.get("amJdbcTemplate"),
				new FileSystemResource("examples/visualization.sql"));
		// the Sand store's archive folder, as its ssasql CREATE DATABASE makes it (a Rain archive is made on first use)
		Driver.openH2("VIZ_SALES", true).close();
		// Each area is reached through the connection factory of the platform id passed here, so
		// each area's store receives its own copy of the metadata.
		copyMetadataIntoStore(901, 52);
		copyMetadataIntoStore(902, 10);
	}

	private static void copyMetadataIntoStore(int areaId, int platformId) throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// The connection is opened without column beans or a table, because a whole script runs on
		// it rather than one table's query.
		Connection store = ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", platformId)).getConnection(
				repDAO.getRepositoryDetails(areaId), false, null, null);
		// The store connection is closed in the finally block even when the script fails, so a
		// broken setup does not keep it open.
		try {
			RunScript.execute(store, new FileReader("examples/visualization-store.sql"));
		} finally {
			store.close();
		}
	}

	private static List<?> call(String... args) throws Exception {
		// HostCall takes the bean name, the method name and string arguments; every catalog method
		// called here gives a list, so the result is cast once here.
		return (List<?>) HostCall.call(Arrays.asList(args));
	}

	@Test
	public void walksFromTheArchiveAreasToColumnsAndDefinitions() throws Exception {
		ApplicationAttrDataBean area = null;
		// Picks area 901 out of all the areas returned. If none matches, area stays null and the
		// next assertion fails with a NullPointerException rather than an assertion message.
		for (Object one : call("catalogEngine", "retrieveArchiveAreas", PROPS, "0")) {
			if ("901".equals(((ApplicationAttrDataBean) one).getAreaID())) {
				area = (ApplicationAttrDataBean) one;
			}
		}
		assertEquals("VIZ_SALES", area.getAreaName());
		assertEquals("8500", area.getAreaPort());
		assertEquals("dba", area.getUserName());
		assertNull("no password is stored for the folder", area.getUserPassword());

		// Area 901 belongs to the source repository 900 defined by the example script.
		RepositoryDetailsBean repository = (RepositoryDetailsBean) call("catalogEngine", "getRepoDetails", "901", PROPS).get(0);
		assertEquals("900", repository.getRepID());
		assertEquals("Order Entry 2.1", repository.getProductFamilyversion());

		EntityDetailsBean entity = (EntityDetailsBean) call("catalogEngine", "getEntityDetails", "900", "901", PROPS).get(0);
		assertEquals("ORDERS", entity.getEntityName());
		assertEquals("OE", entity.getMetaApplicationName());
		assertEquals("ORDERS", entity.getMetaTableName());

		CycleDetailsBean cycle = (CycleDetailsBean) call("catalogEngine", "getCycleDetails", "900", "900", "901", PROPS).get(0);
		assertEquals("900", cycle.getJobId());
		// The completion date is checked by its prefix only, so whatever the formatter appends
		// after the seconds does not matter.
		assertTrue(cycle.getCompletionDate(), cycle.getCompletionDate().startsWith("05-Jan-2026 22:41:07"));

		List<?> tables = call("catalogEngine", "getTableDetails", "900", "900", "901", PROPS);
		// The entity's second table is ORDER_LINES; the column details come back with AMOUNT third
		// and its precision as a string.
		assertEquals("ORDER_LINES", ((TableDetailsBean) tables.get(1)).getMetaTableName());
		List<?> columns = call("catalogEngine", "getColumnDetails", "901", "900", "901", PROPS);
		assertEquals(3, columns.size());
		ColumnDetailsBean amount = (ColumnDetailsBean) columns.get(2);
		assertEquals("AMOUNT", amount.getMetaColumnName());
		assertEquals("12", amount.getDataPrecision());

		// getDefnList takes the area's name as its last argument.
		DefnDetailsBean definition = (DefnDetailsBean) call("catalogEngine", "getDefnList", "900", "901", PROPS, "VIZ_SALES").get(0);
		assertEquals("900", definition.getDefnID());
		assertEquals("900", definition.getJobID());
		List<?> values = call("catalogEngine", "getDefinitionValues", "900", "901", PROPS);
		assertEquals(2, values.size());
		RetrAttributeBean retention = (RetrAttributeBean) values.get(0);
		assertEquals("Retention policy", retention.getAttributePrompt());
		assertEquals("SEVEN_YEARS", retention.getAttributeValue());
		assertEquals(900, retention.getApplimationJobId());
		assertEquals(2, call("catalogEngine", "getDefnAttributes", "901", "900", PROPS, "900").size());
		// The same repository yields a different definition and retention value on area 902, so
		// definitions and their values are read per area.
		definition = (DefnDetailsBean) call("catalogEngine", "getDefnList", "900", "902", PROPS, "VIZ_LEGACY_SALES").get(0);
		assertEquals("901", definition.getDefnID());
		retention = (RetrAttributeBean) call("catalogEngine", "getDefinitionValues", "900", "902", PROPS).get(0);
		assertEquals("TEN_YEARS", retention.getAttributeValue());

		List<?> attributes = call("catalogEngine", "getRepAttributes", "900", "901", PROPS, "VIZ_SALES");
		assertEquals(3, attributes.size());
		assertEquals("Host", ((RepositoryAttributeBean) attributes.get(0)).getAttributePrompt());
		assertEquals("localhost", ((RepositoryAttributeBean) attributes.get(0)).getAttributeValue());
	}

	@Test
	public void answersNothingForAnUnknownAreaRepositoryOrUser() throws Exception {
		// An area or repository id that the example data does not define gives an empty list
		// instead of an exception.
		assertTrue(call("catalogEngine", "getRepoDetails", "949", PROPS).isEmpty());
		assertTrue(call("catalogEngine", "getEntityDetails", "900", "949", PROPS).isEmpty());
		assertTrue(call("catalogEngine", "getDefnList", "949", "901", PROPS, "VIZ_SALES").isEmpty());
		Properties props = new Properties();
		// The bean is called directly here because a Properties object cannot be passed through
		// the string-only call mode. A user id unknown to the example data sees no entities, even
		// for a known repository and area.
		props.load(new FileReader(PROPS.substring(1)));
		props.setProperty("userId", "949");
		assertTrue(((AMCatalogEngine) AMBeanFactory.get("catalogEngine")).getEntityDetails("900", "901", props).isEmpty());
	}
}
