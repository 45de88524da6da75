package com.peldevo.book.activity;

import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.List;

public class MiniBooksActivity extends LibraryBooksActivity {

	@Override
	protected void processTitle() {
		TextView titleText = (TextView) findViewById(R.id.library_books_title_text);
		titleText.setText(getString(R.string.item_mini_book));
	}

	
	/**
	 * When isInit is true, the list is replaced by the fetched page. Otherwise page mCurrPage, of
	 * 10 items, is appended. A null or empty result leaves the list unchanged.
	 */
	protected void loadData(final boolean isInit) {
		
		Runnable action = new Runnable() {
			@Override
			public void run() {
				List<LibraryBook> bookList = NetworkDataProvider.getMiniBookList(MiniBooksActivity.this, mCurrPage,10);
				if (bookList != null && bookList.size() > 0) {
					if (isInit) {
						mLibBookList.clear();
					}
					mLibBookList.addAll(bookList);
				}
			}
		};
		
		Runnable postAction = new Runnable() {
			@Override
			public void run() {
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
