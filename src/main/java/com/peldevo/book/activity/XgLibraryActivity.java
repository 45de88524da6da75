/*
 * Lists the library's top-level tags and sends a tapped tag on to the next screen. onCreate builds
 * the list, its adapter and the empty view before the single load, so they exist when postAction
 * runs, and the load fills mTagList and refreshes the adapter. A tag with sub tags opens
 * LibrarySubTagsActivity and any other tag opens TagBooksActivity, each given the tag under
 * "CurrentTag".
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.LibraryTagsAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.LibraryTag;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

public class XgLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This is the backing list of mTagAdapter, and the fetch in loadData adds to it directly
     * rather than to a local list.
     */
    private ArrayList<LibraryTag> mTagList = new ArrayList<LibraryTag>();
    private LibraryTagsAdapter mTagAdapter;
    /**
     * It shows a loading indicator while the list is empty and switches to a connection error when
     * the load brings no tags.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_tags);
        findViewById(R.id.library_tags_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.library_tags_title_text)).setText(getString(R.string.item_xg_library));
        setupViews();
        loadData();
    }

    private void loadData() {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                List<LibraryTag> tagList = NetworkDataProvider.getLibTagList(XgLibraryActivity.this);
                // A null or empty result leaves mTagList empty, which postAction then reports as
                // an error.
                if (tagList != null && tagList.size() > 0) {
                    mTagList.addAll(tagList);
                }
            }
        };

        Runnable postAction = new Runnable() {

            @Override
            public void run() {
                if (mTagList.size() == 0) {
                    mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
                    mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
                }
                mTagAdapter.notifyDataSetChanged();
            }
        };

        UIUtils.runWithoutMessage(this, action, postAction);
    }

    private void setupViews() {
        ListView tagsListView = (ListView) findViewById(R.id.tags_list);
        // It is added to the list's parent so that setEmptyView can show it within the layout.
        mEmptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        ((ViewGroup) tagsListView.getParent()).addView(mEmptyView);
        tagsListView.setEmptyView(mEmptyView);

        mTagAdapter = new LibraryTagsAdapter(this, mTagList);
        tagsListView.setAdapter(mTagAdapter);
        tagsListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.library_tags_back == v.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LibraryTag libTag = mTagList.get(position);
        ArrayList<LibraryTag> subTagList = libTag.getSubTagList();
        Intent intent = null;
        // An empty sub tag list counts the same as a missing one and sends the tag straight to its
        // books.
        if (subTagList != null && subTagList.size() > 0) {
            intent = new Intent(this, LibrarySubTagsActivity.class);
        }
        else {
            intent = new Intent(this, TagBooksActivity.class);
        }
        intent.putExtra("CurrentTag", libTag);
        startActivity(intent);
    }
}
