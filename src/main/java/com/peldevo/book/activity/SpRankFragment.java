/*
 * Shows one rank's books as a paged list with a "more" footer, and opens the meta info screen for
 * a tapped book. newInstance puts the rank id into the arguments, onCreate reads it and builds the
 * list and its adapter, and onActivityCreated builds the views and starts the first load. Each
 * load fetches one page in one runnable and merges it into mShuPengBookList in a second runnable,
 * both handed to UIUtils.runWithoutMessage. The footer progress bar also serves as the busy flag
 * from a footer tap until that load ends.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.peldevo.book.model.ShuPengRankChild;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SpRankFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String KEY_CONTENT = "RankId";
    private static final int PAGE_COUNT = 10;
    /**
     * The 1-based number of the last page that returned books; a load that brings nothing leaves
     * it unchanged.
     */
    private int mCurrPage = 1;

    private List<ShuPengBook> mShuPengBookList;
    private ShuPengBookAdapter mBookAdapter;
    private ListView mBookListView;
    private int mRankId;
    protected View mEmptyView;
    protected View mFooterView;
    protected TextView mFooterText;
    protected ProgressBar mFooterProgress;

    /**
     * The rank id goes into the arguments bundle rather than a field, because Android keeps the
     * arguments when it recreates the fragment.
     */
    public static SpRankFragment newInstance(ShuPengRankChild rankChild) {
        SpRankFragment f = new SpRankFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_CONTENT, rankChild.getId());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment came from newInstance, so this line then
        // throws.
        mRankId = getArguments().getInt(KEY_CONTENT);
        mShuPengBookList = new ArrayList<ShuPengBook>();
        mBookAdapter = new ShuPengBookAdapter(getActivity(), mShuPengBookList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shupeng_rank_books, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs here rather than in onCreate because setupViews needs getView(), which exists
        // only after onCreateView.
        setupViews();
        loadData(true);
    }

    private void setupViews() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mBookListView = (ListView) getView().findViewById(R.id.rank_book_list);
        // Added to the list's parent so the list can switch to it while the adapter is empty; it
        // starts with a loading indicator, and loadData swaps that for a connection error.
        mEmptyView = inflater.inflate(R.layout.list_empty_view, null);
        ((ViewGroup) mBookListView.getParent()).addView(mEmptyView);
        mBookListView.setEmptyView(mEmptyView);

        mFooterView = inflater.inflate(R.layout.list_footer_more, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress shows while a page loads, and a tap then waits for that page.
                if (mFooterProgress.getVisibility() == View.VISIBLE)
                    return;
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText(R.string.loading);
                loadData(false);
            }
        });
        mBookListView.addFooterView(mFooterView);
        // No header view is added, so positions in onItemClick match mShuPengBookList indices.
        mBookListView.setAdapter(mBookAdapter);
        mBookListView.setOnItemClickListener(this);
    }

    /**
     * The first load asks for mCurrPage and a footer tap for the page after it. The page is fetched
     * into books and added to mShuPengBookList in postAction, on the UI thread, where mCurrPage
     * moves on only when the page has arrived.
     */
    private void loadData(final boolean isInit) {
        // Example: with mCurrPage at 3, a footer tap asks for page 4, and mCurrPage becomes 4 only
        // if that page returns books.
        final int page = isInit ? mCurrPage : mCurrPage + 1;
        final List<ShuPengBook> books = new ArrayList<ShuPengBook>();
        Runnable action = new Runnable() {

            @Override
            public void run() {
                List<ShuPengBook> bookList =
                        ShuPengDataProvider.getShuPengRankBook(mRankId, page, PAGE_COUNT);
                // A null result from the provider is treated like an empty page.
                if (bookList != null)
                    books.addAll(bookList);
            }
        };

        Runnable postAction = new Runnable() {

            @Override
            public void run() {
                // An empty page changes nothing, and on the first load the list is cleared only
                // once new books have come.
                if (books.size() > 0) {
                    if (isInit)
                        mShuPengBookList.clear();
                    mShuPengBookList.addAll(books);
                    mCurrPage = page;
                }
                // Only the first load can show the error; an empty later page leaves the shown
                // books in place.
                if (isInit && mShuPengBookList.size() == 0) {
                    mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
                    mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
                }
                mBookAdapter.notifyDataSetChanged();
                // Hiding the progress releases the footer guard, so the next tap can load again.
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText(R.string.more);
            }
        };

        UIUtils.runWithoutMessage(getActivity(), action, postAction);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SpBookMetaInfoActivity.class);
        intent.putExtra("ShuPengBookId", mShuPengBookList.get(position)
                .getBookId());
        startActivity(intent);
    }
}
