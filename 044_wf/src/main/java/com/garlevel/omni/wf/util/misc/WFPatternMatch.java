/*
 * Matches a string against a LIKE-style pattern by translating the pattern into a Java regular
 * expression, ignoring case by upper-casing both sides.
 */
package com.garlevel.omni.wf.util.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WFPatternMatch {
	/**
	 * The comparator must not be null, while a null comparer is treated as "". For example, "a_b"
	 * is wrapped to "%a_b%" and becomes "(?s).*A.B(?s).*", which matches "xAyBz". Operator 7
	 * returns the match as is, and any other value returns its inverse.
	 */
	public static boolean compareLikeObject(String comparer, String comparator, int operator) {
		boolean match = false;

		// Wraps only when neither end has '%', so "ab%" stays anchored at the start.
		if ((comparator.indexOf("%") != 0) && (comparator.lastIndexOf("%") != (comparator.length() - 1))) {
			comparator = "%" + comparator + "%";
		}

		comparer = (comparer != null) ? comparer.trim().toUpperCase() : "";
		comparator = comparator.trim().toUpperCase();
		// Bracketed [%] and [_] and any dots are swapped for placeholders before escaping and
		// wildcard expansion. At the end they are restored as character classes so they match
		// literally.
		Pattern pattern = Pattern.compile("\\[%\\]");
		Matcher matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("~~~#~~~");

		pattern = Pattern.compile("\\[_\\]");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("~~~@~~~");

		pattern = Pattern.compile("[.]");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("~~~&~~~");
		// Any other regex metacharacter in the pattern is matched as literal text.
		comparator = comparator.replaceAll("([\\\\^$|?+()\\[\\]{}])", "\\\\$1");

		// '*' and '%' are expanded after the escaping step, so the regex syntax they insert is not
		// escaped again.
		pattern = Pattern.compile("[*]");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll(".*");

		pattern = Pattern.compile("%");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("(?s).*");

		pattern = Pattern.compile("_");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll(".");

		pattern = Pattern.compile("~~~&~~~");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("[.]");

		pattern = Pattern.compile("~~~@~~~");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("[_]");

		pattern = Pattern.compile("~~~#~~~");
		matcher = pattern.matcher(comparator);
		comparator = matcher.replaceAll("[%]");

		match = Pattern.matches(comparator, comparer);

		match = (operator == 7) ? match : !match;
		return match;
	}
}
