/*
 * Builds the search_process parameters for a blog search sorted by dateline in descending order.
 * Sending the request and reading the returned searchid are handled by SearchProcessServerRequest.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.ContentTypes;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request to search_process to start the blog search procedure and obtain the
 * searchid needed for the search_showresults operation
 * 
 */
public class SearchBlogProcessServerRequest extends SearchProcessServerRequest {


    private static final String KEY_ORDER_PARAM = "order";

    private static final String VALUE_ORDER_PARAM = "descending";

    private static final String KEY_SORTBY_PARAM = "sortby";

    private static final String VALUE_SORTBY_PARAM = "dateline";

    private static final String KEY_TYPE_PARAM = "type[]";

    private static final String VALUE_SEARCH_TYPE_PARAM = "0";

    private static final String KEY_SEARCH_TYPE_PARAM = "search_type";

    private static final String KEY_QUERY_PARAM = "query";

    public static ServerRequestParams createRequestParams(final String searchQuery) {

        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
        // The blog entry content type comes from the configuration held by the authenticator, so
        // that configuration must be available before this method is called.
        ContentTypes contentTypes = ServicesManager.getAuthenticator().getConfigurationInfo().getContenttypes();


        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));
        // type[] is added only when the configuration has a non-empty blog entry type. Otherwise
        // the request carries no type[] field at all.
        if (!StringUtils.isEmpty(contentTypes.getBlogEntry())) {

            postParameters.add(new BasicNameValuePair(KEY_TYPE_PARAM, contentTypes.getBlogEntry()));
        }
        

        postParameters.add(new BasicNameValuePair(KEY_SORTBY_PARAM, VALUE_SORTBY_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_ORDER_PARAM, VALUE_ORDER_PARAM));
        // The query is always added, even when null or empty, unlike the content search, which
        // drops an empty query.
        postParameters.add(new BasicNameValuePair(KEY_QUERY_PARAM, searchQuery));
        postParameters.add(new BasicNameValuePair(REQUEST_TIMEOUT_PARAM, String.valueOf(REQUEST_TIMEOUT_VALUE)));


        ServerRequestParams requestParams = new ServerRequestParams(null, postParameters, null);

        return requestParams;
    }

}
