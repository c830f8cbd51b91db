/*
 * Runs a search in two steps and shows its results. startSearch checks the query and picks the
 * process request and parameters for searchType. On success it stores the returned search id and
 * loads page 1. loadResults and the paging bar then request pages of that same id, and showResults
 * fills the adapter or reports no matches. SearchListener gives both steps the same error
 * handling, and a tapped row goes through threadIdOf and titleOf to open its thread.
 */
package com.ixvetec.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.apimethods.SearchBlogProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchCmsProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchHomeProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchPostProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchResultsServerRequest;
import com.ixvetec.server.requests.apimethods.SearchShowResultsServerRequest;
import com.ixvetec.server.requests.apimethods.SearchThreadProcessServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.UpdatableArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen (extras "searchtype": all, blogs, articles, popular, forum or thread;
 * "forumid", "threadid"). A search_process request of the type's kind gives a search id whose
 * results are then shown page by page; a result opens its thread. Popular articles are searched
 * right away, without a query.
 */
public class SearchActivity extends BaseActivity {

	public static final String EXTRA_SEARCHTYPE = "searchtype";
	public static final String EXTRA_FORUMID = "forumid";
	public static final String EXTRA_THREADID = "threadid";

	/**
	 * A missing type becomes TYPE_ALL in onCreate; any other unknown value gets the "all" title
	 * and the home search, but the kind group stays hidden.
	 */
	public static final String TYPE_ALL = "all";
	public static final String TYPE_BLOGS = "blogs";
	public static final String TYPE_ARTICLES = "articles";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_FORUM = "forum";
	public static final String TYPE_THREAD = "thread";

	private String searchType;
	private String forumId;
	private String threadId;

	private EditText queryEdit;
	private RadioGroup kindGroup;
	private ResultsAdapter adapter;
	private View pagingBar;

	/**
	 * Id returned by the process request; every results page is asked for with it, and it stays
	 * null until the first search succeeds.
	 */
	private String searchId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		searchType = getIntent().getStringExtra(EXTRA_SEARCHTYPE);
		if (StringUtils.isEmpty(searchType)) {
			searchType = TYPE_ALL;
		}
		forumId = getIntent().getStringExtra(EXTRA_FORUMID);
		threadId = getIntent().getStringExtra(EXTRA_THREADID);
		setTitle(titleFor(searchType));

