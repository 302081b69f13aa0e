// Stand-in for the JDBC driver of the RainStor archive store: URLs jdbc:nparchive:<H2 URL without jdbc:h2:> are handed
// on to H2 (in Oracle mode with case-insensitive identifiers, as the store's SQL treats names). The store's schema
// names are case-insensitive, H2's are not: the driver rewrites every quoted name that qualifies another ("dbo"."T",
// "T"."C") to upper case, and the store keeps its schemas under upper-case names.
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
import java.util.Properties;
import java.util.logging.Logger;

public class NPArchiveDriver implements java.sql.Driver {

	public static final String PREFIX = "jdbc:nparchive:";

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
		return (Connection) wrap(connection, Connection.class);
	}

	/** The SQL with each quoted name followed by '.' in upper case (string literals are left alone). */
	public static String rewrite(String sql) {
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
