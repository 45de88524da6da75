package com.peldevo.book.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.book.R;

public class UIUtils {

	public static void showMsg(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The drawable tiled in both directions, as a list divider.
	 */
	public static Drawable getRepeatImage(Context context, int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	/**
	 * Shows message in a progress dialog while action runs off the UI thread, then dismisses it
	 * and runs postAction on the UI thread.
	 */
	public static void runWithMessage(Activity activity, String message, Runnable action,
			final Runnable postAction, boolean cancelable) {
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		runWithoutMessage(activity, action, new Runnable() {
			public void run() {
				dialog.dismiss();
				postAction.run();
			}
		});
	}

	/**
	 * Runs action on a new thread, then postAction on the UI thread.
	 */
	public static void runWithoutMessage(Context context, final Runnable action, final Runnable postAction) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				action.run();
				handler.post(postAction);
			}
		}).start();
	}

	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}
}
