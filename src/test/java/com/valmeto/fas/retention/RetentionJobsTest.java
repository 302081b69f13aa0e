/*
 * Runs the retention jobs end to end on archives built once per database. start seeds the
 * repository, builds the Sand folder RETSALES (rep 201) from the example sales script, and builds
 * the Rain archive RETLEGACY (rep 202) with the npa command-line tools, renaming the seven-year
 * policy to RET_KEEP_7 in both. The tests start jobs in three ways: by a remote HostCall, by a
 * scheduled definition, or by one job step run through HostJobRunner. They then check step
 * statuses, stored reports, audit messages and archived rows, which store reads back. All tests
 * share this data, and the retention updates change different orders: the remote triggers pick
 * orders above 1, and the scheduled update picks only order 1.
 */
package com.valmeto.fas.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.bean.RetentionJobDetailsBean;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.jdbc.Driver;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.search.SearchCriteriaBean;

/**
 * The retention jobs as the README runs them, on the tests' own Sand archive folder RETSALES (rep 201, entity 201, see
 * retention/retention-test.sql) holding examples/retention-sales.sql's orders: order 1 expired in 2017, order 2 in 2022,
 * order 3 expires in 2027, each line with its order.
 */
public class RetentionJobsTest {

	/**
	 * The WHERE_CLAUSE value in the '###'-separated form the remote trigger takes. The asserted
	 * rows show it picks orders 2 and 3 and leaves order 1 alone.
	 */
	private static final String WHERE_ORDER_ID_ABOVE_1 = "NOBrace###ORDERS.ORDER_ID###GT###1###NOBrace###N###NOCondition";

	/**
	 * Template on the repository database, set in start and shared by the tests and stepStatuses.
	 */
	private static JdbcTemplate home;

