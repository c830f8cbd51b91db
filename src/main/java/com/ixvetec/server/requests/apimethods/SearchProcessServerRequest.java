/*
 * Base class for the search_process requests. Subclasses only add static builders for the POST
 * fields, while this class sends the call and reads the searchid from the show object of the
 * reply. That id is what SearchShowResultsServerRequest needs to fetch pages of results. The class
 * also holds the timeout field name and value that the builders add.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to search_process to start the search procedure and obtain the
 * searchid needed for the search_showresults operation
 * 
 */
public abstract class SearchProcessServerRequest extends ServerRequest<String> {

    private static final String SEARCH_PROCESS_METHOD_NAME = "search_process";
    private static final String SEARCH_ID = "searchid";
    private static final String SUCCESS_CODE = "search";
    private static final String JSON_PROPERTY_SHOW = "show";

    public static final String REQUEST_TIMEOUT_PARAM = "request_timeout";
    /**
     * This value is sent as its decimal text, giving request_timeout=120000.
     */
    public static final int REQUEST_TIMEOUT_VALUE = 120000;

    /**
     * Creates a new instance of {@link SearchProcessServerRequest}.
     */
    public SearchProcessServerRequest() {
        super(SEARCH_PROCESS_METHOD_NAME, HTTPMethod.POST);
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {
        // Success is signalled by the code search, not by a null code. A reply with no error code
        // therefore counts as a failure here.
        return SUCCESS_CODE.equals(errorCode);
    }

    @Override
    protected ServerRequestResponse<String> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
            throws JSONException {
        // getJSONObject throws JSONException when show is absent, so a reply without it fails
        // during parsing instead of reaching the checks below.
        JSONObject show = jsonObject.getJSONObject(JSON_PROPERTY_SHOW);
        String searchid = null;
        AppError appError = null;
        if (show != null) {
            searchid = show.getString(SEARCH_ID);
        }

        if (searchid == null) {
            appError = new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE);
        }
        ServerRequestResponse<String> response = new ServerRequestResponse<String>(searchid,
                appError);

        return response;
    }
}
