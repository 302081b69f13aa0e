// Stand-in for the host's date helpers (com.applimation.util.DateUtil): the current time, the default search and
// result date formats (settings), and formatting timestamps with a number of fractional-second digits.
package com.applimation.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DateUtil {

	/** Setting: date format (SQL TO_CHAR/TO_DATE form) that searches compare date columns in. */
	public static final String SEARCH_DATE_FORMAT_PROPERTY = "informia.defaultSearchDateFormat";

	/** Setting: date format (java.text.SimpleDateFormat form) that date values are shown in. */
	public static final String RESULT_DATE_FORMAT_PROPERTY = "informia.defaultResultDateFormat";

	private static final String DEFAULT_SEARCH_DATE_FORMAT = "YYYY-MM-DD";

	private static final String DEFAULT_RESULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Timestamp getCurrentDate() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String getDefaultSearchDateFormat() {
		return setting(SEARCH_DATE_FORMAT_PROPERTY, DEFAULT_SEARCH_DATE_FORMAT);
	}

	public static String getDefaultResultDateFormat() {
		return setting(RESULT_DATE_FORMAT_PROPERTY, DEFAULT_RESULT_DATE_FORMAT);
	}

	private static String setting(String key, String defaultValue) {
		String value = System.getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	public static String getFormattedDate(String pattern, Timestamp timestamp) {
		if (timestamp == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(timestamp);
	}

	/**
	 * Formats a value of a date/time column: with the given pattern (the default result format when none), showing
	 * fractional seconds for TIMESTAMP columns. The precision is either the number of fractional-second digits or, as
	 * JDBC metadata gives it for timestamps, the display width (19 = none, 26 = six digits).
	 */
	public static String format(String pattern, String columnTypeName, Timestamp timestamp, int precision) {
		if (timestamp == null) {
			return null;
		}
		if (pattern == null || pattern.trim().length() == 0) {
			pattern = getDefaultResultDateFormat();
		}
		int digits = 0;
		if (columnTypeName != null && columnTypeName.toUpperCase().indexOf("TIMESTAMP") >= 0) {
			digits = precision > 9 ? Math.max(0, precision - 20) : precision;
		}
		return formatTimestampBasedOnPrecision(pattern, timestamp, digits);
	}

	/**
	 * Formats the timestamp with the pattern and, when the precision (fractional-second digits, at most 9) is above 0
	 * and the pattern shows seconds but no fraction, puts that many digits of the fraction after the seconds.
	 */
	public static String formatTimestampBasedOnPrecision(String pattern, Timestamp timestamp, int precision) {
		if (timestamp == null) {
			return null;
		}
		if (pattern == null || pattern.trim().length() == 0) {
			pattern = getDefaultResultDateFormat();
		}
		int digits = Math.min(precision, 9);
		int seconds = unquotedIndexOf(pattern, "ss");
		if (digits <= 0 || seconds < 0 || unquotedIndexOf(pattern, "S") >= 0) {
			return new SimpleDateFormat(pattern).format(timestamp);
		}
		int end = seconds + 2;
		String fraction = String.format("%09d", timestamp.getNanos()).substring(0, digits);
		String head = new SimpleDateFormat(pattern.substring(0, end)).format(timestamp);
		String tail = end < pattern.length() ? new SimpleDateFormat(pattern.substring(end)).format(timestamp) : "";
		return head + "." + fraction + tail;
	}

	/** Index of the letters in the pattern outside quoted text, or -1. */
	private static int unquotedIndexOf(String pattern, String letters) {
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && pattern.startsWith(letters, i)) {
				return i;
			}
		}
		return -1;
	}
}
