/*
 * init builds a complete code-to-text map from string resources and only then publishes it.
 * getMessage looks codes up in it, falls back to the generic text filled with the code, and
 * returns the raw code before init. Both methods lock the class, so lookups never see a half-built
 * map.
 */
package com.ixvetec.error;

import android.content.Context;
import android.content.res.Resources;

import com.ixvetec.build_5414.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps error codes to user texts from the string resources (strings_errors.xml).
 */
public class ErrorMessageMapper {

	private static Map<String, String> messages;
	private static String genericMessage;

	public static synchronized void init(Context context) {
		Resources res = context.getResources();
		Map<String, String> map = new HashMap<String, String>();
		map.put(ErrorCodes.INVALID_API_SIGNATURE, res.getString(R.string.error_invalid_api_signature));
		map.put(ErrorCodes.INVALID_SESSIONHASH, res.getString(R.string.error_invalid_sessionhash));
		map.put(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, res.getString(R.string.error_unexpected_server_response));
		map.put(ErrorCodes.REDIRECT_EDITTHANKS_ERROR_CODE, res.getString(R.string.error_redirect_editthanks));
		map.put(ErrorCodes.NETWORK_ERROR, res.getString(R.string.error_network_error));
		map.put(ErrorCodes.CANCELED, res.getString(R.string.error_canceled));
		map.put(ErrorCodes.BADLOGIN, res.getString(R.string.error_badlogin));
		map.put(ErrorCodes.SEARCH_NO_RESULTS, res.getString(R.string.error_searchnoresults));
		map.put(ErrorCodes.SEARCH_INVALID_TERM, res.getString(R.string.error_searchinvalidterm));
		map.put(ErrorCodes.NO_PERMISSION, res.getString(R.string.error_no_permission));
		// Codes without an ErrorCodes constant are written as literals and must match the code
		// strings exactly.
		map.put("nopermission_loggedout", res.getString(R.string.error_nopermission_loggedout));
		map.put("pmnorecipients", res.getString(R.string.error_pmnorecipients));
		map.put("nosubject", res.getString(R.string.error_nosubject));
		map.put("nomessage", res.getString(R.string.error_nomessage));
		genericMessage = res.getString(R.string.error_generic);
		// Assigned last, so if any getString throws, the previous map (or null) stays in use.
		messages = map;
	}

	/**
	 * @return the text for code; for an unknown code the generic text naming the code; the code
	 * itself when init has not run.
	 */
	public static synchronized String getMessage(String code) {
		if (messages == null) {
			// Before init the bare code is returned, so AppError.getUserMessage still yields some
			// text.
			return code;
		}
		String text = messages.get(code);
		if (text == null) {
			// String.valueOf turns a null code into "null", since replace would throw on a null
			// replacement; every %s in the generic text gets the code.
			text = genericMessage.replace("%s", String.valueOf(code));
		}
		return text;
	}
}
