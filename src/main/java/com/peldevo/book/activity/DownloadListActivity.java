/*
 * While started, the screen is bound to BookDownloadService and registered for its state
 * broadcasts, and onStop undoes both. The list gets its adapter only once the binding connects.
 * Each broadcast just redraws rows from the shared queue, so a broadcast that arrives before the
 * connection changes nothing.
 */
package com.peldevo.book.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.DownloadBookAdapter;
import com.peldevo.book.network.BookDownloadService;

/**
 * Shows the download queue of BookDownloadService, the target of its notification. The rows are
 * redrawn on each download state broadcast; a row's delete button cancels or removes it.
 */
public class DownloadListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action string that the receiver's filter matches in onStart. A download state broadcast must
	 * carry exactly this action to refresh the list.
	 */
	public static final String DOWNLOAD_STATE_ACTION = "com.peldevo.book.downloadstate";

	private ListView mListView;
	private DownloadBookAdapter mAdapter;
	/**
	 * Set when the service connects and cleared on disconnect or unbind. onStop unbinds only when
	 * it is true.
	 */
	private boolean mBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			BookDownloadService downloadService = ((BookDownloadService.DownloadServiceBinder) service).getService();
			// The adapter works on the service's own queue, so cancelling a row acts on the queue.
			mAdapter = new DownloadBookAdapter(DownloadListActivity.this, downloadService.DownloadQueue);
			mListView.setAdapter(mAdapter);
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null until the service connects, because the adapter is created in
			// onServiceConnected.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_book_list);
		findViewById(R.id.download_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.download_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver and the binding follow onStart and onStop, so updates reach only a started
		// screen. Each onStart binds again, and on connection a fresh adapter replaces the old
		// one.
		registerReceiver(mStateReceiver, new IntentFilter(DOWNLOAD_STATE_ACTION));
		bindService(new Intent(this, BookDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mStateReceiver);
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.download_back == v.getId()) {
			finish();
		}
	}
}
