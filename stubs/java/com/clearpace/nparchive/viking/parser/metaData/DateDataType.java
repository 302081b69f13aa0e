// Stand-in for the RainStor (NParchive) DDL parser's DATE type (a date without a time of day).
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.List;

public class DateDataType extends DataType {

	public DateDataType(String name, List<String> arguments) {
		super(name, arguments);
	}
}
