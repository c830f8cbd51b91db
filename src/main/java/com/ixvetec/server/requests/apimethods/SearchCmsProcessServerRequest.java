/*
 * Builds search_process parameters for a search over one fixed type[] value, sorted by views in
 * descending order. Sending the request and reading the searchid are handled by
 * SearchProcessServerRequest. createPopularRequestParams runs the same search with no query text.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request to search_process to start the search procedure and obtain the
 * searchid needed for the search_showresults operation
 * 
 */
public class SearchCmsProcessServerRequest extends SearchProcessServerRequest {

    private static final String VALUE_TYPE_PARAM = "18";

    private static final String KEY_ORDER_PARAM = "order";

    private static final String VALUE_ORDER_PARAM = "descending";

    private static final String KEY_SORTBY_PARAM = "sortby";

    private static final String VALUE_SORTBY_PARAM = "views";

    private static final String KEY_TYPE_PARAM = "type[]";

    private static final String VALUE_SEARCH_TYPE_PARAM = "0";

    private static final String KEY_SEARCH_TYPE_PARAM = "search_type";

    private static final String KEY_QUERY_PARAM = "query";

    public static ServerRequestParams createPopularRequestParams() {
        // A null query makes createRequestParams leave out the query field. The result carries
        // only the search type, type, sort, order and timeout fields.
        return createRequestParams(null);
    }

    public static ServerRequestParams createRequestParams(final String searchQuery) {

        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();


        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_TYPE_PARAM, VALUE_TYPE_PARAM));


        postParameters.add(new BasicNameValuePair(KEY_SORTBY_PARAM, VALUE_SORTBY_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_ORDER_PARAM, VALUE_ORDER_PARAM));
        // A null or empty query omits the query field instead of sending it blank.
        if (!StringUtils.isEmpty(searchQuery)) {
            postParameters.add(new BasicNameValuePair(KEY_QUERY_PARAM, searchQuery));
        }
        // The timeout field name and value are the constants shared through
        // SearchProcessServerRequest.
        postParameters.add(new BasicNameValuePair(REQUEST_TIMEOUT_PARAM, String.valueOf(REQUEST_TIMEOUT_VALUE)));
        
        ServerRequestParams requestParams = new ServerRequestParams(null, postParameters, null);

        return requestParams;
    }

}
