/*
 * Wraps each activity's visible period in a FlurryAgent analytics session, so any subclass is
 * tracked just by extending it: onStart configures the library and opens a session, and onStop
 * ends it.
 */
package com.peldevo.book.activity;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class BaseActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, before onStartSession, so these settings already hold for the
		// session that opens next.
		configureFlurry();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private static void configureFlurry() {
        // Set log settings before you call onStartSession()
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

}
