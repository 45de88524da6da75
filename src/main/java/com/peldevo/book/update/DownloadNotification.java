/*
 * Shows and refreshes one ongoing status-bar notification with a download progress bar and a
 * percentage, and removes it on request. Every update and the cancel use the same NOTIFY_ID, so
 * each call replaces the previous view. Tapping the notification opens BookShelfActivity.
 */
package com.peldevo.book.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.peldevo.book.R;
import com.peldevo.book.activity.BookShelfActivity;
import com.peldevo.book.core.util.CommonUtils;

public class DownloadNotification {
	
	private static final int NOTIFY_ID = 1;
	private static final long NOTIFY_TIME_GAP = 1500; //1500ms
	private long mLastNotifyTime = 0;
	private Notification mNotify;
	private Context mContext;
	private NotificationManager notificationManager;
	
	public DownloadNotification(Context context) {
		mContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotify = new Notification();
		mNotify.icon = android.R.drawable.stat_sys_download;
		// The ongoing flag keeps the user from clearing the notification while the download runs.
		mNotify.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(mContext, BookShelfActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		mNotify.contentIntent = contentIntent;
	}
	
	/**
	 * 更新下载进度通知
	 * 
	 * @param bytesSoFar
	 * @param totalBytes
	 */
	public void updateNotification(int bytesSoFar, int totalBytes) {
		// 每1500ms更新一次View或下载已经完成,才更新下载进度
		long now = System.currentTimeMillis();
		// Redraws are throttled to one per 1500 ms, but the final call always gets through so that
		// 100% is shown. mLastNotifyTime starts at 0, so the first call always passes.
		if (now - mLastNotifyTime >= NOTIFY_TIME_GAP
				|| bytesSoFar == totalBytes) {
			mLastNotifyTime = now;
			RemoteViews expandedView = new RemoteViews(
					mContext.getPackageName(), R.layout.download_notification);
			expandedView.setTextViewText(R.id.download_title,
					mContext.getString(R.string.app_name_ch));
			// A totalBytes of -1 makes the progress bar indeterminate.
			expandedView.setProgressBar(R.id.download_progress, totalBytes,
					bytesSoFar, totalBytes == -1);
			expandedView.setTextViewText(R.id.download_progress_text,
					CommonUtils.getPercent(bytesSoFar, totalBytes) + "%");
			mNotify.contentView = expandedView;
			notificationManager.notify(NOTIFY_ID, mNotify);
		}
	}
	
	public void removeNotification() {
		notificationManager.cancel(NOTIFY_ID);
	}
	
}
