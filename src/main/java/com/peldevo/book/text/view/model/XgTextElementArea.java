package com.peldevo.book.text.view.model;

import com.peldevo.book.text.view.style.XgTextStyle;

/**
 * The screen rectangle of one drawn word or image, with the style in force when it was drawn.
 */
public final class XgTextElementArea extends XgTextFixedPosition {
	private static final long serialVersionUID = 1L;

	public final XgTextElement element;
	public final boolean changeStyle;
	public final XgTextStyle style;
	public final int xStart;
	public final int xEnd;
	public final int yStart;
	public final int yEnd;

	/**
	 * length and lastInElement are not kept.
	 */
	public XgTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int length,
			XgTextElement element, boolean lastInElement, boolean changeStyle, XgTextStyle style,
			int xStart, int xEnd, int yStart, int yEnd) {
		super(paragraphIndex, elementIndex, charIndex);
		this.element = element;
		this.changeStyle = changeStyle;
		this.style = style;
		this.xStart = xStart;
		this.xEnd = xEnd;
		this.yStart = yStart;
		this.yEnd = yEnd;
	}

	public boolean contains(int x, int y) {
		return x >= xStart && x <= xEnd && y >= yStart && y <= yEnd;
	}
}
