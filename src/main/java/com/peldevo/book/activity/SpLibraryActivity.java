/*
 * Shows the top-level categories from ShuPengDataProvider and opens the tapped one. onCreate wires
 * the back button and title, builds the list and empty view, then loads the categories once. An
 * empty or failed load turns the empty view into a connection error. A tap opens either the search
 * screen or the sub-category screen for that category.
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
import com.peldevo.book.activity.adapter.ShuPengCategoryAdapter;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.ShuPengCategory;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SpLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView mListView;
	
	private View mEmptyView;
	
	/**
	 * Filled only by loadData; the adapter and onItemClick read this same list.
	 */
	private ArrayList<ShuPengCategory> mCategories = new ArrayList<ShuPengCategory>();
	
	private ShuPengCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_tags);
		
		findViewById(R.id.library_tags_back).setOnClickListener(this);
		((TextView)findViewById(R.id.library_tags_title_text)).setText(getString(R.string.item_sp_library));
		
		// Views are built before loading, because postAction uses mEmptyView and mAdapter.
		setupViews();
		loadData();
	}
	
	private void loadData() {
		final Runnable action = new Runnable() {
			@Override
			public void run() {
				List<ShuPengCategory> categoryList = ShuPengDataProvider
				.getShuPengCategory();
				
				// A null or empty result leaves mCategories empty, so postAction shows the error.
				if (categoryList != null && categoryList.size() > 0)
					mCategories.addAll(categoryList);
			}
		};
		
		final Runnable postAction = new Runnable() {
			@Override
			public void run() {
				// 如果初始化数据，数据为空则显示错误
				if (mCategories.size() == 0){
					mEmptyView.findViewById(R.id.view_list_loading).setVisibility(
							View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error).setVisibility(
							View.VISIBLE);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		};
		
        UIUtils.runWithoutMessage(this, action, postAction);
	}
	
	private void setupViews() {
		mListView = (ListView) findViewById(R.id.tags_list);
		// 空列表提示
        mEmptyView = LayoutInflater.from(this)
    		.inflate(R.layout.list_empty_view, null);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
		
		// The adapter is given mCategories, the list that loadData fills.
		mAdapter = new ShuPengCategoryAdapter(this, mCategories);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShuPengCategory category = mCategories.get(position);
		Intent intent;
		// A category with id -1 opens the search screen instead of a sub-category list.
		if (category.getId() == -1)
			intent = new Intent(this, SPSearchActivity.class);
		else {
	    	intent = new Intent(this, SpCategoryActivity.class);
	    	// SpCategoryActivity reads the category back from "ParentCategory".
	    	intent.putExtra("ParentCategory", category);
		}
		startActivity(intent);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.library_tags_back:
			finish();
			break;
		default:
			break;
		}
	}
}
