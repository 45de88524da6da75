package com.peldevo.book.text.view.model;

import com.peldevo.book.text.view.style.XgTextStyle;

/**
 * One laid-out line: elements [startElementIndex, endElementIndex) of a paragraph. The real start
 * skips the controls and blanks at the line start; width is the natural width, left indent
 * included.
 */
public final class XgTextLineInfo {
	public final XgTextParagraphCursor paragraphCursor;
	public final int startElementIndex;
	public final int startCharIndex;
	public int realStartElementIndex;
	public int realStartCharIndex;
	public int endElementIndex;
	public int leftIndent;
	public int width;
	public int height;
	public int descent;
	public int vSpaceAfter;
	public XgTextStyle startStyle;
	public boolean isVisible;

	public XgTextLineInfo(XgTextParagraphCursor paragraphCursor, int startElementIndex,
			int startCharIndex) {
		this.paragraphCursor = paragraphCursor;
		this.startElementIndex = startElementIndex;
		this.startCharIndex = startCharIndex;
	}

	public boolean isEndOfParagraph() {
		return endElementIndex == paragraphCursor.getParagraphLength();
	}
}
