// Stand-in for the RainStor (NParchive) DDL parser's column data type: a type name with its arguments, written as
// DDL text by toString() (e.g. NUMERIC(38,0), VARCHAR(100), TIMESTAMP).
package com.clearpace.nparchive.viking.parser.metaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataType {

	private final String name;
	private final List<String> arguments;

	public DataType(String name, List<String> arguments) {
		this.name = name.trim().toUpperCase();
		List<String> args = new ArrayList<String>();
		if (arguments != null) {
			for (String argument : arguments) {
				args.add(argument.trim());
			}
		}
		this.arguments = Collections.unmodifiableList(args);
	}

	public DataType(String name, String... arguments) {
		this(name, Arrays.asList(arguments));
	}

	/** The type of a type name read from DDL: date, time, date-time and numeric types get their own kind. */
	public static DataType create(String name, List<String> arguments) {
		String typeName = name.trim().toUpperCase();
		if (typeName.equals("DATE")) {
			return new DateDataType(typeName, arguments);
		}
		if (typeName.equals("TIME")) {
			return new TimeDataType(typeName, arguments);
		}
		if (typeName.equals("TIMESTAMP") || typeName.equals("DATETIME")) {
			return new DateTimeDataType(typeName, arguments);
		}
		if (typeName.equals("NUMERIC") || typeName.equals("DECIMAL")) {
			return new NumericDataType(typeName, arguments);
		}
		return new DataType(typeName, arguments);
	}

	public String getName() {
		return name;
	}

	public List<String> getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		if (arguments.isEmpty()) {
			return name;
		}
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(arguments.get(i));
		}
		return text.append(')').toString();
	}
}
