/*
 * Highlight held as two fixed position snapshots; it counts as empty when it has no start, and
 * page areas are looked up in the page's element vector.
 */
package com.peldevo.book.text.view.model;

public class XgTextHighLighting implements XgTextAbstractHighlighting {

	private XgTextPosition mStartPosition;
	private XgTextPosition mEndPosition;
	
	/**
	 * Snapshots both positions so moving the passed-in positions later does not shift the
	 * highlight; both must be non-null.
	 */
	public void setup(XgTextPosition start, XgTextPosition end){
		mStartPosition = new XgTextFixedPosition(start);
		mEndPosition = new XgTextFixedPosition(end);
	}
	
	@Override
	public boolean clear() {
		if (isEmpty()) {
			return false;
		} else {
			mStartPosition = null;
			mEndPosition = null;
			return true;
		}
	}

	@Override
	public boolean isEmpty() {
		return mStartPosition == null;
	}

	@Override
	public XgTextPosition getStartPosition() {
		return mStartPosition;
	}

	@Override
	public XgTextPosition getEndPosition() {
		return mEndPosition;
	}

	@Override
	public XgTextElementArea getStartArea(XgTextPage page) {
		// First area at or after the start; getEndArea takes the last area strictly before the
		// end, so the end position is exclusive.
		return page.textElementVector.getFirstAfter(mStartPosition);
	}

	@Override
	public XgTextElementArea getEndArea(XgTextPage page) {
		return page.textElementVector.getLastBefore(mEndPosition);
	}

	@Override
	public XgTextElementArea getLastSelectedArea(XgTextPage page) {
		return null;
	}

	@Override
	public XgTextElementArea getFirstSelectedArea(XgTextPage page) {
		return null;
	}
	
}
