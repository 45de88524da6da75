/*
 * An abstract position given by paragraph, element and char indices; compareTo orders two
 * positions of any subclasses through these three getters alone.
 */
package com.peldevo.book.text.view.model;

public abstract class XgTextPosition {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	/**
	 * Orders by paragraph, then element, then char: negative, 0 or positive.
	 */
	public int compareTo(XgTextPosition position) {
		final int p0 = getParagraphIndex();
		final int p1 = position.getParagraphIndex();
		if (p0 != p1) {
			// Only -1, 0 or 1 come back, never a difference of indices: paragraphs 3 against 7
			// give -1 whatever the elements are.
			return p0 < p1 ? -1 : 1;
		}
		final int e0 = getElementIndex();
		final int e1 = position.getElementIndex();
		if (e0 != e1) {
			return e0 < e1 ? -1 : 1;
		}
		final int c0 = getCharIndex();
		final int c1 = position.getCharIndex();
		return c0 == c1 ? 0 : (c0 < c1 ? -1 : 1);
	}
}
