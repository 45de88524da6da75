/*
 * Holds one laid-out page: cursors at its start and end, per-line layout info, the element areas
 * on it, and a flag marking preparation in progress. Each moveStartCursor variant repositions the
 * start, resets the end cursor, drops line info and sets START_CURSOR_ABOUT_TO_PAINT, discarding
 * what was computed from the old start. reset() returns the page to NOTHING_TO_PAINT.
 */
package com.peldevo.book.text.view.model;

import java.util.ArrayList;

public final class XgTextPage {

	public final XgTextWordCursor startCursor = new XgTextWordCursor();
	public final XgTextWordCursor endCursor = new XgTextWordCursor();
	public final ArrayList<XgTextLineInfo> lineInfos = new ArrayList<XgTextLineInfo>();

	public int paintState = NOTHING_TO_PAINT;
	public static final int NOTHING_TO_PAINT = 0;
	public static final int START_CURSOR_ABOUT_TO_PAINT = 2;

	public int oldHeight;
	public int oldWidth;

	public final XgTextElementAreaVector textElementVector = new XgTextElementAreaVector();

	private boolean mIsPreparing = false;

	public void prepare() {
		mIsPreparing = true;
	}

	public void prepareFinished() {
		mIsPreparing = false;
	}

	public boolean isPreparing() {
		return mIsPreparing;
	}

	public void moveStartCursor(XgTextParagraphCursor paragraphCursor,
			XgTextPosition position) {
		startCursor.setCursor(paragraphCursor);
		startCursor.moveToParagraph(position.getParagraphIndex());
		startCursor.moveTo(position.getElementIndex(), position.getCharIndex());

		endCursor.reset();
		lineInfos.clear();
		paintState = START_CURSOR_ABOUT_TO_PAINT;
	}

	public void moveStartCursor(XgTextParagraphCursor paragraphCursor) {
		startCursor.setCursor(paragraphCursor);

		endCursor.reset();
		lineInfos.clear();
		paintState = START_CURSOR_ABOUT_TO_PAINT;
	}

	public void moveStartCursor(int paragraphIndex, int elementIndex,
			int charIndex) {
		// An unset start cursor is first set from the end cursor, which must happen before the end
		// cursor is reset below.
		if (startCursor.isNull()) {
			startCursor.setCursor(endCursor);
		}
		startCursor.moveToParagraph(paragraphIndex);
		startCursor.moveTo(elementIndex, charIndex);

		endCursor.reset();
		lineInfos.clear();
		paintState = START_CURSOR_ABOUT_TO_PAINT;
	}

	/**
	 * 判断页面是否为空
	 */
	public boolean isEmptyPage() {
		// A page with no lines, or only invisible ones, counts as empty.
		for (XgTextLineInfo info : lineInfos) {
			if (info.isVisible) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Start inclusive, end exclusive: a position equal to the end cursor is not on this page.
	 */
	public boolean isInclude(XgTextPosition position) {
		return startCursor.compareTo(position) <= 0
				&& endCursor.compareTo(position) > 0;
	}

	/**
	 * Unlike moveStartCursor this also clears the preparing flag; textElementVector is left as it
	 * is.
	 */
	public void reset() {
		startCursor.reset();
		endCursor.reset();
		lineInfos.clear();
		mIsPreparing = false;
		paintState = NOTHING_TO_PAINT;
	}
}
