package com.peldevo.book.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.peldevo.book.cache.BitmapMemoryCache;

/**
 * Decodes a local cover file, scaled down to about cover size, into the memory cache and shows it
 * if the view still waits for this task.
 */
public class LocalBitmapWorkerTask extends BitmapWorkerTask {

	private static final int REQ_WIDTH = 180;
	private static final int REQ_HEIGHT = 240;

	public LocalBitmapWorkerTask(BitmapMemoryCache memoryCache, ImageView imageView) {
		super(memoryCache, null, imageView);
	}

	@Override
	protected Bitmap loadBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// the largest power of two that keeps both sides at least the requested size
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= REQ_WIDTH
				&& options.outHeight / (sampleSize * 2) >= REQ_HEIGHT) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
