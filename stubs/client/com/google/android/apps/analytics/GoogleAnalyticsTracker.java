// Stand-in for Google Analytics' GoogleAnalyticsTracker, compiled with the app (no registry serves it): it sends nothing and only logs what it is given.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in analytics tracker that logs each call.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GATracker(stand-in)";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		Log.i(TAG, "start " + accountId);
	}

	public void setDispatchPeriod(int seconds) {
		Log.i(TAG, "setDispatchPeriod " + seconds);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}
}
