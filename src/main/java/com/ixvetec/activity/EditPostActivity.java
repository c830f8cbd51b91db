package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Post;
import com.ixvetec.server.requests.apimethods.EditUpdatePostServerRequest;
import com.ixvetec.util.ServicesManager;

import java.util.UUID;

/**
 * Edit form of one post (extras as ForumPostActivity): title and message prefilled; Save sends
 * editpost_updatepost and closes with RESULT_OK on success.
 */
public class EditPostActivity extends BaseActivity {

	private Post post;
	private String forumPass;
	private EditText titleEdit;
	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_post);
		setTitle(R.string.edit_post_title);
		Intent intent = getIntent();
		post = (Post) intent.getSerializableExtra(Post.class.getName());
		forumPass = intent.getStringExtra(ForumPostsList.EXTRA_FORUMPASS);
		if (post == null) {
			finish();
			return;
		}
		titleEdit = findViewById(R.id.edit_post_title_edit);
		messageEdit = findViewById(R.id.edit_post_message_edit);
		if (savedInstanceState == null) {
			titleEdit.setText(post.getTitle() == null ? "" : post.getTitle());
			String message = post.getMessage_bbcode();
			if (message == null) {
				message = post.getMessage_plain();
			}
			messageEdit.setText(message == null ? "" : message);
		}
		findViewById(R.id.edit_post_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String userId = ServicesManager.getAuthenticator().getUserId();
		String postHash = UUID.randomUUID().toString().replace("-", "");
		runRequest(new EditUpdatePostServerRequest(),
				EditUpdatePostServerRequest.createServerRequestParams(userId, post.getPostid(),
						titleEdit.getText().toString(), null, messageEdit.getText().toString(), forumPass, null, postHash),
				new ScreenListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean result) {
						setResult(RESULT_OK);
						finish();
					}
				}, true);
	}
}
