package com.peldevo.book.format.txt;

/**
 * Pieces of the chapter heading pattern. Groups are non-capturing.
 */
public class RegularExpressionGenerator {
	/**
	 * Four lower-case hex digits, e.g. "7b2c" for 第.
	 */
	public static String chinChar2UnicodeStr(char c) {
		return String.format("%04x", (int) c);
	}

	/**
	 * A class matching any one of the characters, e.g. "[章回节]".
	 */
	public static String getOrExpression(String chars) {
		return "[" + chars + "]";
	}

	/**
	 * One group, so that a quantifier appended to it applies to the whole alternation.
	 */
	public static String getOrRegularExpression(String first, String second) {
		return "(?:" + first + "|" + second + ")";
	}

	public static String encapsulateWithPossibleBrackets(String expression) {
		return "[\\(\\[（【]?" + expression + "[\\)\\]）】]?";
	}

	public static String encapsulateWithPossibleBlanks(String expression) {
		return "\\s*" + expression + "\\s*";
	}
}
