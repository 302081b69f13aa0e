/*
 * Runs the purge and logical-delete services as job steps on the example rows, loaded into the
 * Sand folder of rep 2 and the Rain store of rep 3. The tests check the remaining rows, expiry
 * dates, log lines and the newest audit messages of each action. The class setup loads the admin
 * and purge scripts, then both stores. The test that logically deletes on Sand reloads Sand before
 * and after, so its result does not depend on the purge test running first.
 */
package com.valmeto.fas.services.impl;

import static com.valmeto.fas.services.impl.PurgeExample.list;
import static com.valmeto.fas.services.impl.PurgeExample.rows;
import static com.valmeto.fas.services.impl.PurgeExample.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.services.HostJobRunner;

/** The purge (on Sand) and logical delete (on Rain) of expired records of the README, on the example rows. */
public class PurgeJobsTest {

	/**
	 * Named by string; runJobStep takes the service's class name.
	 */
	private static final String PURGE = "com.valmeto.fas.services.impl.PurgeExpiredRecordsServiceImpl";

	private static JdbcTemplate home;

	@BeforeClass
	public static void start() throws Exception {
		home = PurgeExample.start();
		PurgeExample.loadStore("sand");
		PurgeExample.loadStore("rain");
	}

	@Test
	public void purgeRemovesTheExpiredRowsThatNoLegalHoldHoldsFromSand() throws Exception {
		// Rep 2 with entity 1 must complete; afterwards only the listed orders and lines remain.
		run(PURGE, "2", "1", "C");
		assertEquals(list("1002", "1003"), store(2, "SELECT \"ORDER_ID\" FROM \"dbo\".\"ORDERS\" ORDER BY 1"));
		assertEquals(list("3", "4", "5"), store(2, "SELECT \"LINE_ID\" FROM \"dbo\".\"ORDER_LINES\" ORDER BY 1"));
		assertEquals(list("Purge Expired records for archive : SALES"), lastAudit("action_purge"));
	}

	@Test
	public void logicalDeleteExpiresTheExpiredRowsAndAuditsTheirCountPerPolicy() throws Exception {
		// On rep 3 with entity 2 the log counts two expired ORDER_LINES rows.
		List<String> log = run("com.valmeto.fas.services.impl.LogicalDeleteExpiredRecordsServiceImpl", "3", "2", "C");
		assertTrue(log.toString(), log.contains("2 records expired from table : ORDER_LINES"));
		// expired now by the store (expire_records_by_file), no longer on 2000-01-01
		assertEquals(list("1001|false", "1002|false", "1003|false"), store(3, "SELECT ORDER_ID,"
				+ " npa_expiry_date = TIMESTAMP '2000-01-01 00:00:00' FROM dbo.ORDERS ORDER BY 1"));
		// The newest delete audit holds a single message made of the policy name, "---" and a 1.
		assertEquals(list("SEVEN_YEARS---1"), lastAudit("action_delete_basedon_retention_policy"));
	}

	@Test
	public void logicalDeleteWithoutAnEntityExpiresTheExpiredRowsOfEveryArchivedTable() throws Exception {
		// Reloading Sand first restores rows an earlier purge may have removed.
		PurgeExample.loadStore("sand");
		try {
			// A null entity leaves ENTITY_ID out, so every archived table in rep 2 is processed.
			List<String> log = run("com.valmeto.fas.services.impl.LogicalDeleteExpiredRecordsServiceImpl", "2", null, "C");
			assertTrue(log.toString(), log.contains("1 records expired from table : ORDERS")
					&& log.contains("2 records expired from table : ORDER_LINES"));
			assertEquals(list("1002", "1003"), store(2, "SELECT \"ORDER_ID\" FROM \"dbo\".\"ORDERS\" ORDER BY 1"));
			// Without an entity the policy name appears in brackets in the audit message.
			assertEquals(list("[SEVEN_YEARS]---1"), lastAudit("action_delete_basedon_retention_policy"));
		} finally {
			// Reloading again afterwards leaves full example rows for the tests that run later.
			PurgeExample.loadStore("sand");
		}
	}

	@Test
	public void purgeDoesNotStartWhileALoaderRunsOnTheArchiveFolderOrAsADaemon() throws Exception {
		// A step of program 2387 left in status R stands for a loader that is still running.
		home.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, STATUS_CODE) VALUES (790, 'File Archive Loader', 'R')");
		home.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STATUS_CODE) VALUES (790, 790, 'Load', 2387, 'R')");
		try {
			// The FILE_ARCHIVE_REP_ID parameter ties the running loader to rep 3.
			home.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (790, 'FILE_ARCHIVE_REP_ID', '3')");
			// With that loader on rep 3, the purge must end in E with the message naming the
			// LEGACY_SALES folder.
			List<String> log = run(PURGE, "3", "2", "E");
			assertTrue(log.toString(), log.contains("ERROR: java.lang.RuntimeException: Another job is running on the LEGACY_SALES"
					+ " archive folder. Wait until the job completes."));
			// With the parameter gone, the running loader is tied to no folder, and the purge is
			// still expected to end in E.
			home.update("DELETE FROM AM_JOB_STEP_PARAMS WHERE JOB_STEP_ID = 790");
			run(PURGE, "3", "2", "E");
		} finally {
			// The rows are removed even when an assertion fails, so later tests never see a
			// running job.
			home.update("DELETE FROM AM_JOB_STEP_PARAMS WHERE JOB_STEP_ID = 790");
			home.update("DELETE FROM AM_JOB_STEPS WHERE JOB_STEP_ID = 790");
			home.update("DELETE FROM AM_JOBS WHERE JOB_ID = 790");
		}
	}

	/**
	 * Returns the step's log after asserting its status, with the log as the failure message.
	 * ENTITY_ID is set only when one is given.
	 */
	private static List<String> run(String service, String repId, String entityId, String status) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TARGET_REP_ID", repId);
		if (entityId != null) {
			params.put("ENTITY_ID", entityId);
		}
		int step = HostJobRunner.runJobStep(service, params);
		List<String> log = HostJobRunner.getJobStepLog(step);
		assertEquals(log.toString(), status, HostJobRunner.getJobStepStatus(step));
		return log;
	}

	/**
	 * Returns the messages of the newest audit header for that action, in MESSAGE_SEQ order, one
	 * text per row.
	 */
	private static List<String> lastAudit(String action) {
		return rows(home, "SELECT MESSAGE FROM AM_AUDIT_DETAIL WHERE AUDIT_HEADER_ID = (SELECT MAX(AUDIT_HEADER_ID) FROM"
				+ " AM_AUDIT_HEADER WHERE ACTION = '" + action + "') ORDER BY MESSAGE_SEQ");
	}
}
