package com.peldevo.book.activity.startui;

import static com.peldevo.book.activity.startui.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.*;
import com.peldevo.book.activity.dialog.AppExitDialog;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.view.TitleProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, the hot books tab, leaving the app, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	Application app;
	MainTabActivity tabs;

	@Before
	public void start() throws Exception {
		online();
		app = RuntimeEnvironment.getApplication();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	Intent next(Class<?> c) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	void tabs() {
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@Test
	public void splashShowsTheSavedQuoteThenTheTabs() throws Exception {
		// The first start fetches the quote, the next one shows it.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> XgBookConfig.getCoverItem(app) != null);
		idle(4000);
		shadowOf(app).clearNextStartedActivities();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		String quote = XgBookConfig.getCoverItem(app).getContent();
		assertTrue(text(launch, R.id.saying).length() > 0 && quote.startsWith(text(launch, R.id.saying)));
		assertTrue(text(launch, R.id.author_text).startsWith("——"));
		waitFor(() -> launch.isFinishing());
		tabs = Robolectric.buildActivity(MainTabActivity.class, next(MainTabActivity.class)).setup().get();
		assertTrue(tabs.getCurrentActivity() instanceof BookShelfActivity);
	}

	@Test
	public void hotTabPagesItsListsAndBackAsksBeforeLeaving() throws Exception {
		tabs();
		View root = tabs.getWindow().getDecorView();
		tap(root, tabs.findViewById(R.id.radio_2));
		BookCollectActivity hot = (BookCollectActivity) tabs.getCurrentActivity();
		ViewPager pager = (ViewPager) hot.findViewById(R.id.pager);
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		assertEquals("书单 最新 最热", titles.getTitle(0) + " " + titles.getTitle(1) + " " + titles.getTitle(2));
		ListView shudan = (ListView) page(hot, 0).findViewById(R.id.collect_list);
		waitFor(() -> shudan.getChildCount() > 1);
		assertEquals("周末读点武侠", ((TextView) shudan.getChildAt(0).findViewById(R.id.shudan_name)).getText());

		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		ListView latest = (ListView) page(hot, 1).findViewById(R.id.library_list);
		waitFor(() -> latest.getChildCount() > 1);

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AppExitDialog && ask.isShowing());
		ask.findViewById(R.id.cancel).performClick();
		assertFalse(ask.isShowing() || tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask.findViewById(R.id.ok).performClick();
		assertTrue(tabs.isFinishing());
	}

	static View page(BookCollectActivity hot, int i) {
		Fragment f = hot.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return f.getView();
	}

	@Test
	public void syncAfterLoginShowsTheShelfSyncingAndAboutWorks() throws Exception {
		tabs();
		View root = tabs.getWindow().getDecorView();
		tap(root, tabs.findViewById(R.id.radio_4));
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		tap(root, settings.findViewById(R.id.settings_sync));
		Intent login = next(LoginActivity.class);
		assertTrue(login.getBooleanExtra("FromSynchronize", false));

		UserInfo user = new UserInfo();
		user.setSectionId("s1");
		user.setUserId("1001");
		XgBookConfig.saveUserInfo(app, user);
		shadowOf(settings).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("UserId", "1001"));
		BookShelfActivity shelf = (BookShelfActivity) tabs.getCurrentActivity();
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_1)).isChecked());
		waitFor(() -> text(shelf, R.id.download_state_text).equals("开始下载2本书"));

		tap(root, tabs.findViewById(R.id.radio_4));
		tap(root, settings.findViewById(R.id.settings_about));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
		assertEquals("版本 1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.check_update).performClick();
		assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.feedback).performClick();
		next(FeedbackListActivity.class);
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}
}
