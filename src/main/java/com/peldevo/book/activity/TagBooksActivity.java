/*
 * Lists the books of one library tag, taken from the "CurrentTag" extra that XgLibraryActivity
 * sets, with the page state, list, adapter and footer inherited from LibraryBooksActivity.
 * loadData fetches one page for the tag's id through NetworkDataProvider.getLibBookList and passes
 * the result to addPage together with isInit and the page number.
 */
package com.peldevo.book.activity;

import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.model.LibraryTag;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class TagBooksActivity extends LibraryBooksActivity {
    private LibraryTag mCurrTag;

    @Override
    protected void processIntent() {
        mCurrTag = (LibraryTag) getIntent().getSerializableExtra("CurrentTag");
        // Without the tag extra there is nothing to list, so the activity ends.
        if (mCurrTag == null)
            finish();
    }

    @Override
    protected void processTitle() {
        TextView titleText = (TextView) findViewById(R.id.library_books_title_text);
        titleText.setText(mCurrTag.getTagName());
    }

    /**
     * The first load asks for mCurrPage and a footer tap for the page after it. The page is fetched
     * into books and added to mLibBookList in postAction, on the UI thread, where mCurrPage moves
     * on only when the page has arrived.
     */
    @Override
    protected void loadData(final boolean isInit) {
        // Example: with mCurrPage at 2, a footer tap asks for page 3.
        final int page = isInit ? mCurrPage : mCurrPage + 1;
        final List<LibraryBook> books = new ArrayList<LibraryBook>();
        Runnable action = new Runnable() {

            @Override
            public void run() {
                List<LibraryBook> bookList = NetworkDataProvider.getLibBookList(TagBooksActivity.this,
                        mCurrTag.getTagId(), page, PAGE_COUNT);
                // A null result is treated like an empty page.
                if (bookList != null)
                    books.addAll(bookList);
            }
        };

        Runnable postAction = new Runnable() {

            @Override
            public void run() {
                addPage(isInit, page, books);
                // Only an empty first load replaces the empty view's loading indicator with the
                // connection error.
                if (isInit && mLibBookList.size() == 0) {
                    mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
                    mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
                }
                mLibBookAdapter.updateData(mLibBookList);
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText(R.string.more);
            }
        };

        UIUtils.runWithoutMessage(this, action, postAction);
    }

}
