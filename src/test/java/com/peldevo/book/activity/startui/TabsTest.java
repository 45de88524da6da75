package com.peldevo.book.activity.startui;

import static com.peldevo.book.activity.startui.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.*;
import com.peldevo.book.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start, and the shelf sync from the settings tab. */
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
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity launch = c.get();
		String quote = XgBookConfig.getCoverItem(app).getContent();
		assertTrue(text(launch, R.id.saying).length() > 0 && quote.startsWith(text(launch, R.id.saying)));
		assertTrue(text(launch, R.id.author_text).startsWith("——"));
		// paused, it stays; resumed twice, it goes on once
		c.pause();
		idle(4000);
		assertFalse(launch.isFinishing());
		c.resume().pause().resume();
		waitFor(() -> launch.isFinishing());
		tabs = Robolectric.buildActivity(MainTabActivity.class, next(MainTabActivity.class)).setup().get();
		idle(4000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(tabs.getCurrentActivity() instanceof BookShelfActivity);
	}

	@Test
	public void syncAfterLoginShowsTheShelfSyncing() throws Exception {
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
	}
}
