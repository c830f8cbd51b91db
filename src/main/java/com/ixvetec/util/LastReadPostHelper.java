package com.ixvetec.util;

import android.content.Context;

/**
 * Remembers, per thread, the page and the post the user last opened, in the app's preferences.
 */
public final class LastReadPostHelper {

	private static final String PAGE_KEY_PREFIX = "lastReadPage_";
	private static final String POST_KEY_PREFIX = "lastReadPost_";

	private LastReadPostHelper() {
	}

	public static void setLastReadPost(Context context, String threadid, int page, String postid) {
		// The int page widens to the long overload and is stored with putLong, so it has to be
		// read back as a long.
		SharedPreferencesHelper.setPreference(context, PAGE_KEY_PREFIX + threadid, page);
		SharedPreferencesHelper.setPreference(context, POST_KEY_PREFIX + threadid, postid);
	}

	/**
	 * The saved page of the thread, or 0 when none was saved.
	 */
	public static int getLastReadPage(Context context, String threadid) {
		// Narrowing back to int returns any page within int range unchanged.
		return (int) SharedPreferencesHelper.getLongPreference(context, PAGE_KEY_PREFIX + threadid, 0L);
	}

	/**
	 * The saved post id of the thread, or null when none was saved.
	 */
	public static String getLastReadPostId(Context context, String threadid) {
		return SharedPreferencesHelper.getStringPreference(context, POST_KEY_PREFIX + threadid, null);
	}
}
