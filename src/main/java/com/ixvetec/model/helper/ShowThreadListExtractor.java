/*
 * Gets the posts from a paged thread response, or returns null when the response or its content is
 * missing.
 */
package com.ixvetec.model.helper;

import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.server.requests.PaginableServerResponse;

import java.util.List;

public class ShowThreadListExtractor implements ListExtractor<Post, ShowThreadResponse> {
	
	@Override
	public List<Post> getList(PaginableServerResponse<ShowThreadResponse> response) {
		List<Post> items = null;
		if(response != null){
			ShowThreadResponse showThreadResponse = response.getResponseContent();
			if(showThreadResponse != null){
				items = showThreadResponse.getPostbits();
				// The poll goes in front of the posts only when there is no page info or the page
				// number is at most 1, so page 2 gets no poll.
				if (showThreadResponse.getPoll() != null && 
						(response.getPageInfo() == null || response.getPageInfo().getPageNumber() <= 1)) {
					items.add(0, showThreadResponse.getPoll());
				}
			}
		}
		return items;
	}

}
