/*
 * Shows the books of one book list (a Shudan passed in the intent) by filling in the parent
 * screen's hooks for reading the intent, setting the title and loading pages. The intent is read
 * first, then the title is built from the list's name and count. Each page is fetched through
 * NetworkDataProvider by list id, page number and PAGE_COUNT. postAction then merges the page into
 * the shared list and refreshes the adapter and footer.
 */
package com.peldevo.book.activity;

import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.model.Shudan;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class ShudanBooksActivity extends LibraryBooksActivity {
	/**
	 * Read from the "CurrentShudan" extra; its id picks which list's books are fetched.
	 */
	private Shudan mCurrShudan; // 书单
	
	@Override
	protected void processIntent() {		
        mCurrShudan = (Shudan)getIntent()
        .getSerializableExtra("CurrentShudan");
        if (mCurrShudan == null) finish();
	}
	
	@Override
	protected void processTitle() {
		TextView titleTextView = (TextView)findViewById(R.id.library_books_title_text);
		
		String shudanName = mCurrShudan.getName();
		// Names longer than 8 characters are cut, e.g. a 10-character name shows its first 8
		// characters plus "..." and then "(count)".
		if (shudanName.length() > 8)
			shudanName = shudanName.substring(0, 8) + "...";
		titleTextView.setText(shudanName + "(" + mCurrShudan.getCount() + ")");
	}

    /**
     * The first load asks for mCurrPage and a footer tap for the page after it. The page is
     * fetched into pageBooks and added to mLibBookList in postAction, on the UI thread.
     */
    @Override
    protected void loadData(final boolean isInit) {
    	final int page = isInit ? mCurrPage : mCurrPage + 1;
    	final List<LibraryBook> pageBooks = new ArrayList<LibraryBook>();
    	final Runnable action = new Runnable() {
			@Override
			public void run() {
				List<LibraryBook> books = NetworkDataProvider
				.getShudanBookList(ShudanBooksActivity.this, mCurrShudan.getId(), page, PAGE_COUNT);
				// A null result leaves pageBooks empty, so addPage receives an empty page.
				if (books != null) pageBooks.addAll(books);
			}
			
		};
		
		final Runnable postAction = new Runnable() {
			@Override
			public void run() {
				// addPage is given the first-load flag, the asked page number and the fetched
				// books, and merges them into mLibBookList.
				addPage(isInit, page, pageBooks);
				
				// 如果初始化数据，数据为空则显示错误
				if (isInit && mLibBookList.size() == 0){
					mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
				}
				
				// The adapter is handed the whole list, not just the new page.
				mLibBookAdapter.updateData(mLibBookList);
				// The footer is reset after every load, whether it succeeded or not.
				mFooterProgress.setVisibility(View.GONE);
				mFooterText.setText(R.string.more);
			}
		};
		
        UIUtils.runWithoutMessage(this, action, postAction);
    }
}
