// Stand-in for the RainStor (NParchive) DDL parser's date-time type (TIMESTAMP, DATETIME); new DateTimeDataType() is
// a TIMESTAMP.
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.List;

public class DateTimeDataType extends DataType {

	public DateTimeDataType() {
		super("TIMESTAMP");
	}

	public DateTimeDataType(String name, List<String> arguments) {
		super(name, arguments);
	}
}