		queryEdit = findViewById(R.id.search_query_edit);
		kindGroup = findViewById(R.id.search_kind_group);
		// The username or tag choice only affects the "all" search, so the group is shown only
		// there.
		kindGroup.setVisibility(TYPE_ALL.equals(searchType) ? View.VISIBLE : View.GONE);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		ListView list = findViewById(R.id.search_results_list);
		adapter = new ResultsAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openResult(adapter.getItem(position));
			}
		});

		pagingBar = findViewById(R.id.paging_bar);
		// Hidden until a page of results arrives; clearResults hides it again.
		pagingBar.setVisibility(View.GONE);
		setUpPagingBar(new PageLoader() {
			@Override
			public void load(int page) {
				loadResults(page);
			}
		});

		// The popular search needs no text, so the query bar is hidden and the search starts as
		// soon as the screen is created.
		if (TYPE_POPULAR.equals(searchType)) {
			findViewById(R.id.search_query_bar).setVisibility(View.GONE);
			startSearch();
		}
	}

	private int titleFor(String type) {
		if (TYPE_BLOGS.equals(type)) {
			return R.string.searchscreen_title_blogs;
		} else if (TYPE_ARTICLES.equals(type)) {
			return R.string.searchscreen_title_articles;
		} else if (TYPE_POPULAR.equals(type)) {
			return R.string.searchscreen_title_popular;
		} else if (TYPE_FORUM.equals(type)) {
			return R.string.searchscreen_title_forum;
		} else if (TYPE_THREAD.equals(type)) {
			return R.string.searchscreen_title_thread;
		}
		return R.string.searchscreen_title_all;
	}

	/** Starts the search_process request of this screen's type; an empty query is refused. */
	private void startSearch() {
		String query = queryEdit.getText().toString().trim();
		boolean popular = TYPE_POPULAR.equals(searchType);
		// Only the popular search may run with an empty query; a query of only spaces trims to
		// empty and is refused with a dialog.
		if (!popular && StringUtils.isEmpty(query)) {
			showDialog(DialogHelper.ENTER_SEARCH_TEXT);
			return;
		}

		SearchProcessServerRequest request;
		ServerRequestParams params;
		if (popular) {
			request = new SearchCmsProcessServerRequest();
			params = SearchCmsProcessServerRequest.createPopularRequestParams();
		} else if (TYPE_ARTICLES.equals(searchType)) {
			request = new SearchCmsProcessServerRequest();
			params = SearchCmsProcessServerRequest.createRequestParams(query);
		} else if (TYPE_BLOGS.equals(searchType)) {
			request = new SearchBlogProcessServerRequest();
			params = SearchBlogProcessServerRequest.createRequestParams(query);
		} else if (TYPE_FORUM.equals(searchType)) {
			List<Forum> forums = new ArrayList<Forum>();
			// Without a forum id, the thread search gets an empty forum list.
			if (!StringUtils.isEmpty(forumId)) {
				Forum forum = new Forum();
				forum.setForumid(forumId);
				forums.add(forum);
			}
			request = new SearchThreadProcessServerRequest();
			params = SearchThreadProcessServerRequest.createSearchThreadRequestParams(forums, query);
		} else if (TYPE_THREAD.equals(searchType)) {
			request = new SearchPostProcessServerRequest();
			params = SearchPostProcessServerRequest.createRequestParams(threadId, query);
		} else {
			// getCheckedRadioButtonId gives -1 when nothing is checked, so neither flag is set and
			// the search runs as a text search.
			int checked = kindGroup.getCheckedRadioButtonId();
			boolean username = checked == R.id.search_kind_username;
			boolean tag = checked == R.id.search_kind_tag;
			request = new SearchHomeProcessServerRequest();
			params = SearchHomeProcessServerRequest.createSearchHomeRequestParams(new ArrayList<String>(), query,
					!username && !tag, username, tag, "dateline", "0", "descending", "after");
		}

		runRequest(request, params, new SearchListener<String>() {
			@Override
			public void onServerRequestSuccess(String result) {
				// A new search replaces the id, so paging afterwards walks only the latest
				// search's results.
				searchId = result;
				loadResults(1);
			}
		}, true);
	}

	/** Shows one page of the current search's results. */
	private void loadResults(final int page) {
		// page is final so the listener can pass it on to showResults with the reply.
		runRequest(new SearchResultsServerRequest(),
				SearchShowResultsServerRequest.createSearchShowResultsParams(searchId, page),
				new SearchListener<PaginableServerResponse<List<ActivityItem>>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<List<ActivityItem>> result) {
						showResults(page, result);
					}
				}, true);
	}

	private void showResults(int page, PaginableServerResponse<List<ActivityItem>> result) {
		List<ActivityItem> items = result == null ? null : result.getResponseContent();
		// An empty page is handled like a no-results error: the list and paging bar are cleared
		// and the same dialog is shown.
		if (items == null || items.isEmpty()) {
			clearResults();
			showDialog(DialogHelper.SEARCH_NO_MATCHES);
			return;
		}
		adapter.updateItems(items);
		pagingBar.setVisibility(View.VISIBLE);
		// result cannot be null here, because a non-empty items list came from it.
		showPaging(result.getPageInfo(), page);
	}

	private void clearResults() {
		adapter.updateItems(null);
		pagingBar.setVisibility(View.GONE);
	}

	/**
	 * Listener of a search request: no matches and too common words clear the results and get
	 * their own dialogs; other errors go to showError.
	 */
	private abstract class SearchListener<T> extends ScreenListener<T> {

		@Override
		public void onServerRequestError(AppError error) {
			// A no-results or invalid-term error from a page request also clears results that were
			// already shown.
			String code = error.getCode();
			if (ErrorCodes.SEARCH_NO_RESULTS.equals(code)) {
				clearResults();
				showDialog(DialogHelper.SEARCH_NO_MATCHES);
			} else if (ErrorCodes.SEARCH_INVALID_TERM.equals(code)) {
				clearResults();
				showDialog(DialogHelper.WORDS_VERY_COMMON);
			} else {
				showError(error);
			}
		}
	}

	/** Opens the thread of a result (results without a thread do nothing). */
	private void openResult(ActivityItem item) {
		// A result with neither thread info nor post info, or with an empty id, is ignored.
		String id = threadIdOf(item);
		if (StringUtils.isEmpty(id)) {
			return;
		}
		// The full name is needed because the bean class named Thread would otherwise clash with
		// java.lang.Thread.
		com.ixvetec.model.beans.Thread thread = new com.ixvetec.model.beans.Thread();
		thread.setThreadid(id);
		thread.setThreadtitle(titleOf(item));
		NavigationActivityHelper.startThread(this, thread);
	}

	static String threadIdOf(ActivityItem item) {
		// Thread info wins when it has an id; otherwise the post's thread id is returned as is,
		// even if empty, and openResult then drops it.
		if (item.getThreadinfo() != null && !StringUtils.isEmpty(item.getThreadinfo().getThreadid())) {
			return item.getThreadinfo().getThreadid();
		}
		if (item.getPostinfo() != null) {
			return item.getPostinfo().getThreadid();
		}
		return null;
	}

	static String titleOf(ActivityItem item) {
		// The first non-null title in the order thread, node, blog, album, forum is used; the
		// forum title itself may still be null.
		if (item.getThreadinfo() != null && item.getThreadinfo().getTitle() != null) {
			return item.getThreadinfo().getTitle();
		}
		if (item.getNodeInfo() != null && item.getNodeInfo().getTitle() != null) {
			return item.getNodeInfo().getTitle();
		}
		if (item.getBloginfo() != null && item.getBloginfo().getTitle() != null) {
			return item.getBloginfo().getTitle();
		}
		if (item.getAlbuminfo() != null && item.getAlbuminfo().getTitle() != null) {
			return item.getAlbuminfo().getTitle();
		}
		if (item.getForuminfo() != null) {
			return item.getForuminfo().getTitle();
		}
		return null;
	}

	static String snippetOf(ActivityItem item) {
		// Previews are tried post first, then thread, article, blog text, blog and message; a null
		// return hides the snippet view.
		if (item.getPostinfo() != null && item.getPostinfo().getPreview() != null) {
			return item.getPostinfo().getPreview();
		}
		if (item.getThreadinfo() != null && item.getThreadinfo().getPreview() != null) {
			return item.getThreadinfo().getPreview();
		}
		if (item.getArticleinfo() != null && item.getArticleinfo().getPreview() != null) {
			return item.getArticleinfo().getPreview();
		}
		if (item.getBlogtextinfo() != null && item.getBlogtextinfo().getPreview() != null) {
			return item.getBlogtextinfo().getPreview();
		}
		if (item.getBloginfo() != null && item.getBloginfo().getPreview() != null) {
			return item.getBloginfo().getPreview();
		}
		if (item.getMessageinfo() != null) {
			return item.getMessageinfo().getPreview();
		}
		return null;
	}

	/** Result rows: title and snippet of each item. */
	private static class ResultsAdapter extends UpdatableArrayAdapter<ActivityItem> {

		ResultsAdapter(Context context) {
			// Starts with an empty list; rows arrive through updateItems.
			super(context, R.layout.row_search_result, new ArrayList<ActivityItem>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses convertView when given, inflating the row layout only when there is none.
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.row_search_result, parent, false);
			}
			ActivityItem item = getItem(position);
			String snippet = snippetOf(item);
			((TextView) row.findViewById(R.id.search_result_title)).setText(titleOf(item));
			TextView snippetText = row.findViewById(R.id.search_result_snippet);
			snippetText.setText(snippet);
			// A null or empty snippet collapses its view, so the row shows only the title.
			snippetText.setVisibility(StringUtils.isEmpty(snippet) ? View.GONE : View.VISIBLE);
			return row;
		}
	}
}
