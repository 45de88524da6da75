/*
 * Lists the books of one sub-category, ten per page, with a footer that loads the next page.
 * setupViews reads the category from the intent, builds the list, empty view and footer, and binds
 * the adapter to mBookList. loadData fetches a page in its action and merges it in postAction,
 * then refreshes the adapter and resets the footer. Tapping a book opens SpBookMetaInfoActivity
 * with that book's id.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.ShuPengBookAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.model.ShuPengSecCategory;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SpBooksActivity extends BaseActivity implements AdapterView.OnItemClickListener {	
	private ListView mListView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private View mEmptyView;
	private View mFooterView;

	private ShuPengBookAdapter mAdapter;
	/**
	 * Number of books asked for per page.
	 */
	private static final int PAGE_COUNT = 10;
	/**
	 * Pages start at 1, and each page that arrives from a footer tap adds one.
	 */
	private int mCurrPage = 1;
	/**
	 * Shared with the adapter, so changes here show after notifyDataSetChanged.
	 */
	private List<ShuPengBook> mBookList = new ArrayList<ShuPengBook>();
	private ShuPengSecCategory mCurrCategory = null;  	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.library_books);
        setupViews();
        // setupViews finishes the screen when no category came with the intent.
        if (mCurrCategory != null) loadData(true);
	}
	
    /**
     * The first load asks for mCurrPage and a footer tap for the page after it. The page is
     * fetched into pageBooks and added to mBookList in postAction, on the UI thread.
     */
    private void loadData(final boolean isInit) {
    	// E.g. after page 3 has loaded, a tap asks for page 4; mCurrPage becomes 4 only if that
    	// page has books, so a failed tap leaves it at 3 and the next tap asks for 4 again.
    	final int page = isInit ? mCurrPage : mCurrPage + 1;
    	final List<ShuPengBook> pageBooks = new ArrayList<ShuPengBook>();
    	final Runnable action = new Runnable() {
			@Override
			public void run() {
				List<ShuPengBook> books = ShuPengDataProvider
				.getShuPengBook(mCurrCategory, page, PAGE_COUNT);
				if (books != null) pageBooks.addAll(books);
			}
		};
		
		final Runnable postAction = new Runnable() {
			@Override
			public void run() {
				// A null or empty page leaves mBookList and mCurrPage unchanged, even on init.
				if (pageBooks.size() > 0) {
					// Only the first load clears the list; later pages append.
					if (isInit) mBookList.clear();
					mBookList.addAll(pageBooks);
					mCurrPage = page;
				}
				
				// 如果初始化数据，数据为空则显示错误
				if (isInit && mBookList.size() == 0){
					mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
				}
				
				mAdapter.notifyDataSetChanged();
				
				// Hiding the progress again lets the footer accept the next tap.
				mFooterProgress.setVisibility(View.GONE);
				mFooterText.setText(R.string.more);
			}
		};
		
        UIUtils.runWithoutMessage(this, action, postAction);
    }
	
	private void setupViews() {
        // Set by SpCategoryActivity under the same key.
        mCurrCategory = (ShuPengSecCategory)getIntent()
        .getSerializableExtra("CurrCategory");       
        if (mCurrCategory == null) {
        	finish();
        	return;
        }
        ((TextView)findViewById(R.id.library_books_title_text))
        	.setText(mCurrCategory.getName());
        // 返回事件
        findViewById(R.id.library_books_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mListView = (ListView) findViewById(R.id.library_book_list);
        mListView.setDivider(UIUtils.getRepeatImage(this, R.drawable.global_divider));
        
        // 空列表提示
        mEmptyView = LayoutInflater.from(this)
    		.inflate(R.layout.list_empty_view, null);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
        
        // 列表底部视图
        mFooterView = LayoutInflater.from(this)
        	.inflate(R.layout.list_footer_more, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
        // 加载更多
        mFooterView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The progress shows while a page loads, and a tap then waits for that page.
				if (mFooterProgress.getVisibility() == View.VISIBLE) return;
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.loading);
	        	loadData(false);
			}
        });
        
        // The footer is added before setAdapter, which older platform versions require for
        // addFooterView.
        mListView.addFooterView(mFooterView);
		
		mAdapter = new ShuPengBookAdapter(this, mBookList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent intent = new Intent(this, SpBookMetaInfoActivity.class);
    	// Positions index mBookList directly, because the list has no header rows.
    	intent.putExtra(SpBookMetaInfoActivity.BOOK_KEY, mBookList.get(position).getBookId());
		startActivity(intent);	
	}
}
