// Stand-in for RainStor's npa_purge_records tool: npa_purge_records <archive> <schema.table> -S<host> -p<port>
// -U<user> -P<password> purges the table's expired records (npa_expiry_date passed) that no legal hold holds; the
// purged records are counted as redundant until remove_redundant_files (npa_admin) reports them removed.
package com.clearpace.nparchive.tools;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import com.clearpace.nparchive.viking.parser.TableRef;

public class NpaPurgeRecords {

	public static void main(String[] args) {
		final RainStore store = new RainStore(args);
		RainStore.run("npa_purge_records", new RainStore.Tool() {
			public void run(PrintStream out) throws Exception {
				String archive = store.argument(0, "archive");
				TableRef table = RainStore.tableRef(store.argument(1, "table"));
				Connection connection = store.open(archive);
				try {
					if (!store.tableExists(connection, RainStore.schemaOf(table), table.getTableName())) {
						throw new RainStore.StoreException("-6000: table not registered: " + table);
					}
					int purged = connection.createStatement().executeUpdate("DELETE FROM " + RainStore.qualified(table)
							+ " WHERE \"npa_expiry_date\" < CURRENT_TIMESTAMP AND (\"npa_legal_hold\" IS NULL OR \"npa_legal_hold\" = '')");
					PreparedStatement redundant = connection.prepareStatement("INSERT INTO NPA_REDUNDANT (TABLE_NAME, RECORDS) VALUES (?, ?)");
					redundant.setString(1, RainStore.schemaOf(table) + "." + table.getTableName());
					redundant.setLong(2, purged);
					redundant.executeUpdate();
					redundant.close();
					out.println("Purged " + purged + " records from " + RainStore.schemaOf(table) + "." + table.getTableName());
				} finally {
					connection.close();
				}
			}
		});
	}
}
