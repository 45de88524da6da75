package com.peldevo.book.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.view.AsynDrawable;

import java.lang.ref.WeakReference;

/**
 * Decodes a local cover file, scaled down to about cover size, into the memory cache and shows it
 * if the view still waits for this task.
 */
public class LocalBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	private static final int REQ_WIDTH = 180;
	private static final int REQ_HEIGHT = 240;

	private final WeakReference<ImageView> mImageViewReference;
	private final BitmapMemoryCache mMemoryCache;
	private String mFilePath = null;

	public LocalBitmapWorkerTask(BitmapMemoryCache memoryCache, ImageView imageView) {
		mMemoryCache = memoryCache;
		mImageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mFilePath = params[0];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFilePath, options);
		// the largest power of two that keeps both sides at least the requested size
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= REQ_WIDTH
				&& options.outHeight / (sampleSize * 2) >= REQ_HEIGHT) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, options);
		if (bitmap != null && mMemoryCache != null) {
			mMemoryCache.addBitmapToMemoryCache(mFilePath, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null) {
			return;
		}
		final ImageView imageView = mImageViewReference.get();
		if (imageView != null && getBitmapWorkerTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Cancels the view's pending load of another file. Returns false if the view is already
	 * loading filePath.
	 */
	public static boolean cancelPotentialWork(String filePath, ImageView imageView) {
		final LocalBitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (filePath != null && filePath.equals(task.mFilePath)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static LocalBitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsynDrawable) {
				final Object task = ((AsynDrawable<?>) drawable).getBitmapWorkerTask();
				if (task instanceof LocalBitmapWorkerTask) {
					return (LocalBitmapWorkerTask) task;
				}
			}
		}
		return null;
	}
}
