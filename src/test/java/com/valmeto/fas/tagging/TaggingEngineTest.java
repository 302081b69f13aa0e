/*
 * Checks tag look-ups by calling beans by name through HostCall. Before the tests it adds three
 * tag rows for entity 500: two in folder HOLD_SALES, on HOLD_ORDERS and HOLD_ORDER_LINES, and one
 * in HOLD_LEGACY.
 */
package com.valmeto.fas.tagging;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.legalhold.HoldStores;

/** Tag look-ups G2 through the start's call mode, on the test data of hold-test.sql. */
public class TaggingEngineTest {

	@BeforeClass
	public static void loadTestData() throws Exception {
		JdbcTemplate template = HoldStores.startWithTestData();
		// The first row packs two names, REVIEWED and AUDITED, into one TAG_NAME joined by !; the
		// look-ups below either split it or return it whole.
		HostJobRunner.executeScript(template, new ByteArrayResource(("INSERT INTO AM_META_TABLE_TAGS (ENTITY_ID, META_TABLE_NAME,"
				+ " TAG_NAME, TAG_DATA_TYPE, TAG_COLUMN_NAME, ARCHIVE_FOLDER) VALUES (500, 'HOLD_ORDERS', 'REVIEWED!AUDITED', 'VARCHAR',"
				+ " 'ilm_metafield1', 'HOLD_SALES'), (500, 'HOLD_ORDER_LINES', 'SCORE', 'NUMBER', 'ilm_metafield4', 'HOLD_SALES'),"
				+ " (500, 'HOLD_ORDERS', 'OTHER', 'VARCHAR', 'ilm_metafield1', 'HOLD_LEGACY');").getBytes()));
	}

	/**
	 * Collects table.tag for each returned bean into a sorted set, so neither the call's order nor
	 * duplicates affect the comparison.
	 */
	private static Set<String> tagNames(String... call) throws Exception {
		Set<String> names = new TreeSet<String>();
		for (Object tag : (List<?>) HostCall.call(Arrays.asList(call))) {
			names.add(((MetaTagDetailsBean) tag).getMetaTableName() + "." + ((MetaTagDetailsBean) tag).getTagName());
		}
		return names;
	}

	@Test
	public void theTagNamesOfAnEntityInAnArchiveFolderAreThoseOfItsTables() throws Exception {
		// With type null and true, the packed name comes back split and the NUMBER tag on
		// HOLD_ORDER_LINES is included. With VARCHAR and false, only the packed VARCHAR row comes
		// back, unsplit. A look-up by folder HOLD_LEGACY sees only its own row.
		assertEquals(new TreeSet<String>(Arrays.asList("HOLD_ORDERS.AUDITED", "HOLD_ORDERS.REVIEWED", "HOLD_ORDER_LINES.SCORE")),
				tagNames("taggingEngine", "getTagNamesForEntity", "500", "510", "null", "500", "true"));
		assertEquals(new TreeSet<String>(Arrays.asList("HOLD_ORDERS.REVIEWED!AUDITED")),
				tagNames("taggingEngine", "getTagNamesForEntity", "500", "510", "VARCHAR", "500", "false"));
		assertEquals(new TreeSet<String>(Arrays.asList("HOLD_ORDERS.OTHER")),
				tagNames("taggingMetadataDAO", "getTagNamesForArchive", "HOLD_LEGACY"));
	}
}
