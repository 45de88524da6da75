/*
 * Shows a paged list of library books, either the latest or the recommended ones, chosen by the
 * "type" argument. The first page loads in onActivityCreated, and each footer tap asks for the
 * next page. A page is fetched by UIUtils.runWithoutMessage and then applied on the UI thread to
 * mLibBookList, which LibraryBookAdapter shows. Tapping a book opens XgBookMetaInfoActivity with
 * that book as an extra.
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
import com.peldevo.book.activity.adapter.LibraryBookAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class LibraryBookFragment extends Fragment implements AdapterView.OnItemClickListener{
    
    /**
     * The number of books asked for per request.
     */
    private static final int PAGE_COUNT = 10;
    
    public static final int TYPE_LATEST = 1;
    public static final int TYPE_HOTTEST = 2;
    
    private LibraryBookAdapter mLibBookAdapter;
    private ListView mLibBooksView;
    private View mEmptyView;
    private View mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    /**
     * The last page that returned books. It starts at 0, so the first load asks for page 0.
     */
    private int mCurrPage = 0;
    /**
     * Chooses the provider call in loadData: TYPE_LATEST loads the latest list and any other value
     * loads the recommended list.
     */
    private int type = TYPE_LATEST;
    /**
     * The same list is given to the adapter here and again through updateData after each load.
     */
    private List<LibraryBook> mLibBookList = new ArrayList<LibraryBook>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            // getInt() gives 0 when the key is absent. 0 is not TYPE_LATEST, so the recommended
            // list is loaded in that case.
            type = bundle.getInt("type");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_books2, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupViews();
        this.loadData(true);
    }
    
    private void setupViews(){
        mLibBooksView = (ListView)this.getView().findViewById(R.id.library_list);
        mLibBooksView.setDivider(UIUtils.getRepeatImage(getActivity(), R.drawable.global_divider));
        // The empty view is added to the list's parent so setEmptyView can show it while the list
        // is empty. It shows its loading part until a first load brings nothing.
        mEmptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_empty_view, null);
        ((ViewGroup)mLibBooksView.getParent()).addView(mEmptyView);
        mLibBooksView.setEmptyView(mEmptyView);
        
        //set footer view
        mFooterView = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_footer_more, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
        // The footer text goes back to more and the progress hides in postAction, whether or not
        // the page brought books.
        mFooterView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The progress shows while a page loads, and a tap then waits for that page.
                if (mFooterProgress.getVisibility() == View.VISIBLE)
                    return;
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText(R.string.loading);
                loadData(false);
            }});
        mLibBooksView.addFooterView(mFooterView);
        
        mLibBookAdapter = new LibraryBookAdapter(getActivity(), mLibBookList);
        mLibBooksView.setAdapter(mLibBookAdapter);
        mLibBooksView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
            long id) {
        // The position indexes mLibBookList directly, and the book is passed whole under the key
        // "CurrentBook".
        LibraryBook book = mLibBookList.get(pos);
        Intent intent = new Intent(this.getActivity(), XgBookMetaInfoActivity.class);
        intent.putExtra("CurrentBook", book);
        this.startActivity(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * action fetches a page into books and postAction, on the UI thread, adds it to mLibBookList and refreshes
     * the views. Both are handed to UIUtils.runWithoutMessage(). The first load asks for mCurrPage
     * and a footer tap for the page after it. mCurrPage moves on only when that page has arrived,
     * so a tap after a failed page asks for it again.
     */
    private void loadData(final boolean isInit){
        // For example, with mCurrPage 2 a footer tap asks for page 3, and a first load asks for
        // page 2.
        final int page = isInit ? mCurrPage : mCurrPage + 1;
        // A new list for each call. action fills it off the UI thread and postAction reads it
        // afterwards, so the shared mLibBookList is never touched by the background step.
        final List<LibraryBook> books = new ArrayList<LibraryBook>();
        Runnable action = new Runnable(){
            public void run() {
                List<LibraryBook> bookList = null;
                if(TYPE_LATEST==type){
                    bookList = NetworkDataProvider.getLatestBookList(getActivity(), page, PAGE_COUNT);
                }else{
                    bookList = NetworkDataProvider.getRecommendBookList(getActivity(), page, PAGE_COUNT);
                }
                if (null != bookList)
                    books.addAll(bookList);
            }
        };
        Runnable postAction = new Runnable(){
            public void run() {
                // An empty result leaves the list as it was. Even a first load clears old rows
                // only when new books came back.
                if (books.size() > 0) {
                    if(isInit)
                        mLibBookList.clear();
                    mLibBookList.addAll(books);
                    mCurrPage = page;
                }
                // If the first load leaves the list empty, the empty view switches from loading to
                // the connection error.
                if(isInit&&mLibBookList.size()==0){
                    mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
                    mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
                }
                mLibBookAdapter.updateData(mLibBookList);
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText(R.string.more);
            }
        };
        UIUtils.runWithoutMessage(getActivity(), action, postAction);
    }

}
