/*
 * Decodes an image into a Bitmap, either at full size or shrunk to fit a requested box, and keeps
 * the last result for reuse. Subclasses supply only decodeWithOptions. getBitmap calls it twice on
 * the first decode: once for bounds only, then once for pixels. The bitmap from one request and
 * the real image size are shared, guarded by the synchronized getBitmap.
 */
package com.peldevo.book.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class ImageData {
	private int mRealWidth;
	private int mRealHeight;
	/**
	 * The last size that decoded successfully, or -1 before any. A full-size request records (0,
	 * 0).
	 */
	private int mLastRequestedWidth = -1;
	private int mLastRequestedHeight = -1;
	private Bitmap mBitmap;

	public Bitmap getFullSizeBitmap() {
		return getBitmap(0, 0, true);
	}

	public Bitmap getBitmap(int maxWidth, int maxHeight) {
		return getBitmap(maxWidth, maxHeight, false);
	}

	/**
	 * Returns the stored bitmap when the same size is asked for again. A different size recycles
	 * the bitmap returned earlier, so a caller must not keep using it. Sizes of zero or below,
	 * when not full size, return null.
	 */
	private synchronized Bitmap getBitmap(final int maxWidth, final int maxHeight, final boolean fullSize) {
		if (fullSize || maxWidth > 0 && maxHeight > 0) {
			if (maxWidth != mLastRequestedWidth || maxHeight != mLastRequestedHeight) {
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
				try {

					BitmapFactory.Options options = new BitmapFactory.Options();

					// The bounds are decoded only until a real width is known. A failed bounds
					// decode leaves outWidth at zero or below, so the next call tries again.
					if (mRealWidth <= 0) {
						// read only the bounds to find the real size
						options.inJustDecodeBounds = true;
						decodeWithOptions(options);
						mRealWidth = options.outWidth;
						mRealHeight = options.outHeight;
					}
					options.inJustDecodeBounds = false;

					int ratio = 1;
					if (!fullSize && (mRealHeight > maxHeight || mRealWidth > maxWidth)) {
						ratio = 1 + Math.max((mRealHeight - 1) / maxHeight, (mRealWidth - 1) / maxWidth);
					}

					options.inSampleSize = ratio;
					mBitmap = decodeWithOptions(options);
					if (mBitmap != null) {
						if (!fullSize) {
							final int width = mBitmap.getWidth();
							final int height = mBitmap.getHeight();
							// The decoder may sample less than asked. For example, ratio 3 may
							// give 450x450, which still overflows a 400x400 box and is scaled
							// here.
							if (width > 0 && height > 0 && (width > maxWidth || height > maxHeight)) {
								int dstWidth, dstHeight;
								// Compares width/height with maxWidth/maxHeight by
								// cross-multiplying, so the side that overflows more is clamped to
								// its limit. The 450x450 example is equal on both sides and takes
								// the else branch, giving 400x400.
								if (width * maxHeight > height * maxWidth) {
									dstWidth = maxWidth;
									dstHeight = Math.max(1, height * dstWidth / width);
								} else {
									dstHeight = maxHeight;
									dstWidth = Math.max(1, width * dstHeight / height);
								}
								mBitmap = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, false);
							}
						}

						// The size is recorded only after a non-null decode, so a failed or
						// out-of-memory attempt is decoded again on the next call.
						mLastRequestedWidth = maxWidth;
						mLastRequestedHeight = maxHeight;
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			}
			return mBitmap;
		} else {
			return null;
		}
	}

	protected abstract Bitmap decodeWithOptions(BitmapFactory.Options options);
}
