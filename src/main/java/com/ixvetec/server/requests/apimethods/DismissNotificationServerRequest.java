/*
 * Dismisses a notification on the server with a POST to the notification_dismiss method.
 * createServerRequestParams builds the thread id and notification id that the request carries, and
 * the reply body is never read.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DismissNotificationServerRequest extends ServerRequest<Boolean> {

    private static final String API_METHOD = "notification_dismiss";

    private static final String PARAM_THREADID = "threadid";

    private static final String PARAM_DISMISSID = "dismissid";

    public DismissNotificationServerRequest() {
        super(API_METHOD, HTTPMethod.POST);
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {

        // Any non-null error code counts as a failure, whatever its value.
        return (errorCode == null);
    }

    @Override
    protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
            throws JSONException {
        // The JSON body is ignored because reaching this point means the error code was already
        // judged a success, so TRUE is returned with no error.
        return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
    }

    /**
     * Create a Params object for calling this ServerRequest.
     */
    public static ServerRequestParams createServerRequestParams(final String threadId, final String notificationId) {
        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
        postParameters.add(new BasicNameValuePair(PARAM_THREADID, threadId));
        postParameters.add(new BasicNameValuePair(PARAM_DISMISSID, notificationId));

        // Both ids go in as given, even when null.
        return new ServerRequestParams(null, postParameters, null);
    }
}
