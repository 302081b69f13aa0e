package com.valmeto.fas.services.impl;

import static com.valmeto.fas.services.impl.PurgeExample.destination;
import static com.valmeto.fas.services.impl.PurgeExample.list;
import static com.valmeto.fas.services.impl.PurgeExample.store;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.search.SearchCriteriaBean;

/** The file archive restore jobs (validate destination, candidates, restore, delete after restore) of the README. */
public class RestoreJobsTest {

	private static JdbcTemplate home;

	@BeforeClass
	public static void start() throws Exception {
		home = PurgeExample.start();
	}

	@Before
	public void emptyDestination() {
		JdbcTemplate app = JdbcTemplateFactory.getJdbcTemplateForApps(700);
		app.update("DELETE FROM DBO.ORDER_LINES");
		app.update("DELETE FROM DBO.ORDERS");
	}

	@Test
	public void transactionRestoreCopiesTheOrderTheCriteriaFindAndTheDeleteRemovesItFromTheStore() throws Exception {
		PurgeExample.loadStore("sand");
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		criteria.addCriteria("ORDERS", "ORDER_ID", "NUMBER", "=", "1003", "AND");
		String blob = ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).insertSearchCriteriaBeanBlobData(criteria, 701, 1);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SRC_REPOSITORY_ID", "2");
		params.put("DEST_REPOSITORY_ID", "700");
		params.put("ENTITY_ID", "1");
		params.put("DEFINITION_ID", "701");
		params.put("RESTORE_TYPE", "TRANSACTION");
		params.put("WHERE_CLAUSE", blob);
		int step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.RestoreDataServiceImpl", params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertEquals(list("1003|Initech"), destination("SELECT ORDER_ID, CUSTOMER FROM DBO.ORDERS"));
		assertEquals(list("4|Motor", "5|Belt"), destination("SELECT LINE_ID, ITEM FROM DBO.ORDER_LINES ORDER BY 1"));

		params.put("DELETE_COMMIT_INTERVAL", "100");
		step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.DeleteDataServiceImpl", params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertEquals(list("1001", "1002"), store(2, "SELECT \"ORDER_ID\" FROM \"dbo\".\"ORDERS\" ORDER BY 1"));
	}
}