	@BeforeClass
	public static void start() throws Exception {
		// Runs before the data check, so the job runner is started even when setup is skipped.
		HostJobRunner.start();
		home = (JdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
		// Rep 201 already present means an earlier run built the data, so the inserts, folders and
		// archives are not created a second time.
		if (home.queryForInt("SELECT COUNT(*) FROM AM_DATA_REPOSITORY WHERE REP_ID = 201") > 0) {
			return;
		}
		// The examples' admin script runs first, then the test script that defines reps 201 and
		// 202 and their entity.
		HostJobRunner.executeScript(home, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(home, new ClassPathResource("retention/retention-test.sql"));
		File stage = new File(System.getProperty("amhome.dir"), "archive/retsales");
		stage.mkdirs();
		// Points rep 201 at the staging folder through its REP_DIRECTORY attribute.
		home.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (201, 'REP_DIRECTORY', ?)",
				stage.getPath());
		File ddl = new File(stage, "retsales.sql");
		String rows = new String(Files.readAllBytes(new File("examples/retention-sales.sql").toPath()), StandardCharsets.UTF_8);
		// Renames the policy in the copied script, so the rows carry RET_KEEP_7, the name params
		// passes as EXISTING_POLICY_NAME.
		Files.write(ddl.toPath(), rows.replace("KEEP_7_YEARS (", "RET_KEEP_7 (").getBytes(StandardCharsets.UTF_8));
		// The folder must exist before loadMetadataddl loads the rewritten script into it.
		new SandCLI().createArchiveFolder("RETSALES", "ADM", "dba", "secret", "RETSALES");
		SandCLI.loadMetadataddl("RETSALES", "RETSALES", "dba", "secret", ddl, null);

		File legacy = new File(System.getProperty("amhome.dir"), "archive/retlegacy");
		legacy.mkdirs();
		home.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (202, 'REP_DIRECTORY', ?)",
				legacy.getPath());
		// Login flags shared by the three npa commands, padded with spaces so plain concatenation
		// separates the arguments.
		String login = " -Uadmin -Pdba -Slocalhost -p1858 ";
		LoaderUtil tools = new LoaderUtil();
		tools.runProcess("npa_create_archive RETLEGACY" + login + "examples/retention-legacy.ddl", "Failed: ", null);
		// Copies both legacy files into the folder of rep 202 with the archive and policy names
		// rewritten, before npa_admin and npa_query read them.
		for (String file : new String[] { "retention-legacy.adm", "retention-legacy-rows.npa" }) {
			String text = new String(Files.readAllBytes(new File("examples", file).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(legacy, file).toPath(), text.replace("LEGACY_SALES", "RETLEGACY").replace("KEEP_7_YEARS (",
					"RET_KEEP_7 (").getBytes(StandardCharsets.UTF_8));
		}
		// The admin file is applied before the rows file is queried in.
		tools.runProcess("npa_admin" + login + "-i" + new File(legacy, "retention-legacy.adm"), "Failed: ", null);
		tools.runProcess("npa_query" + login + "-i" + new File(legacy, "retention-legacy-rows.npa"), "Failed: ", null);
	}

	@Test
	public void remoteTriggerReportsAndUpdatesTheMatchingOrdersWithTheirLines() throws Exception {
		// Calls runUpdateRetentionJob with the query string and the loopback caller address; the
		// returned Integer is the new job id.
		int jobId = (Integer) HostCall.call(Arrays.asList(RunUpdateRetention.class.getName(), "runUpdateRetentionJob",
				params("USER_NAME=admin", "RET_KEEP_10", WHERE_ORDER_ID_ABOVE_1), "127.0.0.1"));

		// The job's definition id is looked up first, because stepStatuses selects steps by
		// definition and not by job.
		assertEquals(Arrays.asList("C", "C"), stepStatuses(home.queryForInt("SELECT DEFN_ID FROM AM_JOBS WHERE JOB_ID = ?", jobId)));
		byte[] report = home.queryForObject("SELECT REPORT_DATA FROM AM_JOB_STEP_REPORTS WHERE JOB_ID = ? AND"
				+ " REPORT_NAME = 'Retention Modification Report'", byte[].class, jobId);
		// Reads the first four bytes as ISO-8859-1, so each byte becomes one char before the
		// comparison with the PDF header.
		assertEquals("%PDF", new String(report, 0, 4, StandardCharsets.ISO_8859_1));
		// Order 3 passes the criterion, so it gets RET_KEEP_10 in ilm_metafield10 and a new expiry
		// date.
		assertEquals(Arrays.asList("3 2030-09-30 [RET_KEEP_10 (10Years since ORDERS.ORDER_DATE)]"),
				store("SELECT ORDER_ID, ilm_expiry_date, ilm_metafield10 FROM \"dbo\".\"ORDERS\" WHERE ORDER_ID = 3"));
		// Lines of order 2 get the same policy as their order, which shows the update reaches the
		// child table too.
		assertEquals(Arrays.asList("21 2025-06-15 [RET_KEEP_10 (10Years since ORDERS.ORDER_DATE)]",
				"22 2025-06-15 [RET_KEEP_10 (10Years since ORDERS.ORDER_DATE)]"), store("SELECT LINE_ID, ilm_expiry_date,"
				+ " ilm_metafield10 FROM \"dbo\".\"ORDER_LINES\" WHERE ORDER_ID = 2 ORDER BY LINE_ID"));
		// Takes the latest edit-policy audit message for rep 201 and checks that it names an
		// external caller.
		assertTrue(home.queryForObject("SELECT MAX(D.MESSAGE) FROM AM_AUDIT_DETAIL D JOIN AM_AUDIT_HEADER H ON"
				+ " H.AUDIT_HEADER_ID = D.AUDIT_HEADER_ID WHERE H.DEST_REP_ID = '201' AND H.ACTION = 'action_edit_retention_policy'",
				String.class).startsWith(
				"Invoked from external application"));
	}

	@Test
	public void remoteTriggerUpdatesTheMatchingOrdersOnRain() throws Exception {
		// Same request, but replace moves it from RETSALES, entity 201, to RETLEGACY, entity 202.
		int jobId = (Integer) HostCall.call(Arrays.asList(RunUpdateRetention.class.getName(), "runUpdateRetentionJob",
				params("USER_NAME=admin", "RET_KEEP_10", WHERE_ORDER_ID_ABOVE_1).replace("RETSALES&ENTITY_ID=201",
						"RETLEGACY&ENTITY_ID=202"), "127.0.0.1"));

		assertEquals(Arrays.asList("C", "C"), stepStatuses(home.queryForInt("SELECT DEFN_ID FROM AM_JOBS WHERE JOB_ID = ?", jobId)));
		// The rep's attributes are the connection details RainCLI uses; the archive password is
		// added to them before the query.
		HashMap<String, String> attrs = ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryAttributeNameValue(202);
		attrs.put("SM_ARCHIVE_PASSWORD", "dba");
		// Order 2 is skipped. Order 1 falls outside the criterion and keeps RET_KEEP_7, while
		// order 3 gets RET_KEEP_10. Rain adds a time to the expiry date and ends with a row count.
		assertEquals(Arrays.asList("|ORDER_ID|npa_expiry_date|npa_metafield10|",
				"|1|2017-03-01 23:59:59|[RET_KEEP_7 (7Years since ORDERS.ORDER_DATE)]|",
				"|3|2030-09-30 23:59:59|[RET_KEEP_10 (10Years since ORDERS.ORDER_DATE)]|", "(2 rows)"), new RainCLI().execCommand(
				attrs, false, Arrays.asList("SELECT ORDER_ID, npa_expiry_date, npa_metafield10 FROM dbo.ORDERS WHERE ORDER_ID <> 2"
						+ " ORDER BY ORDER_ID"), null, "Query failed "));
	}

	@Test
	public void scheduledUpdateRunsTheReportThenTheUpdate() throws Exception {
		RetentionEngine engine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
		RetentionJobDetailsBean job = new RetentionJobDetailsBean();
		job.setDestRepID("201");
		job.setEntityID("201");
		// Policy 202 is the new policy; the current one is read from the engine for entity 201 and
		// reused in the audit check.
		job.setNewEntityPolicyId("202");
		job.setExistingEntityPolicyName(engine.getPolicyText(201, null));
		job.setReportRequired("Yes");
		job.setComments("order 1 kept 10 years");
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		// Restricts the job to order 1, the only order the remote trigger leaves alone.
		criteria.addCriteria("ORDERS", "ORDER_ID", "NUMBER", "=", "1", "", "", "N", "");
		job.setSearchCriteriaBean(criteria);
		UserLoginBean user = engine.getUserDetailsFromId(engine.getUserIdFromName("admin"));
		// insertJobDetails saves the definition, which the schedule below then refers to.
		ScheduleJobBean definition = engine.insertJobDetails(job, user);
		SchedulerBean schedule = new SchedulerBean();
		schedule.setDefinitionIDs(Arrays.asList((Object) definition));
		// Dated now, so runDueSchedules finds it due.
		schedule.setScheduleDate(new Date());
		((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(schedule, user.getUserID());

		// The run log must mention a job step of this definition, and it is printed if the
		// assertion fails.
		String ran = HostJobRunner.runDueSchedules().toString();
		assertTrue(ran, ran.contains("definition " + definition.getDefId() + ": job step "));
		assertEquals(Arrays.asList("C", "C"), stepStatuses(definition.getDefId()));
		assertEquals(Arrays.asList("1 2020-03-01", "11 2020-03-01"), store("SELECT ORDER_ID, ilm_expiry_date FROM"
				+ " \"dbo\".\"ORDERS\" WHERE ORDER_ID = 1 UNION ALL SELECT LINE_ID, ilm_expiry_date FROM \"dbo\".\"ORDER_LINES\""
				+ " WHERE ORDER_ID = 1"));
		// The trailing space in the LIKE pattern keeps a message for ORDER_ID = 10 or 11 from
		// matching.
		String audit = home.queryForObject("SELECT MAX(D.MESSAGE) FROM AM_AUDIT_DETAIL D JOIN AM_AUDIT_HEADER H ON"
				+ " H.AUDIT_HEADER_ID = D.AUDIT_HEADER_ID WHERE H.ACTION = 'action_execute_retention_policy'"
				+ " AND D.MESSAGE LIKE '%ORDERS.ORDER_ID = 1 %'", String.class);
		// The audit message must start with the old policy text read before the update.
		assertTrue(audit, audit.startsWith("Old Policy= " + job.getExistingEntityPolicyName() + " AND New Policy= "));
	}

	@Test
	public void policySearchByAPeriodTypeListsOnlyPoliciesOfThatType() throws Exception {
		// A policy search by the Indefinite period finds nothing, while the Years period finds at
		// least one policy.
		assertTrue(((List<?>) HostCall.call(Arrays.asList("retentionMetaDataDAO", "getPolicies", "retentionPeriod=Indefinite", "1")))
				.isEmpty());
		assertFalse(((List<?>) HostCall.call(Arrays.asList("retentionMetaDataDAO", "getPolicies", "retentionPeriod=Years", "1")))
				.isEmpty());
	}

	@Test
	public void retentionReportWithoutSearchCriteriaEndsWithItsReport() throws Exception {
		// No search criteria are given, so the step runs on the whole entity.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("TARGET_REP_ID", "201");
		params.put("ENTITY_ID", "201");
		params.put("USER_ID", "1");
		params.put("RETENTION_POLICY_ID", "202");
		params.put("IS_REPORT_REQUIRED", "Yes");
		int jobStepId = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.GenerateCalculatedRetentionReportServiceImpl",
				params);

		// The step log is the assertion message, so a failed status shows why.
		assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
		// Exactly one report is stored for the step, the modification report.
		assertEquals(Arrays.asList("Retention Modification Report"), home.queryForList(
				"SELECT REPORT_NAME FROM AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ?", String.class, jobStepId));
	}

	@Test
	public void expiredRecordsReportsAreMailedAndTheirDataDeleted() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("TARGET_REP_ID", "201");
		params.put("REPORT_TYPE", "DETAIL");
		// The key is spelled as the service reads it; its value is the address the reports go to.
		params.put("EAMIL_ID", "retention@localhost");
		int jobStepId = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.GenerateExpiredRecordsReportServiceImpl", params);

		assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
		assertTrue(HostJobRunner.getJobStepLog(jobStepId).toString().contains("Expired records count for the table ORDERS = "));
		// ORDER BY 1 sorts the names, so the Detail report comes before the Summary report.
		assertEquals(Arrays.asList("Retention Expiry Detail Report", "Retention Expiry Summary Report"), home.queryForList(
				"SELECT REPORT_NAME FROM AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ? ORDER BY 1", String.class, jobStepId));
		// No entity report rows remain for the step's job after it completes.
		assertEquals(0, home.queryForInt("SELECT COUNT(*) FROM XA_ER_ENTITY_REPORT R JOIN AM_JOB_STEPS S ON"
				+ " S.JOB_ID = R.JOB_ID WHERE S.JOB_STEP_ID = ?", jobStepId));
		String mail = null;
		// Scans the mail outbox; of the files addressed to the report recipient, the last one
		// listed is kept.
		for (File file : new File(System.getProperty("amhome.dir"), "mail/outbox").listFiles()) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			if (text.contains("To: retention@localhost")) {
				mail = text;
			}
		}
		assertTrue(mail, mail.contains("filename=\"Retention Expiry Summary Report.pdf\"")
				&& mail.contains("filename=\"Retention Expiry Detail Report.pdf\""));
	}

