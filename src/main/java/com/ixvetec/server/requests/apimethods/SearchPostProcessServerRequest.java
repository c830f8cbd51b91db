/*
 * Builds search_process parameters for searching the posts of one thread, with showposts 1 and
 * contenttypeid 1 plus the given thread id and query. Sending the request and reading the searchid
 * are handled by SearchProcessServerRequest.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchPostProcessServerRequest extends SearchProcessServerRequest{

    private static final String KEY_CONTENTTYPEID_PARAM = "contenttypeid";
    private static final String KEY_SEARCH_TYPE_PARAM = "search_type";
    private static final String KEY_QUERY_PARAM = "query";
    
    private static final String SEARCHTHREADID_TYPE_PARAM = "searchthreadid";
    private static final String KEY_SHOWPOSTS_PARAM = "showposts";

    private static final String VALUE_CONTENTTYPEID_PARAM = "1";
    private static final String VALUE_SEARCH_TYPE_PARAM = "1";
    private static final String VALUE_SHOWPOSTS_PARAM = "1";
    


    /**
     * Each call returns a new params object. The searchid obtained with it is the input that
     * SearchShowResultsServerRequest needs.
     */
    public static ServerRequestParams createRequestParams(final String threadid, final String searchQuery) {

        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();


        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_SHOWPOSTS_PARAM, VALUE_SHOWPOSTS_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_CONTENTTYPEID_PARAM, VALUE_CONTENTTYPEID_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));
        // The thread id goes in searchthreadid and the query in query, and both are added even
        // when null.
        postParameters.add(new BasicNameValuePair(SEARCHTHREADID_TYPE_PARAM, threadid));
        postParameters.add(new BasicNameValuePair(KEY_QUERY_PARAM, searchQuery));
        postParameters.add(new BasicNameValuePair(REQUEST_TIMEOUT_PARAM, String.valueOf(REQUEST_TIMEOUT_VALUE)));


        ServerRequestParams requestParams = new ServerRequestParams(null, postParameters, null);

        return requestParams;
    }



}
