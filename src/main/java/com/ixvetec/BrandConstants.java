package com.ixvetec;

/**
 * Build-time brand settings. An empty API key is the app's demo mode (see NetworkConfig): the
 * forum URL and API key are then typed in by the user and kept in preferences.
 */
public final class BrandConstants {

	/** Forum base URL of the brand; names no outside host. */
	public static final String BRAND_URL = "https://localhost/";

	/** API key of the brand; empty means demo mode and must stay empty. */
	public static final String API_KEY = "";

	private BrandConstants() {
	}
}
