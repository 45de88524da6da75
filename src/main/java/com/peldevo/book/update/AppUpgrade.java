/*
 * Starts update checks and hands a downloaded package to the system installer. Manual checks
 * always run a CheckUpgradeThread, while automatic checks run it only when no postpone time is
 * stored or more than a day has passed since it.
 */
package com.peldevo.book.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.core.util.UIUtils;

import java.io.File;

public class AppUpgrade {

	/**
	 * 手动检查更新
	 * 
	 * @param context
	 */
	public static synchronized void manualUpgrade(final Context context) {
		UIUtils.showMsg(context, R.string.update_checking);
		new CheckUpgradeThread(context, true).start();
	}

	public static void installApk(File apkFile, Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 自动检查更新
	 * 
	 * @param context
	 */
	public static synchronized void checkUpgrade(final Context context) {
		long lastNotifyTime = XgBookConfig.getUpgradeTime("upgrade_time", -1,
				context);
		long currentTime = System.currentTimeMillis();
		// 24*60*60*1000 is 86,400,000 ms, and -1 is the default that means no time was ever saved.
		if (-1 == lastNotifyTime
				|| currentTime - lastNotifyTime > 24 * 60 * 60 * 1000) {
			new CheckUpgradeThread(context, false).start();
		}
	}

}
