// Stand-in for the RainStor (NParchive) DDL parser's statement source: what a parsed DDL file hands out.
package com.clearpace.nparchive.viking.parser;

import java.util.List;

import com.clearpace.nparchive.viking.parser.statements.Statement;

public interface StatementSource {

	/** The statements read, in the order of the DDL text. */
	List<Statement> getStatements();
}
