/*
 * Saves an edited forum post with a POST to editpost_updatepost. The first
 * createServerRequestParams builds the form fields and hashes a plain forum password with the
 * logged-in user's id. addParamsAsExtraInfo stores the edit's inputs in a map on a params object,
 * with the password already hashed, and the map-based createServerRequestParams later rebuilds the
 * fields from that map with a new post hash. The two helpers share the PARAM_ key names, so a key
 * changed in one must change in the other. The reply body is not parsed, so a success code alone
 * yields TRUE.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUpdatePostServerRequest extends ServerRequest<Boolean> {

    private static final String API_METHOD = "editpost_updatepost";

    private static final String PARAM_FORUMPWDMD5 = "forumpwdmd5";

    private static final String PARAM_POSTSTARTIME = "poststarttime";

    private static final String PARAM_POSTHASH = "posthash";

    private static final String PARAM_MESSAGE = "message";

    private static final String PARAM_TITLE = "title";

    private static final String PARAM_POSTID = "postid";

    private static final String PARAM_LOGGEDIN_USER = "loggedinuser";

    private static final String PARAM_PREFIXID = "prefixid";

    private static final String PARAM_SIGNATURE = "signature";

    private static final String PARAM_WYSIWYG = "wysiwyg";

    /**
     * Creates a new instance of {@link #EditUpdatePostServerRequest}.
     */
    public EditUpdatePostServerRequest() {
        super(API_METHOD, HTTPMethod.POST);
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {
        boolean isSuccess = (errorCode == null);

        // The edit-thanks redirect code, matched without regard to case, also counts as success
        // alongside a null code. Every other code is a failure.
        if ((errorCode != null) && (errorCode.equalsIgnoreCase(ErrorCodes.REDIRECT_EDITTHANKS_ERROR_CODE))) {
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
            throws JSONException {
        // Nothing is read from the body, because success was already decided by
        // isSuccessErrorCode.
        return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
    }

    public static ServerRequestParams createServerRequestParams(String loggedInUser, String postId, String title,
            String prefix, String message, String forumPass, String postStartTime, String postHash) {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair(PARAM_SIGNATURE, "1"));
        postParams.add(new BasicNameValuePair(PARAM_WYSIWYG, "0"));
        // An empty or null prefix leaves prefixid out of the request entirely.
        if (!StringUtils.isEmpty(prefix)) {
            postParams.add(new BasicNameValuePair(PARAM_PREFIXID, prefix));
        }

        if (loggedInUser != null && loggedInUser.trim().length() == 0) {

        }
        postParams.add(new BasicNameValuePair(PARAM_LOGGEDIN_USER, "0"));

        postParams.add(new BasicNameValuePair(PARAM_POSTID, postId));
        postParams.add(new BasicNameValuePair(PARAM_TITLE, title));
        postParams.add(new BasicNameValuePair(PARAM_MESSAGE, message));
        postParams.add(new BasicNameValuePair(PARAM_POSTHASH, postHash));

        postParams.add(new BasicNameValuePair(PARAM_POSTSTARTIME, "0"));
        if (!StringUtils.isEmpty(forumPass)) {
            // The value sent is the md5 of the authenticator's user id followed by the plain
            // password. For example, user id 42 and password secret hash the string 42secret. An
            // authenticator must be available when this runs.
            postParams.add(new BasicNameValuePair(PARAM_FORUMPWDMD5, Util.md5(ServicesManager.getAuthenticator()
                    .getUserId() + forumPass)));
        }

        return new ServerRequestParams(null, postParams, null);
    }

    /**
     * Rebuilds params from extra data saved by addParamsAsExtraInfo; the keys must match the ones
     * written there, and every stored value must be a String or the cast fails. The stored forum
     * password is already hashed, so it is sent as it is.
     */
    public static ServerRequestParams createServerRequestParams(Map<String, Object> extraData, String poststarttime,
            String posthash) {
        // Passing null as the password makes the other overload skip hashing. The stored value is
        // already a hash, and hashing it a second time would send a different value.
        ServerRequestParams params = createServerRequestParams((String) extraData.get(PARAM_LOGGEDIN_USER),
                (String) extraData.get(PARAM_POSTID), (String) extraData.get(PARAM_TITLE),
                (String) extraData.get(PARAM_PREFIXID), (String) extraData.get(PARAM_MESSAGE),
                null, poststarttime, posthash);
        String forumPasswdMd5 = (String) extraData.get(PARAM_FORUMPWDMD5);
        // A missing or empty stored hash leaves forumpwdmd5 out of the rebuilt request.
        if (!StringUtils.isEmpty(forumPasswdMd5)) {
            params.getPostParameters().add(new BasicNameValuePair(PARAM_FORUMPWDMD5, forumPasswdMd5));
        }
        return params;
    }

    public static void addParamsAsExtraInfo(ServerRequestParams requestParams, String loggedInUser, String postId,
            String title, String prefix, String message, String forumPasswdMd5) {
        // These keys must match the ones read by the map-based createServerRequestParams. Null
        // arguments are stored as null, which HashMap allows, and they come back as null when the
        // map is read.
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put(PARAM_LOGGEDIN_USER, loggedInUser);
        extraData.put(PARAM_POSTID, postId);
        extraData.put(PARAM_TITLE, title);
        extraData.put(PARAM_PREFIXID, prefix);
        extraData.put(PARAM_MESSAGE, message);
        extraData.put(PARAM_FORUMPWDMD5, forumPasswdMd5);

        requestParams.addExtraData(extraData);
    }
}
