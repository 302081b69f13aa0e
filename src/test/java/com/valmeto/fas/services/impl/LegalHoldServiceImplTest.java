/*
 * Runs LegalHoldServiceImpl as a job step, with parameters given as "NAME=value" strings, on the
 * stores HoldStores prepares. The tests apply holds to rows picked by a stored search criterion,
 * in a Rain archive and a Sand folder, and remove them again. They then check the hold columns,
 * the AM_META_LEGALHOLD tables and the case comments returned by the legalHoldEngine call. Class
 * setup adds group CASE_530, held for the whole of rep 510 by an object with no entity, and group
 * CASE_532, which holds nothing.
 */
package com.valmeto.fas.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.legalhold.HoldStores;
import com.valmeto.fas.search.SearchCriteriaBean;

/** The legal-hold job H1 (LegalHoldServiceImpl) as a job step, on the test data of hold-test.sql. */
public class LegalHoldServiceImplTest {

	/**
	 * The repository template that startWithTestData returns; every test asserts on the hold
	 * metadata through it.
	 */
	private static JdbcTemplate template;

	@BeforeClass
	public static void loadTestData() throws Exception {
		template = HoldStores.startWithTestData();
		// A NULL ENTITY_ID makes the CASE_530 object cover the whole of rep 510 rather than one
		// entity.
		HostJobRunner.executeScript(template, new ByteArrayResource(("INSERT INTO AM_META_LEGALHOLD (LEGALHOLD_GRP_NAME)"
				+ " VALUES ('CASE_530'), ('CASE_532'); INSERT INTO AM_META_LEGALHOLD_OBJECTS (LEGALHOLD_NAME, ENTITY_ID,"
				+ " PRODUCT_FAMILY_VERSION_ID, TARGET_REP_ID) VALUES ('CASE_530', NULL, 0, 510);").getBytes()));
	}

	/**
	 * Each string is split at its first '=', so a value may contain '=' itself; for example
	 * "COMMENTS=owner's audit" gives COMMENTS mapped to "owner's audit". LinkedHashMap keeps the
	 * parameters in the order given.
	 */
	private static int run(String... params) throws Exception {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		for (String param : params) {
			args.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		return HostJobRunner.runJobStep(LegalHoldServiceImpl.class.getName(), args);
	}

	@Test
	public void holdsTheSelectedOrderWithItsLinesInTheRainStoreAndRemovesTheHold() throws Exception {
		// A new archive each time means no earlier hold is already in its hold columns.
		String archive = HoldStores.newRainArchive();
		// The criterion below selects by this record index, so order 2's index is looked up first.
		String index = HoldStores.query(archive, "SELECT \"npa_unique_record_index\" FROM DBO.HOLD_ORDERS WHERE ORDER_ID = 2").get(0);
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		criteria.addCriteria("HOLD_ORDERS", "npa_unique_record_index", "NUMBER", "IN", index, "AND");
		// The criterion is stored as a blob whose returned key is passed as SEARCH_CRITERIA_BEAN.
		String blob = ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).insertSearchCriteriaBeanBlobData(criteria, 0, 500);

		int apply = run("TARGET_REP_ID=511", "ENTITY_ID=500", "SEARCH_CRITERIA_BEAN=" + blob, "LEGAL_HOLD_GROUP=CASE_533",
				"COMMENTS=audit", "EVENT_TYPE=CREATE_LEGAL_HOLD");
		assertEquals(HostJobRunner.getJobStepLog(apply).toString(), "C", HostJobRunner.getJobStepStatus(apply));
		// Each row reads "ORDER_ID|hold"; only order 2 carries CASE_533.
		assertEquals("[1|null, 2|[CASE_533], 3|null]", HoldStores.query(archive,
				"SELECT ORDER_ID, \"npa_legal_hold\" FROM DBO.HOLD_ORDERS ORDER BY ORDER_ID").toString());
		// Order 2's lines carry the hold too; DISTINCT folds several lines of one order into one
		// row.
		assertEquals("[1|null, 2|[CASE_533], 3|null]", HoldStores.query(archive,
				"SELECT DISTINCT ORDER_ID, \"npa_legal_hold\" FROM DBO.HOLD_ORDER_LINES ORDER BY ORDER_ID").toString());
		assertEquals(1, template.queryForInt("SELECT COUNT(*) FROM AM_META_LEGALHOLD_OBJECTS WHERE LEGALHOLD_NAME = 'CASE_533'"
				+ " AND ENTITY_ID = 500 AND TARGET_REP_ID = 511"));
		// A TreeSet sorts the returned comments and drops duplicates, so the text check does not
		// depend on their order.
		assertEquals("[audit]", new TreeSet<Object>((List<?>) HostCall.call(Arrays.asList("legalHoldEngine",
				"getLegalHoldCaseComments", "CASE_533", "511", "500", "false"))).toString());

		// Removal takes only the group name; no rep or entity is passed.
		int remove = run("LEGAL_HOLD_GROUP=CASE_533", "COMMENTS=closed", "EVENT_TYPE=REMOVE_LEGAL_HOLD");
		assertEquals(HostJobRunner.getJobStepLog(remove).toString(), "C", HostJobRunner.getJobStepStatus(remove));
		assertEquals("[1|null, 2|null, 3|null]", HoldStores.query(archive,
				"SELECT ORDER_ID, \"npa_legal_hold\" FROM DBO.HOLD_ORDERS ORDER BY ORDER_ID").toString());
		assertEquals(0, template.queryForInt("SELECT COUNT(*) FROM AM_META_LEGALHOLD_OBJECTS WHERE LEGALHOLD_NAME = 'CASE_533'"));
	}

