/*
 * Starts the program before each test and drives auditConfigCommand and auditScheduleCommand
 * through HostCall.call, with property=value arguments and a method name last, then checks the
 * tables through JdbcTemplate. The audit store and retention policy ids are looked up by name,
 * giving -1 when absent. configure saves the store and then the archive definition, reading the
 * store id again between the two calls. The tests cover the saved configuration, one added
 * schedule on a retention change, schedules running the loader and purge, and that nothing is
 * saved without a user or store.
 */
package com.valmeto.fas.command.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.audit.Configuration;

/** The audit configuration and scheduling pages (AuditConfigCommand, AuditScheduleCommand) through the start's call mode. */
public class AuditCommandsTest {

	private JdbcTemplate template;

	@Before
	public void start() throws Exception {
		HostJobRunner.start();
		template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	}

	private Object call(String... args) throws Exception {
		return HostCall.call(new ArrayList<String>(Arrays.asList(args)));
	}

	private int storeRepId() {
		// NVL(MIN(...), -1) gives exactly one value even when no row matches, so queryForInt
		// always has something to read; MIN picks the lowest id if the name repeats.
		return template.queryForInt("SELECT NVL(MIN(REP_ID), -1) FROM AM_DATA_REPOSITORY WHERE REP_NAME = 'ILM_AUDIT_LOGS'");
	}

	private int policyId() {
		return template.queryForInt("SELECT NVL(MIN(POLICY_ID), -1) FROM XA_POLICY WHERE POLICY_NAME = 'ILM_AUDIT_RETN_POLICY'");
	}

	/** The audit store and archive definition as the configuration page saves them, for a retention type and duration. */
	private void configure(String host, int retentionType, int duration) throws Exception {
		// The store is saved under the id found now, which is -1 when no ILM_AUDIT_LOGS repository
		// exists yet.
		call("auditConfigCommand", "configuration.auditStore.repId=" + storeRepId(), "configuration.auditStore.fileArchiveHost=" + host,
				"configuration.auditStore.fileArchiveDatabaseName=ILM_AUDIT_LOGS", "createOrUpdateAuditStore");
		// userId 1 is passed as the page's user, and the retention type and duration are saved on
		// the policy found by name.
		call("auditConfigCommand", "user=userId=1", "configuration.auditStore.repId=" + storeRepId(), "configuration.retention.policyId="
				+ policyId(), "configuration.retention.selectedRetentionType=" + retentionType, "configuration.retention.duration="
				+ duration, "createOrUpdateArchiveDefinition");
	}

