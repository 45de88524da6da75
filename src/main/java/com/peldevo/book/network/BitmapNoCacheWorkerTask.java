/*
 * Loads a bitmap for one ImageView off the UI thread. doInBackground asks BitmapDiskCache for the
 * URL first and downloads only on a miss, and onPostExecute sets the result on the view.
 */
package com.peldevo.book.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldevo.book.cache.BitmapDiskCache;

import java.lang.ref.WeakReference;

/**
 * 通过http拿到的头像、封面不缓存。通过此类实现异步下载显示
 */
public class BitmapNoCacheWorkerTask extends AsyncTask<String, Void, Bitmap>  {
   
	/**
	 * Held weakly so a pending task does not keep a discarded view alive.
	 */
	private final WeakReference<ImageView> mImageViewReference;
	private String mUrl = null;
	private BitmapDiskCache mDiskCache;
    
    public BitmapNoCacheWorkerTask(ImageView imageView) {
       
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mDiskCache = BitmapDiskCache.getInstance();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
    	mUrl = params[0];
    	
    	Bitmap bitmap = null;
    	if(mDiskCache != null) {
    		bitmap = mDiskCache.getBitmapFromDisk(mUrl);
    	}
    	
    	if(bitmap == null) {
    		bitmap = BitmapDataProvider.downloadBitmap(mUrl);    		
    	}
    	
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view unchanged, and a view that has already been collected is
        // skipped.
        if (mImageViewReference != null && bitmap != null) {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
 
    
}
