/*
 * Drives the legal-hold service bean end to end through HostCall, the way a caller would, and
 * checks both the XML it answers and the rows it leaves in the repository and the Sand store.
 * Every request goes through call(). It wraps the given PARAM elements in a REQUEST envelope named
 * after the method and appends any extra arguments, mostly the acting user. The data comes from
 * one class-level setup that runs hold-test.sql and builds a new Sand folder for rep 510. Side
 * effects are read through the shared template and HoldStores.querySand. Refusals surface as
 * ExterroRuntimeException, whose error code assertErrorCode compares.
 */
package com.valmeto.fas.exterro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.services.HostCall;
import com.valmeto.fas.exterro.exception.ExterroRuntimeException;
import com.valmeto.fas.legalhold.HoldStores;

/** The Exterro legal-hold services E1-E3 through the start's call mode, on the test data of hold-test.sql. */
public class ExterroLegalHoldServiceManagerTest {

	/**
	 * Repository template returned by startWithTestData; tests use it to look at job-step
	 * parameters that a submitted hold job leaves behind.
	 */
	private static JdbcTemplate template;

	/**
	 * Runs once before all tests, program start first, because newSandFolder fetches its beans
	 * from AMBeanFactory.
	 */
	@BeforeClass
	public static void loadTestData() throws Exception {
		template = HoldStores.startWithTestData();
		HoldStores.newSandFolder();
	}

