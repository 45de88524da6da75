package com.peldevo.book.text.model;

/**
 * Read-only store of a book's paragraphs.
 */
public interface XgTextModel {
	int getParagraphsNumber();

	/**
	 * The whole per-paragraph array at its capacity, not at the paragraph count.
	 */
	int[] getEntryIndices();

	XgTextParagraph getParagraph(int index);
}
