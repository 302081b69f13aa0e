package com.valmeto.fas.legalhold;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.search.SearchCriteriaBean;

/** The legal-hold UI H2: the PDF of an entity's records, on the test data of hold-test.sql in a Sand folder. */
public class LegalHoldEngineTest {

	@BeforeClass
	public static void loadTestData() throws Exception {
		HoldStores.startWithTestData();
		HoldStores.newSandFolder();
	}

	@Test
	public void theRecordsReportOfAnEntityIsAPdf() throws Exception {
		SearchCriteriaBean criteria = new SearchCriteriaBean();
		// ORDER_ID < 3 selects orders 1 and 2 of the three.
		criteria.addCriteria("HOLD_ORDERS", "ORDER_ID", "NUMBER", "<", "3", "AND");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		((LegalHoldEngine) AMBeanFactory.get("legalHoldEngine")).generateEntityRecordsReport(510, 500, "HOLD_ORDERS", 500, criteria,
				"CASE_540", pdf);

		// A PDF starts with the bytes "%PDF". ISO-8859-1 turns each byte into exactly one
		// character.
		assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4, "ISO-8859-1"));
	}
}
