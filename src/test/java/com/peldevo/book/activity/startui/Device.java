/*
 * Holds the shadows and helpers the UI tests share. The Real* shadows keep Robolectric's tab
 * shadows out, so Android's own TabHost code runs. Tabs builds each tab's activity with an
 * ActivityController and drives it from the parent's resume, pause and stop. MountedApp mounts
 * external storage before the app starts. The static helpers route HTTP to a local server, move
 * the main looper's clock and turn screen points into MotionEvents sent to a root view, each
 * ending with idle so posted work runs before the caller checks state.
 */
package com.peldevo.book.activity.startui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldevo.book.App;
import com.peldevo.book.R;
import com.peldevo.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * A phone with an SD card, online through the stand-in server, and fingers on its screen.
 * robolectric.properties installs it, with Android's own tab classes instead of Robolectric's
 * stand-ins, whose tabs start no activity.
 */
public class Device {
	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected View getCurrentFocus() {
			// Answers from the window's focused view, and null when the activity has no window
			// yet.
			return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
		}
	}

	/**
	 * These shadows add nothing, so ActivityGroup and the tab activity inherit RealActivity's
	 * getCurrentFocus.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Runs each tab's activity as a child of the tab activity, as Android does. */
	@Implements(LocalActivityManager.class)
	public static class Tabs {
		@RealObject
		LocalActivityManager manager;
		/**
		 * Controllers keyed by tab id; each tab's activity is built once and reused on every later
		 * switch back to it.
		 */
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		/**
		 * Controllers that dispatchStop stopped; show restarts them before resuming.
		 */
		final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
		/**
		 * The shown tab, while resumed mirrors whether the parent is resumed, so the child is
		 * resumed only when its parent is.
		 */
		ActivityController<? extends Activity> current;
		boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = started.get(id);
			// First use of an id: the class comes from the intent's component, and the parent is
			// set both on the field and on the shadow, so the child's getParent answers with the
			// tab activity on either path.
			if (c == null) {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create();
				Activity parent = ReflectionHelpers.getField(manager, "mParent");
				ReflectionHelpers.setField(c.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(c.get())).setParent(parent);
				// Only create, start and postCreate run here; resume is left to show, so a tab
				// opened while the parent is paused stays unresumed.
				started.put(id, c.start().postCreate(null));
			}
			// Pausing the old tab is needed only when the parent is resumed, because only then was
			// that tab resumed.
			if (resumed && current != null && current != c) {
				current.pause();
			}
			current = c;
			if (resumed) {
				show(c);
			}
			return c.get().getWindow();
		}

		private void show(ActivityController<? extends Activity> c) {
			// remove returns true only for a stopped controller, so restart runs once after each
			// stop and never on a first show.
			if (stopped.remove(c)) {
				c.restart();
			}
			c.resume();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				show(current);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Only the current child is paused; the others were paused when they were switched
			// away.
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			// Every started child is stopped, not just the current one, and each is marked so that
			// show restarts it.
			for (ActivityController<? extends Activity> c : started.values()) {
				c.stop();
				stopped.add(c);
			}
		}
	}

	public static class MountedApp extends App {
		@Override
		public void onCreate() {
			// Set before super.onCreate so the app finds a mounted SD card from its first line.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// A phone is in touch mode.
			new Instrumentation().setInTouchMode(true);
			super.onCreate();
		}
	}

	public static void online() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(0)));
	}

	public static void idle(long millis) {
		// Advances the main looper's clock by millis and runs each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs background work and the main thread until done(), which must come within 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 20 ms of real time for background threads, then runs what they posted
		// to the main thread; 500 rounds of 20 ms make the 10 s.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
		// Another 100 ms so work posted just as done turned true also runs.
		idle(100);
	}

	static int[] center(View v) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		// Screen point of the view's middle; for example, a view at (0, 100) that is 360 wide and
		// 80 high gives (180, 140).
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	/** A touch at screen point p, given to the window's root view. */
	static void touch(View root, int action, int[] p) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		idle(20);
	}

	public static void tap(View root, View v) {
		tap(root, center(v));
	}

	public static void tap(View root, int[] p) {
		touch(root, MotionEvent.ACTION_DOWN, p);
		touch(root, MotionEvent.ACTION_UP, p);
		// After the release, 400 ms of looper time lets the work the click posts run.
		idle(400);
	}

	/** The names on the rows of a file list. */
	static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		// Only laid-out rows are children, so a list longer than the screen yields just the
		// visible names.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
		}
		return names;
	}

	static void tapRow(Activity activity, int listId, String name) {
		ListView list = (ListView) activity.findViewById(listId);
		// A name not among the visible rows gives index -1; getChildAt then returns null and
		// center throws.
		tap(activity.getWindow().getDecorView(), list.getChildAt(rows(activity, listId).indexOf(name)));
	}

	/** Long press at from, drag to to, let go. */
	static void drag(View root, int[] from, int[] to) {
		touch(root, MotionEvent.ACTION_DOWN, from);
		// Holding the finger down for 1 s of looper time is past Android's default long-press
		// timeout, so the drag starts before the move.
		idle(1000);
		// One move jumps straight to the target, with no steps in between.
		touch(root, MotionEvent.ACTION_MOVE, to);
		touch(root, MotionEvent.ACTION_UP, to);
		idle(200);
	}
}
