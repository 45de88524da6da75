/*
 * Collects a page's element areas in layout order and groups consecutive areas into regions for
 * hit-testing. Each added area either extends the current region, when that region's soul accepts
 * it, or starts a new region for a non-space word or an image; any other area closes the current
 * region. A region is built with the shared area list and its start index, so areas must be added
 * in order, and clear() empties both lists together.
 */
package com.peldevo.book.text.view.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XgTextElementAreaVector {

	public final List<XgTextElementArea> mElementAreas = Collections
			.synchronizedList(new ArrayList<XgTextElementArea>());

	private final List<XgTextRegion> mElementRegions = Collections
			.synchronizedList(new ArrayList<XgTextRegion>());
	private XgTextRegion mCurrentElementRegion;

	public void clear() {
		mElementRegions.clear();
		mCurrentElementRegion = null;
		mElementAreas.clear();
	}

	public int size() {
		return mElementAreas.size();
	}

	/**
	 * Region bookkeeping and the list add share one lock on mElementAreas, so a region's start
	 * index always matches the slot the area then takes.
	 */
	public boolean add(XgTextElementArea elementArea) {
		synchronized (mElementAreas) {
			if (mCurrentElementRegion != null
					&& mCurrentElementRegion.getSoul().accepts(elementArea)) {
				mCurrentElementRegion.extend();
			} else {
				XgTextSoul soul = null;
				if (elementArea.element instanceof XgTextWord
						&& !((XgTextWord) elementArea.element).isSpace()) {
					soul = new XgTextWordRegionSoul(elementArea,
							(XgTextWord) elementArea.element);
				}
				if (elementArea.element instanceof XgTextImageElement) {
					soul = new XgImageRegionSoul(elementArea,
							((XgTextImageElement) elementArea.element).uri);
				}
				if (soul != null) {
					// The start index is the current size, because the area itself is appended
					// only after this branch.
					mCurrentElementRegion = new XgTextRegion(soul,
							mElementAreas, mElementAreas.size());
					mElementRegions.add(mCurrentElementRegion);
				} else {
					// Spaces and other elements end the run, so the next word or image opens a
					// fresh region.
					mCurrentElementRegion = null;
				}
			}
			return mElementAreas.add(elementArea);
		}
	}

	public XgTextElementArea get(int index) {
		return mElementAreas.get(index);
	}

	public XgTextElementArea getFirstArea() {
		synchronized (mElementAreas) {
			return mElementAreas.isEmpty() ? null : mElementAreas.get(0);
		}
	}

	public XgTextElementArea getLastArea() {
		synchronized (mElementAreas) {
			return mElementAreas.isEmpty() ? null : mElementAreas
					.get(mElementAreas.size() - 1);
		}
	}

	public XgTextElementArea getFirstAfter(XgTextPosition position) {
		synchronized (mElementAreas) {
			for (XgTextElementArea area : mElementAreas) {
				// Forward scan: the first area not before the position, or null when the position
				// lies past the last area.
				if (position.compareTo(area) <= 0) {
					return area;
				}
			}
			return null;
		}
	}

	public XgTextElementArea getLastBefore(XgTextPosition position) {
		synchronized (mElementAreas) {
			for (int i = mElementAreas.size() - 1; i >= 0; --i) {
				XgTextElementArea area = mElementAreas.get(i);
				// Backward scan: the last area strictly before the position, so an area at the
				// position itself is excluded.
				if (position.compareTo(area) > 0) {
					return area;
				}
			}
			return null;
		}
	}

	public XgTextRegion getRegion(XgTextSoul soul) {
		if (soul != null) {
			synchronized (mElementRegions) {
				for (XgTextRegion r : mElementRegions) {
					if (soul.equals(r.getSoul())) {
						return r;
					}
				}
			}
		}
		return null;
	}

	public XgTextRegion findRegion(int x, int y, int maxDistance,
			XgTextRegion.Filter filter) {
		XgTextRegion bestRegion = null;
		// Raised by one so a region exactly maxDistance away still qualifies, e.g. maxDistance 10
		// accepts d = 10 since 10 < 11; each hit then tightens the bound.
		++maxDistance;
		synchronized (mElementRegions) {
			for (XgTextRegion r : mElementRegions) {
				if (filter.accepts(r)) {
					int d = r.distanceTo(x, y);
					// Strict comparison keeps the earlier region on a tie.
					if (d < maxDistance) {
						maxDistance = d;
						bestRegion = r;
					}
				}
			}
		}
		return bestRegion;
	}

}
