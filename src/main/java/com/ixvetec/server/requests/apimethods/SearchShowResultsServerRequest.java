/*
 * Base class for fetching one page of search_showresults for a searchid obtained from
 * search_process. Subclasses choose the result type T. This class sends the POST, treats both a
 * null code and searchnoresults as success, and parses the paging block from the response object.
 * The two static builders differ only in whether a page number is sent.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchShowResultsServerRequest<T> extends PaginableServerRequest<T> {

    private static final String SHOW_RESULTS_METHOD_NAME = "search_showresults";
    private static final String SEARCH_ID = "searchid";
    private static final String PARAM_PAGENUMBER = "pagenumber";
    private static final String ERROR_CODE_NO_RESULTS = "searchnoresults";

    /**
     * Creates a new instance of {@link #SearchShowResultsServerRequest}.
     */
    public SearchShowResultsServerRequest() {
        super(SHOW_RESULTS_METHOD_NAME, HTTPMethod.POST);
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {
        // Treating searchnoresults as success lets an empty search produce a normal response
        // instead of an error. The comparison is case-sensitive.
        return errorCode == null || errorCode.equals(ERROR_CODE_NO_RESULTS);
    }

    @Override
    protected ServerRequestResponse<PaginableServerResponse<T>> parseOutput(
            JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {

        T response = null;
        PageNav pageNav = null;
        // RESPONSE_JSON_FIELD is inherited from PaginableServerRequest. When that field is missing
        // or JSON null, pageNav stays null.
        if (!jsonObject.isNull(RESPONSE_JSON_FIELD)) {
            JSONObject jsonResponse = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
            pageNav = super.parsePageNav(jsonResponse);
        }

        PaginableServerResponse<T> paginableServerResponse = new PaginableServerResponse<T>(response, pageNav);

        ServerRequestResponse<PaginableServerResponse<T>> serverRequestResponse = new ServerRequestResponse<PaginableServerResponse<T>>(
                paginableServerResponse, null);

        return serverRequestResponse;
    }

    /**
     * Create a ServerRequestParams object for the SearchShowResultsServerRequest.
     * 
     * @param searchId : searchId parameter needed
     */
    public static ServerRequestParams createSearchShowResultsParams(String searchId, int currentPage) {
        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();

        postParameters.add(new BasicNameValuePair(SEARCH_ID, searchId));
        // currentPage is sent as its decimal text, so 3 gives pagenumber=3. No range check is
        // made.
        postParameters.add(new BasicNameValuePair(PARAM_PAGENUMBER, "" + currentPage));
        postParameters.add(new BasicNameValuePair(SearchProcessServerRequest.REQUEST_TIMEOUT_PARAM, String.valueOf(SearchProcessServerRequest.REQUEST_TIMEOUT_VALUE)));

        ServerRequestParams serverRequestParams = new ServerRequestParams(null, postParameters, null);

        return serverRequestParams;
    }

    /**
     * Builds the same fields as createSearchShowResultsParams, but without pagenumber.
     */
    public static ServerRequestParams createSearchShowResultsParamsNoPage(String searchId) {
        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();

        postParameters.add(new BasicNameValuePair(SEARCH_ID, searchId));
        postParameters.add(new BasicNameValuePair(SearchProcessServerRequest.REQUEST_TIMEOUT_PARAM, String.valueOf(SearchProcessServerRequest.REQUEST_TIMEOUT_VALUE)));

        ServerRequestParams serverRequestParams = new ServerRequestParams(null, postParameters, null);

        return serverRequestParams;
    }
}