	@Test
	public void configurationSavesTheStoreTheDefinitionsTheRetentionAndTheLevelAndReappliesAChangedRetention() throws Exception {
		// A host unique to this run shows that the value read back was written by this call.
		String host = "audit-host-" + System.nanoTime();
		configure(host, 1, 6);
		assertEquals(host, template.queryForObject("SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = ? AND ATTR_NAME = 'SSA_HOST'",
				String.class, storeRepId()));
		// COUNT(DISTINCT) sees both definition names, even if either exists more than once.
		assertEquals(2, template.queryForInt("SELECT COUNT(DISTINCT DEFN_NAME) FROM AM_DEFN WHERE DEFN_NAME IN ('ILM_AUDIT_ARCHIVE_DFN',"
				+ " 'ILM_AUDIT_ARCHIVE_CRAWLER')"));
		// Type 1 with duration 6 is stored as 6 M; below, type 2 with 3 is stored as 3 Y.
		assertEquals("6 M", template.queryForObject("SELECT RETENTION_SCHEDULE || ' ' || RETENTION_SCHEDULE_TYPE FROM XA_POLICY"
				+ " WHERE POLICY_ID = ?", String.class, policyId()));

		// The count before the change shows that a changed retention adds exactly one schedule.
		int schedules = template.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULES");
		configure(host, 2, 3);
		assertEquals("3 Y", template.queryForObject("SELECT RETENTION_SCHEDULE || ' ' || RETENTION_SCHEDULE_TYPE FROM XA_POLICY"
				+ " WHERE POLICY_ID = ?", String.class, policyId()));
		assertEquals(schedules + 1, template.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULES"));
		// The newest schedule's job has TARGET_REP_ID equal to the audit store id; ROWNUM = 1
		// keeps queryForObject to one row when several match.
		assertEquals(String.valueOf(storeRepId()), template.queryForObject("SELECT DP.PARAM_VALUE FROM AM_SCHEDULE_JOBS SJ"
				+ " JOIN AM_DEFN_PARAMS DP ON DP.DEFN_ID = SJ.DEFN_ID JOIN AM_PROGRAM_PARAMS PP ON PP.PROGRAM_PARAM_ID = DP.PROGRAM_PARAM_ID"
				+ " WHERE SJ.SCHEDULE_ID = (SELECT MAX(SCHEDULE_ID) FROM AM_SCHEDULES) AND PP.PARAM_NAME = 'TARGET_REP_ID'"
				+ " AND ROWNUM = 1", String.class));

		// Audit level 3 lands in AM_SYSTEM_PROFILE as the text "3".
		call("auditConfigCommand", "configuration.auditLevel.selectedAuditLevel=3", "updateAuditLevel");
		assertEquals("3", template.queryForObject("SELECT ATTR_VALUE FROM AM_SYSTEM_PROFILE WHERE ATTR_NAME = 'AUDIT_LEVEL'", String.class));

		// what the page shows when it opens
		AuditConfigCommand page = (AuditConfigCommand) AMBeanFactory.get("auditConfigCommand");
		// The three reads fill the page's configuration as opening it does, and it must show what
		// was just saved.
		page.readAuditStore();
		page.readAuditLevel();
		page.readAuditRetention();
		Configuration shown = page.getConfiguration();
		assertEquals(host + " " + storeRepId(), shown.getAuditStore().getFileArchiveHost() + " " + shown.getAuditStore().getRepId());
		assertEquals(3, shown.getAuditLevel().getSelectedAuditLevel());
		assertEquals("2 3", shown.getRetention().getSelectedRetentionType() + " " + shown.getRetention().getDuration());
	}

	@Test
	public void scheduleRunsTheCrawlerAndThePurgeOfTheAuditStore() throws Exception {
		// The crawler definition is configured only if none exists, because JUnit doesn't fix the
		// order of tests.
		if (template.queryForInt("SELECT COUNT(*) FROM AM_DEFN WHERE DEFN_NAME = 'ILM_AUDIT_ARCHIVE_CRAWLER'") == 0) {
			configure("localhost", 1, 6);
		}
		// The crawler schedule is made first and the purge schedule second, so the newest schedule
		// is the purge, whose target is the audit store.
		call("auditScheduleCommand", "user=userId=1", "createAuditSchedule");
		call("auditScheduleCommand", "user=userId=1", "createAuditPurgeSchedule");
		assertEquals(String.valueOf(storeRepId()), template.queryForObject("SELECT DP.PARAM_VALUE FROM AM_SCHEDULE_JOBS SJ"
				+ " JOIN AM_DEFN_PARAMS DP ON DP.DEFN_ID = SJ.DEFN_ID JOIN AM_PROGRAM_PARAMS PP ON PP.PROGRAM_PARAM_ID = DP.PROGRAM_PARAM_ID"
				+ " WHERE SJ.SCHEDULE_ID = (SELECT MAX(SCHEDULE_ID) FROM AM_SCHEDULES) AND PP.PARAM_NAME = 'TARGET_REP_ID'", String.class));

		// One pass runs both: the loader ends with status C and the purge runs, and a source
		// repository ILM_AUDIT_SRC on platform 1 exists afterwards.
		String ran = HostJobRunner.runDueSchedules().toString();
		assertTrue(ran, ran.contains("File Archive Loader ended with status C"));
		assertEquals(1, template.queryForInt("SELECT PLATFORM_ID FROM AM_DATA_REPOSITORY WHERE REP_NAME = 'ILM_AUDIT_SRC'"));
		assertTrue(ran, ran.contains("Purge Expired Records ended"));
	}

	@Test
	public void dailyScheduleWaitsForItsTimeAndNoUserNoStoreMeanNothingIsSaved() throws Exception {
		Calendar inAnHour = Calendar.getInstance();
		inAnHour.add(Calendar.HOUR_OF_DAY, 1);
		// Seconds are dropped, so the first run falls within the hour: at 10:15:40 the time is
		// 11:15, a wait of about 59 minutes and 20 seconds.
		String time = inAnHour.get(Calendar.HOUR_OF_DAY) + ":" + inAnHour.get(Calendar.MINUTE);
		call("auditScheduleCommand", "user=userId=1", "recurrence.selectedRepeatType=DAY", "recurrence.selectedTime=" + time,
				"createAuditSchedule");
		Map<String, Object> schedule = template.queryForMap("SELECT * FROM AM_SCHEDULES WHERE SCHEDULE_ID = (SELECT MAX(SCHEDULE_ID)"
				+ " FROM AM_SCHEDULES)");
		// REPEAT_FLAG Y marks the daily repeat.
		assertEquals("Y", schedule.get("REPEAT_FLAG"));
		long wait = ((java.util.Date) schedule.get("SCHEDULE_DATE")).getTime() - System.currentTimeMillis();
		assertTrue(String.valueOf(wait), wait > 0 && wait <= 3600 * 1000L);

		// The counts taken before the next two calls show that neither adds a row.
		int schedules = template.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULES");
		int definitions = template.queryForInt("SELECT COUNT(*) FROM AM_DEFN");
		// With no user, no schedule is made; with store id -1, no definition is made.
		call("auditScheduleCommand", "createAuditSchedule");
		call("auditConfigCommand", "user=userId=1", "configuration.auditStore.repId=-1", "createOrUpdateArchiveDefinition");
		assertEquals(schedules, template.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULES"));
		assertEquals(definitions, template.queryForInt("SELECT COUNT(*) FROM AM_DEFN"));
	}

}
