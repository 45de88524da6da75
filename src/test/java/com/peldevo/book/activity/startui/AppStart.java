/*
 * Runs the app's launch path on Robolectric and saves screenshots of it. Device.online sends HTTP
 * through a local server, and a first LaunchActivity runs until XgBookConfig holds a cover item.
 * Its started intents are then cleared, so the second launch is looked at alone. The second
 * splash's quote and author are printed and drawn to PNG. The code then waits for that splash to
 * finish and builds MainTabActivity from the intent it started. save needs a laid-out window, so
 * it is called only after setup.
 */
package com.peldevo.book.activity.startui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.LaunchActivity;
import com.peldevo.book.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, not a test: with the stand-in servers it starts twice (the first
 * start fetches the quote the next one shows), goes on to the tabs and saves target/launch.png and
 * target/main.png. mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.online();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Polls for up to 10 s; a null cover item means the first launch's fetch has not yet been
		// stored.
		Device.waitFor(() -> XgBookConfig.getCoverItem(app) != null);
		Device.idle(3500);
		// Without this, the later getNextStartedActivity could return the intent the first launch
		// started rather than the second's.
		shadowOf(app).clearNextStartedActivities();

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		System.out.println("splash: " + ((TextView) launch.findViewById(R.id.saying)).getText() + " "
				+ ((TextView) launch.findViewById(R.id.author_text)).getText());
		save(launch, "launch");
		// The splash finishes on its own, so the intent read next is the one it started.
		Device.waitFor(launch::isFinishing);
		Intent next = shadowOf(app).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		Device.idle(1000);
		System.out.println("tabs: " + main.getCurrentActivity().getClass().getSimpleName() + " shown");
		save(main, "main");
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The size comes from the layout done in setup; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or opening the stream fails.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getAbsolutePath());
	}
}
