/*
 * Runs the archive restore end to end. The stores are loaded by PurgeExample and the restored rows
 * go to destination repository 700, whose ORDERS and ORDER_LINES tables are emptied before every
 * test, so each restore starts from zero rows. One test builds a cycle restore through the UI
 * command, schedules it and lets the due-schedule runner drive the four steps. It then checks the
 * destination rows, the per-step row-count reports and what is left in the store. Another test
 * runs the restore and delete steps directly from a params map. The last two check the archive
 * folder list and that validation against destination 701 fails.
 */
package com.valmeto.fas.services.impl;

import static com.valmeto.fas.services.impl.PurgeExample.destination;
import static com.valmeto.fas.services.impl.PurgeExample.list;
import static com.valmeto.fas.services.impl.PurgeExample.rows;
import static com.valmeto.fas.services.impl.PurgeExample.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.dao.SchedulerDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.search.SearchCriteriaBean;

/**
 * The file archive restore of the README: scheduled from the restore UI (validate destination, generate candidates,
 * restore data, delete data), a transaction restore and delete by search criteria, and a destination that lacks a table.
 */
public class RestoreJobsTest {

	/**
	 * Repository handle returned by PurgeExample.start(); in this class it is read only for the
	 * job report tables in the cycle test.
	 */
	private static JdbcTemplate home;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, so every test shares the same started environment and the same
		// handle.
		home = PurgeExample.start();
	}

	@Before
	public void emptyDestination() {
		// Clears destination repository 700 before each test, so rows restored by an earlier test
		// do not add to the counts asserted later.
		JdbcTemplate app = JdbcTemplateFactory.getJdbcTemplateForApps(700);
		app.update("DELETE FROM DBO.ORDER_LINES");
		app.update("DELETE FROM DBO.ORDERS");
	}

	@Test
	public void cycleRestoreScheduledFromTheUiCopiesTheCycleReportsItsCountsAndDeletesItFromTheStore() throws Exception {
		// Loads the rain store; the counts below show it holds 3 orders and 5 lines, and one order
		// and one line are on legal hold.
		PurgeExample.loadStore("rain");
		// Defines a cycle restore of entity 2 from repository 3 into 700, with commit intervals of
		// 100; the returned job bean carries the definition id that the report query uses below.
		ScheduleJobBean job = (ScheduleJobBean) HostCall.call(Arrays.asList("com.valmeto.fas.command.RestoreDefineCommand", "cretaeFileArchiveRestoreJobSchedule",
				"SRC_REPOSITORY_ID=3&DEST_REPOSITORY_ID=700&ENTITY_ID=2&ENTITY_NAME=ORDERS&RESTORE_TYPE=CYCLE&JOB_ID=151"
						+ "&JOB_NAME=ARCHIVE_LEGACY_ORDERS&INSERT_COMMIT_INTERVAL=100&PARALLEL_INSERT_DEGREE=1&DELETE_COMMIT_INTERVAL=100",
				""));
		// A schedule dated now makes this job due for the runDueSchedules call below.
		SchedulerBean schedule = new SchedulerBean();
		schedule.setDefinitionIDs(Arrays.<Object> asList(job));
		schedule.setScheduleDate(new Date());
		((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(schedule, 1);
		// The whole run log becomes the failure message, so a failed step check shows what every
		// step wrote.
		String log = HostJobRunner.runDueSchedules().toString();
		// Each of the four steps must end with status C; a step that is missing or ends with any
		// other status fails the test.
		for (String step : new String[] { "Validate Destination", "Generate Candidates", "Restore Data", "Delete Data" }) {
			assertTrue(log, log.contains(step + " ended with status C"));
		}

		// All three orders reach the destination, including 1002, which also stays in the store:
		// held rows are copied, but the delete step leaves them.
		assertEquals(list("1001|Acme", "1002|Globex", "1003|Initech"), destination("SELECT ORDER_ID, CUSTOMER FROM DBO.ORDERS ORDER BY 1"));
		assertEquals(5, destination("SELECT LINE_ID FROM DBO.ORDER_LINES").size());
		// candidates (rows to restore, rows stored), then rows in the destination before and after, in the store before and after
		String counts = "SELECT R.REPORT_NAME, C.META_TABLE_ID, C.CANDIDATE_ROW_COUNT, C.TOTAL_ROW_COUNT, C.PRE_STEP_ROW_COUNT,"
				+ " C.POST_STEP_ROW_COUNT FROM AM_JOB_STEP_REPORTS R JOIN AM_JOB_STEP_ROW_COUNTS C ON C.JOB_STEP_REPORT_ID ="
				+ " R.JOB_STEP_REPORT_ID JOIN AM_JOBS J ON J.JOB_ID = R.JOB_ID WHERE J.DEFN_ID = ? ORDER BY R.JOB_STEP_ID, 2";
		// Rows are ordered by step, then by table id. Candidates report 3 orders and 5 lines, both
		// to restore and stored. The restore step takes the destination from 0 to 3 and from 0 to
		// 5. The delete step takes the store from 3 to 1 and from 5 to 1. Columns a step does not
		// fill come back null. The ? is replaced by the definition id as text, not bound.
		assertEquals(list("View Row Count|1|3|3|null|null", "View Row Count|2|5|5|null|null", "Rowcount Report|1|null|null|0|3",
				"Rowcount Report|2|null|null|0|5", "Rowcount Report|1|null|null|3|1", "Rowcount Report|2|null|null|5|1"),
				rows(home, counts.replace("?", "" + job.getDefId())));
		// the rows on legal hold stay in the store
		assertEquals(list("1002"), store(3, "SELECT ORDER_ID FROM dbo.ORDERS"));
		assertEquals(list("3"), store(3, "SELECT LINE_ID FROM dbo.ORDER_LINES"));
	}

	@Test
	public void transactionRestoreCopiesTheOrderTheCriteriaFindAndTheDeleteRemovesItFromTheStore() throws Exception {
		// Loads the sand store, read here as repository 2; orders 1001, 1002 and 1003 are in it.
		PurgeExample.loadStore("sand");
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		// Picks order 1003 only; the DAO stores the criteria under definition 701 and returns the
		// text passed on as WHERE_CLAUSE.
		criteria.addCriteria("ORDERS", "ORDER_ID", "NUMBER", "=", "1003", "AND");
		String blob = ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).insertSearchCriteriaBeanBlobData(criteria, 701, 1);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SRC_REPOSITORY_ID", "2");
		params.put("DEST_REPOSITORY_ID", "700");
		params.put("ENTITY_ID", "1");
		params.put("DEFINITION_ID", "701");
		params.put("RESTORE_TYPE", "TRANSACTION");
		params.put("WHERE_CLAUSE", blob);
		// Runs the restore step alone, outside any schedule; if its status is not C, its log
		// becomes the failure message.
		int step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.RestoreDataServiceImpl", params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		// Only order 1003 and its two lines, 4 and 5, reach the destination.
		assertEquals(list("1003|Initech"), destination("SELECT ORDER_ID, CUSTOMER FROM DBO.ORDERS"));
		assertEquals(list("4|Motor", "5|Belt"), destination("SELECT LINE_ID, ITEM FROM DBO.ORDER_LINES ORDER BY 1"));

		// The same params, plus a commit interval, drive the delete step with the same criteria.
		params.put("DELETE_COMMIT_INTERVAL", "100");
		step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.DeleteDataServiceImpl", params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		// Only order 1003 is gone from repository 2.
		assertEquals(list("1001", "1002"), store(2, "SELECT \"ORDER_ID\" FROM \"dbo\".\"ORDERS\" ORDER BY 1"));
	}

	@Test
	public void theRestoreUiListsTheArchiveFoldersOfAUserWithARoleInForce() throws Exception {
		// Asks the UI command for the archive folders of user 1, given as text.
		List<String> call = Arrays.asList("com.valmeto.fas.command.RestoreDefineCommand", "getArchiveAreaList", "1");
		String areas = HostCall.show(HostCall.call(call)).toString();
		assertTrue(areas, areas.contains("areaName=Sales archive folder (Rain, FAS 5.3) - LEGACY_SALES, areaPort=1858, repID=3"));
		assertTrue(areas, areas.contains("areaName=Sales archive folder (Sand) - SALES, areaPort=8500, repID=2, retentionModifiable=true"));
		// User 799 gets an empty list rather than an error.
		assertEquals(0, ((List<?>) HostCall.call(Arrays.asList(call.get(0), call.get(1), "799"))).size());
	}

	@Test
	public void aDestinationWithoutOneOfTheEntityTablesFailsNamingIt() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DEST_REPOSITORY_ID", "701");
		params.put("ENTITY_ID", "2");
		// Validates destination 701 alone; it lacks ORDER_LINES, so the step ends with status E
		// and its log names that table.
		int step = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.ValidateDestinationServiceImpl", params);
		assertEquals("E", HostJobRunner.getJobStepStatus(step));
		assertTrue(HostJobRunner.getJobStepLog(step).toString().contains("Table DBO.ORDER_LINES does not exist."));
	}
}
