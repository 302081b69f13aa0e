/*
 * Runs the tagging service as single job steps against a Sand folder (repository 510) and Rain
 * archives (repository 511). Each test creates a fresh folder or archive, so its tag columns start
 * empty. The tag helper builds the step params for the REVIEWED tag, aimed at either every row or
 * one order. It runs the step, requires status C and returns every order's tag column, so a test
 * can see which rows changed.
 */
package com.valmeto.fas.services.impl;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.legalhold.HoldStores;
import com.valmeto.fas.search.SearchCriteriaBean;

/** The tagging job G1 (TaggingServiceImpl) as job steps on the Sand and Rain stores, on the test data of hold-test.sql. */
public class TaggingServiceImplTest {

	/**
	 * Repository handle from the test data load; read here for the tag registry table
	 * AM_META_TABLE_TAGS.
	 */
	private static JdbcTemplate template;

	@BeforeClass
	public static void loadTestData() throws Exception {
		template = HoldStores.startWithTestData();
	}

	/**
	 * Tags rows of entity 500 in repository 511 under REVIEWED$metafield9. A null value leaves
	 * TAG_VALUE out, as the Remove case does. A null orderId sets SELECT_ALL_DATA; otherwise
	 * criteria match that order's npa_unique_record_index, which is read from the archive first.
	 * Returns ORDER_ID|npa_metafield9 per order, for example [1|$REVIEWED=yes, 2|$REVIEWED=yes,
	 * 3|$REVIEWED=yes].
	 */
	private static String tag(String tagType, String value, String archive, Integer orderId) throws Exception {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("TARGET_REP_ID", "511");
		args.put("ENTITY_ID", "500");
		args.put("TAG_NAME", "REVIEWED$metafield9");
		args.put("TAG_DATA_TYPE", "VARCHAR");
		args.put("TAG_TYPE", tagType);
		args.put("USER_ID", "500");
		if (value != null) {
			args.put("TAG_VALUE", value);
		}
		if (orderId == null) {
			args.put("SELECT_ALL_DATA", "Y");
		} else {
			SearchCriteriaBean criteria = new SearchCriteriaBean();
			// The order must exist in the archive: the first row of this lookup supplies the IN
			// value.
			criteria.addCriteria("HOLD_ORDERS", "npa_unique_record_index", "NUMBER", "IN", HoldStores.query(archive,
					"SELECT \"npa_unique_record_index\" FROM DBO.HOLD_ORDERS WHERE ORDER_ID = " + orderId).get(0), "AND");
			// The criteria are stored with definition id 0 and user 500, and the returned text
			// goes in as SEARCH_CRITERIA_BEAN.
			args.put("SEARCH_CRITERIA_BEAN", ((ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO")).insertSearchCriteriaBeanBlobData(
					criteria, 0, 500));
		}
		int jobStepId = HostJobRunner.runJobStep(TaggingServiceImpl.class.getName(), args);
		assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
		return HoldStores.query(archive, "SELECT ORDER_ID, \"npa_metafield9\" FROM DBO.HOLD_ORDERS ORDER BY ORDER_ID").toString();
	}

	@Test
	public void addsATagToTheOrdersOfASandFolder() throws Exception {
		// A fresh Sand folder; each of its three orders gets $AUDITED=2025 in ilm_metafield9.
		HoldStores.newSandFolder();
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("TARGET_REP_ID", "510");
		args.put("ENTITY_ID", "500");
		args.put("SELECT_ALL_DATA", "Y");
		args.put("TAG_NAME", "AUDITED");
		args.put("TAG_DATA_TYPE", "VARCHAR");
		args.put("TAG_VALUE", "2025");
		args.put("TAG_TYPE", "New");
		args.put("USER_ID", "500");
		int jobStepId = HostJobRunner.runJobStep(TaggingServiceImpl.class.getName(), args);

		assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
		assertEquals("[1|$AUDITED=2025, 2|$AUDITED=2025, 3|$AUDITED=2025]", HoldStores.querySand("SELECT ORDER_ID,"
				+ " ilm_metafield9 FROM \"dbo\".\"HOLD_ORDERS\" ORDER BY ORDER_ID").toString());
	}

	@Test
	public void addsUpdatesAndRemovesATagOfTheOrders() throws Exception {
		String archive = HoldStores.newRainArchive();

		// New on all rows, then Update on order 1 only, then Remove on order 2 only. Each step
		// leaves the other orders as they were, and Remove sets the column to null.
		assertEquals("[1|$REVIEWED=yes, 2|$REVIEWED=yes, 3|$REVIEWED=yes]", tag("New", "yes", archive, null));
		// The New step registers the tag once for this archive folder, stored as !REVIEWED!.
		assertEquals("[!REVIEWED!]", template.queryForList("SELECT TAG_NAME FROM AM_META_TABLE_TAGS WHERE ENTITY_ID = 500"
				+ " AND ARCHIVE_FOLDER = ?", String.class, archive).toString());
		assertEquals("[1|$REVIEWED=no, 2|$REVIEWED=yes, 3|$REVIEWED=yes]", tag("Update", "no", archive, 1));
		assertEquals("[1|$REVIEWED=no, 2|null, 3|$REVIEWED=yes]", tag("Remove", null, archive, 2));
	}

	@Test
	public void addsAndUpdatesANumberTagOnAllTheOrders() throws Exception {
		String archive = HoldStores.newRainArchive();
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("TARGET_REP_ID", "511");
		args.put("ENTITY_ID", "500");
		args.put("SELECT_ALL_DATA", "Y");
		args.put("TAG_NAME", "BATCH");
		args.put("TAG_DATA_TYPE", "NUMBER");
		args.put("USER_ID", "500");
		// The args map is reused and only TAG_TYPE and TAG_VALUE change. The NUMBER tag is stored
		// bare in npa_metafield5, 42 then 43, without the $NAME= prefix that VARCHAR tags get.
		for (String[] typeAndValue : new String[][] { { "New", "42" }, { "Update", "43" } }) {
			args.put("TAG_TYPE", typeAndValue[0]);
			args.put("TAG_VALUE", typeAndValue[1]);
			int jobStepId = HostJobRunner.runJobStep(TaggingServiceImpl.class.getName(), args);
			assertEquals(HostJobRunner.getJobStepLog(jobStepId).toString(), "C", HostJobRunner.getJobStepStatus(jobStepId));
			assertEquals("[1|" + typeAndValue[1] + ", 2|" + typeAndValue[1] + ", 3|" + typeAndValue[1] + "]", HoldStores.query(
					archive, "SELECT ORDER_ID, \"npa_metafield5\" FROM DBO.HOLD_ORDERS ORDER BY ORDER_ID").toString());
		}
	}
}