	/**
	 * For example, call("getLegalHoldScope", p, user) sends the bean name, "getLegalHoldScope",
	 * the envelope with NAME="GETLEGALHOLDSCOPE" around p, and then user; the request is pasted in
	 * verbatim, so it must already be well-formed XML.
	 */
	private static String call(String method, String request, String... args) throws Exception {
		String xml = "<REQUEST NAME=\"" + method.toUpperCase() + "\"><PARAMS>" + request + "</PARAMS></REQUEST>";
		// The list is copied into an ArrayList because Arrays.asList has a fixed size and addAll
		// on it would throw UnsupportedOperationException.
		List<String> call = new java.util.ArrayList<String>(Arrays.asList("exterroLegalHoldServiceManager", method, xml));
		call.addAll(Arrays.asList(args));
		try {
			return (String) HostCall.call(call);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// HostCall wraps what the bean throws in InvocationTargetException; unwrapping lets
			// assertErrorCode catch ExterroRuntimeException directly.
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void ncdsDetailsListTheEntitiesAndArchiveFoldersTheUserSees() throws Exception {
		// An empty paramValues asks for everything the user can see, so the answer lists entity
		// ids paired with folders as well as whole archive folders.
		String answer = call("getNCDSDetails", "<PARAM NAME=\"paramValues\" VALUES=\"\"/>", "hjoe");

		for (String id : new String[] { "E500_A510", "E500_A511", "A510_A510", "A511_A511" }) {
			assertTrue(answer, answer.contains("<NCDS ID=\"" + id + "\">"));
		}
		// Besides the ids, the answer carries the owner's email and the archive area of rep 511's
		// folder.
		assertTrue(answer, answer.contains("<OWNEREMAIL>hjoe@localhost</OWNEREMAIL>"));
		assertTrue(answer, answer.contains("<ARCHIVE_AREA>HOLD_LEGACY</ARCHIVE_AREA>"));
	}

	@Test
	public void legalHoldScopeCountsTheEntityRecordsInTheStore() throws Exception {
		String answer = call("getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "hjoe");

		// Here 3 is the three HOLD_ORDERS rows of the entity in the Sand folder.
		assertTrue(answer, answer.contains("<TOTAL_COUNT>3</TOTAL_COUNT>"));
	}

	@Test
	public void legalHoldScopeOfAWholeSandFolderCountsTheRowsOfItsDataFiles() throws Exception {
		String answer = call("getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"A510_A510\"/>", "hjoe");

		// Here 7 is 3 HOLD_ORDERS rows plus 4 HOLD_ORDER_LINES rows: a whole-folder scope counts
		// the rows of every table's data file, not one entity's records.
		assertTrue(answer, answer.contains("<TOTAL_COUNT>7</TOTAL_COUNT>"));
	}

	@Test
	public void legalHoldScopeCountsTheEntityRecordsOfADateRange() throws Exception {
		String answer = call("getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>"
				+ "<PARAM NAME=\"fromDate\" VALUES=\"01/01/2025\"/><PARAM NAME=\"toDate\" VALUES=\"04/30/2025\"/>", "hjoe");

		// Orders 1 and 2 fall inside the range and order 3 falls after it, so LH_COUNT is 2 while
		// TOTAL_COUNT still counts all 3.
		assertTrue(answer, answer.contains("<LH_COUNT>2</LH_COUNT>"));
		assertTrue(answer, answer.contains("<TOTAL_COUNT>3</TOTAL_COUNT>"));
	}

	@Test
	public void anEntityHoldIsAppliedInTheSandStoreMonitoredAndRemoved() throws Exception {
		// The time suffix keeps the case name distinct across runs, so holds from earlier runs
		// don't match the queries below.
		String name = "CASE_521_" + System.currentTimeMillis();
		String request = "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/><PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>";
		String applied = call("applyLegalHold", request, "hjoe");
		assertTrue(applied, applied.contains("<NCDS ID=\"E500_A510\">"));
		// LHCases lists each row's hold cases and querySand joins the columns with '|'; after one
		// apply, each of the three orders carries exactly this case.
		assertEquals("[1|" + name + ", 2|" + name + ", 3|" + name + "]",
				HoldStores.querySand("SELECT ORDER_ID, LHCases(':') FROM \"dbo\".\"HOLD_ORDERS\" ORDER BY ORDER_ID").toString());
		// All 4 order lines carry the case as well, so the hold reaches the child table and not
		// only the entity's orders.
		assertEquals(4, HoldStores.querySand("SELECT urowid() FROM \"dbo\".\"HOLD_ORDER_LINES\" WHERE HasLHCase('" + name
				+ "') = 1").size());

		String monitored = call("monitorlegalHoldJobStatus", request, "hjoe");
		// The held count of 3 matches the orders, not the seven rows of both tables.
		assertTrue(monitored, monitored.contains("<LH_COUNT>3</LH_COUNT>"));
		assertTrue(monitored, monitored.contains("STATUS=\"Completed\""));

		String removed = call("removeLegalHold", request, "hjoe");
		// In the Sand store, remove is answered as Submitted, and afterwards no order still
		// carries the case.
		assertTrue(removed, removed.contains("TYPE=\"Remove a legal hold\" STATUS=\"Submitted\""));
		assertEquals(0, HoldStores.querySand("SELECT urowid() FROM \"dbo\".\"HOLD_ORDERS\" WHERE HasLHCase('" + name
				+ "') = 1").size());
	}

	@Test
	public void applyRunsALegalHoldJobAndRemoveWithoutAppliedHoldsDropsTheGroup() throws Exception {
		String name = "CASE_520_" + System.currentTimeMillis();
		// createLegalHold takes no user argument; creating the same name a second time answers
		// EXISTS instead of raising an error.
		String created = call("createLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>");
		assertTrue(created, created.contains("<LEGALHOLD NAME=\"" + name + "\" STATUS=\"CREATED\">"));
		assertTrue(call("createLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>").contains("STATUS=\"EXISTS\""));

		// A511_A511 is rep 511's whole folder; here apply only submits a job, which the query
		// below finds through its step parameters.
		String applied = call("applyLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>"
				+ "<PARAM NAME=\"paramValues\" VALUES=\"A511_A511\"/>", "hjoe");
		assertTrue(applied, applied.contains("<NCDS ID=\"A511_A511\">"));
		assertTrue(applied, applied.contains("TYPE=\"Apply a legal hold\" STATUS=\"Submitted\""));
		// The self-join pairs the group-name and target-rep parameters of the same job step, so
		// exactly one step must name this group together with rep 511.
		assertEquals(1, template.queryForInt("SELECT COUNT(*) FROM AM_JOB_STEP_PARAMS P JOIN AM_JOB_STEP_PARAMS R"
				+ " ON R.JOB_STEP_ID = P.JOB_STEP_ID WHERE P.PARAM_NAME = 'LEGAL_HOLD_GROUP' AND P.PARAM_VALUE = ?"
				+ " AND R.PARAM_NAME = 'TARGET_REP_ID' AND R.PARAM_VALUE = '511'", name));

		String again = call("applyLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>"
				+ "<PARAM NAME=\"paramValues\" VALUES=\"A511_A511\"/>", "hjoe");
		// While the first job is pending, a second apply of the same hold answers a not-completed
		// message instead of submitting another job.
		assertTrue(again, again.contains("has not completed yet"));

		// With nothing applied yet, remove completes at once and drops the group, so the monitor
		// afterwards answers NOT_EXISTS.
		String removed = call("removeLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>", "hjoe");
		assertTrue(removed, removed.contains("TYPE=\"Remove a legal hold\" STATUS=\"Completed\""));
		assertTrue(call("monitorlegalHoldJobStatus", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>", "hjoe")
				.contains("STATUS=\"NOT_EXISTS\""));
	}

	@Test
	public void aMissingParameterOrAnUnknownUserAnswersTheErrorResponseOfItsCode() throws Exception {
		// The four cases are a missing LHName, a missing paramValues, a user without access, and
		// an unknown hold name; each must raise its own code.
		assertErrorCode("LEGALHOLD_NAME_MISSING", "applyLegalHold", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "hjoe");
		assertErrorCode("GUID_MISSING", "getLegalHoldScope", "<PARAM NAME=\"fromDate\" VALUES=\"01/01/2025\"/>", "hjoe");
		assertErrorCode("OBJECT_NOT_ACCESSIBLE", "getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "nobody");
		assertErrorCode("LEGALHOLD_NOT_FOUND", "removeLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"NO_SUCH_CASE\"/>", "hjoe");

		// getErrorResponse takes the code as its extra argument, with an empty request, and
		// renders it as an ERROR element.
		String error = call("getErrorResponse", "", "LEGALHOLD_NAME_MISSING");
		assertTrue(error, error.contains("<ERROR>LEGALHOLD_NAME_MISSING</ERROR>"));
	}

	/**
	 * fail() throws AssertionError, which the catch doesn't take, so an answer without an
	 * exception fails the test; any other exception type propagates.
	 */
	private static void assertErrorCode(String code, String method, String request, String... args) throws Exception {
		try {
			call(method, request, args);
			fail(method + " answered without the error " + code);
		} catch (ExterroRuntimeException e) {
			// The exception's message is the assertion text, so a wrong code shows what the
			// service actually said.
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}
}
