package com.ixvetec.model.helper;

import com.ixvetec.server.requests.PaginableServerResponse;

import java.util.List;

/**
 * Takes the list of rows (T) out of a paged answer whose content is an R.
 */
public interface ListExtractor<T, R> {

	List<T> getList(PaginableServerResponse<R> response);
}
