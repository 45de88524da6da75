package com.peldevo.book.text.view.model;

import android.graphics.Point;

import com.peldevo.book.view.BookContentView2;

/**
 * A selection of whole word regions on the current page, from the left soul through the right
 * soul. The end position is exclusive: the element after the right soul.
 */
public class XgTextSelection2 implements XgTextAbstractHighlighting {
	private final BookContentView2 mView;
	private XgTextSoul mLeftSoul;
	private XgTextSoul mRightSoul;
	private XgTextSelectionCursor mCursorInMovement = XgTextSelectionCursor.NONE;
	private final Point mCursorInMovementPoint = new Point(-1, -1);

	public XgTextSelection2(BookContentView2 view) {
		mView = view;
	}

	@Override
	public boolean isEmpty() {
		return mLeftSoul == null;
	}

	@Override
	public boolean clear() {
		if (isEmpty()) {
			return false;
		}
		mLeftSoul = null;
		mRightSoul = null;
		mCursorInMovement = XgTextSelectionCursor.NONE;
		return true;
	}

	/**
	 * Selects the region nearest to (x, y); false when the page has none.
	 */
	public boolean start(int x, int y) {
		clear();
		final XgTextRegion region = mView.findRegion(x, y, XgTextRegion.anyRegionFilter);
		if (region == null) {
			return false;
		}
		mLeftSoul = region.getSoul();
		mRightSoul = mLeftSoul;
		return true;
	}

	/**
	 * Moves the dragged end to the region nearest to (x, y). When it passes the other end the two
	 * swap, and the other handle is dragged on.
	 */
	public void expandTo(int x, int y) {
		if (isEmpty()) {
			return;
		}
		final XgTextRegion region = mView.findRegion(x, y, XgTextRegion.anyRegionFilter);
		if (region == null) {
			return;
		}
		final XgTextSoul soul = region.getSoul();
		if (mCursorInMovement == XgTextSelectionCursor.RIGHT) {
			if (compare(soul, mLeftSoul) < 0) {
				mRightSoul = mLeftSoul;
				mLeftSoul = soul;
				mCursorInMovement = XgTextSelectionCursor.LEFT;
			} else {
				mRightSoul = soul;
			}
		} else if (mCursorInMovement == XgTextSelectionCursor.LEFT) {
			if (compare(soul, mRightSoul) > 0) {
				mLeftSoul = mRightSoul;
				mRightSoul = soul;
				mCursorInMovement = XgTextSelectionCursor.RIGHT;
			} else {
				mLeftSoul = soul;
			}
		}
	}

	private static int compare(XgTextSoul s0, XgTextSoul s1) {
		if (s0.paragraphIndex != s1.paragraphIndex) {
			return s0.paragraphIndex < s1.paragraphIndex ? -1 : 1;
		}
		return s0.startElementIndex - s1.startElementIndex;
	}

	public void setCursorInMovement(XgTextSelectionCursor cursor, int x, int y) {
		mCursorInMovement = cursor;
		mCursorInMovementPoint.set(x, y);
	}

	public XgTextSelectionCursor getCursorInMovement() {
		return mCursorInMovement;
	}

	public Point getCursorInMovementPoint() {
		return mCursorInMovementPoint;
	}

	public void stop() {
		mCursorInMovement = XgTextSelectionCursor.NONE;
	}

	@Override
	public XgTextPosition getStartPosition() {
		return isEmpty() ? null : new XgTextFixedPosition(mLeftSoul.paragraphIndex,
				mLeftSoul.startElementIndex, 0);
	}

	@Override
	public XgTextPosition getEndPosition() {
		return isEmpty() ? null : new XgTextFixedPosition(mRightSoul.paragraphIndex,
				mRightSoul.endElementIndex + 1, 0);
	}

	/**
	 * The first area of the page inside the selection, or null.
	 */
	@Override
	public XgTextElementArea getFirstSelectedArea(XgTextPage page) {
		if (isEmpty()) {
			return null;
		}
		final XgTextElementArea area = page.textElementVector.getFirstAfter(getStartPosition());
		return area != null && area.compareTo(getEndPosition()) < 0 ? area : null;
	}

	@Override
	public XgTextElementArea getLastSelectedArea(XgTextPage page) {
		if (isEmpty()) {
			return null;
		}
		final XgTextElementArea area = page.textElementVector.getLastBefore(getEndPosition());
		return area != null && area.compareTo(getStartPosition()) >= 0 ? area : null;
	}

	@Override
	public XgTextElementArea getStartArea(XgTextPage page) {
		return getFirstSelectedArea(page);
	}

	@Override
	public XgTextElementArea getEndArea(XgTextPage page) {
		return getLastSelectedArea(page);
	}
}
