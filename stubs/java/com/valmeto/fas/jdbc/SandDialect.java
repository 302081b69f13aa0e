// Stand-in for the SQL dialect of the Sand archive store (platform FAS): turns the store's SQL into H2's. Row
// metafields are hidden (INVISIBLE) columns of each table: the declared ones (APPLIMATION_JOB_ID, ilm_metafield1..10,
// ilm_expiry_date) and the store's own ILM_UROWID (the row's id, urowid()) and ILM_LH (its legal holds, one
// "case<TAB>comments" a line; NULL when it has none).
package com.valmeto.fas.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SandDialect {

	/** The sequence urowid() values come from, one per database. */
	public static final String UROWID_SEQUENCE = "PUBLIC.SAND_UROWID_SEQ";

	/** The view of the columns the store shows (INFORMATION_SCHEMA.COLUMNS less the store's own columns). */
	static final String COLUMNS_VIEW = "PUBLIC.SAND_COLUMNS";

	static final String ROW_ID = "ILM_UROWID";

	static final String HOLDS = "ILM_LH";

	private static final char MARK = '\u0001';

	private static final char NAME_MARK = '\u0002';

	private static final String IDENT = "(?:" + NAME_MARK + "\\d+" + NAME_MARK + "|[A-Za-z_][\\w$]*)";

	private static final String LIT = MARK + "(\\d+)" + MARK;

	private static final Pattern QUALIFIED_UROWID = Pattern.compile("(" + IDENT + ")\\s*\\.\\s*urowid\\s*\\(\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern UROWID_OF = Pattern.compile("\\burowid\\s*\\(\\s*" + LIT + "\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern UROWID = Pattern.compile("\\burowid\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern TODAY = Pattern.compile("\\bTODAY\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern DURATION = Pattern.compile("([+-])\\s*(\\d+)\\s+(MONTH|DAY|YEAR)S?\\b",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern HAS_CASE_OF = Pattern.compile("\\bHasLHCase\\s*\\(\\s*(" + IDENT + ")\\s*,\\s*" + LIT
			+ "\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern HAS_CASE = Pattern.compile("\\bHasLHCase\\s*\\(\\s*" + LIT + "\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern CASES = Pattern.compile("\\bLHCases\\s*\\(\\s*" + LIT + "\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern COMMENTS = Pattern.compile("\\bLHComments\\s*\\(\\s*" + LIT + "\\s*,\\s*" + LIT
			+ "\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern ON_HOLD = Pattern.compile("\\bonLH\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern CHAR_CALL = Pattern.compile("(?<!\\bAS\\s{0,9})\\bCHAR\\s*\\(", Pattern.CASE_INSENSITIVE);

	private static final Pattern DATE_CALL = Pattern.compile("(?<![\\w.])DATE\\s*\\(", Pattern.CASE_INSENSITIVE);

	private static final Pattern DECIMAL_CALL = Pattern.compile("(?<!\\bAS\\s{0,9})(?<![\\w.])DECIMAL\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern SESSION = Pattern.compile("^\\s*ALTER\\s+SESSION\\s+SET\\s+(\\w+)\\s*=\\s*(\\w+)\\s*;?\\s*$",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern CREATE_TABLE = Pattern.compile("^\\s*CREATE\\s+TABLE\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern DDL = Pattern.compile("^\\s*(CREATE|ALTER|DROP)\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern STAMP = Pattern
			.compile("^(\\d{4}-\\d{2}-\\d{2})[- ](\\d{2})[.:](\\d{2})[.:](\\d{2})(?:\\.(\\d{1,9})\\d*)?$");

	private SandDialect() {
	}

	/** The statement in H2's SQL. */
	public static String toH2(String sql) {
		if (sql == null) {
			return null;
		}
		Matcher session = SESSION.matcher(sql);
		if (session.matches()) {
			return "SET @" + session.group(1).toUpperCase() + " = " + session.group(2);
		}
		List<String> literals = new ArrayList<String>();
		String code = mask(sql.trim(), literals);
		if (code.endsWith(";")) {
			code = code.substring(0, code.length() - 1);
		}
		code = code.replaceAll("(?i)^\\s*COMMIT\\s+WORK\\s*$", "COMMIT");
		if (CREATE_TABLE.matcher(code).find()) {
			code = createTable(code, literals);
		} else if (!DDL.matcher(code).find()) {
			code = QUALIFIED_UROWID.matcher(code).replaceAll("$1." + ROW_ID);
			code = replace(UROWID_OF.matcher(code), literals, null);
			code = UROWID.matcher(code).replaceAll(ROW_ID);
			code = TODAY.matcher(code).replaceAll("CURRENT_DATE");
			code = code.replaceAll("(?i)\\bINFORMATION_SCHEMA\\s*\\.\\s*COLUMNS\\b", COLUMNS_VIEW);
			code = DURATION.matcher(code).replaceAll("$1 INTERVAL '$2' $3");
			code = replace(HAS_CASE_OF.matcher(code), literals, "SAND_HASLHCASE($1." + HOLDS + ", %s)");
			code = replace(HAS_CASE.matcher(code), literals, "SAND_HASLHCASE(" + HOLDS + ", %s)");
			code = replace(CASES.matcher(code), literals, "SAND_LHCASES(" + HOLDS + ", %s)");
			code = replace(COMMENTS.matcher(code), literals, "SAND_LHCOMMENTS(" + HOLDS + ", %s, %s)");
			code = ON_HOLD.matcher(code).replaceAll("(" + HOLDS + " IS NOT NULL)");
			code = calls(code, CHAR_CALL, "CHAR");
			code = calls(code, DATE_CALL, "DATE");
			code = calls(code, DECIMAL_CALL, "DECIMAL");
		}
		return unmask(code, literals);
	}

	/** A date and time of the store's forms (2024-01-31-23.59.59.000, 2024-01-31 23:59:59) in H2's form. */
	public static String toTimestamp(String value) {
		Matcher m = STAMP.matcher(value.trim());
		if (!m.matches()) {
			return value;
		}
		return m.group(1) + " " + m.group(2) + ":" + m.group(3) + ":" + m.group(4)
				+ (m.group(5) == null ? "" : "." + m.group(5));
	}

	/** CREATE TABLE: metafields become hidden columns; the row id, the legal holds and the expiry date are added. */
	private static String createTable(String code, List<String> literals) {
		code = code.replaceAll("(?i)\\bMETAFIELD\\b", "INVISIBLE");
		int end = code.lastIndexOf(')');
		if (end < 0) {
			return code;
		}
		StringBuilder extra = new StringBuilder();
		extra.append(", ").append(ROW_ID).append(" BIGINT INVISIBLE DEFAULT NEXT VALUE FOR ").append(UROWID_SEQUENCE)
				.append(" NOT NULL UNIQUE, ").append(HOLDS).append(" VARCHAR INVISIBLE");
		if (!unmask(code, literals).toLowerCase().contains("ilm_expiry_date")) {
			extra.append(", ILM_EXPIRY_DATE TIMESTAMP INVISIBLE");
		}
		return code.substring(0, end) + extra + code.substring(end);
	}

	/** Rewrites each call of a conversion function: CHAR(x), CHAR(x, 'format'), DATE(x), DECIMAL(x [, p [, s]]). */
	private static String calls(String code, Pattern call, String function) {
		List<int[]> starts = new ArrayList<int[]>();
		Matcher m = call.matcher(code);
		while (m.find()) {
			starts.add(new int[] { m.start(), m.end() });
		}
		for (int i = starts.size() - 1; i >= 0; i--) {
			int open = starts.get(i)[1] - 1;
			int close = closing(code, open);
			if (close < 0) {
				continue;
			}
			List<String> args = arguments(code.substring(open + 1, close));
			String text;
			if (function.equals("DATE")) {
				text = "CAST(" + args.get(0) + " AS DATE)";
			} else if (function.equals("DECIMAL")) {
				text = "CAST(" + args.get(0) + " AS DECIMAL(" + (args.size() > 1 ? args.get(1) : "31") + ", "
						+ (args.size() > 2 ? args.get(2) : "0") + "))";
			} else if (args.size() > 1) {
				text = "TO_CHAR(" + args.get(0) + ", " + args.get(1) + ")";
			} else {
				text = "CAST(" + args.get(0) + " AS VARCHAR)";
			}
			code = code.substring(0, starts.get(i)[0]) + text + code.substring(close + 1);
		}
		return code;
	}

	private static int closing(String code, int open) {
		int depth = 0;
		for (int i = open; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> arguments(String text) {
		List<String> args = new ArrayList<String>();
		int depth = 0;
		int from = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				args.add(text.substring(from, i).replaceAll("^\\s+|\\s+$", ""));
				from = i + 1;
			}
		}
		args.add(text.substring(from).replaceAll("^\\s+|\\s+$", ""));
		return args;
	}

	/**
	 * Replaces each match; the literals the match holds (its groups that are literal numbers) fill the %s of the
	 * template in order. Without a template, urowid('"T"') becomes "T".ILM_UROWID.
	 */
	private static String replace(Matcher m, List<String> literals, String template) {
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String text;
			if (template == null) {
				String name = literals.get(Integer.parseInt(m.group(1)));
				name = name.substring(1, name.length() - 1).replace("''", "'").trim();
				if (!name.startsWith("\"")) {
					name = "\"" + name + "\"";
				}
				text = name.toUpperCase() + "." + ROW_ID;
			} else {
				text = template;
				for (int g = 1; g <= m.groupCount(); g++) {
					String group = m.group(g);
					if (group.matches("\\d+") && !template.contains("$" + g)) {
						text = text.replaceFirst("%s", MARK + group + MARK);
					}
				}
				text = text.replace("$1", m.group(1));
			}
			m.appendReplacement(out, Matcher.quoteReplacement(text));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * Replaces each string literal and quoted name with a numbered mark (the store's timestamps and 'MM/dd/yyyy' dates
	 * become H2's, quoted names are put in upper case: the store's names match without regard to case).
	 */
	private static String mask(String sql, List<String> literals) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int j = i + 1;
				while (j < sql.length()) {
					if (sql.charAt(j) == '\'') {
						if (j + 1 < sql.length() && sql.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				String literal = sql.substring(i, Math.min(j + 1, sql.length()));
				if (literal.length() > 2 && literal.endsWith("'")) {
					String inner = literal.substring(1, literal.length() - 1);
					String stamp = toTimestamp(inner.replaceAll("^(\\d{2})/(\\d{2})/(\\d{4})$", "$3-$1-$2"));
					if (!stamp.equals(inner)) {
						literal = "'" + stamp + "'";
					}
				}
				out.append(MARK).append(literals.size()).append(MARK);
				literals.add(literal);
				i = j + 1;
			} else if (c == '"') {
				int j = sql.indexOf('"', i + 1);
				j = j < 0 ? sql.length() - 1 : j;
				out.append(NAME_MARK).append(literals.size()).append(NAME_MARK);
				literals.add(sql.substring(i, j + 1).toUpperCase());
				i = j + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static String unmask(String code, List<String> literals) {
		Matcher m = Pattern.compile("[" + MARK + NAME_MARK + "](\\d+)[" + MARK + NAME_MARK + "]").matcher(code);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(literals.get(Integer.parseInt(m.group(1)))));
		}
		m.appendTail(out);
		return out.toString();
	}
}
