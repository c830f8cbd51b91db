/*
 * Feeds a thread's post list to a list view, handing each row to one of two view adapters by item
 * type: polls go to a PollItemViewAdapter and posts to a ShowThreadItemViewAdapter. Moderate mode,
 * the thread with its page count, and the forum pass are forwarded to the post adapter only. The
 * poll adapter gets just the vote listener.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixvetec.build_5414.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Poll;
import com.ixvetec.model.beans.Post;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends ModerateArrayAdapter<Post> {
	
	private ShowThreadItemViewAdapter postViewAdapter;
	private PollItemViewAdapter pollViewAdapter;

	public PostListAdapter(Activity activity, com.ixvetec.model.beans.Thread thread, DownloadImageListener avatarDownloadImageListener, CompoundButton.OnCheckedChangeListener checkedListener, PollView.PollViewListener pollViewListener) {
		// Starts with an empty list, to be filled later.
		this(activity, thread, avatarDownloadImageListener, new ArrayList<Post>(), checkedListener, pollViewListener);
	}

	public PostListAdapter(Activity activity, com.ixvetec.model.beans.Thread thread, DownloadImageListener avatarDownloadImageListener, List<Post> items, CompoundButton.OnCheckedChangeListener checkedListener, PollView.PollViewListener pollViewListener) {
		// The base adapter gets the application context, while both view adapters get the activity
		// itself.
		super(activity.getApplicationContext(), R.id.title_text, items);
		postViewAdapter = new ShowThreadItemViewAdapter(activity, avatarDownloadImageListener, thread, checkedListener);
		pollViewAdapter = new PollItemViewAdapter(activity, pollViewListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// The Poll test comes first, so any item that is a Poll is drawn by the poll adapter
		// before the Post test is tried. Any other item returns convertView unchanged.
		if (item instanceof Poll) {
			convertView = pollViewAdapter.getView((Poll)item, convertView, parent);
		} else if (item instanceof Post) {
			convertView = postViewAdapter.getView((Post)item, convertView, parent);
		}
		return convertView;
	}

	@Override
	public void setModerateMode(boolean moderateMode) {
		postViewAdapter.setModerateMode(moderateMode);
	}

	@Override
	public boolean isModerateMode() {
		// Reads the flag back from the post adapter, which is the only place it is kept.
		return postViewAdapter.isModerateMode();
	}

	public void setThread(com.ixvetec.model.beans.Thread thread, int totalPages) {
		postViewAdapter.setThread(thread, totalPages);
	}

	public void setForumPass(String forumPass) {
		postViewAdapter.setForumPass(forumPass);
	}
}
