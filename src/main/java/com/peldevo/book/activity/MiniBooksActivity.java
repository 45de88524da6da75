package com.peldevo.book.activity;

import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class MiniBooksActivity extends LibraryBooksActivity {

	@Override
	protected void processTitle() {
		TextView titleText = (TextView) findViewById(R.id.library_books_title_text);
		titleText.setText(getString(R.string.item_mini_book));
	}

	
	/**
	 * When isInit is true, the list is replaced by page mCurrPage. Otherwise the page after it, of
	 * 10 items, is appended and becomes mCurrPage. Both happen on the UI thread, in postAction. A
	 * null or empty result leaves the list and mCurrPage unchanged.
	 */
	protected void loadData(final boolean isInit) {
		final int page = isInit ? mCurrPage : mCurrPage + 1;
		final List<LibraryBook> books = new ArrayList<LibraryBook>();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				List<LibraryBook> bookList = NetworkDataProvider.getMiniBookList(MiniBooksActivity.this, page,PAGE_COUNT);
				if (bookList != null) {
					books.addAll(bookList);
				}
			}
		};
		
		Runnable postAction = new Runnable() {
			@Override
			public void run() {
				addPage(isInit, page, books);
				// The connection error is shown only for the first load, when nothing was loaded.
				if (isInit && mLibBookList.size() == 0) {
					mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
				}

				mLibBookAdapter.updateData(mLibBookList);
				mFooterProgress.setVisibility(View.GONE);
				mFooterText.setText(R.string.more);
			}
		};
		
		UIUtils.runWithoutMessage(MiniBooksActivity.this, action, postAction);

	}
}
