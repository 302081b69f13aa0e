// Stand-in for the host's string helpers (com.applimation.util.StringUtil): quoting, literal replacing and
// making names safe for file names.
package com.applimation.util;

public class StringUtil {

	/** Characters that are replaced in names used as file names when the caller names none. */
	private static final String[] DEFAULT_SPECIAL_CHARS = { "*", "?", "|", "\\", "/", "<", ">", ":", "\"", "'", "$", "#",
			"&", ";", "%" };

	public static String surroundWith(String text, String with) {
		if (text == null) {
			return null;
		}
		return with + text + with;
	}

	public static String surroundWithQuotes(String text) {
		return surroundWith(text, "\"");
	}

	/** Removes one pair of double (or single) quotes around the text, if there is one. */
	public static String removeSurroundedQuotes(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		if (trimmed.length() >= 2) {
			char first = trimmed.charAt(0);
			char last = trimmed.charAt(trimmed.length() - 1);
			if ((first == '"' || first == '\'') && first == last) {
				return trimmed.substring(1, trimmed.length() - 1);
			}
		}
		return text;
	}

	/** Replaces every occurrence of the literal text {@code find} (not a regular expression). */
	public static String replaceAll(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		int from = 0;
		int at;
		while ((at = text.indexOf(find, from)) >= 0) {
			result.append(text, from, at).append(replacement);
			from = at + find.length();
		}
		return result.append(text, from, text.length()).toString();
	}

	/** Replaces the first occurrence of the literal text {@code find} (not a regular expression). */
	public static String replaceFirst(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		int at = text.indexOf(find);
		if (at < 0) {
			return text;
		}
		return text.substring(0, at) + replacement + text.substring(at + find.length());
	}

	/** Replaces white space and the usual special characters of file names with '_'. */
	public static String replaceSpaceAndSpecialCharsWithUnderscore(String text) {
		return replaceSpaceAndSpecialCharsWithUnderscore(text, null);
	}

	/** Replaces white space and each of the given special characters (the usual ones if none are given) with '_'. */
	public static String replaceSpaceAndSpecialCharsWithUnderscore(String text, String[] specialChars) {
		if (text == null) {
			return null;
		}
		String result = text.replaceAll("\\s", "_");
		for (String special : specialChars != null ? specialChars : DEFAULT_SPECIAL_CHARS) {
			if (special != null && special.length() > 0) {
				result = replaceAll(result, special, "_");
			}
		}
		return result;
	}
}
