/*
 * Shows a paged list of Shudan items fetched through NetworkDataProvider, and opens
 * ShudanBooksActivity for a tapped row. The first page loads once the host activity exists, and
 * each tap on the list footer asks for one more page. loadData hands a fetch step and a merge step
 * to UIUtils.runWithoutMessage, and the merge step alone changes mShudanList, which the inner
 * adapter reads directly. The footer's progress bar doubles as a busy flag that stops overlapping
 * page requests.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.Shudan;
import com.peldevo.book.network.NetworkDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * My collect fragment
 * 
 */
public class BookCollectFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Page size sent with every request.
	 */
	private static final int PAGE_COUNT = 10;

	/**
	 * Backing data for CollectAdapter; it is changed only in the merge step of loadData, which
	 * calls notifyDataSetChanged right after.
	 */
	private List<Shudan> mShudanList = new ArrayList<Shudan>();

	private ListView mListView;
	private CollectAdapter mAdapter;
	private View mEmptyView;
	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	/**
	 * Last page that actually brought items; starting at 0 makes the first request ask for page 0.
	 */
	private int mCurrPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shudan, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupViews();
		loadData(true);
	}

	private void setupViews() {
		// getView() is usable here because onActivityCreated runs after onCreateView has returned
		// the inflated layout.
		mListView = (ListView) getView().findViewById(R.id.collect_list);
		mListView.setDivider(UIUtils.getRepeatImage(getActivity(),
				R.drawable.global_divider));

		// setEmptyView only toggles visibility, so the empty view must be added to the list's
		// parent to appear; its loading and connection-error children are switched in loadData.
		mEmptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_empty_view, null);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		mListView.setEmptyView(mEmptyView);

		// init the footer view
		mFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer_more, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
		mFooterProgress = (ProgressBar) mFooterView
				.findViewById(R.id.footer_progress);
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
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		mListView.addFooterView(mFooterView);

		mAdapter = new CollectAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The first load asks for mCurrPage and a footer tap for the page after it. The page is
	 * fetched into shudans and added to mShudanList in postAction, on the UI thread, where
	 * mCurrPage moves on only when the page has arrived.
	 */
	private void loadData(final boolean isInit) {
		// Example: with mCurrPage 2, the first load asks for page 2 and a tap for page 3; if page
		// 3 comes back empty, mCurrPage stays 2 and the next tap asks for page 3 again.
		final int page = isInit ? mCurrPage : mCurrPage + 1;
		// Filled by action and read by postAction, which is how the fetched page passes from one
		// step to the other.
		final List<Shudan> shudans = new ArrayList<Shudan>();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				List<Shudan> shudanList = NetworkDataProvider.getShudanList(
						getActivity(), page, PAGE_COUNT);
				// A null result is treated as an empty page.
				if (shudanList != null) {
					shudans.addAll(shudanList);
				}
			}
		};

		Runnable postAction = new Runnable() {
			@Override
			public void run() {
				// An empty page changes neither the list nor mCurrPage.
				if (shudans.size() > 0) {
					if (isInit) {
						// A first load replaces the list instead of appending to it.
						mShudanList.clear();
					}
					mShudanList.addAll(shudans);
					mCurrPage = page;
				}
				// show connection error if the first load brought no data
				if (isInit && mShudanList.size() == 0) {
					mEmptyView.findViewById(R.id.view_list_loading)
							.setVisibility(View.GONE);
					mEmptyView.findViewById(R.id.view_conn_error)
							.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();

				// The footer is reset even when nothing arrived, which clears the busy flag so a
				// tap can retry.
				mFooterProgress.setVisibility(View.GONE);
				mFooterText.setText(R.string.more);
			}
		};

		UIUtils.runWithoutMessage(getActivity(), action, postAction);
	}

	class CollectAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public CollectAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mShudanList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShudanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position stands in for an id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shudan_item, parent,
						false);
				holder = new ViewHolder();
				holder.shudanName = (TextView) convertView
						.findViewById(R.id.shudan_name);
				holder.shudanCount = (TextView) convertView
						.findViewById(R.id.book_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Shudan shudan = mShudanList.get(position);
			holder.shudanName.setText(shudan.getName());
			// The item count is filled into the collect_book_count format string.
			holder.shudanCount.setText(String.format(
					context.getString(R.string.collect_book_count),
					shudan.getCount()));

			return convertView;
		}

		class ViewHolder {
			TextView shudanName;
			TextView shudanCount;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ShudanBooksActivity.class);
		// The list has no header view, so the click position is the index into mShudanList.
		intent.putExtra("CurrentShudan", mShudanList.get(position));
		startActivity(intent);
	}

}
