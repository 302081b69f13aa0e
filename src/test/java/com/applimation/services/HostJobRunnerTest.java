/*
 * Drives the program through HostCall.call with a list that names a command class or bean, then a
 * method, then its string arguments, and reads the answers back. It covers three UI and scheduler
 * paths: seeded process steps read through a command, search criteria stored as a blob and
 * reloaded through the DAO, and a migration schedule run by HostJobRunner.runDueSchedules.
 */
package com.applimation.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.search.SearchCriteriaBean;

/** Starts the program as the start does and runs first-commit code through each of its modes. */
public class HostJobRunnerTest {

	@Test
	public void aUiCallReadsTheSeededProcessStepsThroughACommand() throws Exception {
		// The result comes back as a plain Object and is cast to the list that getProcessStepList
		// answers.
		List<?> steps = (List<?>) HostCall.call(Arrays.asList("com.valmeto.fas.command.RestoreDefineCommand", "getProcessStepList"));

		// Four steps are expected in the order the list holds them, with Validate Destination
		// first and Delete Data last.
		assertEquals(4, steps.size());
		assertEquals("Validate Destination", ((ProcessStepBean) steps.get(0)).getProgramName());
		assertEquals("Delete Data", ((ProcessStepBean) steps.get(3)).getProgramName());
	}

	@Test
	public void aUiCallStoresSearchCriteriaWithAListOfQuotedValuesAsOneValue() throws Exception {
		// The criteria string carries two quoted values, '1' and '3', for IN, followed by AND. The
		// call answers the blob id as a string, which is then parsed to reload the criteria.
		String blob = (String) HostCall.call(Arrays.asList("ILMMetadataDAO", "insertSearchCriteriaBeanBlobData",
				"addCriteria(ORDERS,npa_unique_record_index,NUMBER,IN,'1','3',AND)", "0", "1"));

		SearchCriteriaBean.Criteria criteria = ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).getSearchCriteriaBeanFromBlob(
				Integer.parseInt(blob)).getCriteriaList().get(0);
		// Both quoted values must come back as one value, '1','3', rather than being split at the
		// comma, and AND must land in the condition.
		assertEquals("'1','3' AND", criteria.getValue() + " " + criteria.getCondition());
	}

	@Test
	public void aScheduleMadeByTheMigrationSchedulerRunsItsJobStepsWhenDue() throws Exception {
		HostJobRunner.start();
		JdbcTemplate template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// MERGE with KEY (REP_ID) inserts or updates repositories 50 and 51, so a rerun doesn't
		// hit duplicate keys. The migration call below refers to them by name.
		HostJobRunner.executeScript(template, new ByteArrayResource(("MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, PLATFORM_ID,"
				+ " REP_TYPE_ID) KEY (REP_ID) VALUES (50, 'START_LEGACY', 10, 2), (51, 'START_NEW', 52, 2);").getBytes()));

		// The call only schedules the migration; nothing runs until runDueSchedules.
		String answer = (String) HostCall.call(Arrays.asList("com.valmeto.fas.migration.FAS53ToNewFASMigrationCLI", "migration",
				"LEGACYFAS_REP_ID=START_LEGACY&NEWFAS_REP_ID=START_NEW&CHANGEDEF=yes&DELETETARGET=no&REPORTREQUIRED=no&THREADCOUNT=1"));
		assertTrue(answer, answer.contains("scheduled successfully"));

		List<String> ran = HostJobRunner.runDueSchedules();
		// The first due run lists the migration's end status first and logs the move from
		// repository 50 to 51.
		assertTrue(ran.toString(), ran.get(0).contains("Metadata Migration ended with status"));
		assertTrue(ran.toString(), ran.contains("  Metadata migration from repository 50 to repository 51 started"));
		// A second pass finds nothing due, so the schedule ran once.
		assertTrue(ran.toString(), HostJobRunner.runDueSchedules().contains("No schedule is due"));
	}
}
