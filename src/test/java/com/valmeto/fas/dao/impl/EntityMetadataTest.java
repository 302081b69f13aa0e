package com.valmeto.fas.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
		assertEquals(2, tables.size());
		TableBean orders = tables.get(0);
		assertEquals("ORDERS", orders.getName());
		assertTrue(orders.isDrivingTable() && orders.isHavingChildren());
		assertEquals("[ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT]", names(orders.getColumnList()));

		TableBean lines = dao.getChildTableSet(orders, tables).iterator().next();
		assertEquals("ORDER_LINES", lines.getName());
		ConstraintBean fk = lines.getConstraintList().get(1);
		assertEquals("ORDERS", fk.getRefTable());
		assertEquals("{ORDER_ID=ORDER_ID}", fk.getRefColumnMap().toString());
		assertEquals("", ((ILMMetadataDAOImpl) dao).validateEntity(2, 1, 1));

		// entity 2 in LEGACY_SALES (Rain): the driving table with the record's metadata columns
		TableBean driving = ((ILMMetadataDAOImpl) dao).getEntityDrivingTableBean(3, 2, 1, true, true);
		assertEquals("ORDERS", driving.getName());
		assertTrue(names(driving.getColumnList()).contains("APPLIMATION_JOB_ID"));
	}

	@Test
	public void unknownEntityOrUserWithoutRoleFindsNothing() throws Exception {
		assertEquals(0, ((ILMMetadataDAOImpl) dao).getEntityTableBeans(2, 99, 1, false, false).size());
		assertEquals("Invalid Entity Definition: Driving Table is not set in the entity", ((ILMMetadataDAOImpl) dao).validateEntity(2, 99, 1));
		assertEquals(1, dao.getArchivedEntities(1, 2).size());
		assertEquals(0, dao.getArchivedEntities(99, 2).size());
	}

	@Test
	public void searchCriteriaAndQueriesComeBackFromTheirBlobs() {
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		criteria.addCriteria("ORDERS", "AMOUNT", "NUMBER", ">", "100", "AND");
		int id = Integer.parseInt(dao.insertSearchCriteriaBeanBlobData(criteria, 1, 1));
		assertEquals("AMOUNT", dao.getSearchCriteriaBeanFromBlob(id).getCriteriaList().get(0).getColumnName());

		int queryId = Integer.parseInt(dao.insertStringBlobData("ORDER_ID > 10", 1, 1));
		assertTrue(queryId > id);
		assertEquals("ORDER_ID > 10", dao.getStringFromBlob(queryId));
	}

	private static String names(List<ColumnBean> columns) {
		List<String> names = new ArrayList<String>();
		for (ColumnBean column : columns) {
			names.add(column.getColumnName());
		}
		return names.toString();
	}
}
