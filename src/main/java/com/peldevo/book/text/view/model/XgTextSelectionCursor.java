package com.peldevo.book.text.view.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;

/**
 * The selection handles; their sizes are those of the handle bitmaps as drawn, in px.
 */
public enum XgTextSelectionCursor {
	NONE, LEFT, RIGHT;

	private static int ourWidth = -1;
	private static int ourHeight;

	private static void readSize() {
		if (ourWidth == -1) {
			final Resources resources = XgBookAppManager.instance().getApplicationContext()
					.getResources();
			final Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.left_cursor);
			ourWidth = bitmap.getWidth();
			ourHeight = bitmap.getHeight();
		}
	}

	public static int getWidth() {
		readSize();
		return ourWidth;
	}

	public static int getHeight() {
		readSize();
		return ourHeight;
	}

	/**
	 * A small extra vertical offset, a quarter of the handle height.
	 */
	public static int getAccent() {
		return getHeight() / 4;
	}
}
