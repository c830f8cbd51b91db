package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Poll;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.helper.ShowThreadListExtractor;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.ShowThreadServerRequest;
import com.ixvetec.server.requests.apimethods.VotePollServerRequest;
import com.ixvetec.util.LastReadPostHelper;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.PollView;
import com.ixvetec.view.PostListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One thread, a page of posts at a time (poll first on page 1); opens on the last-read page and
 * post, has a moderate mode with a checked count and a search in the thread; reloads the page
 * when shown again (e.g. after an edit).
 */
public class ForumPostsList extends BaseActivity {

	public static final String EXTRA_THREAD = "com.ixvetec.activity.ForumPostsList.thread";
	public static final String EXTRA_FORUMPASS = "com.ixvetec.activity.ForumPostsList.forumpass";

	private static final int PER_PAGE = 10;

	private Thread thread;
	private int page = 1;
	/** Post to scroll to once its page has loaded, or null. */
	private String postToSelect;

	private PostListAdapter adapter;
	private ListView listView;
	private TextView checkedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_posts_list);
		thread = (Thread) getIntent().getSerializableExtra(EXTRA_THREAD);
		if (thread == null) {
			thread = new Thread();
		}
		if (thread.getThreadtitle() != null) {
			setTitle(thread.getThreadtitle());
		}

		listView = findViewById(R.id.posts_list);
		checkedText = findViewById(R.id.posts_list_checked_text);

		adapter = new PostListAdapter(this, thread, null, checkedListener, pollListener);
		adapter.setForumPass(getIntent().getStringExtra(EXTRA_FORUMPASS));
		listView.setAdapter(adapter);

		setUpPagingBar(new PageLoader() {
			@Override
			public void load(int requestedPage) {
				ForumPostsList.this.load(requestedPage);
			}
		});

		// Back to the page and post read last time.
		int savedPage = LastReadPostHelper.getLastReadPage(this, thread.getThreadid());
		postToSelect = LastReadPostHelper.getLastReadPostId(this, thread.getThreadid());
		showPaging(page, 1);
		load(savedPage > 0 ? savedPage : 1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows edits made meanwhile; stays on the post that was opened.
		postToSelect = LastReadPostHelper.getLastReadPostId(this, thread.getThreadid());
		load(page);
	}

	private void load(final int requestedPage) {
		runRequest(new ShowThreadServerRequest(),
				ShowThreadServerRequest.createServerRequestParams(thread.getThreadid(), requestedPage, PER_PAGE),
				new ScreenListener<PaginableServerResponse<ShowThreadResponse>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<ShowThreadResponse> result) {
						show(result, requestedPage);
					}
				}, true);
	}

	private void show(PaginableServerResponse<ShowThreadResponse> result, int requestedPage) {
		page = showPaging(result == null ? null : result.getPageInfo(), requestedPage);
		if (result != null) {
			ShowThreadResponse content = result.getResponseContent();
			if (content != null && content.getThread() != null) {
				Thread loaded = content.getThread();
				if (StringUtils.isEmpty(thread.getThreadtitle()) && loaded.getThreadtitle() != null) {
					thread.setThreadtitle(loaded.getThreadtitle());
					setTitle(thread.getThreadtitle());
				}
			}
		}
		List<Post> posts = new ShowThreadListExtractor().getList(result);
		if (posts == null) {
			posts = new ArrayList<Post>();
		}
		adapter.setThread(thread, page);
		adapter.updateItems(posts);
		updateCheckedCount();

		if (postToSelect != null) {
			for (int i = 0; i < posts.size(); i++) {
				if (postToSelect.equals(posts.get(i).getPostid())) {
					listView.setSelection(i);
					break;
				}
			}
			postToSelect = null;
		}
	}

	/** Shows how many posts of the page are checked, while moderate mode is on. */
	private void updateCheckedCount() {
		int checked = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			Post post = adapter.getItem(i);
			if (!(post instanceof Poll) && post.isCheckedForModerate()) {
				checked++;
			}
		}
		checkedText.setText(getString(R.string.posts_list_checked_count, checked));
		checkedText.setVisibility(adapter.isModerateMode() ? View.VISIBLE : View.GONE);
	}

	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateCheckedCount();
		}
	};

	private final PollView.PollViewListener pollListener = new PollView.PollViewListener() {
		@Override
		public void onVote(PollView pollView, Poll poll, List<String> selectedOptionsIds) {
			runRequest(new VotePollServerRequest(),
					VotePollServerRequest.createServerRequestParams(poll.getId(),
							new ArrayList<String>(selectedOptionsIds), poll.isMultipleSelect()),
					new ScreenListener<Boolean>() {
						@Override
						public void onServerRequestSuccess(Boolean result) {
							load(page);
						}
					}, true);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_forum_posts_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem moderate = menu.findItem(R.id.posts_list_menu_moderate);
		if (moderate != null) {
			moderate.setChecked(adapter.isModerateMode());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.posts_list_menu_moderate:
			boolean moderate = !adapter.isModerateMode();
			adapter.setModerateMode(moderate);
			item.setChecked(moderate);
			adapter.notifyDataSetChanged();
			updateCheckedCount();
			return true;
		case R.id.posts_list_menu_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra(SearchActivity.EXTRA_SEARCHTYPE, SearchActivity.TYPE_THREAD);
			intent.putExtra(SearchActivity.EXTRA_THREADID, thread.getThreadid());
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
