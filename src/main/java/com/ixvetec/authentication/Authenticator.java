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

	private static final String GUEST_USER_ID = "0";

	private final Context context;
	private final Facebook facebook;

	private volatile AuthenticationInfo authenticationInfo;
	private volatile ConfigurationInfo configurationInfo;
	private volatile String userId = GUEST_USER_ID;

	public Authenticator(Context context, Facebook facebook) {
		this.context = context;
		this.facebook = facebook;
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
		return authenticationInfo != null;
	}

	@Override
	public synchronized void setSession(AuthenticationInfo authenticationInfo, ConfigurationInfo configurationInfo) {
		this.authenticationInfo = authenticationInfo;
		this.configurationInfo = configurationInfo;
		setUser(GUEST_USER_ID);
	}

	@Override
	public void login(String username, String password, final ServerRequestListener<Boolean> listener) {
		ServerRequestListener<String> loginListener = new ServerRequestListener<String>() {
			@Override
			public void onServerRequestSuccess(String loggedUserId) {
				setUser(loggedUserId);
				if (listener != null) {
					listener.onServerRequestSuccess(Boolean.TRUE);
				}
			}

			@Override
			public void onServerRequestError(AppError error) {
				if (listener != null) {
					listener.onServerRequestError(error);
				}
			}

			@Override
			public void onServerRequestCanceled() {
				if (listener != null) {
					listener.onServerRequestCanceled();
				}
			}
		};
		// The caller's listener is the owner, so cancelling the caller's requests cancels the login.
		RequestServicesManager.getServerRequestScheduler().enqueueRequest(new LoginServerRequest(),
				LoginServerRequest.createParams(username, password), loginListener, listener,
				IServerRequestScheduler.Priority.NORMAL);
	}

	private synchronized void setUser(String userId) {
		this.userId = userId == null ? GUEST_USER_ID : userId;
	}
}
