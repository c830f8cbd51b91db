/*
 * Composes and sends a private message. onCreate wires the Send button and, only on a fresh start
 * with a user id extra, asks the server for that member so the recipient field shows a user name.
 * send validates the trimmed fields, then sends them. On success it sets the two
 * shared-preferences flags that PMListActivity and PMFoldersActivity read on resume, shows a toast
 * and closes the screen.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.server.requests.apimethods.MemberServerRequest;
import com.ixvetec.server.requests.apimethods.SendPMServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.util.StringUtils;

/**
 * The new private message form (extra "userid" of the recipient): recipient, title and message.
 * The recipient's name is looked up from the user id. An empty field is refused; a sent message marks the Sent list
 * and the folder list for reload.
 */
public class PMNewMessageActivity extends BaseActivity {

	public static final String EXTRA_USERID = "userid";

	private EditText recipientEdit;
	private EditText titleEdit;
	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_new_message);
		setTitle(R.string.pmscreen_new_title);

		recipientEdit = findViewById(R.id.pm_recipient_edit);
		titleEdit = findViewById(R.id.pm_title_edit);
		messageEdit = findViewById(R.id.pm_message_edit);
		findViewById(R.id.pm_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		String userId = getIntent().getStringExtra(EXTRA_USERID);
		// Skipped after a recreation (savedInstanceState non-null), so a recipient the user
		// already typed or edited is kept rather than fetched again.
		if (!StringUtils.isEmpty(userId) && savedInstanceState == null) {
			loadRecipientName(userId);
		}
	}

	/** Fills the recipient field with the user name of the given member. */
	private void loadRecipientName(String userId) {
		runRequest(new MemberServerRequest(), MemberServerRequest.createServerRequestParams(userId),
				new ScreenListener<MemberInfo>() {
					@Override
					public void onServerRequestSuccess(MemberInfo member) {
						// Fills the field only while it is still empty, so text typed before the
						// reply arrives is not overwritten.
						if (member != null && StringUtils.isEmpty(recipientEdit.getText().toString())) {
							recipientEdit.setText(member.getUsername());
						}
					}
				}, true);
	}

	private void send() {
		// The trimmed values are both checked and sent, so a field of only spaces counts as empty
		// and surrounding spaces never reach the server.
		String recipient = recipientEdit.getText().toString().trim();
		String title = titleEdit.getText().toString().trim();
		String message = messageEdit.getText().toString().trim();
		// Checks run recipient, then title, then message; only the first empty field gets a dialog
		// and nothing is sent.
		if (StringUtils.isEmpty(recipient)) {
			DialogHelper.showDialog(this, getString(R.string.pmscreen_empty_recipient));
			return;
		}
		if (StringUtils.isEmpty(title)) {
			DialogHelper.showDialog(this, getString(R.string.pmscreen_empty_title));
			return;
		}
		if (StringUtils.isEmpty(message)) {
			DialogHelper.showDialog(this, getString(R.string.pmscreen_empty_message));
			return;
		}
		runRequest(new SendPMServerRequest(), SendPMServerRequest.createServerRequestParams(recipient, title, message),
				new ScreenListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean result) {
						// The flags are written before finish, so the list screens see them in
						// their onResume once this screen closes.
						SharedPreferencesHelper.setPreference(PMNewMessageActivity.this, "pmListSentDirty", true);
						SharedPreferencesHelper.setPreference(PMNewMessageActivity.this, "pmFolderListDirty", true);
						Toast.makeText(PMNewMessageActivity.this, R.string.pmscreen_sent, Toast.LENGTH_SHORT).show();
						finish();
					}
				}, true);
	}
}
