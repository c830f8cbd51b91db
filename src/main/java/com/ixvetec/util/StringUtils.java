package com.ixvetec.util;

/**
 * String helpers.
 */
public class StringUtils {

	/** @return true when text is null or has no characters. */
	public static boolean isEmpty(String text) {
		// Whitespace-only text is not empty: " " returns false.
		return text == null || text.length() == 0;
	}
}
