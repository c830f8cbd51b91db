/*
 * Holds app-wide services in static fields: an authenticator, a request builder, a disk-backed
 * image cache, the application context and an optional analytics tracker. init fills them and
 * reads the ads and analytics keys from resources. Until init or a setter runs, the getters for
 * these fields return null or false.
 */
package com.ixvetec.util;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.build_5414.R;
import com.ixvetec.cache.BasicDiskImageCache;
import com.ixvetec.cache.ImageCache;
import com.ixvetec.server.requests.apimethods.ServerRequestBuilder;

/**
 * A class which makes available some of the main model objects for 
 * accross the layer. 
 *
 */
public class ServicesManager 
{

	private static IAuthenticator authenticator;
	private static ServerRequestBuilder serverRequestBuilder;
	private static ImageCache imageCache;
	private static Context globalContext;
	private static GoogleAnalyticsTracker tracker;
	private static boolean adsEnabled;
	private static boolean gaEnabled;

	/**
	 * Each setter replaces a single field without touching the others that init sets.
	 */
	public static void setAuthenticator(IAuthenticator authenticator) {
		ServicesManager.authenticator = authenticator;
	}

	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}

	public static void setServerRequestBuilder(ServerRequestBuilder serverRequestBuilder) {
		ServicesManager.serverRequestBuilder = serverRequestBuilder;
	}

	public static ServerRequestBuilder getServerRequestBuilder() {
		return serverRequestBuilder;
	}

	public static void setImageCache(ImageCache imageCache) {
		ServicesManager.imageCache = imageCache;
	}

	public static ImageCache getImageCache() {
		return imageCache;
	}
	public static boolean isADSEnabled() {
		return adsEnabled;

	}

	public static Context getGlobalContext() {
		return globalContext;
	}
	public static void init(Context context, IAuthenticator authenticator, String baseServerUrl) {
		ServicesManager.authenticator = authenticator;
		serverRequestBuilder = new ServerRequestBuilder();

		// Init the image cache
		BasicDiskImageCache diskImageCache = new BasicDiskImageCache(context, context.getFilesDir().getAbsolutePath());
		// The disk cache lives under the app's files directory and is enabled before
		// ImageCache.init receives it. imageCache is read from ImageCache.getInstance only after
		// that init.
		diskImageCache.enable();
		ImageCache.init(context, diskImageCache, baseServerUrl);
		imageCache = ImageCache.getInstance();
		globalContext = context;

		String ads_key = context.getResources().getString(R.string.brand_ads_key);
		// Ads and analytics are each turned on only when their resource string is non-empty.
		adsEnabled =  !StringUtils.isEmpty(ads_key);
        String  ga_key = context.getResources().getString(R.string.ga_key);
        gaEnabled =  !StringUtils.isEmpty(ga_key);
        if (gaEnabled) {
           // The tracker is only assigned here, so with an empty ga_key getGoogleAnalyticsTracker
           // returns null unless an earlier init set it.
           tracker = GoogleAnalyticsTracker.getInstance();
		   tracker.start(ga_key, globalContext);
		   tracker.setDispatchPeriod(10);
		   
        }
        if (adsEnabled) {
        }
	}
    static public GoogleAnalyticsTracker getGoogleAnalyticsTracker() {
         return tracker;
    }

	//Facebook login is available when a Facebook app id is set
	static public boolean isFacebookLoginEnabled() {
		// FacebookUtils.APP_ID is a fixed placeholder, so with this code it always returns true.
		return !StringUtils.isEmpty(FacebookUtils.APP_ID);
	}
}
