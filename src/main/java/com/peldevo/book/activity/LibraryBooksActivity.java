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
import com.peldevo.book.activity.adapter.LibraryBookAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.model.LibraryTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen for a list of library books. Subclasses fill mLibBookList through loadData. The
 * adapter wraps that same list, so adding books to it and then notifying the adapter shows them.
 */
public class LibraryBooksActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	protected static final int PAGE_COUNT = 10;

	protected LibraryBookAdapter mLibBookAdapter = null;

	protected ListView mLibBooksView = null;

	protected View mEmptyView = null;

	protected View mFooterView = null;

	protected int mCurrPage = 0;

	protected TextView mFooterText = null;

	protected ProgressBar mFooterProgress = null;
	
	protected LibraryTag mCurrTag = null;
	
	protected List<LibraryBook> mLibBookList = new ArrayList<LibraryBook>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.library_books);

		// This runs before processTitle, setupViews and loadData, so a subclass can read its
		// intent extras (such as mCurrTag) before the title is set and the first page loads.
		processIntent();

		processTitle();
		
		findViewById(R.id.library_books_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				LibraryBooksActivity.this.finish();
			}
		});

		setupViews();

		// true marks the first load. Footer clicks call loadData(false) for the page after mCurrPage.
		loadData(true);
	}

	// Hooks for subclasses
	protected void processIntent() {
	}
	
	protected void processTitle(){
	}
	
	protected void loadData(boolean init){
	}

	/**
	 * Called by loadData on the UI thread: a page that brought books joins mLibBookList, replacing it
	 * on the first load, and becomes mCurrPage. A null or empty page leaves both as they were.
	 */
	protected void addPage(boolean isInit, int page, List<LibraryBook> books) {
		if (books.size() > 0) {
			if (isInit)
				mLibBookList.clear();
			mLibBookList.addAll(books);
			mCurrPage = page;
		}
	}

	private void setupViews() {
		mLibBooksView = (ListView) findViewById(R.id.library_book_list);
		mLibBooksView.setDivider(UIUtils.getRepeatImage(this, R.drawable.global_divider));
		
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		((ViewGroup) mLibBooksView.getParent()).addView(mEmptyView);
		mLibBooksView.setEmptyView(mEmptyView);

		mFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress shows while a page loads, and a tap then waits for that page.
				if (mFooterProgress.getVisibility() == View.VISIBLE)
					return;
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.loading);
				// Paging starts at 0. The subclass asks for the page after mCurrPage and moves
				// mCurrPage on, on the UI thread, only when that page has arrived.
				loadData(false);
			}
		});
		// The footer is added before setAdapter because older Android releases reject footers
		// added afterwards.
		mLibBooksView.addFooterView(mFooterView);
		mLibBookAdapter = new LibraryBookAdapter(this, mLibBookList);
		mLibBooksView.setAdapter(mLibBookAdapter);
		mLibBooksView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, XgBookMetaInfoActivity.class);
		// No header views are added, so position maps straight onto mLibBookList.
		intent.putExtra("CurrentBook", mLibBookList.get(position));
		startActivity(intent);
	}
	
}
