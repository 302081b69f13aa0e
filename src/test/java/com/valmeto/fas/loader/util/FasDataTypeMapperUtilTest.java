/*
 * Inserts a user mapping through the engine, builds the loader's type map for platform 1, and maps
 * an NVARCHAR2 column at two lengths to see which mapping wins. The finally block deletes every
 * USER NVARCHAR2 mapping of length 2500, including after a failed assertion, so later tests don't
 * pick it up.
 */
package com.valmeto.fas.loader.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.applimation.services.HostCall;

/** How the loader maps a source column through AM_FAS_DATATYPE_MAPPINGS: a user mapping before the system one. */
public class FasDataTypeMapperUtilTest {

	private static String map(FasDataTypeMapperUtil util, int length) throws Exception {
		// ColumnBean is an inner class, so it can only be created through a parser instance.
		SandMetadataXMLParser.ColumnBean column = new SandMetadataXMLParser().new ColumnBean();
		column.setColumnName("NOTE");
		column.setColumnType("NVARCHAR2");
		column.setLength(length);
		column.setScale(-99999);
		column.setPrecision(-99999);
		return util.mapusermapping(column, 1, "ORDERS", true, "1");
	}

	@Test
	public void aUserMappingOverridesTheSystemMappingWhereItsComparisonHolds() throws Exception {
		String engine = "com.valmeto.fas.loader.DataTypeMappingEngine";
		HostCall.call(Arrays.asList(engine, "insertRows",
				"sourceDataType=NVARCHAR2&sourceLength=2500&comparator=COMPARE:GREATER THAN&fasDatatype=CLOB&platformId=1"));
		FasDataTypeMapperUtil util = new FasDataTypeMapperUtil();
		Map<String, String> repAttrs = new HashMap<String, String>();
		repAttrs.put("SOURCE_PLATFORM_ID", "1");
		repAttrs.put("SOURCE_REP_ID", "150");
		try {
			// createDataTypeMap must run before any mapping; SOURCE_PLATFORM_ID 1 matches the
			// inserted mapping's platformId.
			util.createDataTypeMap(repAttrs);
			// 3000 is greater than 2500, so the user mapping gives CLOB; 100 is not, so the system
			// mapping gives VARCHAR(100).
			assertEquals("CLOB", map(util, 3000));
			assertEquals("VARCHAR(100)", map(util, 100));
		} finally {
			@SuppressWarnings("unchecked")
			List<FasDataTypeMapper> mine = (List<FasDataTypeMapper>) HostCall.call(Arrays.asList(engine, "getFilterMappings",
					"filtersourcetype=NVARCHAR2&filtermappingtype=USER&filtersourcelength=2500"));
			for (FasDataTypeMapper mapping : mine) {
				HostCall.call(Arrays.asList(engine, "deleteRows", "" + mapping.getMapId()));
			}
		}
	}
}
