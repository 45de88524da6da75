/*
 * Shows the sub-categories of one parent category passed in the intent, and opens the book list of
 * the tapped one. onCreate reads the parent, builds the list and empty view, then loads the
 * sub-categories once through ShuPengDataProvider. The inner adapter reads the activity's
 * mCategories directly, so the loaded items appear after notifyDataSetChanged. An empty or failed
 * load switches the empty view from loading to a connection error.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.ShuPengCategory;
import com.peldevo.book.model.ShuPengSecCategory;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SpCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	
	private View mEmptyView;
	
	/**
	 * Read from the "ParentCategory" extra, which SpLibraryActivity sets.
	 */
	private ShuPengCategory mParentCategory = null; // 父类
	
	/**
	 * Filled only by loadData and read by the adapter and onItemClick.
	 */
	private ArrayList<ShuPengSecCategory> mCategories = new ArrayList<ShuPengSecCategory>();
	
	private SpCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_tags);
		
		mParentCategory = (ShuPengCategory)getIntent()
			.getSerializableExtra("ParentCategory");
		setupViews();
		// setupViews must run first, because loadData's postAction uses mEmptyView and mAdapter.
		loadData();
	}
	
	private void loadData() {
		final Runnable action = new Runnable() {
			@Override
			public void run() {
				List<ShuPengSecCategory> categoryList = ShuPengDataProvider
				.getShuPengSecCategory(mParentCategory);
				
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
		findViewById(R.id.library_tags_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.library_tags_title_text)).setText(mParentCategory.getName());
		mListView = (ListView) findViewById(R.id.tags_list);
		// 空列表提示
        mEmptyView = LayoutInflater.from(this)
    		.inflate(R.layout.list_empty_view, null);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
		
		mAdapter = new SpCategoryAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent intent = new Intent(this, SpBooksActivity.class);
    	// Passed under "CurrCategory", the key SpBooksActivity reads.
    	intent.putExtra("CurrCategory", mCategories.get(position));
		startActivity(intent);		
	}
	
	/**
	 * Reads the enclosing activity's mCategories directly, so notifyDataSetChanged is enough after
	 * the list grows.
	 */
	class SpCategoryAdapter extends BaseAdapter {
		/**
		 * Stored here but read by none of the adapter's methods.
		 */
		Context context;
        LayoutInflater inflater;
        
        public SpCategoryAdapter(Context c) {
        	context = c;
        	inflater = (LayoutInflater) c
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		
		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 优化ListView，重复使用View
            if (convertView == null) {
            	convertView = inflater.inflate(
                    R.layout.library_tags_item, parent, false);
                holder = new ViewHolder();
                holder.categoryIcon = (ImageView) convertView
                    .findViewById(R.id.tag_image);
                holder.categoryText = (TextView) convertView
                    .findViewById(R.id.tag_text);         
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ShuPengSecCategory category = mCategories.get(position);
            holder.categoryText.setText(category.getName());		
            // The icon comes from a drawable resource id held by the category.
            holder.categoryIcon.setImageResource(category.getIconId());

            return convertView;
		}
		
		class ViewHolder {
			TextView categoryText;
			ImageView categoryIcon;
		}

	}
}
