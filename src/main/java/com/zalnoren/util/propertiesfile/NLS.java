/*
 * Message formatting: each {0}, {1}... in a pattern is replaced by the argument at that index, and
 * every other character, quotes included, stays as written.
 */
package com.zalnoren.util.propertiesfile;

/**
 * Formats messages.
 */
public class NLS {

	/**
	 * Returns the pattern with {i} replaced by String.valueOf(args[i]).
	 */
	public static String fmt(String pattern, Object... args) {
		for (int i = 0; i < args.length; i++) {
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return pattern;
	}
}
