// Stand-in for RainStor's npa_create_archive tool: npa_create_archive <archive> -U<user> -P<password> -S<host>
// -p<port> <initial DDL file> creates the archive (its H2 database) with the tables of the DDL.
package com.clearpace.nparchive.tools;

import java.io.File;
import java.io.PrintStream;

public class NpaCreateArchive {

	public static void main(String[] args) {
		final RainStore store = new RainStore(args);
		RainStore.run("npa_create_archive", new RainStore.Tool() {
			public void run(PrintStream out) throws Exception {
				String archive = store.argument(0, "archive");
				store.createArchive(archive, new File(store.argument(1, "DDL file")));
				out.println("Archive " + archive + " created");
			}
		});
	}
}
