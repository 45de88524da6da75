/*
 * Fetches version info over HTTP on a background thread and, when an update exists, shows a dialog
 * offering to download it. run() calls getUpdateInfo, then posts the result to mHandler, which
 * does the dialog and toast work on the handler's thread. A manual check also reports when nothing
 * newer exists. Accepting the dialog either installs a cached APK for that version or starts a
 * DownloadAPKThread, and declining stores the current time so AppUpgrade.checkUpgrade skips
 * automatic checks for a day.
 */
package com.peldevo.book.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.core.util.HttpUtils;
import com.peldevo.book.core.util.UIUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpgradeThread extends Thread {
	private Context mContext;
	private boolean isManual; 

	public static final int MSG_HAS_UPDATE = 0;
	public static final int MSG_NO_UPDATE = 1;
	public static final int MSG_ERROR = 2;

	public CheckUpgradeThread(Context context,boolean isManual) {
		this.mContext = context;
		this.isManual = isManual;
	}

	@Override
	public void run() {
		// A null result covers both "no update" and a null or unparsable response, and automatic
		// checks stay silent in either case.
		String[] result = getUpdateInfo(mContext);
		if (null != result) {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_HAS_UPDATE,
					result));
		} else if (isManual) {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_NO_UPDATE));
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object. Construct it on a thread that has one, such as the main thread, so that UI work
	 * lands there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HAS_UPDATE: {
				String[] appInfo = (String[]) msg.obj;
				popupUpdateDialog(mContext, appInfo);
				break;
			}

			case MSG_NO_UPDATE: {
				UIUtils.showMsg(mContext, R.string.latest_installed);
				break;
			}

			case MSG_ERROR: {
				String message = (String)msg.obj;
				UIUtils.showMsg(mContext, message);
				break;
			}
			}
		}
	};

	protected static void popupUpdateDialog(final Context context,
			final String[] appInfo) {
		final String appVersion = appInfo[0];
		final String description = appInfo[1];
		final String downloadUrl = appInfo[2];
		final String size = appInfo[3];
		// Version and size are added only when present, and the description always follows on a
		// new line.
		String msg = "";
		if (appVersion != null)
			msg += "版本号：" + appVersion + "   ";
		if (size != null)
			msg += "文件大小：" + size;

		msg += "\n" + description;
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.app_has_update).setMessage(msg)
				.setPositiveButton(R.string.update_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								downloadAPK(downloadUrl, appVersion, context);
							}
						})
				.setNegativeButton(R.string.other_time,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Only postponing saves the time, so only postponing delays the
								// next automatic check.
								XgBookConfig.saveUpgradeTime(System.currentTimeMillis(), context);
							}
						}).create();
		try {
			dialog.show();
		} catch (Exception e) {

		}
	}

	protected static void downloadAPK(String downloadUrl, String appVersion,Context context) {
		// Download APK on background
		String directory = PathConfig.cacheDirectory();
		// The name depends on the version, so "2.1" gives peldevo_2.1.apk and an existing file for
		// the same version is installed without downloading again. The directory is joined with no
		// separator added.
		String filename = "peldevo_" + appVersion + ".apk";
		File apkFile = new File(directory + filename);
		if (apkFile.exists()) {
			// install apk file
			AppUpgrade.installApk(apkFile, context);
		} else {
			new DownloadAPKThread(context, downloadUrl, directory, filename).start();
		}
	}

	/**
	 * 读取升级信息
	 * 
	 * @param context
	 * @return [0]-版本号，[1]-描述，[2]-下载链接，[3]-文件大小，为null表示当前已是最新版
	 */
	protected static String[] getUpdateInfo(Context context) {
		try {

			String deviceId = XgBookConfig.getDeviceId(context);
			int devicetype = 8;
			int version = XgBookConfig.getCurrentVersionCode(context);
			String url = String.format(
					"http://api.reader.example/i/views/version.json"
							+ "?udid=%1$s&key=YOUR_API_KEY"
							+ "&devicetype=%2$d&version=%3$d", deviceId,
					devicetype, version);
			String result = HttpUtils.callAPI(url);
			if (result == null) {
				return null;
			} else if ("\"ok\"".equals(result)) {
				return null;
			}
			JSONObject ver = new JSONObject(result);
			String[] appInfo = { ver.getString("version"),
					ver.getString("description"), ver.getString("download_url"),
					ver.getString("package_size") };
			if (appInfo[2] == null)
				return null;

			return appInfo;
		} catch (JSONException e) {
			return null;
		}
	}

}
