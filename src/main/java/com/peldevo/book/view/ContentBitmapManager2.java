package com.peldevo.book.view;

import android.graphics.Bitmap;

import com.peldevo.book.text.view.model.PageIndex;

/**
 * Keeps two page bitmaps, each labelled with the page it shows, and draws a missing one through
 * the widget.
 */
class ContentBitmapManager2 {
	private static final int SIZE = 2;
	private final Bitmap[] mBitmaps = new Bitmap[SIZE];
	private final PageIndex[] mIndexes = new PageIndex[SIZE];
	private int mWidth;
	private int mHeight;
	private final BookContentWidget2 mWidget;

	ContentBitmapManager2(BookContentWidget2 widget) {
		mWidget = widget;
	}

	void setSize(int width, int height) {
		if (mWidth != width || mHeight != height) {
			mWidth = width;
			mHeight = height;
			for (int i = 0; i < SIZE; ++i) {
				mBitmaps[i] = null;
				mIndexes[i] = null;
			}
		}
	}

	Bitmap getContentBitmap(PageIndex index) {
		for (int i = 0; i < SIZE; ++i) {
			if (index == mIndexes[i]) {
				return mBitmaps[i];
			}
		}
		// the current page is kept while another page is needed beside it
		final int i = mIndexes[0] == PageIndex.current ? 1 : 0;
		mIndexes[i] = index;
		if (mBitmaps[i] == null) {
			mBitmaps[i] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		}
		mWidget.drawOnBitmap(mBitmaps[i], index);
		return mBitmaps[i];
	}

	/**
	 * Relabels the bitmaps after a turn: forward, the next page became the current one.
	 */
	void shift(boolean forward) {
		for (int i = 0; i < SIZE; ++i) {
			if (mIndexes[i] != null) {
				mIndexes[i] = forward ? mIndexes[i].getPrevious() : mIndexes[i].getNext();
			}
		}
	}

	void reset() {
		for (int i = 0; i < SIZE; ++i) {
			mIndexes[i] = null;
		}
	}
}
