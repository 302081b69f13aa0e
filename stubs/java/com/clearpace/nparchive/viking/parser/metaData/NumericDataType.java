// Stand-in for the RainStor (NParchive) DDL parser's exact numeric type: NUMERIC(precision,scale).
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.Arrays;
import java.util.List;

public class NumericDataType extends DataType {

	public NumericDataType(String name, List<String> arguments) {
		super(name, arguments);
	}

	public static DataType createNumeric(int precision, int scale) {
		return new NumericDataType("NUMERIC", Arrays.asList(String.valueOf(precision), String.valueOf(scale)));
	}
}
