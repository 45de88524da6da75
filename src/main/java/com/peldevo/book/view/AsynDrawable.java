/*
 * A bitmap drawable that keeps its loading task only through a weak reference, so the drawable
 * does not keep the task alive. getBitmapWorkerTask returns null once the task is collected.
 */
package com.peldevo.book.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsynDrawable<T> extends BitmapDrawable {
	private WeakReference<T> mBitmapWorkerTaskReference;

	public AsynDrawable(Resources res, Bitmap bitmap,
			T bitmapWorkerTask) {
		super(res, bitmap);
		mBitmapWorkerTaskReference = new WeakReference<T>(bitmapWorkerTask);
	}

	public T getBitmapWorkerTask() {
		return mBitmapWorkerTaskReference.get();
	}
}
