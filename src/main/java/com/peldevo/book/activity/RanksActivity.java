/*
 * Lists ranking lists fetched from ShuPengDataProvider and opens SpRankActivity for the tapped
 * one. The fetch runnable fills mRankList, and the post runnable shows a connection error in the
 * empty view if nothing arrived, then refreshes the adapter. RankAdapter reads mRankList directly,
 * so the list and the adapter share one data source.
 */
package com.peldevo.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.ShuPengRank;
import com.peldevo.book.network.ShuPengDataProvider;

import java.util.ArrayList;
import java.util.List;

public class RanksActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled only by loadData; the adapter and onItemClick index into it.
	 */
	private ArrayList<ShuPengRank> mRankList = new ArrayList<ShuPengRank>();
	private RankAdapter mAdapter;
	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_tags);
		findViewById(R.id.library_tags_back).setOnClickListener(this);
		((TextView) findViewById(R.id.library_tags_title_text)).setText(R.string.item_ranks);
		// setupViews must run first because loadData's postAction uses mEmptyView and mAdapter.
		setupViews();
		loadData();
	}

	private void loadData() {
		Runnable action = new Runnable() {
			public void run() {
				List<ShuPengRank> rankList = ShuPengDataProvider.getShuPengRanks();
				// A null or empty result leaves the list empty, which postAction reports as a
				// connection error.
				if (rankList != null && rankList.size() > 0) {
					mRankList.addAll(rankList);
				}
			}
		};

		Runnable postAction = new Runnable() {
			public void run() {
				if (mRankList.size() == 0) {
					mEmptyView.findViewById(R.id.view_list_loading).setVisibility(View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error).setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		UIUtils.runWithoutMessage(this, action, postAction);
	}

	private void setupViews() {
		final ListView rankListView = (ListView) findViewById(R.id.tags_list);

		// Added to the list's parent so setEmptyView can show it while the adapter has no rows.
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		((ViewGroup) rankListView.getParent()).addView(mEmptyView);
		rankListView.setEmptyView(mEmptyView);

		mAdapter = new RankAdapter(this);
		rankListView.setAdapter(mAdapter);
		rankListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.library_tags_back) {
			finish();
		}
	}

	class RankAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public RankAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mRankList.size();
		}

		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return (position < mRankList.size() && position >= 0) ? mRankList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView rankText;
			// Rows are reused; the row layout's root is a TextView, so the cast holds for both new
			// and reused views.
			if (convertView == null) {
				rankText = (TextView) inflater.inflate(R.layout.library_tags_item2, parent, false);
			} else {
				rankText = (TextView) convertView;
			}
			ShuPengRank rank = mRankList.get(position);
			rankText.setText(rank.getName());
			// Rank icon on the left, arrow on the right; 0 leaves the top and bottom without a
			// drawable.
			rankText.setCompoundDrawablesWithIntrinsicBounds(rank.getIconId(), 0, R.drawable.arrow_to_right, 0);
			return rankText;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SpRankActivity.class);
		// The rank object travels as an extra, so SpRankActivity gets it under the key
		// "ShuPengRank".
		intent.putExtra("ShuPengRank", mRankList.get(position));
		startActivity(intent);
	}
}
