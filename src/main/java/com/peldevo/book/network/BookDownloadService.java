/*
 * Android service that queues books and downloads them one at a time on a BookDownloadThread. Each
 * start intent can add a DownloadBook to DownloadQueue, and a thread is started when none is
 * running. The thread reads the queue head through mDownloadListener, whose callbacks run on that
 * thread. They update one progress notification, broadcast state changes, save finished books and
 * remove the head. A Wi-Fi lock is held while downloading, and downloadOver either restarts or
 * stops the service.
 */
package com.peldevo.book.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.DownloadListActivity;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.DownloadBook;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BookDownloadService extends Service {
	/**
	 * The layout resource id doubles as the notification id, so every update replaces the same
	 * notification.
	 */
	private static final int NOTIFY_ID = R.layout.download_notification;
	private static final long NOTIFY_TIME_GAP = 1500;
	/**
	 * Shared between the main thread, which appends in onStartCommand, and the download thread,
	 * which reads and removes the head; the head is the book being downloaded.
	 */
	public List<DownloadBook> DownloadQueue = Collections
			.synchronizedList(new LinkedList<DownloadBook>());
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private BookDownloadThread mDownloadThread;
	private long mLastNotifyTime = 0;
	private final IBinder mBinder = new DownloadServiceBinder();
	private WifiManager.WifiLock wifiLock;
	/**
	 * Start id of the latest start request, passed to stopSelf once the thread finishes.
	 */
	private int mLastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification still shown under this id before the new one is built.
		mNotificationManager.cancel(NOTIFY_ID);
		mNotification = new Notification(android.R.drawable.stat_sys_download,
				getString(R.string.app_name_ch), System.currentTimeMillis());
		PendingIntent contentIntent;
		Intent intent = new Intent(getApplicationContext(),
				DownloadListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		RemoteViews contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.download_notification);
		mNotification.contentView = contentView;
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
				BookDownloadService.class.getSimpleName());
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		mLastStartId = startId;
		if (intent != null) {
			DownloadBook book = (DownloadBook) intent
					.getSerializableExtra("DownloadBook");
			if (book != null) {
				DownloadQueue.add(book);
			}
			// The lock is taken on every start that has an intent, even one carrying no book; only
			// onDestroy releases it.
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
			if (mDownloadThread == null && DownloadQueue.size() > 0) {
				mDownloadThread = new BookDownloadThread(mDownloadListener);
				mDownloadThread.setPriority(Thread.NORM_PRIORITY);
				mDownloadThread.start();
			}
		}
		
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if(wifiLock.isHeld()) {
			wifiLock.release();
		}
		mDownloadThread = null;
		mNotificationManager.cancel(NOTIFY_ID);
	}
	
	private void oneBookFinished() {
		// Removes the queue head, which getNext returned without removing, so the thread's next
		// getNext sees the following book.
		mNotificationManager.cancel(NOTIFY_ID);
		DownloadQueue.remove(0);
		sendDownloadStateMsg();
	}

	private void sendDownloadStateMsg() {
		Intent intent = new Intent();
		intent.setAction("com.peldevo.book.downloadstate");
		this.sendOrderedBroadcast(intent, null);
	}

	/**
	 * result[0] is the message and result[1] the source id; state 1, success, also needs
	 * result[2], the book path. The states 1 and 2 match the thread's success and failure codes.
	 */
	private void sendMsg(byte downloadState, String... result) {
		Intent intent = new Intent();
		// 设置Action
		intent.setAction("com.peldevo.book.bookdownload");
		// 设置extra数据
		intent.putExtra("DownloadState", downloadState);
		intent.putExtra("ExtraData", result[0]);
		intent.putExtra("SourceId", result[1]);
		if(downloadState == 1) {
			intent.putExtra("BookFilePath", result[2]);
		}
		this.sendOrderedBroadcast(intent, null);
	}

	public class DownloadServiceBinder extends Binder {
		public BookDownloadService getService() {
			return BookDownloadService.this;
		}
	}

	private BookDownloadThread.BookDownloadListener mDownloadListener = new BookDownloadThread.BookDownloadListener() {
		@Override
		public DownloadBook getNext() {
			// Peeks rather than removes; removal waits until the book reports success or error.
			return DownloadQueue.size() > 0 ? DownloadQueue.get(0) : null;
		}

		@Override
		public void downloadStarted(String fileName) {
			showNotification(fileName, 0, 0);
			sendDownloadStateMsg();
		}

		@Override
		public void progressChanged(String fileName, int progress,
				int fileSize) {
			long time = System.currentTimeMillis();
			// With a 1500 ms gap, chunks arriving every 200 ms produce about one update every
			// eight chunks. The final chunk, where progress equals fileSize, is always shown.
			if (time - mLastNotifyTime >= NOTIFY_TIME_GAP
					|| progress == fileSize) {
				mLastNotifyTime = time;
				showNotification(fileName, progress, fileSize);
				sendDownloadStateMsg();
			}
		}

		@Override
		public void downloadError(String msg, long bookSourceId) {
			sendMsg((byte) 2, msg, String.valueOf(bookSourceId));
			
			oneBookFinished();
		}

		@Override
		public void downloadSuccess(String bookPath, DownloadBook book) {
			// The success message and queue removal happen whether or not save succeeds; only a
			// saved book is added to the list, mapped to its source id and announced.
			Book xb = new Book(book, bookPath);
			if (xb.save()) {
				XgBookAppManager.instance().addBookToBookList(xb);
				XgBookDatabase.getInstance().insertSourceId(book.getSourceId(), xb.getId(), book.getSourceType());
				sendBroadcast(new Intent("com.peldevo.book.book_added"));
			}
		
			sendMsg((byte) 1, getString(R.string.download_success),
					String.valueOf(book.getSourceId()), bookPath);
			
			oneBookFinished();
		}

		@Override
		public void downloadOver(byte downloadState) {
			// Clearing mDownloadThread lets a later onStartCommand start a fresh thread. A book queued
			// after getNext found the queue empty gets a new start, which stopSelf(mLastStartId) leaves
			// running.
			if (2 == downloadState) {// 下载错误，发送广播提示用户
				// This broadcast carries only the state, with no message or source id. The state
				// belongs to the last book the thread handled, because run overwrites it on each
				// loop.
				Intent intent = new Intent();
				intent.setAction("com.peldevo.book.bookdownload");
				intent.putExtra("DownloadState", downloadState);
				sendOrderedBroadcast(intent, null);
				
				mNotificationManager
						.cancel(NOTIFY_ID);
				sendDownloadStateMsg();
			}
			synchronized (BookDownloadService.this) {
				if (mDownloadThread != null) {
					mDownloadThread = null;
				}
				if (DownloadQueue.size() > 0) {
					startService(new Intent(BookDownloadService.this, BookDownloadService.class));
				}
				stopSelf(mLastStartId);
			}
		}
	};

	/**
	 * Runs on the download thread; the bar uses fileSize as its maximum and progress as its value,
	 * and the same two values give the percentage text.
	 */
	private void showNotification(String fileName, int progress, int fileSize) {
		mNotification.contentView.setProgressBar(R.id.download_progress,
				fileSize, progress, false);
		mNotification.contentView.setTextViewText(R.id.download_title,
				fileName);
		mNotification.contentView.setTextViewText(
				R.id.download_progress_text,
				CommonUtils.getPercent(progress, fileSize) + "%");
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
}
