package com.peldevo.book.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;

import java.io.File;

/**
 * Bitmaps fetched by URL, kept in the app's cache folder as one PNG file per URL, named by the
 * MD5 of the URL.
 */
public class BitmapDiskCache {
	private static BitmapDiskCache mInstance;

	private final File mCacheDir;

	private BitmapDiskCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static synchronized BitmapDiskCache Instance(Context context) {
		if (mInstance == null) {
			mInstance = new BitmapDiskCache(new File(context.getCacheDir(), "bitmaps"));
		}
		return mInstance;
	}

	/**
	 * Null until Instance(Context) has run once.
	 */
	public static BitmapDiskCache getInstance() {
		return mInstance;
	}

	public Bitmap getBitmapFromDisk(String url) {
		File file = getCacheFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void addBitmapToDisk(String url, Bitmap bitmap) {
		FileUtils.cacheByteArray(getCacheFile(url).getPath(), FileUtils.Bitmap2Bytes(bitmap));
	}

	private File getCacheFile(String url) {
		return new File(mCacheDir, CommonUtils.getMD5Str(url));
	}
}
