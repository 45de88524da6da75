/*
 * Supplies the covers in a folder's horizontal gallery. Positions map to the given book ids, each
 * resolved through the app-wide book map. Covers are loaded through the memory cache and
 * placeholder handed in by the caller. A cover path that fails isCoverPathValid falls back to a
 * drawable named by that path, with the book title filled in.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.model.Book;
import com.peldevo.book.network.LocalBitmapWorkerTask;
import com.peldevo.book.view.AsynDrawable;

import java.util.HashMap;
import java.util.List;

public class GalleryBookAdapter extends BaseAdapter {
	private Context mContext;
	private HashMap<Long, Book> mBookHashMap;
	private List<Long> mBookIdList;

	private BitmapMemoryCache mMemoryCache;
	private Bitmap mPlaceHolderBitmap = null;

	public GalleryBookAdapter(Context context,
			BitmapMemoryCache memoryCache, Bitmap placeHolderBitmap, List<Long> gallery) {
		mContext = context;
		// This is the folder's own child list, kept by reference, so changes to it appear on the
		// next redraw.
		mBookIdList = gallery;
		mBookHashMap = XgBookAppManager.instance().mBookMap;
		mMemoryCache = memoryCache;
		mPlaceHolderBitmap = placeHolderBitmap;
	}
	
	@Override
	public int getCount() {
		return mBookIdList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the book id, not the Book.
		return mBookIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		final View entry = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
              .inflate(R.layout.booklist_gallery_item, null);
		
		final ImageView cover = (ImageView) entry.findViewById(R.id.book_cover);
		// Every id must be in the map; otherwise book is null and the next line throws.
		final Book book = mBookHashMap.get(mBookIdList.get(position));
		final String imagePath = book.getCoverPath();
		if(book.isCoverPathValid(imagePath)){
			loadBitmap(imagePath, cover);
		}else{
			final TextView bookCoverTitle = (TextView) entry.findViewById(R.id.book_name);
			bookCoverTitle.setText(book.getBookName());
			// getIdentifier returns 0 when no drawable has that name.
			final int coverResource = mContext.getResources().getIdentifier(imagePath, "drawable", mContext.getPackageName());
			cover.setImageResource(coverResource);
		}
   

		return entry;
	}
	
	/**
	 * A memory-cache hit is shown at once. Otherwise, once cancelPotentialWork allows it, a
	 * LocalBitmapWorkerTask reads the file while the shared placeholder is shown.
	 */
	protected void loadBitmap(String filePath, ImageView imageView) {
		// check exist in memory cache first
		final Bitmap bitmap = mMemoryCache.getBitmapFromMemCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (LocalBitmapWorkerTask.cancelPotentialWork(filePath, imageView)) {
			final LocalBitmapWorkerTask task = new LocalBitmapWorkerTask(mMemoryCache, imageView);
			final AsynDrawable<LocalBitmapWorkerTask> asyncDrawable = new AsynDrawable<LocalBitmapWorkerTask>(mContext.getResources(), mPlaceHolderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(filePath);
		}
	}
}
