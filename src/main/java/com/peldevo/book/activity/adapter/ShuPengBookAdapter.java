/*
 * Builds ShuPeng book rows with a cover, name, author line and intro, and reuses rows through a
 * ViewHolder kept in the view tag. Covers go through the superclass's loadBitmap with
 * R.drawable.loading_cover as the placeholder.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.model.ShuPengBook;

import java.util.List;

/**
 * Lists ShuPeng books. The list belongs to the caller, which notifies the adapter after changing
 * it; covers come from the ShuPeng image host.
 */
public class ShuPengBookAdapter extends BaseAdapterWithBitmap {

	/**
	 * Lookups of one row's views, made once when the row is inflated.
	 */
	private class ViewHolder {
		ImageView bookCover;
		TextView bookName;
		TextView bookAuthor;
		TextView bookIntro;
	}

	private List<ShuPengBook> mBookList;

	public ShuPengBookAdapter(Context context, List<ShuPengBook> bookList) {
		super(context, R.drawable.loading_cover);
		// Kept by reference and never copied.
		mBookList = bookList;
	}

	@Override
	public int getCount() {
		return mBookList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled row keeps its holder, so only the cover and texts below are set again.
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.library_books_item, parent, false);
			vh = new ViewHolder();
			vh.bookCover = (ImageView) convertView.findViewById(R.id.book_cover);
			vh.bookName = (TextView) convertView.findViewById(R.id.book_name);
			vh.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
			vh.bookIntro = (TextView) convertView.findViewById(R.id.book_description);
			convertView.setTag(vh);
		}
		ShuPengBook book = mBookList.get(position);

		// The cover is a path fragment on the image host; "b" is the size segment.
		loadBitmap(String.format(XgBookConstants.ShuPengAPI.IMAGE, "b", book.getBookCover()), vh.bookCover);

		vh.bookName.setText(book.getBookName());
		// book_info_author is a format string that takes the author as its only argument.
		vh.bookAuthor.setText(String.format(mContext.getString(R.string.book_info_author), book.getBookAuthor()));
		vh.bookIntro.setText(book.getBookIntro());
		return convertView;
	}
}
