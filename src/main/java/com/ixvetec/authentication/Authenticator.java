/*
 * Holds the API session credentials, the configuration that came with them and the current user id
 * in volatile fields, so a value written on one thread is seen by readers on others. setSession
 * replaces both session parts under the lock and resets the user to the guest id, so any login
 * made before a new session is forgotten. login enqueues a login request whose inner listener
 * stores the returned user id and then reports true to the caller. Errors and cancels pass to the
 * caller's listener unchanged.
 */
package com.ixvetec.authentication;

import android.content.Context;

import com.facebook.android.Facebook;
import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.ConfigurationInfo;
import com.ixvetec.server.requests.IServerRequestScheduler;
import com.ixvetec.server.requests.RequestServicesManager;
import com.ixvetec.server.requests.ServerRequestListener;
import com.ixvetec.server.requests.apimethods.LoginServerRequest;

/**
 * Keeps the API session and the logged-in user; logs in through the login request.
 */
public class Authenticator implements IAuthenticator {

	/**
	 * The guest marker: isUserLogged treats every other id as a logged-in user.
	 */
	private static final String GUEST_USER_ID = "0";

	private volatile AuthenticationInfo authenticationInfo;
	private volatile ConfigurationInfo configurationInfo;
	/**
	 * Starts as the guest id, so before any login getUserId returns "0" and isUserLogged is false.
	 */
	private volatile String userId = GUEST_USER_ID;

	/** The arguments are those NetworkConfig passes; neither is needed to keep the session. */
	public Authenticator(Context context, Facebook facebook) {
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public boolean isUserLogged() {
		return !GUEST_USER_ID.equals(userId);
	}

	@Override
	public ConfigurationInfo getConfigurationInfo() {
		return configurationInfo;
	}

	@Override
	public AuthenticationInfo getAuthenticationInfo() {
		return authenticationInfo;
	}

	@Override
	public boolean hasSession() {
		// Only the credentials are checked, so a session stored with a null configuration still
		// counts.
		return authenticationInfo != null;
	}

	@Override
	public synchronized void setSession(AuthenticationInfo authenticationInfo, ConfigurationInfo configurationInfo) {
		this.authenticationInfo = authenticationInfo;
		this.configurationInfo = configurationInfo;
		// A session change always logs the user out, even when the new credentials equal the old
		// ones.
		this.userId = GUEST_USER_ID;
	}

	@Override
	public void login(String username, String password, final ServerRequestListener<Boolean> listener) {
		ServerRequestListener<String> loginListener = new ServerRequestListener<String>() {
			@Override
			public void onServerRequestSuccess(String loggedUserId) {
				// Stored before the caller is told, so the caller's success handler already sees
				// the new id through getUserId.
				userId = loggedUserId;
				listener.onServerRequestSuccess(Boolean.TRUE);
			}

			@Override
			public void onServerRequestError(AppError error) {
				listener.onServerRequestError(error);
			}

			@Override
			public void onServerRequestCanceled() {
				listener.onServerRequestCanceled();
			}
		};
		// The caller's listener is the owner, so cancelling the caller's requests cancels the login.
		RequestServicesManager.getServerRequestScheduler().enqueueRequest(new LoginServerRequest(),
				LoginServerRequest.createParams(username, password), loginListener, listener,
				IServerRequestScheduler.Priority.NORMAL);
	}
}
