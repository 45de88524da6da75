/*
 * Resizes primitive arrays by copying a leading run of items into a fresh array.
 */
package com.peldevo.book.core.util;

public class ArrayUtils {

	/**
	 * A new array of newLength holding the first oldLength items of array.
	 */
	public static byte[] createCopy(byte[] array, int oldLength, int newLength) {
		byte[] copy = new byte[newLength];
		// oldLength must not exceed array.length or newLength, or arraycopy throws; slots past
		// oldLength stay zero.
		System.arraycopy(array, 0, copy, 0, oldLength);
		return copy;
	}

	public static char[] createCopy(char[] array, int oldLength, int newLength) {
		char[] copy = new char[newLength];
		System.arraycopy(array, 0, copy, 0, oldLength);
		return copy;
	}

	public static int[] createCopy(int[] array, int oldLength, int newLength) {
		int[] copy = new int[newLength];
		System.arraycopy(array, 0, copy, 0, oldLength);
		return copy;
	}
}
