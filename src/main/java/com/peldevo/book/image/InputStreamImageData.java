/*
 * Feeds ImageData decodes from the stream of an XgSingleImage. Each decode opens a fresh stream,
 * because ImageData decodes bounds and then pixels. The stream is closed afterward, and any error
 * from closing it is ignored.
 */
package com.peldevo.book.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamImageData extends ImageData {
	private final XgSingleImage mImage;

	InputStreamImageData(XgSingleImage image) {
		mImage = image;
	}

	@Override
	protected Bitmap decodeWithOptions(final BitmapFactory.Options options) {
		// A null stream makes the decode yield null, which ImageData treats as a failed decode.
		final InputStream stream = mImage.inputStream();
		if (stream == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(stream, new Rect(), options);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
