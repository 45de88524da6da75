package com.peldevo.book.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the new APK with a progress notification, then installs it. The file is written
 * under a temporary name and renamed only when complete, because CheckUpgradeThread installs any
 * file that already has the final name.
 */
public class DownloadAPKThread extends Thread {
	private Context mContext;
	private String mDownloadUrl;
	private String mDirectory;
	private String mFilename;

	public DownloadAPKThread(Context context, String downloadUrl, String directory,
			String filename) {
		mContext = context;
		mDownloadUrl = downloadUrl;
		mDirectory = directory;
		mFilename = filename;
	}

	@Override
	public void run() {
		DownloadNotification notification = new DownloadNotification(mContext);
		File tempFile = new File(mDirectory + mFilename + ".tmp");
		File apkFile = new File(mDirectory + mFilename);
		boolean complete = false;
		try {
			URLConnection conn = new URL(mDownloadUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream is = conn.getInputStream();
			// -1 when the server sends no length
			int total = conn.getContentLength();
			new File(mDirectory).mkdirs();
			FileOutputStream fos = new FileOutputStream(tempFile);
			byte[] buf = new byte[16 * 1024];
			int numRead;
			int done = 0;
			while ((numRead = is.read(buf)) != -1) {
				fos.write(buf, 0, numRead);
				done += numRead;
				notification.updateNotification(done, total);
			}
			fos.close();
			is.close();
			complete = (total < 0 || done == total) && tempFile.renameTo(apkFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		notification.removeNotification();
		if (complete) {
			AppUpgrade.installApk(apkFile, mContext);
		} else {
			tempFile.delete();
		}
	}
}
