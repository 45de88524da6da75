/*
 * Shows the user's book shelf as a list of BookWrapper rows, a list shared with XgBookAppManager.
 * Dragging a row can move it, merge it into a folder (书包), dissolve a folder, or show a delete
 * target. Tapping a plain book opens the reader on its file path. Broadcast receivers are
 * registered in onStart and unregistered in onStop, where the list and settings are also saved. A
 * successful result for REQUEST_CODE_SYNCHRONIZE starts ShelfSyncTask, which downloads the user's
 * shelves while a status strip shows progress.
 */
package com.peldevo.book.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.adapter.BookWrapperAdapter2;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookWrapper;
import com.peldevo.book.network.NetworkDataProvider;
import com.peldevo.book.view.BookListView;
import com.peldevo.book.view.BookListView2;

import java.util.ArrayList;
import java.util.Iterator;

public class BookShelfActivity extends BaseActivity implements View.OnClickListener,
		BookListView.OnDragListener, AdapterView.OnItemClickListener {
	/**
	 * Receivers listen for these actions only between onStart and onStop.
	 */
	public static final String BOOK_ADD_INTENT_ACTION = "com.peldevo.book.book_added";
	public static final String USER_CHANGE_INTENT_ACTION = "com.peldevo.book.user_change";

	public static final int REQUEST_CODE_SYNCHRONIZE = 12;

	private BookWrapperAdapter2 mBookWrapperAdapter;
	/**
	 * Refers to XgBookAppManager's list object; removeSubItems and the adapter act on that same
	 * list.
	 */
	private ArrayList<BookWrapper> mBookWrapperList = null;
	private BookListView2 mBookListView;
	private BookAddBroadcastReceiver mBookAddReceiver;
	private UserChangedBroadcastReceiver mUserChangeReceiver;
	private ImageView mDeleteImageView;
	/**
	 * Status strip views are looked up the first time a sync starts.
	 */
	private View mDownloadStateView;
	private ProgressBar mDownloadProgress;
	private TextView mDownloadText;

	private View mBanner;
	private TextView mBannerText;
	private String mUserName;
	private String mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_shelf);
		mBanner = findViewById(R.id.banner);
		mBannerText = (TextView) findViewById(R.id.banner_text);
		mDeleteImageView = (ImageView) findViewById(R.id.delete);
		findViewById(R.id.iv_import).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		setTitleText();

		// The list is fetched again on every onStart, but setupViews builds the adapter only once,
		// with the list it receives on that first call.
		mBookWrapperList = XgBookAppManager.instance().BookWrapperList;
		setupViews();

		// A new receiver is registered each time the activity starts and is paired with the
		// unregister in onStop.
		mBookAddReceiver = new BookAddBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BOOK_ADD_INTENT_ACTION);
		registerReceiver(mBookAddReceiver, intentFilter);

		mUserChangeReceiver = new UserChangedBroadcastReceiver();
		IntentFilter userIntentFilter = new IntentFilter();
		userIntentFilter.addAction(USER_CHANGE_INTENT_ACTION);
		registerReceiver(mUserChangeReceiver, userIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XgBookAppManager.instance().refreshBookList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mBookAddReceiver);
		unregisterReceiver(mUserChangeReceiver);
		XgBookAppManager.instance().saveBookList();
		SettingInfo.saveSettingInfo(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the sync request starts syncing; every other result is
		// ignored.
		if (REQUEST_CODE_SYNCHRONIZE == requestCode
				&& resultCode == Activity.RESULT_OK) {
			syncBooks();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			((MainTabActivity) getParent()).showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void syncBooks() {
		String userId = XgBookConfig.getUserInfo(this).getUserId();
		// Without a non-empty user id, no task runs and no status appears.
		if (userId != null && !"".equals(userId)) {
			ShelfSyncTask shelfSyncTask = new ShelfSyncTask();
			shelfSyncTask.execute(userId);
		}
	}

	private void setTitleText() {
		mTitleText = getString(R.string.shelf);
		mUserName = XgBookConfig.getUserScreenName(this);
		if (!TextUtils.isEmpty(mUserName)) {
			// For a user named reader, the banner reads reader的 followed by the shelf string.
			mTitleText = mUserName + "的" + mTitleText;
		}
		mBannerText.setText(mTitleText);
	}

	private void setupViews() {
		// The first call inserts the empty view into the list's parent and sets the adapter. Later
		// calls only strip sub-items and refresh.
		if (mBookListView == null) {
			View emptyView = getLayoutInflater().inflate(
					R.layout.booklist_empty_view, null);
			emptyView.findViewById(R.id.add_book).setOnClickListener(this);
			mBookListView = (BookListView2) findViewById(R.id.bookwrapper_list_std);
			((ViewGroup) mBookListView.getParent()).addView(emptyView);
			mBookListView.setEmptyView(emptyView);
			mBookListView.setOnItemClickListener(this);
			mBookListView.setOnDragListener(this);
			mBookWrapperAdapter = new BookWrapperAdapter2(this, mBookListView,
					mBookWrapperList);
			mBookListView.setAdapter(mBookWrapperAdapter);

		}

		// Runs on every start, so folders always appear collapsed, with their child rows removed,
		// when the shelf is shown again.
		removeSubItems();
		mBookWrapperAdapter.notifyDataSetChanged();
	}

    /**
     * 移除书包内的子项
     */
    private void removeSubItems() {
        // Removal goes through the iterator so the list can change while it is being walked.
        for (Iterator<BookWrapper> iter = mBookWrapperList.iterator(); iter.hasNext(); ) {
            BookWrapper bookWrapper = iter.next();
            if (bookWrapper.isSubItem()) {
                iter.remove();
            }
            if (bookWrapper.isExpanded()) {
            	bookWrapper.collapse();
            }
        }
    }


	public void refreshBookList() {
		XgBookAppManager.instance().refreshBookList();
		mBookWrapperAdapter.notifyDataSetChanged();
	}

	class BookAddBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBookWrapperAdapter.notifyDataSetChanged();
		}

	}

	class UserChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTitleText();
		}

	}

	@Override
	public void onTouch() {
		// Any touch on the list hides the sync status strip.
		hiddenDownloadState();
	}

	@Override
	public ImageView onDragStart(int position) {
		hiddenDownloadState();
		mBanner.setVisibility(View.GONE);
		mDeleteImageView.setVisibility(View.VISIBLE);
		mDeleteImageView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.menu_push_down_in));

		BookWrapper bookWrapper = mBookWrapperList.get(position);
		if (bookWrapper.isFolder() && bookWrapper.isExpanded()) {
			bookWrapper.collapse();
		}
		mBookListView.requestLayout();
		mBookListView.invalidate();
		return mDeleteImageView;
	}

	@Override
	public void onDragEnd(int startPosition, int endPosition, int id) {

	}

	@Override
	public void onDragEnd(int index, int rawIndex, int endPosition, int type) {
		mDeleteImageView.setVisibility(View.GONE);
		mBanner.setVisibility(View.VISIBLE);
		switch (type) {
		case -1:
			// 拖到了空白处
			mBookWrapperAdapter.notifyDataSetChanged();
			break;
		case 2:
			// 从列表里拖动某个元素，与另一个元素合并成书包或移入其中
			if (index == endPosition) {
				mBookWrapperAdapter.notifyDataSetChanged();
			} else {
				mBookWrapperAdapter.mergeItem(index, rawIndex, endPosition);
			}
			break;
		case 1:
			// 从列表里拖动某个元素，到另一个位置
			mBookWrapperAdapter.moveItem(index, rawIndex, endPosition);
			break;
		case 3:
			// 书包解散
			mBookWrapperAdapter.removeItem(index, rawIndex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookWrapper bookWrapper = mBookWrapperList.get(position);
		// Folder and sub-item rows are ignored here. A plain row looks up its Book by id in the
		// manager's map.
		if (!bookWrapper.isFolder() && !bookWrapper.isSubItem()) {
			Book book = XgBookAppManager.instance().mBookMap.get(bookWrapper
					.getBookId());
			BookReaderActivity.openActivity(this, book.mBookFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_import:
			Intent intent = new Intent(BookShelfActivity.this,
					LocalFileActivity.class);
			startActivity(intent);
			break;
		case R.id.add_book:
			((MainTabActivity) getParent()).switchToLibrary();
			break;
		default:
			break;
		}
	}

	private void hiddenDownloadState() {
		if (null != mDownloadStateView
				&& View.GONE != mDownloadStateView.getVisibility()) {
			mDownloadStateView.setVisibility(View.GONE);
		}
	}

	/**
	 * onPreExecute shows the strip and its progress, doInBackground downloads shelves for
	 * params[0], and onPostExecute hides the progress. The strip stays visible until a touch or
	 * drag hides it.
	 */
	class ShelfSyncTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (null == mDownloadStateView) {
				mDownloadStateView = findViewById(R.id.download_state_layout);
				mDownloadProgress = (ProgressBar) findViewById(R.id.download_state_progress);
				mDownloadText = (TextView) findViewById(R.id.download_state_text);
			}
			mDownloadProgress.setVisibility(View.VISIBLE);
			mDownloadText.setText(getString(R.string.shelf_downloading));
			mDownloadStateView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			String uid = params[0];
			return NetworkDataProvider.downloadXgShelves(BookShelfActivity.this,
					uid);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mDownloadProgress.setVisibility(View.GONE);
			// A count of 0 or more is formatted into the result string, so 3 gives the result text
			// with 3; a negative count shows the failure message.
			mDownloadText.setText(result >= 0 ? String.format(
					getString(R.string.shelf_download_result), result)
					: getString(R.string.shelf_download_fail_message));
		}
	}
}
