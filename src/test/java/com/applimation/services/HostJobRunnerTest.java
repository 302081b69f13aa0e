package com.applimation.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Starts the program as the start does and runs a first-commit job service through it as a job step. */
public class HostJobRunnerTest {

	@Test
	public void runsAJobServiceAsAJobStepAndKeepsItsLog() throws Exception {
		int jobStepId = HostJobRunner.runJobStep("com.valmeto.fas.quicksearch.services.impl.QuickSearchDeleteIndexServiceImpl",
				new HashMap<String, Object>());

		assertEquals("E", HostJobRunner.getJobStepStatus(jobStepId));
		List<String> log = HostJobRunner.getJobStepLog(jobStepId);
		assertEquals(1, log.size());
		assertTrue(log.get(0), log.get(0).contains("informia.keywordSearchIndexDir is not specificed"));
	}
}
