/*
 * Replacement for the maker's shared framework (com.tellelor.util), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	/**
	 * Splits on commas.
	 */
	public static List<String> toStringVector(String value) {
		return toStringVector(value, ",");
	}

	public static List<String> toStringVector(String value, char separator) {
		return toStringVector(value, String.valueOf(separator));
	}

	/**
	 * Splits on the literal separator. Empty fields are kept, so "\ta" gives ["", "a"], and each
	 * field is trimmed, so a line end does not stay in the last field.
	 */
	public static List<String> toStringVector(String value, String separator) {
		List<String> result = new ArrayList<String>();
		int start = 0;
		int end;
		while((end = value.indexOf(separator, start)) >= 0) {
			result.add(value.substring(start, end).trim());
			start = end + separator.length();
		}
		result.add(value.substring(start).trim());
		return result;
	}

	public static String[] toStringArray(String value, String separator) {
		return toStringVector(value, separator).toArray(new String[0]);
	}

	/**
	 * "EFBBBF" gives the three bytes EF, BB, BF.
	 */
	public static byte[] hexStringToByteArray(String value) {
		byte[] result = new byte[value.length() / 2];
		for(int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * Replaces every occurrence of the literal text, not a regular expression.
	 */
	public static String replaceAll(String value, String target, String replacement) {
		return value.replace(target, replacement);
	}

	public static String join(List<String> values, String separator) {
		return String.join(separator, values);
	}

	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}
}
