/*
 * Searches the library by text and lists the books found; a tapped book opens
 * XgBookMetaInfoActivity under the same "CurrentBook" key that activity reads. A tap on the search
 * icon trims the text and starts loadData only for a new, non-empty query, which is recorded in
 * mQuery first. loadData shows a searching label and fetches through
 * NetworkDataProvider.getSearchBookList. Its postAction compares the query against mQuery, so only
 * the latest search updates the list and the count.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.LibraryBookAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class XgSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<LibraryBook> mLibBookList = new ArrayList<LibraryBook>();
    private LibraryBookAdapter mBookAdapter;
    private EditText mEditText;
    private TextView mResultText;
    private ListView mListView;
    /**
     * The last query sent; it is set before its results arrive, so it also marks which result is
     * current.
     */
    private String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.library_search);
        mEditText = (EditText) findViewById(R.id.search_text);
        mResultText = (TextView) findViewById(R.id.search_result_number);
        mResultText.setVisibility(View.INVISIBLE);

        mListView = (ListView) findViewById(R.id.search_result);
        mListView.setDivider(UIUtils.getRepeatImage(this, R.drawable.global_divider));
        mBookAdapter = new LibraryBookAdapter(this, mLibBookList);
        mListView.setAdapter(mBookAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.search_icon).setOnClickListener(this);
        findViewById(R.id.search_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, the back button included.
        hiddenSoftInput();
        switch (v.getId()) {
        case R.id.search_back:
            finish();
            break;
        case R.id.search_icon:
            String query = mEditText.getText().toString().trim();
            // Example: "  poems " becomes "poems", and tapping again with the same text, or with
            // only spaces, starts no search.
            if (!TextUtils.isEmpty(query) && !query.equals(mQuery)) {
                mQuery = query;
                loadData(mQuery);
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, XgBookMetaInfoActivity.class);
        intent.putExtra("CurrentBook", mLibBookList.get(position));
        startActivity(intent);
    }

    private void hiddenSoftInput() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus there is no window token to hide the keyboard from.
        View focus = this.getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches the books of query into books. On the UI thread they replace mLibBookList, only if no
     * newer search has started meanwhile.
     */
    private void loadData(final String query) {
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(getString(R.string.searching));
        final List<LibraryBook> books = new ArrayList<LibraryBook>();
        Runnable action = new Runnable() {

            @Override
            public void run() {
                List<LibraryBook> bookList =
                        NetworkDataProvider.getSearchBookList(XgSearchActivity.this, query);
                if (bookList != null)
                    books.addAll(bookList);
            }
        };

        Runnable postAction = new Runnable() {

            @Override
            public void run() {
                // Example: a search for "a" followed by one for "b" sets mQuery to "b", so results
                // for "a" that arrive late are dropped.
                if (!query.equals(mQuery))
                    return;
                // An empty or failed result keeps the books from the previous search in the list.
                if (books.size() > 0) {
                    mLibBookList.clear();
                    mLibBookList.addAll(books);
                }
                mEditText.clearFocus();
                // The count shown is the size of mLibBookList after the merge.
                mResultText.setText(String.format(getString(R.string.search_result),
                        mLibBookList.size()));
                mBookAdapter.updateData(mLibBookList);
            }
        };

        UIUtils.runWithoutMessage(this, action, postAction);
    }
}
