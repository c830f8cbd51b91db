/*
 * Builds search_process parameters for a general search in which the caller picks the content
 * types, which keys the query text is sent under, and the sort, date, before/after and order
 * settings. Sending the request and reading the searchid are handled by
 * SearchProcessServerRequest.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeProcessServerRequest extends SearchProcessServerRequest {

    private static final String PARAM_TAG = "tag";

    private static final String PARAM_SEARCHUSER = "searchuser";

    private static final String PARAM_QUERY = "query";

    private static final String PARAM_ORDER = "order";

    private static final String KEY_BEFOREAFTER_PARAM = "beforeafter";

    private static final String KEY_SEARCHDATE_PARAM = "searchdate";

    private static final String KEY_SORTBY_PARAM = "sortby";

    private static final String KEY_TYPE_PARAM = "type[]";

    private static final String VALUE_SEARCH_TYPE_PARAM = "0";

    private static final String KEY_SEARCH_TYPE_PARAM = "search_type";

    public static ServerRequestParams createSearchHomeRequestParams(List<String> types, String query, boolean keyword,
            boolean username, boolean tag, String sortby, String searchdate, String order, String beforeafter) {

        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();

        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));

        // types must not be null or the loop throws. Null entries are skipped, and every other
        // entry adds its own type[] field, so two types give two type[] fields.
        for (String type : types) {
            if (type != null) {
                postParameters.add(new BasicNameValuePair(KEY_TYPE_PARAM, type));
            }
        }

        // The same query text can go out under as many as three keys: keyword sends it as query,
        // username as searchuser, and tag as tag. For example, keyword and tag both true send the
        // text under query and under tag. With all three false, no query text is sent.
        if (keyword) {
            postParameters.add(new BasicNameValuePair(PARAM_QUERY, query));
        }

        if (username) {
            postParameters.add(new BasicNameValuePair(PARAM_SEARCHUSER, query));
        }

        if (tag) {
            postParameters.add(new BasicNameValuePair(PARAM_TAG, query));
        }

        // These four fields are added even when their values are null, since nothing here checks
        // them.
        postParameters.add(new BasicNameValuePair(KEY_SORTBY_PARAM, sortby));
        postParameters.add(new BasicNameValuePair(KEY_SEARCHDATE_PARAM, searchdate));
        postParameters.add(new BasicNameValuePair(KEY_BEFOREAFTER_PARAM, beforeafter));
        postParameters.add(new BasicNameValuePair(PARAM_ORDER, order));
        postParameters.add(new BasicNameValuePair(REQUEST_TIMEOUT_PARAM, String.valueOf(REQUEST_TIMEOUT_VALUE)));


        ServerRequestParams requestParams = new ServerRequestParams(null, postParameters, null);

        return requestParams;
    }

}
