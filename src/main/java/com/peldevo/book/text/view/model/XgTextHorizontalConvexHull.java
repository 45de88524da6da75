/*
 * Builds an outline around a set of element areas as a top-to-bottom stack of vertically disjoint
 * horizontal bands, each as wide as the union of the areas crossing it. Areas are merged into the
 * bands one at a time, then adjacent bands of equal width are joined and vertical gaps between
 * horizontally overlapping bands are bridged. The bands then serve both for distance hit-tests and
 * for drawing one closed outline per run of horizontally overlapping bands.
 */
package com.peldevo.book.text.view.model;

import android.graphics.Rect;

import com.peldevo.book.view.XgBookMagicPaint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

class XgTextHorizontalConvexHull {
	private final LinkedList<Rect> mRects = new LinkedList<Rect>();

	XgTextHorizontalConvexHull(XgTextElementArea[] areas) {
		for (XgTextElementArea a : areas) {
			addArea(a);
		}
		normalize();
	}

	private void addArea(XgTextElementArea area) {
		if (mRects.isEmpty()) {
			mRects.add(new Rect(area.xStart, area.yStart, area.xEnd, area.yEnd));
		} else {
			final int areaTop = area.yStart;
			final int areaBottom = area.yEnd;
			final ListIterator<Rect> it = mRects.listIterator();
			while (it.hasNext()) {
				final Rect r = it.next();
				// A band wholly above the area is skipped; one wholly below ends the scan, since
				// later bands lie lower still.
				if (r.bottom <= areaTop) {
					continue;
				}
				if (r.top >= areaBottom) {
					break;
				}
				// Splits off the part above the area so only the overlapping slice is widened;
				// stepping back, inserting, then forward leaves the iterator just after r again.
				if (r.top < areaTop) {
					final Rect upper = new Rect(r);
					upper.bottom = areaTop;
					r.top = areaTop;
					it.previous();
					it.add(upper);
					it.next();
				}
				// The part below is inserted after r and the iterator moves past it, so the next
				// step does not revisit it.
				if (r.bottom > areaBottom) {
					final Rect lower = new Rect(r);
					lower.top = areaBottom;
					r.bottom = areaBottom;
					it.add(lower);
				}
				// E.g. band x 0..100, y 10..30 and area x 50..150, y 20..40: the band splits into
				// y 10..20 at 0..100 and y 20..30 at 0..150, then a band y 30..40 at 50..150 is
				// appended below.
				r.left = Math.min(r.left, area.xStart);
				r.right = Math.max(r.right, area.xEnd);
			}
			// Only the area's overhang above the first band or below the last band becomes a new
			// band here.
			final Rect top = mRects.getFirst();
			if (areaTop < top.top) {
				mRects.add(0, new Rect(area.xStart, areaTop, area.xEnd, Math
						.min(areaBottom, top.top)));
			}
			final Rect bottom = mRects.getLast();
			if (areaBottom > bottom.bottom) {
				mRects.add(new Rect(area.xStart, Math.max(areaTop,
						bottom.bottom), area.xEnd, areaBottom));
			}
		}
	}

	private void normalize() {
		Rect prev = null;
		final ListIterator<Rect> it = mRects.listIterator();
		while (it.hasNext()) {
			final Rect current = it.next();
			if (prev != null) {
				if ((prev.left == current.left) && (prev.right == current.right)) {
					// same horizontal extent: merge into the previous rect
					prev.bottom = current.bottom;
					it.remove();
					continue;
				} else if (prev.bottom != current.top) {
					if ((current.left <= prev.right)
							&& (prev.left <= current.right)) {
						it.previous();
						it.add(new Rect(Math.max(prev.left, current.left),
								prev.bottom, Math.min(prev.right, current.right),
								current.top));
						it.next();
					}
				}
			}
			prev = current;
		}
	}

	/**
	 * Per band, the larger of the horizontal and vertical gaps (zero inside), minimised over
	 * bands, e.g. a point 10 right of and 4 below a band scores 10; no bands give
	 * Integer.MAX_VALUE.
	 */
	int distanceTo(int x, int y) {
		int distance = Integer.MAX_VALUE;
		for (Rect r : mRects) {
			distance = Math
					.min(
							distance,
							Math
									.max(
											(r.left > x) ? r.left - x
													: ((r.right < x) ? x
															- r.right : 0),
											(r.top > y) ? r.top - y
													: ((r.bottom < y) ? y
															- r.bottom : 0)));
			if (distance == 0) {
				break;
			}
		}
		return distance;
	}

	void draw(XgBookMagicPaint context) {
		// Drawing consumes a copy so the bands stay intact for later hit-tests.
		final LinkedList<Rect> rectList = new LinkedList<Rect>(mRects);
		while (!rectList.isEmpty()) {
			// collect the leading run of horizontally overlapping rects
			final LinkedList<Rect> line = new LinkedList<Rect>();
			Rect prev = null;
			final Iterator<Rect> iter = rectList.iterator();
			while (iter.hasNext()) {
				final Rect r = iter.next();
				// A band that does not overlap the previous one horizontally starts the next
				// outline.
				if (prev != null && (prev.left > r.right || r.left > prev.right)) {
					break;
				}
				iter.remove();
				line.add(r);
				prev = r;
			}
			// Traces the right edge downward, then the left edge upward, padded 2 pixels outward,
			// adding a pair of corner points wherever the edge shifts.
			LinkedList<Integer> xArr = new LinkedList<Integer>();
			LinkedList<Integer> yArr = new LinkedList<Integer>();
			ListIterator<Rect> it = line.listIterator();
			Rect rect = it.next();
			int prevX = rect.right + 2;
			xArr.add(prevX);
			yArr.add(rect.top);
			while (it.hasNext()) {
				rect = it.next();
				int newX = rect.right + 2;
				if (newX != prevX) {
					// Moving inward, the step drops 2 pixels so the wider band above keeps its
					// bottom padding; moving outward, it steps at this band's top.
					int newY = (newX < prevX) ? (rect.top + 2) : rect.top;
					xArr.add(prevX);
					yArr.add(newY);
					xArr.add(newX);
					yArr.add(newY);
					prevX = newX;
				}
			}
			xArr.add(prevX);
			yArr.add(rect.bottom + 2);
			it = line.listIterator(line.size());
			rect = it.previous();
			prevX = rect.left - 2;
			xArr.add(prevX);
			yArr.add(rect.bottom + 2);
			while (it.hasPrevious()) {
				rect = it.previous();
				int newX = rect.left - 2;
				if (newX != prevX) {
					// Mirror of the right edge: the step sits 2 below this band's bottom when the
					// edge moves outward, at its bottom when it moves inward.
					int newY = (newX > prevX) ? rect.bottom : (rect.bottom + 2);
					xArr.add(prevX);
					yArr.add(newY);
					xArr.add(newX);
					yArr.add(newY);
					prevX = newX;
				}
			}
			xArr.add(prevX);
			yArr.add(rect.top);
			int[] xs = new int[xArr.size()];
			int[] ys = new int[yArr.size()];
			int pos = 0;
			for (int x : xArr) {
				xs[pos++] = x;
			}
			pos = 0;
			for (int y : yArr) {
				ys[pos++] = y;
			}
			context.drawOutline(xs, ys);
		}
	}
}
