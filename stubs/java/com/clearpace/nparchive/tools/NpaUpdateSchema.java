// Stand-in for RainStor's npa_update_schema tool: npa_update_schema <archive> <schema change DDL file> -U<user>
// -P<password> -S<host> -p<port> applies CREATE TABLE, ALTER TABLE ADD COLUMN and MODIFY COLUMN to the archive.
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;

public class NpaUpdateSchema {

	public static void main(String[] args) {
		final RainStore store = new RainStore(args);
		RainStore.run("npa_update_schema", new RainStore.Tool() {
			public void run(PrintStream out) throws Exception {
				String archive = store.argument(0, "archive");
				File ddl = new File(store.argument(1, "DDL file"));
				if (!ddl.isFile()) {
					throw new RainStore.StoreException("Cannot read the DDL file " + ddl);
				}
				Connection connection = store.open(archive);
				try {
					store.applyDdl(connection, ddl);
				} finally {
					connection.close();
				}
				out.println("Schema of archive " + archive + " updated from " + ddl);
			}
		});
	}
}
