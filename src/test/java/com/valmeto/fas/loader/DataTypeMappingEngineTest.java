/*
 * Exercises the datatype mapping engine through HostCall with the same string arguments a caller
 * sends: listing, insert, duplicate check, filtered lookup, edit and delete of user mappings.
 * userMappings filters the USER mappings of NVARCHAR2 on one platform by source length. That
 * filter is how each test finds the map id it then edits or deletes, and how it checks that a
 * mapping moved or vanished.
 */
package com.valmeto.fas.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.applimation.services.HostCall;
import com.valmeto.fas.loader.util.FasDataTypeMapper;

/** The datatype mapping UI (L3) through the start's call mode, as the README runs it. */
public class DataTypeMappingEngineTest {

	/**
	 * The class name is the first HostCall argument and names the call's target.
	 */
	private static final String ENGINE = DataTypeMappingEngine.class.getName();

	private static Object call(String... args) throws Exception {
		return HostCall.call(Arrays.asList(args));
	}

	@SuppressWarnings("unchecked")
	private static List<FasDataTypeMapper> userMappings(int sourceLength) throws Exception {
		// The filters are given as a query string; the source length picks out the mapping a test
		// just made.
		return (List<FasDataTypeMapper>) call(ENGINE, "getFilterMappings", "filtersourcetype=nvarchar2&filterplatform=ORACLE 11g"
				+ "&filtermappingtype=USER&filtersourcelength=" + sourceLength);
	}

	@Test
	public void listsInsertsRefusesDuplicateEditsFiltersAndDeletesAMapping() throws Exception {
		assertTrue(((List<?>) call(ENGINE, "getPlatforms")).contains("ORACLE 11g"));
		assertFalse(((List<?>) call(ENGINE, "getMappingFromDatabase", "ORACLE 11g", "")).isEmpty());

		String mapping = "sourceDataType=NVARCHAR2&sourceLength=1999&comparator=COMPARE:GREATER THAN&fasDatatype=CLOB&platformId=1";
		assertEquals(Boolean.TRUE, call(ENGINE, "insertRows", mapping));
		assertEquals(Boolean.TRUE, call(ENGINE, "isDuplicate", mapping));
		List<FasDataTypeMapper> found = userMappings(1999);
		assertEquals(1, found.size());
		int mapId = found.get(0).getMapId();
		// The test expects user-inserted mappings to get negative ids.
		assertTrue(mapId < 0);

		// The edit is one "#@#@"-separated row ending in the map id; moving the length from 1999
		// to 1998 answers 1 edited row.
		assertEquals(1, call(ENGINE, "editRow", "ORACLE 11g#@#@NVARCHAR2#@#@Greater than#@#@1998#@#@,0#@#@CLOB#@#@#@#@#@#@#@#@"
				+ mapId, "1"));
		assertTrue(userMappings(1999).isEmpty());
		// The "Greater than" label of the edit is stored back as COMPARE:GREATER THAN.
		assertEquals("COMPARE:GREATER THAN", userMappings(1998).get(0).getComparator());

		assertEquals(Boolean.TRUE, call(ENGINE, "deleteRows", "" + mapId));
		assertTrue(userMappings(1998).isEmpty());
		// Deleting an id that no longer exists answers FALSE rather than throwing.
		assertEquals(Boolean.FALSE, call(ENGINE, "deleteRows", "" + mapId));
	}

	@Test
	public void editsAPrecisionGivenWithoutScaleAndRefusesEditingIntoAnotherMapping() throws Exception {
		String mapping = "sourceDataType=NVARCHAR2&comparator=COMPARE:GREATER THAN&fasDatatype=CLOB&platformId=1&sourceLength=";
		// ';' separates two mappings in one call: length 1997 with precision 9 and scale 2, and
		// length 1996.
		assertEquals(Boolean.TRUE, call(ENGINE, "insertRows", mapping + "1997&sourcePrecision=9&sourceScale=2;" + mapping + "1996"));
		int mapId = userMappings(1997).get(0).getMapId();
		String edit = "ORACLE 11g#@#@NVARCHAR2#@#@Greater than#@#@1997#@#@5#@#@CLOB#@#@#@#@#@#@#@#@";

		assertEquals(1, call(ENGINE, "editRow", edit + mapId, "1"));
		FasDataTypeMapper edited = userMappings(1997).get(0);
		// The fifth field "5" has no comma, so precision becomes 5 and scale is reset to 0 instead
		// of keeping 2.
		assertEquals(5, edited.getSourcePrecision());
		assertEquals(0, edited.getSourceScale());

		// Editing 1996's mapping into 1997's values would duplicate an existing mapping, so 0 rows
		// change and 1997 keeps a single mapping.
		assertEquals(0, call(ENGINE, "editRow", edit + userMappings(1996).get(0).getMapId(), "1"));
		assertEquals(1, userMappings(1997).size());
	}
}