	@Test
	public void remoteTriggerRefusesUntrustedCallersUnknownPoliciesAndUsersWithoutTheRoles() throws Exception {
		// A caller address other than loopback gets -2. The other refusals below get -1: an
		// unknown policy, a user without the roles, and no WHERE_CLAUSE.
		assertEquals(-2, RunUpdateRetention.runUpdateRetentionJob(args("USER_NAME=admin", "RET_KEEP_10", "x"), "192.0.2.1"));
		assertEquals(-1, RunUpdateRetention.runUpdateRetentionJob(args("USER_NAME=admin", "RET_KEEP_99", "x"), "127.0.0.1"));
		assertEquals(-1, RunUpdateRetention.runUpdateRetentionJob(args("USER_NAME=jdoe", "RET_KEEP_10", "x"), "127.0.0.1"));
		Map<String, String[]> noWhereClause = args("USER_NAME=admin", "RET_KEEP_10", "x");
		// Drops only the where clause from an otherwise valid request.
		noWhereClause.remove(RunUpdateRetention.WHERE_CLAUSE_PARAM_NAME);
		assertEquals(-1, RunUpdateRetention.runUpdateRetentionJob(noWhereClause, "127.0.0.1"));
		// None of the refused calls added an entity policy beyond 201 and 202.
		assertEquals(0, home.queryForInt("SELECT COUNT(*) FROM XA_ENTITY_POLICY WHERE ENTITY_ID = 201 AND POLICY_ID NOT IN (201, 202)"));
	}

