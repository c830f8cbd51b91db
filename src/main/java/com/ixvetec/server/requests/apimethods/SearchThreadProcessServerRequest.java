/*
 * Builds search_process parameters for a thread search with showposts 0 and contenttypeid 1,
 * limited to the given list of forums. Sending the request and reading the searchid are handled by
 * SearchProcessServerRequest.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchThreadProcessServerRequest extends SearchProcessServerRequest {


    private static final String KEY_CONTENTTYPEID_PARAM = "contenttypeid";
    private static final String KEY_SEARCH_TYPE_PARAM = "search_type";
    private static final String KEY_QUERY_PARAM = "query";

    private static final String FORUMCHOICE_ARRAY_PARAM = "forumchoice[]";
    private static final String KEY_SHOWPOSTS_PARAM = "showposts";

    private static final String VALUE_CONTENTTYPEID_PARAM = "1";
    private static final String VALUE_SEARCH_TYPE_PARAM = "1";
    private static final String VALUE_SHOWPOSTS_PARAM = "0";

    /**
     * forums must not be null, and each element must be non-null because getForumid is called on
     * it. An empty list sends no forumchoice[] field at all.
     */
    public static ServerRequestParams createSearchThreadRequestParams(List<Forum> forums, final String searchQuery) {

        List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();


        postParameters.add(new BasicNameValuePair(KEY_SEARCH_TYPE_PARAM, VALUE_SEARCH_TYPE_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_SHOWPOSTS_PARAM, VALUE_SHOWPOSTS_PARAM));
        postParameters.add(new BasicNameValuePair(KEY_CONTENTTYPEID_PARAM, VALUE_CONTENTTYPEID_PARAM));
        // The query is sent as given, even when null.
        postParameters.add(new BasicNameValuePair(KEY_QUERY_PARAM, searchQuery));
        postParameters.add(new BasicNameValuePair(REQUEST_TIMEOUT_PARAM, String.valueOf(REQUEST_TIMEOUT_VALUE)));


        // one forumchoice[] entry per forum to search in
        for (Forum f : forums) {
            // Entries keep the list's order. For example, forums with ids 3 and 7 add
            // forumchoice[]=3 and then forumchoice[]=7.
            postParameters.add(new BasicNameValuePair(FORUMCHOICE_ARRAY_PARAM, f.getForumid()));
        }


        ServerRequestParams requestParams = new ServerRequestParams(null, postParameters, null);

        return requestParams;
    }

}
