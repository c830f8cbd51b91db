/*
 * Fetches one page of notifications with a POST to notification_get.
 * createGetNotificationsServerRequestParams supplies the notification id, page size and page
 * number. parseOutput builds a NotificationResponse through its factory and reads the paging info
 * from the notificationbits object inside response. Both results are wrapped into a paginable
 * response. Only a null error code counts as success.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.NotificationResponse;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.model.factories.NotificationResponseFactory;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsServerRequest extends PaginableServerRequest<NotificationResponse> {

    private static final String TAG = GetNotificationsServerRequest.class.getSimpleName();

    private static final String METHOD_NAME = "notification_get";

    private static final String PARAM_PERPAGE = "perpage";

    private static final String PARAM_PAGENUMBER = "pagenumber";

    private static final String PARAM_NOTIFICATIONID = "notificationid";

    private static final String RESPONSE_JSON_FIELD = "response";

    private static final String NOTIFICATIONBITS_JSON_FIELD = "notificationbits";

    public GetNotificationsServerRequest() {
        super(METHOD_NAME, HTTPMethod.POST);
    }

    @Override
    protected ServerRequestResponse<PaginableServerResponse<NotificationResponse>> parseOutput(
            final JSONObject jsonObject, final IHTTPRequest httpRequest) throws JSONException {

        NotificationResponse notificationResponse = null;
        PageNav pageNav = null;
        // When response is missing or JSON null, the notification data and pageNav both stay null.
        // A response wrapping those two nulls is still returned, with no error attached.
        if (!jsonObject.isNull(RESPONSE_JSON_FIELD)) {
            JSONObject jsonResponse = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
            // Paging data comes from notificationbits inside response, while the factory below is
            // given the whole top-level object.
            JSONObject jsonObjectNotif = jsonResponse.optJSONObject(NOTIFICATIONBITS_JSON_FIELD);

            notificationResponse = NotificationResponseFactory.getFactory().create(jsonObject);
            pageNav = super.parsePageNav(jsonObjectNotif);
        }

        PaginableServerResponse<NotificationResponse> paginableServerResponse = 
                new PaginableServerResponse<NotificationResponse>(notificationResponse, pageNav);

        ServerRequestResponse<PaginableServerResponse<NotificationResponse>> serverRequestResponse = 
                new ServerRequestResponse<PaginableServerResponse<NotificationResponse>>(paginableServerResponse, null);

        return serverRequestResponse;
    }

    /**
     * Creates a param object for sending in our request.
     */
    public static ServerRequestParams createGetNotificationsServerRequestParams(final String notificationId,
            int perPage, int pageNumber) {
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair(PARAM_NOTIFICATIONID, notificationId));
        // Numbers are sent as decimal strings. For example, perPage 20 and pageNumber 2 give
        // perpage=20 and pagenumber=2.
        urlParams.add(new BasicNameValuePair(PARAM_PERPAGE, Integer.toString(perPage)));
        urlParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, Integer.toString(pageNumber)));

        ServerRequestParams serverRequestParams = new ServerRequestParams(null, urlParams, null);

        return serverRequestParams;
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {
        return (errorCode == null);
    }
}
