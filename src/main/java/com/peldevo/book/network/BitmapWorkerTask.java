package com.peldevo.book.network;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.view.AsynDrawable;

import java.lang.ref.WeakReference;

/**
 * Loads an image by URL from the disk cache or the network, stores it in both caches and shows it
 * if the view still waits for this task.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> mImageViewReference;
	private final BitmapMemoryCache mMemoryCache;
	private final BitmapDiskCache mDiskCache;
	private String mUrl = null;

	public BitmapWorkerTask(BitmapMemoryCache memoryCache, BitmapDiskCache diskCache,
			ImageView imageView) {
		mMemoryCache = memoryCache;
		mDiskCache = diskCache;
		mImageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mUrl = params[0];
		Bitmap bitmap = loadBitmap(mUrl);
		if (bitmap != null && mMemoryCache != null) {
			mMemoryCache.addBitmapToMemoryCache(mUrl, bitmap);
		}
		return bitmap;
	}

	protected Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		if (mDiskCache != null) {
			bitmap = mDiskCache.getBitmapFromDisk(url);
		}
		if (bitmap == null && !isCancelled()) {
			bitmap = BitmapDataProvider.downloadBitmap(url);
			if (bitmap != null && mDiskCache != null) {
				mDiskCache.addBitmapToDisk(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null) {
			return;
		}
		final ImageView imageView = mImageViewReference.get();
		// a recycled view may have been given another task meanwhile
		if (imageView != null && getBitmapWorkerTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Cancels the view's pending load of another url or file. Returns false if the view is already
	 * loading url, so no new task is needed.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (url != null && url.equals(task.mUrl)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsynDrawable) {
				final Object task = ((AsynDrawable<?>) drawable).getBitmapWorkerTask();
				if (task instanceof BitmapWorkerTask) {
					return (BitmapWorkerTask) task;
				}
			}
		}
		return null;
	}
}
