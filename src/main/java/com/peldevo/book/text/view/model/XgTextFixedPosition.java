/*
 * Snapshot of a text position as three final indexes, serializable.
 */
package com.peldevo.book.text.view.model;

import java.io.Serializable;

public class XgTextFixedPosition extends XgTextPosition implements
		Serializable {

	private static final long serialVersionUID = -1088356126392005025L;

	public final int paragraphIdx;
	public final int elementIdx;
	public final int charIdx;

	public XgTextFixedPosition(int paragraphIndex, int elementIndex,
			int charIndex) {
		paragraphIdx = paragraphIndex;
		elementIdx = elementIndex;
		charIdx = charIndex;
	}

	/**
	 * Copies the three indexes at call time, so later changes to the source position do not alter
	 * this object.
	 */
	public XgTextFixedPosition(XgTextPosition position) {
		paragraphIdx = position.getParagraphIndex();
		elementIdx = position.getElementIndex();
		charIdx = position.getCharIndex();
	}

	@Override
	public int getCharIndex() {
		return charIdx;
	}

	@Override
	public int getElementIndex() {
		return elementIdx;
	}

	@Override
	public int getParagraphIndex() {
		return paragraphIdx;
	}

}
