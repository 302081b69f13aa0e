/*
 * Switches the DDM flag of DDMAspect by reflection and runs the Sand browse query builder through
 * SearchTestData.call. The Sand folder with rows is prepared once, and after each test the flag
 * goes back to the informia.enableDDMSecurity property. One test decrypts the tag after the last
 * "--" and runs a search to show that the tagged SQL still works. The other checks that no tag is
 * added when the flag is N or no user id is given.
 */
package com.valmeto.fas.ddm;

import static com.valmeto.fas.search.SearchTestData.ANN;
import static com.valmeto.fas.search.SearchTestData.SALES;
import static com.valmeto.fas.search.SearchTestData.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.applimation.server.util.StringEncryptor;
import com.valmeto.fas.search.SearchTestData;

/**
 * D1, the DDM tag woven into the query builders: with informia.enableDDMSecurity=Y (read once, when the aspect starts)
 * the SQL the Sand builders make ends with the encrypted user and roles, and still runs on the store.
 */
public class DDMAspectTest {

	/**
	 * The last argument, the id parameters, is filled in per call.
	 */
	private static final String[] BROWSE_QUERY = { "queryConstructUtil:52", "generateSelectQueryForBrowseData", "1", "DBO", "1",
			"ORDERS", "columnName=ORDER_ID&columnType=NUMBER", "null", "null", "10", SALES, "1", "null", null };

	@BeforeClass
	public static void folderWithRows() throws Exception {
		SearchTestData.prepare();
	}

	/**
	 * Writes the private static field directly, so a test can change the flag without restarting
	 * the aspect.
	 */
	private static void enable(String value) throws Exception {
		Field flag = DDMAspect.class.getDeclaredField("enableDDMSecurity");
		flag.setAccessible(true);
		flag.set(null, value);
	}

	@After
	public void disable() throws Exception {
		enable(System.getProperty("informia.enableDDMSecurity"));
	}

	private static String browseQuery(String ids) throws Exception {
		// The clone keeps the shared argument array unchanged between calls.
		String[] args = BROWSE_QUERY.clone();
		args[args.length - 1] = ids;
		return call(args).toString();
	}

	@Test
	public void theQueryEndsWithTheUserAndRolesAndStillRuns() throws Exception {
		enable("Y");
		String query = browseQuery("userId=1");
		assertTrue(query, query.contains("--"));
		// The tag has "@" in place of line breaks, which are put back before decrypting.
		String tag = query.substring(query.lastIndexOf("--") + 2).replace("@", "\n");
		// The decrypted tag holds the user name and role of user 1.
		assertEquals("Administrator,RETENTION_ADMINISTRATOR", StringEncryptor.decrypt(tag));
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, String>>> found = (Map<String, List<Map<String, String>>>) call("fasSearchEngine", "search",
				SALES, "1", ANN, "1");
		assertEquals(2, found.get("ORDERS").size());
	}

	@Test
	public void noTagWhenOffOrWithoutTheUser() throws Exception {
		enable("N");
		assertFalse(browseQuery("userId=1").contains("--"));
		enable("Y");
		// With only repId in the parameters there is no user, so no tag is added even with the
		// flag on.
		assertFalse(browseQuery("repId=301").contains("--"));
	}
}
