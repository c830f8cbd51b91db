package com.ixvetec.authentication;

import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.model.beans.ConfigurationInfo;
import com.ixvetec.server.requests.ServerRequestListener;

/**
 * The API session (from the init call) and the logged-in user.
 */
public interface IAuthenticator {

	/** @return the logged-in user's id, "0" for a guest; never null. */
	String getUserId();

	/**
	 * True when the user id is anything but the guest id "0".
	 */
	boolean isUserLogged();

	/**
	 * Null until a session is stored.
	 */
	ConfigurationInfo getConfigurationInfo();

	AuthenticationInfo getAuthenticationInfo();

	/**
	 * True once setSession stored a non-null authentication.
	 */
	boolean hasSession();

	/** Stores a new session (null, null drops it); the user becomes a guest. */
	void setSession(AuthenticationInfo authenticationInfo, ConfigurationInfo configurationInfo);

	/** Logs in through the server; on success the user is set and the listener gets true. */
	void login(String username, String password, ServerRequestListener<Boolean> listener);

}
