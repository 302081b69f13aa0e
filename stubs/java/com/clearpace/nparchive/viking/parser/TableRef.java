// Stand-in for the RainStor (NParchive) DDL parser's table reference: a table named in a DDL statement.
package com.clearpace.nparchive.viking.parser;

public abstract class TableRef {

	public abstract String getSchemaName();

	public abstract String getTableName();

	/** The reference as DDL text: quoted parts joined by dots. */
	@Override
	public abstract String toString();
}
