/*
 * Robolectric tests that drive the account, feedback and upgrade screens through their views, as a
 * user would. setUp calls Device.online(), and tearDown stops StandInServer after every test.
 * Screens are opened and chained with Jobs.open and Jobs.next, and asynchronous outcomes are
 * awaited with Device.waitFor on a condition. Results are read back through
 * XgBookConfig.getUserInfo, through ListView rows read by Jobs.row and Jobs.rows, through toasts
 * and dialogs, and through the install intent and the downloaded file's bytes.
 */
package com.peldevo.book.activity.account;

import static com.peldevo.book.activity.library.Jobs.next;
import static com.peldevo.book.activity.library.Jobs.open;
import static com.peldevo.book.activity.library.Jobs.row;
import static com.peldevo.book.activity.library.Jobs.rows;
import static com.peldevo.book.activity.startui.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.AboutActivity;
import com.peldevo.book.activity.FeedbackListActivity;
import com.peldevo.book.activity.LoginActivity;
import com.peldevo.book.activity.MainTabActivity;
import com.peldevo.book.activity.RegisterActivity;
import com.peldevo.book.activity.library.Jobs;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.core.util.HttpUtils;
import com.peldevo.book.network.NetworkDataProvider;
import com.peldevo.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, shelf sync, feedback and upgrade jobs, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The application context, shared with XgBookConfig to read the stored user.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.online();
	}

	@After
	public void tearDown() {
		// Runs after each test, whether it passed or failed.
		StandInServer.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the register form and submits it. */
	private static void register(Activity r, String name, String email) {
		// Both password fields get the same value, so only the name and email decide whether
		// registration succeeds.
		type(r, R.id.user_name_text, name);
		type(r, R.id.user_email_text, email);
		type(r, R.id.user_password_text, "pw1234");
		type(r, R.id.user_password_confirm_text, "pw1234");
		r.findViewById(R.id.submit_button).performClick();
	}

	private static void login(Activity l, String password) {
		type(l, R.id.user_name_text, "star@example.com");
		type(l, R.id.user_password_text, password);
		l.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void registerThenLoginScreenShowsTheUserLogOutAndBackIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.register_button).performClick();
		// Peeking leaves the intent queued, so Jobs.next can still take it; the intent is kept to
		// hand the result back later.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity reg = next(login);
		register(reg, "星星", "star@example.com");
		waitFor(reg::isFinishing);
		// The two screens are built separately, so the register screen's result code is handed to
		// the login screen by hand, paired with the intent that started it.
		shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_info_scroll).getVisibility());
		// Name and email are joined with a space to check both in one assertion.
		assertEquals("星星 star@example.com", text(login, R.id.user_name) + " " + text(login, R.id.user_email));

		login.findViewById(R.id.logout_button).performClick();
		// Logout clears the stored user at once; no waiting is needed.
		assertNull(XgBookConfig.getUserInfo(ctx));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_scroll).getVisibility());
		// The failure toast must show for a wrong password before the right one is tried on the
		// same screen.
		login(login, "wrong1");
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		login(login, "pw1234");
		waitFor(() -> login.findViewById(R.id.user_info_scroll).getVisibility() == View.VISIBLE);
		assertEquals("星星", text(login, R.id.user_name));
	}

	@Test
	public void registerWithAnAvatarFromTheAlbum() throws Exception {
		// Writes a picture fetched from the server into a temp file, so the album result can point
		// at a real file URI.
		File png = File.createTempFile("face", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(HttpUtils.getBytes("http://api.bookreader.example/files/avatar/1001.png"));
		}
		RegisterActivity reg = open(RegisterActivity.class, null);
		reg.findViewById(R.id.user_avater).performClick();
		// Item 1 of the avatar dialog is the one that starts a picker for a result, caught on the
		// next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(reg).peekNextStartedActivityForResult().intent;
		ImageView face = (ImageView) reg.findViewById(R.id.user_avater);
		Drawable before = face.getDrawable();
		shadowOf(reg).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Compares drawable identity: the wait ends once the avatar view shows a different
		// drawable object.
		waitFor(() -> face.getDrawable() != before);
		register(reg, "月亮", "moon@example.com");
		waitFor(reg::isFinishing);
		assertEquals("月亮", XgBookConfig.getUserInfo(ctx).getScreenName());
		// the stand-in serves the uploaded 120 px thumbnail, not its default picture
		Bitmap avatar = BitmapFactory.decodeStream(new URL(XgBookConfig.getUserInfo(ctx).getAvatar()).openStream());
		assertEquals(120, avatar.getWidth());
	}

	@Test
	public void takenAndBadEmailsAreRefused() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, null);
		register(reg, "新人", "not-an-email");
		// A malformed email is caught on the form itself, so the error view shows without waiting.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.user_email_error).getVisibility());
		// A well-formed address that the server refuses gives a toast, leaves the screen open and
		// stores no user.
		register(reg, "新人", "reader@example.com");
		waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(XgBookConfig.getUserInfo(ctx));
	}

	@Test
	public void feedbackListsPageByPageAndANewOneAppears() throws Exception {
		// the phone that posted the stand-in's third feedback
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		// Ten feedbacks are posted directly before the list opens, so the first page is all of
		// them, newest first.
		for (int i = 1; i <= 10; i++) {
			assertTrue(NetworkDataProvider.sendFeedback(ctx, "第" + i + "条意见"));
		}
		Activity about = open(AboutActivity.class, null);
		about.findViewById(R.id.feedback).performClick();
		// Kept as a controller so the list screen can be paused and resumed later to reload.
		ActivityController<FeedbackListActivity> c = Robolectric.buildActivity(FeedbackListActivity.class,
				shadowOf(about).getNextStartedActivity()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list_feed);
		waitFor(() -> rows(list) == 10);
		// The row text is the assertion message, so a failure shows what the row held.
		assertTrue(row(list, 0), row(list, 0).startsWith("匿名用户 第10条意见"));
		Jobs.more(list);
		// The second page adds one older feedback, shown with its reply.
		waitFor(() -> rows(list) == 11);
		assertTrue(row(list, 10), row(list, 10).startsWith("匿名用户 下载的书在哪里可以找到？")
				&& row(list, 10).contains("客服 在书架页即可看到已下载的图书。"));
		Jobs.more(list);
		// Jobs.text returns an empty string for a hidden footer, so this waits until the footer no
		// longer offers more.
		waitFor(() -> Jobs.text(c.get().findViewById(R.id.footer_view_layout)).isEmpty());

		c.get().findViewById(R.id.btn_new_feed).performClick();
		Activity feedback = next(c.get());
		feedback.findViewById(R.id.btn_send_feed).performClick();
		// Empty content is refused at once with a toast, without leaving the screen.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, "希望能调整字体");
		feedback.findViewById(R.id.btn_send_feed).performClick();
		waitFor(feedback::isFinishing);
		// Pausing and resuming reloads the list from the first page, now led by the feedback just
		// sent.
		c.pause().resume();
		waitFor(() -> rows(list) == 10 && row(list, 0).startsWith("匿名用户 希望能调整字体"));
		// a page asked for just before the list reloads does not join the new list
		synchronized (StandInServer.class) {
			Jobs.more(list);
			c.pause().resume();
		}
		waitFor(() -> rows(list) == 10);
		// Gives the page that was asked for early time to arrive, before checking that it was not
		// appended.
		Thread.sleep(300);
		Device.idle(100);
		assertEquals(10, rows(list));
		Jobs.more(list);
		// Asked for after the reload, the next page adds two rows.
		waitFor(() -> rows(list) == 12);
	}

	@Test
	public void upgradeOffersTheNewVersionDownloadsAndInstallsItOrSaysLatest() throws Exception {
		// Opening the main tabs starts an update check, which answers with an offer dialog.
		Activity tabs = open(MainTabActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("版本号：1.1.0"));
		// Accepting downloads the package and then starts an ACTION_VIEW intent on the saved file.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent install = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals("peldevo_1.1.0.apk", apk.getName());
		// The saved file must match the served package byte for byte.
		assertArrayEquals(HttpUtils.getBytes("http://api.reader.example/files/app/peldevo-1.1.0.apk"),
				Files.readAllBytes(apk.toPath()));

		// once version 11 is installed (the app keeps the installed version code in this field)
		Field version = XgBookConfig.class.getDeclaredField("mVersionCode");
		version.setAccessible(true);
		// A static field, so the instance argument is null.
		version.setInt(null, 11);
		try {
			open(AboutActivity.class, null).findViewById(R.id.check_update).performClick();
			waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Set to -1 even if the check fails, so the 11 written here does not carry into later
			// tests in the same run.
			version.setInt(null, -1);
		}
	}
}
