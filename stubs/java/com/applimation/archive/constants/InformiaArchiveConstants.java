// Stand-in for the host's archive constants interface (com.applimation.archive.constants.InformiaArchiveConstants).
package com.applimation.archive.constants;

public interface InformiaArchiveConstants {

	/**
	 * Column types (upper case, as the databases' metadata names them) that hold large or binary objects; a table
	 * with such a column is not extracted by the external extract tool.
	 */
	String[] EXOTIC_TYPES = new String[] { "CLOB", "NCLOB", "BLOB", "BFILE", "LONG", "LONG RAW", "RAW", "XMLTYPE",
			"IMAGE", "TEXT", "NTEXT", "VARBINARY", "BINARY", "LONGVARCHAR", "LONGVARBINARY", "CHARACTER LARGE OBJECT",
			"BINARY LARGE OBJECT", "BINARY VARYING", "JAVA_OBJECT" };
}
