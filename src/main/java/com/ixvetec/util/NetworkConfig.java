/*
 * Chooses the forum URL and API key the app talks to and wires the network layer with them. With a
 * non-empty built-in API key, those built-in values are used. With an empty key the app is in demo
 * mode and reads a URL, key and start time saved by setDemoForumInfo; the demo expires three days
 * after that start. configure(context) and setDemoForumInfo both finish by calling the
 * three-argument configure.
 */
package com.ixvetec.util;

import android.content.Context;

import com.facebook.android.Facebook;
import com.ixvetec.BrandConstants;
import com.ixvetec.authentication.Authenticator;
import com.ixvetec.error.ErrorMessageMapper;
import com.ixvetec.server.requests.RequestServicesManager;

import java.util.Date;

public class NetworkConfig {

	public static final int API_VERSION = 8;
	

	/**
	 * One day is 86,400,000 ms, so the product is 259,200,000 ms.
	 */
	private static long DEMO_INTERVAL = 1 * 24 * 60 * 60 * 1000 * 3; //three days

	//indicates we are in demo mode if this is empty
	public static boolean isDemoMode() {
		return StringUtils.isEmpty(BrandConstants.API_KEY);
	}

	/**
	 * @param context
	 * @return true if demo and we dont have "good" demo keys
	 */
	public static boolean isMissingForumInfo(Context context)  {
		// Outside demo mode this checks the built-in key and so is false. In demo mode, or with a
		// null context, it stays true until a non-empty demoApiKey has been saved.
		return StringUtils.isEmpty(getSafeApiKey(context));
	}

	/**
	 * @param context
	 * @return true if demo has expired
	 */
	public static boolean isDemoExpired(Context context) {
		boolean expired = false;
		if (isDemoMode() && (context != null)) {
			//Get current timestamp
			long now = new Date().getTime();

			//saved demo timestamp (defaults to now if not present)
			long savedStamp = 
				SharedPreferencesHelper.getLongPreference(context.getApplicationContext(), "demoTimestamp", now);

			// With no saved timestamp the default is now, so elapsed is 0 and the demo is not yet
			// expired; a null context also reports not expired.
			long elapsed = now - savedStamp;
			if (elapsed > DEMO_INTERVAL) {
				expired = true;
			}
		}

		return expired;
	}

	public static String getSafeForumURL(Context context) {
		String baseUrl;
		if (isDemoMode() && (context != null)) {
			baseUrl = SharedPreferencesHelper.getStringPreference(context.getApplicationContext(), "demoForumUrl", BrandConstants.BRAND_URL);
		} 
		else {
			baseUrl = BrandConstants.BRAND_URL;
		}
		
		return baseUrl;
	}

	public static String getSafeApiKey(Context context) {
		String key;
		if (isDemoMode() && (context != null)) {
			key = SharedPreferencesHelper.getStringPreference(context.getApplicationContext(), "demoApiKey", BrandConstants.API_KEY);
		}
		else {
			key = BrandConstants.API_KEY;
		}
		
		return key;
	}

	public static void configure(Context context){ 
		String baseurl = NetworkConfig.getSafeForumURL(context);
		String key = NetworkConfig.getSafeApiKey(context);
		configure(context, baseurl, key);
	}


	public static void setDemoForumInfo(Context context, String baseurl, String key) {
		//Update safe context
		SharedPreferencesHelper.setPreference(context.getApplicationContext(), "demoForumUrl", baseurl);
		SharedPreferencesHelper.setPreference(context.getApplicationContext(), "demoApiKey", key);
        //Reset timestamp
		SharedPreferencesHelper.setPreference(context.getApplicationContext(), "demoTimestamp", new Date().getTime());

		configure(context, baseurl, key);
	}
	//Create the "mvc" 
	public static void configure(Context context, String baseurl, String key) {
		ErrorMessageMapper.init(context);
		Facebook facebook = FacebookUtils.getInstance().get();
		// The one Authenticator built here is handed to both RequestServicesManager and
		// ServicesManager, so the two share the same instance.
		Authenticator authenticator = new Authenticator(context, facebook);
		RequestServicesManager.init(authenticator, baseurl, key, String.valueOf(API_VERSION));
		ServicesManager.init(context, authenticator, baseurl);
	}
}
