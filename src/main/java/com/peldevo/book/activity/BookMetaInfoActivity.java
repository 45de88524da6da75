/*
 * Base for a book detail screen that reacts to downloads. While started, it listens for
 * DOWNLOAD_INTENT_ACTION broadcasts and binds BookDownloadService; once bound, it shares the
 * service's DownloadQueue and calls the onDownloadServiceConnected hook. Broadcasts about the
 * shown book, mSourceId, move the operation button among library, downloading and local states
 * through setButtonState. Subclasses fill in the cover, info and button, and must assign
 * mOperButton and mDownloadingProgress, which setButtonState uses but this class never sets.
 */
package com.peldevo.book.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.network.BookDownloadService;

import java.util.List;

public abstract class BookMetaInfoActivity extends BaseActivity {
	/**
	 * Action the receiver is registered for; download broadcasts must carry it to be seen here.
	 */
	public static final String DOWNLOAD_INTENT_ACTION = "com.peldevo.book.bookdownload";

	/**
	 * Source id of the book shown; broadcasts for any other id change no button.
	 */
	protected long mSourceId;

	// 本地阅读文件路径
	protected String mLocalBookFilePath;
	// 书籍状态 0:立即下载，1:下载中，2:阅读
	protected int mBookState = XgBookConstants.BOOK_STATE_LIBRARY;

	protected ScrollView mScrollView;
	protected TextView mOperButton;
	protected ProgressBar mDownloadingProgress;

	/**
	 * Set only in onServiceConnected, and guards the unbind in onStop.
	 */
	private boolean mBound = false;

	private BookDownloadService mDownloadService;

	protected BroadcastReceiver mDownloadReceiver;

	protected List<DownloadBook> mDownloadBooks;

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to BookDownloadService, cast the IBinder and get
			// the service instance
			BookDownloadService.DownloadServiceBinder binder = (BookDownloadService.DownloadServiceBinder) service;
			mDownloadService = binder.getService();
			// mDownloadBooks refers to the same list object as the service's queue, not a snapshot
			// of it.
			mDownloadBooks = mDownloadService.DownloadQueue;
			mBound = true;
			// Called last, so the hook sees both mDownloadService and mDownloadBooks set.
			onDownloadServiceConnected();
		}

		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh receiver each start, matched by the unregister in onStop.
		mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNLOAD_INTENT_ACTION);
		registerReceiver(mDownloadReceiver, filter);

		Intent intent = new Intent(this, BookDownloadService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mDownloadReceiver);
		// Unbind from the service
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	protected void onDownloadServiceConnected() {
	}

	protected void setupViews() {
		mScrollView = (ScrollView) findViewById(R.id.bookinfo_scrollview);
		mScrollView.setVisibility(View.VISIBLE);

		// Views are filled in the order cover, book info, then operation button.
		setCover();
		setBookInfo();
		setOperButton();
	}

	protected void setButtonState(int code) {
		// The state is stored before the switch, so a code that matches no case still changes
		// mBookState but leaves the views unchanged.
		mBookState = code;
		switch (code) {
		case XgBookConstants.BOOK_STATE_LIBRARY:
			mDownloadingProgress.setVisibility(View.GONE);
			mOperButton.setText("立即下载");
			break;
		case XgBookConstants.BOOK_STATE_DOWNLOAD:
			mDownloadingProgress.setVisibility(View.VISIBLE);
			mOperButton.setText("下载中");
			break;
		case XgBookConstants.BOOK_STATE_LOCAL:
			mDownloadingProgress.setVisibility(View.GONE);
			mOperButton.setText("立即阅读");
			break;
		}
	}

	protected abstract void setCover();

	protected abstract void setBookInfo();

	protected abstract void setOperButton();

	public class DownloadReceiver extends BroadcastReceiver {

		public static final String EXTRA_DATA_KEY = "ExtraData";
		public static final String STATE_KEY = "DownloadState";
		public static final String SOURCEID_KEY = "SourceId";
		public static final String BOOK_LOCAL_FILE_PATH = "BookFilePath";

		public static final byte STATE_SUCCESS = 1;
		public static final byte STATE_FAIL = 2;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state reads as 0, which matches neither constant, so such a broadcast is
			// ignored.
			byte state = intent.getByteExtra(STATE_KEY, (byte) 0);
			if (STATE_FAIL == state) {
				// The end of a failed queue is sent without a source id.
				String sourceId = intent.getStringExtra(SOURCEID_KEY);
				if (sourceId != null) {
					changeButtonState(state, Long.parseLong(sourceId));
				}
				UIUtils.showMsg(context, R.string.download_error);
			} else if (STATE_SUCCESS == state) {
				String extraData = intent.getStringExtra(EXTRA_DATA_KEY);
				// A success broadcast is expected to carry a source id as a decimal string.
				long sourceId = Long.parseLong(intent.getStringExtra(SOURCEID_KEY));
				// The local file path is kept only for the book on this screen.
				if (sourceId == mSourceId) {
					mLocalBookFilePath = intent.getStringExtra(BOOK_LOCAL_FILE_PATH);
				}
				changeButtonState(state, sourceId);
				UIUtils.showMsg(context, extraData);
			}
		}

		/**
		 * Success maps to the local state and any other state back to library. Example: a failure
		 * for mSourceId resets the button to its download label.
		 */
		private void changeButtonState(int state, long sourceId) {
			if (sourceId == mSourceId) {
				setButtonState(state == STATE_SUCCESS ? XgBookConstants.BOOK_STATE_LOCAL : XgBookConstants.BOOK_STATE_LIBRARY);
			}
		}
	}
}
