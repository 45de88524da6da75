package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: it keeps the calls the app makes and sends nothing
 * anywhere.
 */
public final class FlurryAgent {
	boolean w;

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean enabled) {
	}

	public static void setUseHttps(boolean enabled) {
	}

	public static void setReportLocation(boolean enabled) {
	}

	public static void setCaptureUncaughtExceptions(boolean enabled) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	static void access$1800(FlurryAgent agent, Context context) {
	}

	static void access$2100(FlurryAgent agent, Context context, boolean flag) {
	}
}
