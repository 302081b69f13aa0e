// Stand-in for the JDBC driver of the RainStor archive store: URLs jdbc:nparchive:<H2 URL without jdbc:h2:> are handed
// on to H2 (in Oracle mode with case-insensitive identifiers, as the store's SQL treats names). The store's schema
// names are case-insensitive, H2's are not: the driver rewrites every quoted name that qualifies another ("dbo"."T",
// "T"."C") to upper case, and the store keeps its schemas under upper-case names. Unqualified names are looked up in
// the default schema dbo too. Oracle outer joins (a.x(+) = b.y, the outer table listed after a comma in FROM) become
// LEFT JOINs, which H2 does not read otherwise; the store's hint WITH <name> AS (SELECT 1) gets its column a name.
// TO_DATE(x) of one argument (a date or timestamp value, as the store reads it) becomes CAST(x AS TIMESTAMP): H2's
// TO_DATE takes text in a fixed format only.
package com.clearpace.nparchive.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NPArchiveDriver implements java.sql.Driver {

	public static final String PREFIX = "jdbc:nparchive:";

	private static final Pattern OUTER_JOIN = Pattern.compile("(\\w+)\\.(\\w+)\\s*\\(\\+\\)\\s*=\\s*(\\w+\\.\\w+)"
			+ "|(\\w+\\.\\w+)\\s*=\\s*(\\w+)\\.(\\w+)\\s*\\(\\+\\)");

	static {
		try {
			DriverManager.registerDriver(new NPArchiveDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection connection = DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()), info);
		Statement statement = connection.createStatement();
		try {
			statement.execute("CREATE SCHEMA IF NOT EXISTS DBO");
			statement.execute("SET SCHEMA_SEARCH_PATH PUBLIC, DBO");
		} finally {
			statement.close();
		}
		return (Connection) wrap(connection, Connection.class);
	}

	/** The SQL with each quoted name followed by '.' in upper case (string literals are left alone). */
	public static String rewrite(String sql) {
		return toDates(outerJoins(upperCaseQualifiers(sql))).replaceFirst("^(\\s*WITH\\s+\\w+\\s+AS\\s+\\(SELECT\\s+1)\\)", "$1 HINT)");
	}

	/** TO_DATE(x) of one argument as CAST(x AS TIMESTAMP). */
	static String toDates(String sql) {
		Matcher call = Pattern.compile("(?i)\\bTO_DATE\\s*\\(").matcher(sql);
		StringBuilder out = new StringBuilder();
		int done = 0;
		while (call.find(done)) {
			int depth = 0;
			int end = -1;
			boolean oneArgument = true;
			for (int i = call.end() - 1; i < sql.length() && end < 0; i++) {
				char c = sql.charAt(i);
				if (c == '\'') {
					i = sql.indexOf('\'', i + 1);
					if (i < 0) {
						break;
					}
				} else if (c == '(') {
					depth++;
				} else if (c == ')' && --depth == 0) {
					end = i;
				} else if (c == ',' && depth == 1) {
					oneArgument = false;
				}
			}
			if (end < 0) {
				break;
			}
			out.append(sql, done, call.start());
			if (oneArgument) {
				out.append("CAST(").append(toDates(sql.substring(call.end(), end))).append(" AS TIMESTAMP)");
				done = end + 1;
			} else {
				out.append(sql, call.start(), call.end());
				done = call.end();
			}
		}
		return out.append(sql.substring(done)).toString();
	}

	static String upperCaseQualifiers(String sql) {
		StringBuilder out = new StringBuilder(sql.length());
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int end = c == '\'' || c == '"' ? sql.indexOf(c, i + 1) : -1;
			if (end < 0) {
				out.append(c);
				i++;
				continue;
			}
			String token = sql.substring(i, end + 1);
			int next = end + 1;
			while (next < sql.length() && Character.isWhitespace(sql.charAt(next))) {
				next++;
			}
			boolean qualifier = c == '"' && next < sql.length() && sql.charAt(next) == '.';
			out.append(qualifier ? token.toUpperCase() : token);
			i = end + 1;
		}
		return out.toString();
	}

	/** Oracle's outer join conditions as LEFT JOIN ... ON of the outer table. */
	static String outerJoins(String sql) {
		if (!sql.contains("(+)")) {
			return sql;
		}
		Matcher condition = OUTER_JOIN.matcher(sql);
		Map<String, List<String>> conditions = new LinkedHashMap<String, List<String>>();
		StringBuffer out = new StringBuffer();
		while (condition.find()) {
			boolean left = condition.group(1) != null;
			String alias = left ? condition.group(1) : condition.group(5);
			if (!conditions.containsKey(alias)) {
				conditions.put(alias, new ArrayList<String>());
			}
			conditions.get(alias).add(left ? condition.group(1) + "." + condition.group(2) + " = " + condition.group(3)
					: condition.group(4) + " = " + condition.group(5) + "." + condition.group(6));
			condition.appendReplacement(out, "1=1");
		}
		condition.appendTail(out);
		String result = out.toString();
		for (Map.Entry<String, List<String>> outer : conditions.entrySet()) {
			Matcher from = Pattern.compile("(?i)\\bFROM\\b").matcher(result);
			Matcher item = Pattern.compile(",\\s*([\\w.\"]+)\\s+" + Pattern.quote(outer.getKey()) + "\\b").matcher(result);
			if (from.find() && item.find(from.end())) {
				StringBuilder on = new StringBuilder();
				for (String joinCondition : outer.getValue()) {
					on.append(on.length() == 0 ? "" : " AND ").append(joinCondition);
				}
				result = result.substring(0, item.start()) + " LEFT JOIN " + item.group(1) + " " + outer.getKey() + " ON " + on
						+ result.substring(item.end());
			}
		}
		return result;
	}

	static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(NPArchiveDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"))) {
					args[0] = rewrite((String) args[0]);
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
				Class<?> returned = method.getReturnType();
				if (result != null && (returned == Statement.class || returned == PreparedStatement.class || returned == CallableStatement.class)) {
					return wrap(result, returned);
				}
				return result;
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 5;
	}

	public int getMinorVersion() {
		return 3;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
