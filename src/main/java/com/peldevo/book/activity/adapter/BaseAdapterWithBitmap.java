/*
 * Gives list adapters a shared way to show images fetched by URL. A hit in the memory cache is
 * shown at once. Otherwise a BitmapWorkerTask is started with both the memory and disk caches,
 * behind a placeholder. Subclasses must call the constructor before any loadBitmap call, because
 * that is where the placeholder is decoded, once per adapter.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.network.BitmapWorkerTask;
import com.peldevo.book.view.AsynDrawable;

public abstract class BaseAdapterWithBitmap extends BaseAdapter
{
	private BitmapDiskCache mDiskCache;
	private BitmapMemoryCache mMemoryCache;
	private Bitmap mPlaceHolderBitmap = null;
	protected Context mContext = null;

	protected BaseAdapterWithBitmap(Context context,
	        int holderImgResId)
	{
		mContext = context;
		mMemoryCache = BitmapMemoryCache.getInstance(context);
		mDiskCache = BitmapDiskCache.Instance(context);
		mPlaceHolderBitmap = BitmapFactory.decodeResource(context.getResources(), holderImgResId);
	}

	protected void loadBitmap(String url, ImageView imageView)
	{
		// check exist in memory cache first
		final Bitmap bitmap = mMemoryCache.getBitmapFromMemCache(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else if (BitmapWorkerTask.cancelPotentialWork(url, imageView))
		{
			final BitmapWorkerTask task = new BitmapWorkerTask(mMemoryCache, mDiskCache, imageView);
			// The placeholder drawable carries the task, so the view stays linked to its pending
			// load. A later call for the same view therefore goes through cancelPotentialWork
			// before a new task is started.
			final AsynDrawable<BitmapWorkerTask> asyncDrawable = new AsynDrawable<BitmapWorkerTask>(mContext.getResources(), mPlaceHolderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(url);
		}
	}
}
