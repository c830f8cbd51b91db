package com.ixvetec.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and its expiry) in shared preferences between runs.
 */
public class SessionStore {

	private static final String PREFS_NAME = "facebook-session";
	private static final String TOKEN = "access_token";
	/**
	 * These key names are stored data; renaming them loses saved sessions.
	 */
	private static final String EXPIRES = "expires_in";

	public static void save(Facebook session, Context context) {
		// apply writes in the background, so save returns before the disk write.
		prefs(context).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires())
				.apply();
	}

	/**
	 * Puts the stored token and expiry into session; true when that makes a valid session.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = prefs(context);
		// With nothing stored the token is null, so the session is not valid.
		session.setAccessToken(prefs.getString(TOKEN, null));
		session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		// Removes every key of this preferences file, which holds only this session.
		prefs(context).edit().clear().apply();
	}

	private static SharedPreferences prefs(Context context) {
		// Private mode keeps the token readable by this app only.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
