package com.ixvetec.util;

import com.facebook.android.Facebook;

/**
 * Holds the one Facebook session object the app shares.
 */
public class FacebookUtils {

	/** Facebook application id of the app. */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/** Permissions asked for when connecting. */
	public static final String[] PERMISSIONS = new String[] { "email", "publish_stream" };

	/**
	 * Built when the class loads, so every caller of getInstance shares one Facebook object made
	 * with APP_ID.
	 */
	private static final FacebookUtils INSTANCE = new FacebookUtils();

	private final Facebook facebook = new Facebook(APP_ID);

	private FacebookUtils() {
	}

	public static FacebookUtils getInstance() {
		return INSTANCE;
	}

	public Facebook get() {
		return facebook;
	}
}
