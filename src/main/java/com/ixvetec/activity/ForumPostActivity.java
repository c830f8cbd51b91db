package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.PostContentWithAttachmentViewAdapter;

/**
 * One post (extras: the Post, the thread and the forum password): its HTML message, link
 * attachment, signature and attachments; an Edit button when the post can be edited.
 */
public class ForumPostActivity extends BaseActivity {

	private static final int REQUEST_EDIT = 1;

	private Post post;
	private Thread thread;
	private String forumPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post);
		Intent intent = getIntent();
		post = (Post) intent.getSerializableExtra(Post.class.getName());
		thread = (Thread) intent.getSerializableExtra(ForumPostsList.EXTRA_THREAD);
		forumPass = intent.getStringExtra(ForumPostsList.EXTRA_FORUMPASS);
		if (post == null) {
			finish();
			return;
		}
		if (thread != null && thread.getThreadtitle() != null) {
			setTitle(thread.getThreadtitle());
		}

		TextView title = findViewById(R.id.post_screen_title_text);
		if (StringUtils.isEmpty(post.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(post.getTitle());
		}
		((TextView) findViewById(R.id.post_screen_author_text)).setText(
				getString(R.string.post_screen_by, post.getUsername(), post.getLongFormattedPostDate()));

		ViewGroup content = findViewById(R.id.post_screen_content);
		PostContentWithAttachmentViewAdapter contentAdapter = new PostContentWithAttachmentViewAdapter(this, null);
		content.addView(contentAdapter.getView(post, null, content));

		View edit = findViewById(R.id.post_screen_edit_button);
		edit.setVisibility(post.canEdit() ? View.VISIBLE : View.GONE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent editIntent = new Intent(ForumPostActivity.this, EditPostActivity.class);
				editIntent.putExtra(Post.class.getName(), post);
				editIntent.putExtra(ForumPostsList.EXTRA_THREAD, thread);
				editIntent.putExtra(ForumPostsList.EXTRA_FORUMPASS, forumPass);
				startActivityForResult(editIntent, REQUEST_EDIT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			// Back to the thread, which reloads and shows the new text.
			setResult(RESULT_OK);
			finish();
		}
	}
}
