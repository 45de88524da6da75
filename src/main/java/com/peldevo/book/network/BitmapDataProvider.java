package com.peldevo.book.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.peldevo.book.core.util.HttpUtils;

/**
 * Fetches images by URL.
 */
public class BitmapDataProvider {

	/**
	 * Shows the image at url in the view once it has loaded, without caching it. A null or empty
	 * url (e.g. a user without avatar) leaves the view as it is.
	 */
	public static void loadBitmap(String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new BitmapNoCacheWorkerTask(imageView).execute(url);
	}

	/**
	 * Blocking download and decode; null if either fails.
	 */
	public static Bitmap downloadBitmap(String url) {
		byte[] data = HttpUtils.getBytes(url);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
