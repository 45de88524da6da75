/*
 * Shows the open book's table of contents, taken from BookContentManager's current model. It
 * highlights the chapter the reader is in and scrolls to it. A tap moves the current view to that
 * chapter's paragraph, switches the manager back to the content view and closes this screen.
 */
package com.peldevo.book.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.model.TOCReference;

import java.util.List;

/**
 * 阅读目录：点击章节跳到该章开头并返回阅读界面
 */
public class CatalogActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The same list object the manager's book model holds, read by both the adapter and
	 * onItemClick.
	 */
	private List<TOCReference> mCatalog;
	/** 当前所在章节，没有则为-1 */
	private int mCurrentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_catalog);

		BookContentManager manager = BookContentManager.getInstance();
		mCatalog = manager.mBookModel.catalog;
		// The current chapter is the last one starting at or before the page's first paragraph.
		int paragraph = manager.getCurrentView().getStartCursor().getParagraphIndex();
		// The loop stops at the first chapter that starts after the page, so the catalog must be
		// in paragraph order. Example: chapters start at paragraphs 0, 12 and 40, and the page
		// starts at 20; i=0 and i=1 pass, i=2 stops because 40 > 20, so mCurrentIndex is 1. If the
		// page comes before the first chapter, the index stays -1.
		for (int i = 0; i < mCatalog.size() && mCatalog.get(i).paragraphIdx <= paragraph; i++) {
			mCurrentIndex = i;
		}

		ListView listView = (ListView) findViewById(R.id.book_catalog_list);
		listView.setAdapter(new CatalogAdapter());
		listView.setOnItemClickListener(this);
		listView.setSelection(mCurrentIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookContentManager manager = BookContentManager.getInstance();
		manager.getCurrentView().gotoPosition(mCatalog.get(position).paragraphIdx, 0, 0);
		manager.showBookContentView();
		finish();
	}

	private class CatalogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCatalog.size();
		}

		@Override
		public Object getItem(int position) {
			return mCatalog.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CatalogActivity.this).inflate(
						R.layout.book_catalog_item, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.catalog_text);
			text.setText(mCatalog.get(position).text);
			// Only the current chapter's row is orange. The else branch also resets a recycled row
			// that was orange before.
			text.setTextColor(position == mCurrentIndex ? Color.parseColor("#ed6c00")
					: Color.parseColor("#333333"));
			return convertView;
		}
	}
}
