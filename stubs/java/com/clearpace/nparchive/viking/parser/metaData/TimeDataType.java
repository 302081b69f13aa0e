// Stand-in for the RainStor (NParchive) DDL parser's TIME type (a time of day without a date).
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.List;

public class TimeDataType extends DataType {

	public TimeDataType(String name, List<String> arguments) {
		super(name, arguments);
	}
}
