/*
 * One string-keyed bitmap cache for the process. Both the limit and each entry's size are counted
 * in KB, so LruCache evicts the least recently used bitmaps once their total passes the limit.
 */
package com.peldevo.book.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One LruCache shared by every adapter, sized to an eighth of the heap.
 */
public class BitmapMemoryCache {
	private static BitmapMemoryCache mInstance;

	private final LruCache<String, Bitmap> mMemoryCache;

	private BitmapMemoryCache(int maxKBytes) {
		mMemoryCache = new LruCache<String, Bitmap>(maxKBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in KB. For example, a 100×100 ARGB_8888 bitmap has 400 row bytes, so 400 ×
				// 100 / 1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized BitmapMemoryCache getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return mInstance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept rather than replaced. Null bitmaps are skipped because
		// LruCache does not accept null values.
		if (bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
