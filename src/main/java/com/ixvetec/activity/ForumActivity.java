package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.model.beans.ForumDisplayResponse;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.ForumDisplayServerRequest;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.SubforumsHeaderViewAdapter;
import com.ixvetec.view.UpdatableArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One forum (extra "forumid"; none = the root forum): its subforums in the list header and its
 * threads as rows; the menu leads to notifications, messages, search and the user's profile.
 */
public class ForumActivity extends BaseActivity {

	public static final String EXTRA_FORUMID = "forumid";

	private static final int PER_PAGE = 20;

	private String forumId;
	private ListView listView;
	private View header;
	private ThreadTitleAdapter threadAdapter;
	private SubforumsHeaderViewAdapter subforumsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		forumId = getIntent().getStringExtra(EXTRA_FORUMID);
		listView = findViewById(R.id.forum_list);
		subforumsAdapter = new SubforumsHeaderViewAdapter(this);
		threadAdapter = new ThreadTitleAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Thread) {
					NavigationActivityHelper.startThread(ForumActivity.this, (Thread) item);
				}
			}
		});
		load();
	}

	private void load() {
		runRequest(new ForumDisplayServerRequest(),
				ForumDisplayServerRequest.createServerRequestParams(forumId, 1, PER_PAGE),
				new ScreenListener<PaginableServerResponse<ForumDisplayResponse>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<ForumDisplayResponse> result) {
						show(result == null ? null : result.getResponseContent());
					}
				}, true);
	}

	private void show(ForumDisplayResponse response) {
		List<Forum> subforums = null;
		List<Thread> threads = null;
		if (response != null) {
			Forum forum = response.getForum();
			if (forum != null) {
				if (forum.getTitle() != null) {
					setTitle(forum.getTitle());
				}
				if (forum.getForumid() != null) {
					forumId = forum.getForumid();
				}
			}
			subforums = response.getSubforums();
			threads = response.getThreads();
		}
		if (subforums != null && !subforums.isEmpty()) {
			View view = subforumsAdapter.getView(subforums, header, listView);
			if (header == null) {
				header = view;
				listView.addHeaderView(header, null, false);
			}
		}
		if (listView.getAdapter() == null) {
			listView.setAdapter(threadAdapter);
		}
		threadAdapter.updateItems(threads);
		// "No threads" only when the screen would otherwise be empty.
		findViewById(R.id.forum_empty_text).setVisibility(
				threadAdapter.isEmpty() && header == null ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_forum, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.forum_menu_notifications:
			startActivity(new Intent(this, NotificationsActivity.class));
			return true;
		case R.id.forum_menu_messages:
			startActivity(new Intent(this, PMFoldersActivity.class));
			return true;
		case R.id.forum_menu_search_all:
			startSearch(SearchActivity.TYPE_ALL);
			return true;
		case R.id.forum_menu_search_blogs:
			startSearch(SearchActivity.TYPE_BLOGS);
			return true;
		case R.id.forum_menu_search_articles:
			startSearch(SearchActivity.TYPE_ARTICLES);
			return true;
		case R.id.forum_menu_search_popular:
			startSearch(SearchActivity.TYPE_POPULAR);
			return true;
		case R.id.forum_menu_search_forum:
			startSearch(SearchActivity.TYPE_FORUM);
			return true;
		case R.id.forum_menu_profile:
			NavigationActivityHelper.startProfile(this, ServicesManager.getAuthenticator().getUserId());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void startSearch(String searchType) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(SearchActivity.EXTRA_SEARCHTYPE, searchType);
		intent.putExtra(SearchActivity.EXTRA_FORUMID, forumId);
		startActivity(intent);
	}

	/** Rows showing each thread's title. */
	private class ThreadTitleAdapter extends UpdatableArrayAdapter<Thread> {

		ThreadTitleAdapter() {
			super(ForumActivity.this, R.layout.row_thread_title, new ArrayList<Thread>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) (convertView instanceof TextView ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.row_thread_title, parent, false));
			view.setText(getItem(position).getThreadtitle());
			return view;
		}
	}
}
