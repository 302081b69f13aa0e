/*
 * Checks ILMMetadataDAO against the example metadata that examples/admin.sql loads once for the
 * class. The entity tests read an entity's table tree, its child tables and foreign keys,
 * validation messages and the archived entities per user. Another test stores search criteria and
 * a query string as blobs and reads them back by the returned ids. The last test merges a
 * self-referencing reference table into the metadata and checks that it comes back once; several
 * calls cast the shared dao to ILMMetadataDAOImpl to reach the implementation's methods.
 */
package com.valmeto.fas.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

/** The example entity ORDERS of examples/admin.sql read through ILMMetadataDAO, and the search criteria hand-off. */
public class EntityMetadataTest {

	/**
	 * Fetched once, after the script has run, and shared by all tests.
	 */
	private static ILMMetadataDAO dao;

	@BeforeClass
	public static void runAdminScript() throws Exception {
		HostJobRunner.start();
		HostJobRunner.executeScript((JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME), new FileSystemResource("examples/admin.sql"));
		dao = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
	}

	@Test
	public void readsTheEntityTreeFromTheDrivingTableThroughItsConstraint() {
		// entity 1 in SALES (rep 2), as user 1
		List<TableBean> tables = ((ILMMetadataDAOImpl) dao).getEntityTableBeans(2, 1, 1, false, false);
		// ORDERS, the driving table, comes first, followed by its one child.
		assertEquals(2, tables.size());
		TableBean orders = tables.get(0);
		assertEquals("ORDERS", orders.getName());
		assertTrue(orders.isDrivingTable() && orders.isHavingChildren());
		// The columns come back in this order, as the list's toString shows.
		assertEquals("[ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT]", names(orders.getColumnList()));

		TableBean lines = dao.getChildTableSet(orders, tables).iterator().next();
		assertEquals("ORDER_LINES", lines.getName());
		// The foreign key to ORDERS is the second constraint of ORDER_LINES, mapping its ORDER_ID
		// to ORDERS.ORDER_ID.
		ConstraintBean fk = lines.getConstraintList().get(1);
		assertEquals("ORDERS", fk.getRefTable());
		assertEquals("{ORDER_ID=ORDER_ID}", fk.getRefColumnMap().toString());
		// A valid entity gives an empty message rather than null.
		assertEquals("", ((ILMMetadataDAOImpl) dao).validateEntity(2, 1, 1));

		// entity 2 in LEGACY_SALES (Rain): the driving table with the record's metadata columns
		TableBean driving = ((ILMMetadataDAOImpl) dao).getEntityDrivingTableBean(3, 2, 1, true, true);
		assertEquals("ORDERS", driving.getName());
		assertTrue(names(driving.getColumnList()).contains("APPLIMATION_JOB_ID"));
	}

	@Test
	public void unknownEntityOrUserWithoutRoleFindsNothing() throws Exception {
		assertEquals(0, ((ILMMetadataDAOImpl) dao).getEntityTableBeans(2, 99, 1, false, false).size());
		// An unknown entity has no driving table, and validation says so in its message.
		assertEquals("Invalid Entity Definition: Driving Table is not set in the entity", ((ILMMetadataDAOImpl) dao).validateEntity(2, 99, 1));
		// User 1 has one archived entity in repository 2; user 99 has none.
		assertEquals(1, dao.getArchivedEntities(1, 2).size());
		assertEquals(0, dao.getArchivedEntities(99, 2).size());
	}

	@Test
	public void searchCriteriaAndQueriesComeBackFromTheirBlobs() {
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		criteria.addCriteria("ORDERS", "AMOUNT", "NUMBER", ">", "100", "AND");
		// The new blob's id comes back as a string.
		int id = Integer.parseInt(dao.insertSearchCriteriaBeanBlobData(criteria, 1, 1));
		assertEquals("AMOUNT", dao.getSearchCriteriaBeanFromBlob(id).getCriteriaList().get(0).getColumnName());

		int queryId = Integer.parseInt(dao.insertStringBlobData("ORDER_ID > 10", 1, 1));
		// Ids grow, so the later insert gets the higher id.
		assertTrue(queryId > id);
		assertEquals("ORDER_ID > 10", dao.getStringFromBlob(queryId));
	}

	@Test
	public void aReferenceTableThatReferencesItselfIsFollowedOnce() {
		// entity 3: ORDERS refers to the reference table EMPLOYEES, which refers to itself (an employee's manager)
		((JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME)).batchUpdate(new String[] {
				"MERGE INTO AM_META_TABLES (META_TABLE_ID, META_TABLE_NAME, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID) KEY (META_TABLE_ID) VALUES (3, 'EMPLOYEES', 1, 1)",
				"MERGE INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_ID, META_TABLE_NAME, R_OWNER,"
						+ " R_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID) KEY (META_CONSTRAINT_ID) VALUES (4, 'ORDERS_EMPLOYEES_FK', 'R', 'DBO', 1, 'ORDERS', 'DBO',"
						+ " 'EMPLOYEES', 1), (5, 'EMPLOYEES_MANAGER_FK', 'R', 'DBO', 3, 'EMPLOYEES', 'DBO', 'EMPLOYEES', 1)",
				"MERGE INTO XA_ENTITY_REF_TABLES (ENTITY_REF_TABLE_ID, ENTITY_ID, META_TABLE_ID) KEY (ENTITY_REF_TABLE_ID) VALUES (1, 3, 3)",
				"MERGE INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONSTRAINT_ID, ENTITY_ID, META_TABLE_ID, META_CONSTRAINT_ID) KEY (ENTITY_CONSTRAINT_ID)"
						+ " VALUES (3, 3, 1, 4), (4, 3, 3, 5)" });
		// Starts from an empty set; the result must hold EMPLOYEES once even though it refers to
		// itself.
		Set<TableBean> referenceTables = dao.getReferenceTables(2, 3, 1, "ORDERS", new HashSet<TableBean>());
		assertEquals(1, referenceTables.size());
		TableBean employees = referenceTables.iterator().next();
		assertEquals("EMPLOYEES", employees.getName());
		assertTrue(employees.isReferenceTable());
	}

	/**
	 * Gives the names in list form, for example "[ORDER_ID, CUSTOMER]", so they compare as one
	 * string.
	 */
	private static String names(List<ColumnBean> columns) {
		List<String> names = new ArrayList<String>();
		for (ColumnBean column : columns) {
			names.add(column.getColumnName());
		}
		return names.toString();
	}
}