	@Test
	public void updateRetentionRefusesWhileAnotherRetentionJobRunsOnTheEntity() throws Exception {
		// Takes one past the highest step id, so the fake step gets a free id.
		int running = home.queryForInt("SELECT NVL(MAX(JOB_STEP_ID), 0) + 1 FROM AM_JOB_STEPS");
		// Adds a fake running step of the update service; its negative job id keeps it out of
		// every real job.
		home.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, STATUS_CODE) VALUES (?, ?, ?, 'R')", running,
				-running, "com.valmeto.fas.services.impl.UpdateRetentionServiceImpl");
		// The fake step gets the same rep and entity, so the new step sees a clash on the same
		// entity.
		home.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, 'TARGET_REP_ID', '201'),"
				+ " (?, 'ENTITY_ID', '201')", running, running);
		try {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("TARGET_REP_ID", "201");
			params.put("ENTITY_ID", "201");
			params.put("USER_ID", "1");
			params.put("RETENTION_POLICY_ID", "202");
			int jobStepId = HostJobRunner.runJobStep("com.valmeto.fas.services.impl.UpdateRetentionServiceImpl", params);
			// The clash ends the new step in status E with the message below.
			assertEquals("E", HostJobRunner.getJobStepStatus(jobStepId));
			assertTrue(HostJobRunner.getJobStepLog(jobStepId).toString().contains(
					"Another retention modification job is currently running or in error status on the same entity or tables."));
		} finally {
			// Setting the fake step to C in finally stops it from blocking later retention jobs,
			// even when an assertion fails.
			home.update("UPDATE AM_JOB_STEPS SET STATUS_CODE = 'C' WHERE JOB_STEP_ID = ?", running);
		}
	}

	/**
	 * Status codes of all steps of all jobs made from the definition, in step id order.
	 */
	private static List<String> stepStatuses(int definitionId) {
		return home.queryForList("SELECT S.STATUS_CODE FROM AM_JOB_STEPS S JOIN AM_JOBS J ON J.JOB_ID = S.JOB_ID WHERE"
				+ " J.DEFN_ID = ? ORDER BY S.JOB_STEP_ID", String.class, definitionId);
	}

	/**
	 * Always RETSALES, entity 201 and existing policy RET_KEEP_7; the Rain test rewrites the rep
	 * and entity afterwards.
	 */
	private static String params(String user, String newPolicy, String where) {
		return user + "&DEST_REP_NAME=RETSALES&ENTITY_ID=201&WHERE_CLAUSE=" + where + "&EXISTING_POLICY_NAME=RET_KEEP_7"
				+ "&NEW_POLICY_NAME=" + newPolicy + "&COMMENTS=test&IS_REPORT_REQUIRED=Yes";
	}

	/**
	 * Splits the query string at each '&' and then at the first '='. For example "WHERE_CLAUSE=x"
	 * becomes key WHERE_CLAUSE with value {"x"}. A later '=' stays in the value, and a '&' inside
	 * a value would split it.
	 */
	private static Map<String, String[]> args(String user, String newPolicy, String where) {
		Map<String, String[]> args = new LinkedHashMap<String, String[]>();
		for (String pair : params(user, newPolicy, where).split("&")) {
			args.put(pair.substring(0, pair.indexOf('=')), new String[] { pair.substring(pair.indexOf('=') + 1) });
		}
		return args;
	}

	/** The rows of a query on RETSALES, a line a row: values separated by spaces, dates as yyyy-MM-dd. */
	private static List<String> store(String sql) throws Exception {
		// Connection to the RETSALES store, closed in finally even when the query fails.
		Connection connection = Driver.open("RETSALES", false);
		try {
			ResultSet rs = connection.createStatement().executeQuery(sql);
			List<String> rows = new java.util.ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// Columns are joined by single spaces. Any java.util.Date, which includes a
				// Timestamp, is printed as yyyy-MM-dd, so expiry dates compare without their
				// times.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object value = rs.getObject(i);
					row.append(i > 1 ? " " : "").append(value instanceof java.util.Date ? String.format("%tF", value) : value);
				}
				rows.add(row.toString());
			}
			return rows;
		} finally {
			connection.close();
		}
	}
}
