package com.peldevo.book.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.startui.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

	@Test
	public void runWithMessageWorksOffTheUiThreadThenDismissesAndPosts() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final Thread[] threads = new Thread[2];
		final boolean[] showingAtPost = new boolean[1];
		UIUtils.runWithMessage(activity, "正在添加…", new Runnable() {
			public void run() {
				threads[0] = Thread.currentThread();
			}
		}, new Runnable() {
			public void run() {
				threads[1] = Thread.currentThread();
				showingAtPost[0] = ShadowDialog.getLatestDialog().isShowing();
			}
		}, false);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在添加…", ((TextView) dialog.findViewById(R.id.progress_message)).getText().toString());
		Device.waitFor(() -> threads[1] != null);

		assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		assertFalse(showingAtPost[0]);
	}
}
