package com.peldevo.book.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDiskCacheTest {

	@Test
	public void storedBitmapIsReadBackByUrl() {
		BitmapDiskCache cache = BitmapDiskCache.Instance(RuntimeEnvironment.getApplication());
		assertSame(cache, BitmapDiskCache.getInstance());
		String url = "http://img.example/cover/1.jpg";
		assertNull(cache.getBitmapFromDisk(url));

		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 2, Color.RED);
		cache.addBitmapToDisk(url, bitmap);

		Bitmap read = cache.getBitmapFromDisk(url);
		assertEquals(4, read.getWidth());
		assertEquals(3, read.getHeight());
		assertEquals(Color.RED, read.getPixel(1, 2));
		assertNull(cache.getBitmapFromDisk(url + "?2"));
	}
}
