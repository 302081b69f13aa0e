package com.valmeto.fas.exterro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.exterro.exception.ExterroRuntimeException;

/** The Exterro legal-hold services E1-E3 through the start's call mode, on the test data of hold-test.sql. */
public class ExterroLegalHoldServiceManagerTest {

	private static JdbcTemplate template;

	@BeforeClass
	public static void loadTestData() throws Exception {
		HostJobRunner.start();
		template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		HostJobRunner.executeScript(template, new ClassPathResource("hold-test.sql"));
		Connection store = DriverManager.getConnection("jdbc:h2:" + new File(System.getProperty("amhome.dir")).getAbsolutePath()
				+ "/stores/sand/HOLD_SALES;MODE=Oracle;AUTO_SERVER=TRUE", "dba", "");
		try {
			Statement statement = store.createStatement();
			statement.execute("CREATE SCHEMA IF NOT EXISTS DBO");
			statement.execute("CREATE TABLE IF NOT EXISTS DBO.HOLD_ORDERS (ORDER_ID INT, ORDER_DATE TIMESTAMP)");
			statement.execute("DELETE FROM DBO.HOLD_ORDERS");
			statement.execute("INSERT INTO DBO.HOLD_ORDERS VALUES (1, TIMESTAMP '2025-01-10 00:00:00'), (2, TIMESTAMP '2025-03-10 00:00:00')");
		} finally {
			store.close();
		}
	}

	private static String call(String method, String request, String... args) throws Exception {
		String xml = "<REQUEST NAME=\"" + method.toUpperCase() + "\"><PARAMS>" + request + "</PARAMS></REQUEST>";
		List<String> call = new java.util.ArrayList<String>(Arrays.asList("exterroLegalHoldServiceManager", method, xml));
		call.addAll(Arrays.asList(args));
		try {
			return (String) HostCall.call(call);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void ncdsDetailsListTheEntitiesAndArchiveFoldersTheUserSees() throws Exception {
		String answer = call("getNCDSDetails", "<PARAM NAME=\"paramValues\" VALUES=\"\"/>", "hjoe");

		for (String id : new String[] { "E500_A510", "E500_A511", "A510_A510", "A511_A511" }) {
			assertTrue(answer, answer.contains("<NCDS ID=\"" + id + "\">"));
		}
		assertTrue(answer, answer.contains("<OWNEREMAIL>hjoe@localhost</OWNEREMAIL>"));
		assertTrue(answer, answer.contains("<ARCHIVE_AREA>HOLD_LEGACY</ARCHIVE_AREA>"));
	}

	@Test
	public void legalHoldScopeCountsTheEntityRecordsInTheStore() throws Exception {
		String answer = call("getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "hjoe");

		assertTrue(answer, answer.contains("<TOTAL_COUNT>2</TOTAL_COUNT>"));
	}

	@Test
	public void applyRunsALegalHoldJobAndRemoveWithoutAppliedHoldsDropsTheGroup() throws Exception {
		String name = "CASE_520_" + System.currentTimeMillis();
		String created = call("createLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>");
		assertTrue(created, created.contains("<LEGALHOLD NAME=\"" + name + "\" STATUS=\"CREATED\">"));
		assertTrue(call("createLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>").contains("STATUS=\"EXISTS\""));

		String applied = call("applyLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>"
				+ "<PARAM NAME=\"paramValues\" VALUES=\"A511_A511\"/>", "hjoe");
		assertTrue(applied, applied.contains("<NCDS ID=\"A511_A511\">"));
		assertTrue(applied, applied.contains("TYPE=\"Apply a legal hold\" STATUS=\"Submitted\""));
		assertEquals(1, template.queryForInt("SELECT COUNT(*) FROM AM_JOB_STEP_PARAMS P JOIN AM_JOB_STEP_PARAMS R"
				+ " ON R.JOB_STEP_ID = P.JOB_STEP_ID WHERE P.PARAM_NAME = 'LEGAL_HOLD_GROUP' AND P.PARAM_VALUE = ?"
				+ " AND R.PARAM_NAME = 'TARGET_REP_ID' AND R.PARAM_VALUE = '511'", name));

		String again = call("applyLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>"
				+ "<PARAM NAME=\"paramValues\" VALUES=\"A511_A511\"/>", "hjoe");
		assertTrue(again, again.contains("has not completed yet"));

		String removed = call("removeLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>", "hjoe");
		assertTrue(removed, removed.contains("TYPE=\"Remove a legal hold\" STATUS=\"Completed\""));
		assertTrue(call("monitorlegalHoldJobStatus", "<PARAM NAME=\"LHName\" VALUES=\"" + name + "\"/>", "hjoe")
				.contains("STATUS=\"NOT_EXISTS\""));
	}

	@Test
	public void aMissingParameterOrAnUnknownUserAnswersTheErrorResponseOfItsCode() throws Exception {
		assertErrorCode("LEGALHOLD_NAME_MISSING", "applyLegalHold", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "hjoe");
		assertErrorCode("GUID_MISSING", "getLegalHoldScope", "<PARAM NAME=\"fromDate\" VALUES=\"01/01/2025\"/>", "hjoe");
		assertErrorCode("OBJECT_NOT_ACCESSIBLE", "getLegalHoldScope", "<PARAM NAME=\"paramValues\" VALUES=\"E500_A510\"/>", "nobody");
		assertErrorCode("LEGALHOLD_NOT_FOUND", "removeLegalHold", "<PARAM NAME=\"LHName\" VALUES=\"NO_SUCH_CASE\"/>", "hjoe");

		String error = call("getErrorResponse", "", "LEGALHOLD_NAME_MISSING");
		assertTrue(error, error.contains("<ERROR>LEGALHOLD_NAME_MISSING</ERROR>"));
	}

	private static void assertErrorCode(String code, String method, String request, String... args) throws Exception {
		try {
			call(method, request, args);
			fail(method + " answered without the error " + code);
		} catch (ExterroRuntimeException e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}
}