	@Test
	public void holdsTheSelectedOrderWithItsLinesInTheSandStoreUnderACaseNameWithAnApostrophe() throws Exception {
		HoldStores.newSandFolder();
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		criteria.addCriteria("HOLD_ORDERS", "ORDER_ID", "NUMBER", "IN", "2", "AND");
		String blob = ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).insertSearchCriteriaBeanBlobData(criteria, 0, 500);

		// The case name and comment both contain an apostrophe, and the job must handle them as
		// plain text.
		int apply = run("TARGET_REP_ID=510", "ENTITY_ID=500", "SEARCH_CRITERIA_BEAN=" + blob, "LEGAL_HOLD_GROUP=CASE_534 Smith's case",
				"COMMENTS=owner's audit", "EVENT_TYPE=CREATE_LEGAL_HOLD");
		assertEquals(HostJobRunner.getJobStepLog(apply).toString(), "C", HostJobRunner.getJobStepStatus(apply));
		// Inside the SQL literal the apostrophe is doubled; HasLHCase returns 1 for rows under
		// that case.
		assertEquals("[2]", HoldStores.querySand("SELECT ORDER_ID FROM \"dbo\".\"HOLD_ORDERS\""
				+ " WHERE HasLHCase('CASE_534 Smith''s case') = 1").toString());
		assertEquals("[2|1]", HoldStores.querySand("SELECT ORDER_ID, LINE_NO FROM \"dbo\".\"HOLD_ORDER_LINES\""
				+ " WHERE HasLHCase('CASE_534 Smith''s case') = 1").toString());
		assertEquals("[owner's audit]", new TreeSet<Object>((List<?>) HostCall.call(Arrays.asList("legalHoldEngine",
				"getLegalHoldCaseComments", "CASE_534 Smith's case", "510", "500", "false"))).toString());
	}

	@Test
	public void aGroupHeldByTheWholeArchiveFolderIsNotAppliedAgain() throws Exception {
		// CASE_530 already holds all of rep 510, so a folder-level add still ends in C, with a log
		// line instead of a change.
		int appLevel = run("TARGET_REP_ID=510", "LEGALHOLD_APP_LEVEL=Y", "LEGAL_HOLD_GROUP=CASE_530", "EVENT_TYPE=ADD_LEGAL_HOLD");
		assertEquals("C", HostJobRunner.getJobStepStatus(appLevel));
		assertTrue(HostJobRunner.getJobStepLog(appLevel).toString().contains("Legal hold already applied at application level"));

		// An entity-level add of the same group is refused as well, and the step still completes.
		int entity = run("TARGET_REP_ID=510", "ENTITY_ID=500", "LEGAL_HOLD_GROUP=CASE_530", "EVENT_TYPE=ADD_LEGAL_HOLD");
		assertEquals("C", HostJobRunner.getJobStepStatus(entity));
		assertTrue(HostJobRunner.getJobStepLog(entity).toString().contains(
				"Cannot apply legal hold CASE_530 to entity HOLD_ORDERS because the legal hold group is already applied"));
		// Still one object row: neither refused add wrote a new one.
		assertEquals(1, template.queryForInt("SELECT COUNT(*) FROM AM_META_LEGALHOLD_OBJECTS WHERE LEGALHOLD_NAME = 'CASE_530'"));
	}

	@Test
	public void removingAGroupThatHoldsNothingDropsTheGroup() throws Exception {
		// CASE_532 has no hold objects, so removing it leaves nothing to release before the group
		// row is dropped.
		int jobStepId = run("LEGAL_HOLD_GROUP=CASE_532", "COMMENTS=closed", "EVENT_TYPE=REMOVE_LEGAL_HOLD");

		assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
		assertEquals(0, template.queryForInt("SELECT COUNT(*) FROM AM_META_LEGALHOLD WHERE LEGALHOLD_GRP_NAME = 'CASE_532'"));
	}
}
