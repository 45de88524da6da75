/*
 * Shows library books, binding each LibraryBook's name, author and press. Each cover is loaded
 * from its URL through BaseAdapterWithBitmap. Rows are recycled with a ViewHolder kept in the view
 * tag, and updateData swaps in a new list and redraws.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.model.LibraryBook;

import java.util.Collections;
import java.util.List;

public class LibraryBookAdapter extends BaseAdapterWithBitmap
{

	private class ViewHolder
	{
		ImageView bookCover;
		TextView bookName;
		TextView bookAuthor;
		TextView bookPress;
	}

	/**
	 * Starts as an empty list so the field is never null; the constructor then replaces it.
	 */
	private List<LibraryBook> mLibBookList = Collections.emptyList();

	public LibraryBookAdapter(Context context, List<LibraryBook> libBookList)
	{
		super(context, R.drawable.loading_cover);
		mLibBookList = libBookList;
	}

	@Override
	public int getCount()
	{
		return mLibBookList.size();
	}

	@Override
	public Object getItem(int position)
	{
		Object data = null;
		// A position out of range gives null instead of throwing.
		if (position < mLibBookList.size() && position >= 0)
			data = mLibBookList.get(position);
		return data;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if (convertView != null)
			vh = (ViewHolder) convertView.getTag();
		else
		{
		    LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Passing parent with false applies the parent's layout params without attaching the
			// row.
			convertView = inflater.inflate(R.layout.library_books_item2, parent, false);
			vh = new ViewHolder();
			vh.bookCover = (ImageView) convertView.findViewById(R.id.book_cover);
			vh.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
			vh.bookName = (TextView) convertView.findViewById(R.id.book_name);
			vh.bookPress = (TextView) convertView.findViewById(R.id.book_press);

			convertView.setTag(vh);
		}
		// The cover load runs on every bind, so a recycled cover view is pointed at the new URL.
		LibraryBook networkBook = mLibBookList.get(position);

		// download cover
		loadBitmap(networkBook.getBookCoverUrl(), vh.bookCover);

		vh.bookName.setText(networkBook.getBookName());
		// book_info_author is used as a format string, with the author as its argument.
		vh.bookAuthor.setText(String.format(mContext.getString(R.string.book_info_author), networkBook.getBookAuthor()));
		vh.bookPress.setText(networkBook.getBookPressName());
		return convertView;
	}

	public void updateData(List<LibraryBook> data)
	{
		// The new list is kept by reference, not copied.
		mLibBookList = data;
		notifyDataSetChanged();
	}
}
