// Stand-in for the Facebook SDK's Facebook class, compiled with the app (no registry serves the SDK): authorize signs in at once with a token it makes itself (a random UUID, valid for 60 days) and keeps that session in memory.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK session object: holds an access token and its expiry; no network.
 */
public class Facebook {

	private static final String TAG = "Facebook(stand-in)";
	private static final long SESSION_LENGTH_MS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	/** Expiry in ms since the epoch; 0 means the token never expires. */
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in at once: makes a new token and expiry, then calls listener.onComplete.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// The permissions and activity code are ignored here. The SDK would open its login dialog
		// instead.
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		Log.i(TAG, "authorize app " + appId + ": signed in with a generated token");
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Ends the session (forgets the token). */
	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** Told how an authorize call ended. */
	public interface DialogListener {
		void onComplete(Bundle values);
	}
}
