/*
 * An immutable value holding a book position as paragraph, element and character indices plus two
 * counts, all set once by the constructor.
 */
package com.peldevo.book.cache;

public class BookPosition {
	public final int paragraphIndex;
	public final int elementIndex;
	public final int charIndex;
	public final int arraySize;
	public final int paragraphNumbers;

	public BookPosition(int paragraphIndex, int elementIndex, int charIndex, int arraySize, int paragraphNumbers) {
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
		this.charIndex = charIndex;
		this.arraySize = arraySize;
		this.paragraphNumbers = paragraphNumbers;
	}
}
