// Stand-in for the Sand archive store's legal-hold functions (LHCases, HasLHCase, LHComments), run by H2 as
// functions over a row's hidden ILM_LH column: its legal holds, one "case<TAB>comments" a line; and for the catalog
// views each database has of its tables and data files (SAND_CATALOG, rows of the catalog database ADM).
package com.valmeto.fas.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class SandFunctions {

	private SandFunctions() {
	}

	/** The cases of the row's legal holds joined with the separator; NULL when it has none. */
	public static String lhCases(String holds, String separator) {
		Map<String, String> cases = parse(holds);
		if (cases.isEmpty()) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (String name : cases.keySet()) {
			if (out.length() > 0) {
				out.append(separator);
			}
			out.append(name);
		}
		return out.toString();
	}

	/** 1 when the row is held under the case, else 0. */
	public static int hasLHCase(String holds, String caseName) {
		return parse(holds).containsKey(caseName) ? 1 : 0;
	}

	/** The comments the case's hold on the row was given with. */
	public static String lhComments(String holds, String caseName, String separator) {
		return parse(holds).get(caseName);
	}

	/** The row's holds with the case added (with its comments) or removed; NULL when none is left. */
	public static String update(String holds, String caseName, String comments, boolean add) {
		Map<String, String> cases = parse(holds);
		if (add) {
			cases.put(caseName, comments == null ? "" : comments);
		} else {
			cases.remove(caseName);
		}
		if (cases.isEmpty()) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> hold : cases.entrySet()) {
			out.append(hold.getKey()).append('\t').append(hold.getValue()).append('\n');
		}
		return out.toString();
	}

	/** The rows of a query on the catalog database ADM. */
	public static ResultSet catalog(String query) throws SQLException {
		Connection adm = Driver.openH2(Driver.ADMIN_DATABASE, false);
		try {
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(adm.createStatement().executeQuery(query));
			return rows;
		} finally {
			adm.close();
		}
	}

	static Map<String, String> parse(String holds) {
		Map<String, String> cases = new LinkedHashMap<String, String>();
		if (holds != null) {
			for (String line : holds.split("\n")) {
				if (line.length() > 0) {
					int tab = line.indexOf('\t');
					cases.put(tab < 0 ? line : line.substring(0, tab), tab < 0 ? "" : line.substring(tab + 1));
				}
			}
		}
		return cases;
	}
}
