package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.ShuPengBookAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SPSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mSearchText;
	private TextView mResultText;
	private ListView mResultListView;
	private ShuPengBookAdapter mBookAdapter;
	private View mEmptyView;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	
	private String mQuery;
	private List<ShuPengBook> mBookList = new ArrayList<ShuPengBook>();
	/**
	 * Pages are numbered from 1, and each request asks for mPageSize books. mCurrentPage is the
	 * last page of the current search that arrived; doSearch sets it to 0 until its first page.
	 */
	private int mCurrentPage = 1;
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_search);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mResultText = (TextView) findViewById(R.id.search_result_number);
		mResultText.setVisibility(View.INVISIBLE);
		mResultListView = (ListView) findViewById(R.id.search_result);
		mResultListView.setDivider(UIUtils.getRepeatImage(this,
				R.drawable.global_divider));
		mEmptyView = LayoutInflater.from(this).inflate(
				R.layout.connection_error_empty_view, null);
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
		mFooterProgress = (ProgressBar) mFooterView
				.findViewById(R.id.footer_progress);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress shows before the first search and while a page loads, and a tap
				// then does nothing.
				if (mFooterProgress.getVisibility() == View.VISIBLE)
					return;
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.loading);
				// New results are appended to mBookList rather than replacing it.
				loadData(mCurrentPage + 1);
			}
		});
		mResultListView.setEmptyView(mEmptyView);
		mResultListView.addFooterView(mFooterView);
		
		mBookAdapter = new ShuPengBookAdapter(this, mBookList);
		mResultListView.setAdapter(mBookAdapter);
		mResultListView.setOnItemClickListener(this);
		
		findViewById(R.id.search_icon).setOnClickListener(this);
		findViewById(R.id.search_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard for every click, including back.
		hiddenSoftInput();
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_icon:
			String query = mSearchText.getText().toString().trim();
			// Repeating the current query does nothing. A new query clears the old results, and
			// doSearch restarts at page 1.
			if (!TextUtils.isEmpty(query) && !query.equals(mQuery)) {
				if (mBookList != null) {
					mBookList.clear();
					mBookAdapter.notifyDataSetChanged();
				}
				mQuery = query;
				doSearch();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header views, so position indexes mBookList directly.
		ShuPengBook book = mBookList.get(position);

		Intent intent = new Intent(this, SpBookMetaInfoActivity.class);
		intent.putExtra("ShuPengBookId", book.getBookId());
		startActivity(intent);
	}

	private void updateView() {
		mSearchText.clearFocus();
		// The empty view joins the layout after the first search, so it is not shown before one.
		if (mEmptyView.getParent() == null)
			((ViewGroup) mResultListView.getParent()).addView(mEmptyView);
		// Shows how many books are loaded so far, not a server total. For example, two pages of 10
		// show 20.
		mResultText.setText(String.format(
				getString(R.string.search_result), mBookList.size()));
		mBookAdapter.notifyDataSetChanged();
		mFooterText.setText(getString(R.string.more));
		mFooterProgress.setVisibility(View.GONE);
	}

	private void doSearch() {
		mResultText.setVisibility(View.VISIBLE);
		mResultText.setText(getString(R.string.searching));
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.loading);
		mCurrentPage = 0;
		loadData(1);
	}

	private void hiddenSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// 没有获得焦点的控件时无需隐藏输入法
		if (focus == null) {
			return;
		}
		im.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Fetches a page of the current query into books. On the UI thread they join mBookList, and
	 * mCurrentPage becomes page, only if some came and no new search has started meanwhile.
	 */
	private void loadData(final int page) {
		final String query = mQuery;
		final List<ShuPengBook> books = new ArrayList<ShuPengBook>();
		Runnable loadDataAction = new Runnable() {
			@Override
			public void run() {
				for (ShuPengBook book : ShuPengDataProvider
						.getBookFromShupeng(query, page, mPageSize)) {
					books.add(book);
				}
			}
		};

		Runnable updateUIAction = new Runnable() {
			@Override
			public void run() {
				if (!query.equals(mQuery))
					return;
				if (books.size() > 0)
					mCurrentPage = page;
				mBookList.addAll(books);
				updateView();
			}
		};
		
		UIUtils.runWithoutMessage(this, loadDataAction, updateUIAction);
	}
}
