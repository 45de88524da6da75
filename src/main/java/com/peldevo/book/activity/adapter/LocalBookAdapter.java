/*
 * Shared row binding for the local file lists. A folder row shows a folder icon and its entry
 * count. A file row shows its size and date, plus a selected flag and an added note when a shelf
 * book has that exact path. Each lookup scans XgBookAppManager's book map again, so the marks
 * follow the shelf as it is at draw time.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.model.Book;

import java.io.File;

/**
 * Base of the local file lists. It marks the rows of files that are on the shelf, by path.
 */
public abstract class LocalBookAdapter extends BaseAdapter {
	protected Context mContext;
	private LayoutInflater mInflater;

	public LocalBookAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Matches by exact path string, so the same file reached through a different path form is not
	 * matched.
	 */
	public boolean isContain(String path) {
		return findBook(path) != null;
	}

	/**
	 * The shelf is XgBookAppManager's, which holds the added book already.
	 */
	public void updateBookMap(Book book) {
	}

	/**
	 * Takes the book off the shelf; the file itself stays.
	 */
	public void deleteBook(String path) {
		Book book = findBook(path);
		if (book != null) {
			// A path that is not on the shelf does nothing.
			book.delete(false);
			XgBookAppManager.instance().deleteBookFromBookList(book.getId());
		}
	}

	private Book findBook(String path) {
		// A linear scan over every shelf book on each call. bindFile calls it once for each file
		// row it draws.
		for (Book book : XgBookAppManager.instance().mBookMap.values()) {
			if (book.mBookFile.getPath().equals(path)) {
				return book;
			}
		}
		return null;
	}

	protected View bindFile(View convertView, ViewGroup parent, File file) {
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.localfile_trees_item, parent, false);
		ImageView icon = (ImageView) row.findViewById(R.id.file_icon);
		TextView meta = (TextView) row.findViewById(R.id.file_meta_info);
		((TextView) row.findViewById(R.id.file_name)).setText(file.getName());
		if (file.isDirectory()) {
			String[] names = file.list();
			icon.setImageResource(R.drawable.icon_folder);
			// file.list() returns null when the folder can't be read, and that is shown as 0
			// entries.
			meta.setText(mContext.getString(R.string.sub_tree_count, names == null ? 0 : names.length));
		} else {
			String info = FileUtils.readableFileSize(file.length()) + "  "
					+ CommonUtils.timeConvert(file.lastModified(), "yyyy-MM-dd HH:mm");
			if (isContain(file.getPath())) {
				icon.setImageResource(R.drawable.selected_flag);
				info += "  " + mContext.getString(R.string.local_file_add_success);
			} else {
				icon.setImageResource(R.drawable.file_icon);
			}
			meta.setText(info);
		}
		return row;
	}
}
