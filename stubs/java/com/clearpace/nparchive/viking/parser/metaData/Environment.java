// Stand-in for the RainStor (NParchive) DDL parser's environment: settings plus the tables that the statements
// processed so far define; a statement that does not fit them counts as an error.
package com.clearpace.nparchive.viking.parser.metaData;

import com.clearpace.nparchive.viking.parser.statements.Statement;

public interface Environment {

	/** Sets a setting, e.g. put("allowOneColumnTables", "true"). */
	void put(String key, String value);

	String get(String key);

	/** Checks a statement against the tables known so far and applies it. */
	void process(Statement statement);

	/** The number of statements that failed the checks of process(). */
	int getErrorCount();
}
