package com.peldevo.book.text.view.model;

import com.peldevo.book.view.XgBookMagicPaint;

import java.util.List;

/**
 * The areas [fromIndex, toIndex) of a page's area list that belong to one soul.
 */
public class XgTextRegion {
	public interface Filter {
		boolean accepts(XgTextRegion region);
	}

	public static final Filter anyRegionFilter = new Filter() {
		public boolean accepts(XgTextRegion region) {
			return true;
		}
	};

	private final XgTextSoul mSoul;
	private final List<XgTextElementArea> mAreas;
	private final int mFromIndex;
	private int mToIndex;
	private XgTextHorizontalConvexHull mHull;

	/**
	 * The area at fromIndex is added to the list after this, so it is not read here.
	 */
	XgTextRegion(XgTextSoul soul, List<XgTextElementArea> areas, int fromIndex) {
		mSoul = soul;
		mAreas = areas;
		mFromIndex = fromIndex;
		mToIndex = fromIndex + 1;
	}

	void extend() {
		++mToIndex;
		mHull = null;
	}

	public XgTextSoul getSoul() {
		return mSoul;
	}

	private XgTextHorizontalConvexHull convexHull() {
		if (mHull == null) {
			mHull = new XgTextHorizontalConvexHull(mAreas.subList(mFromIndex, mToIndex).toArray(
					new XgTextElementArea[mToIndex - mFromIndex]));
		}
		return mHull;
	}

	public int distanceTo(int x, int y) {
		return convexHull().distanceTo(x, y);
	}

	public void draw(XgBookMagicPaint paint) {
		convexHull().draw(paint);
	}
}
