/*
 * Shows one private message fetched by its id and lets the user answer its sender. onCreate binds
 * the views and wires the Reply button, then loadMessage asks the server for the message. On
 * success showMessage fills the views and keeps the message in a field. reply later reads the
 * sender's user id from that field to open the form.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateMessage;
import com.ixvetec.server.requests.apimethods.ShowPMServerRequest;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;
import com.ixvetec.util.bbcode.HtmlHelper;

/**
 * One private message (extra "pmid"): title, sender, recipients, date and text,
 * with a Reply button that opens the new-message form for the sender.
 */
public class PMActivity extends BaseActivity {

	public static final String EXTRA_PMID = "pmid";

	private TextView titleText;
	private TextView fromText;
	private TextView toText;
	private TextView dateText;
	private TextView messageText;
	private View replyButton;
	/**
	 * Set only once a message has loaded; until then it stays null and a Reply tap does nothing.
	 */
	private PrivateMessage message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm);

		titleText = findViewById(R.id.pm_title_text);
		fromText = findViewById(R.id.pm_from_text);
		toText = findViewById(R.id.pm_to_text);
		dateText = findViewById(R.id.pm_date_text);
		messageText = findViewById(R.id.pm_message_text);
		replyButton = findViewById(R.id.pm_reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});

		// A missing "pmid" extra gives null here, which is passed on to the request parameters as
		// is.
		loadMessage(getIntent().getStringExtra(EXTRA_PMID));
	}

	private void loadMessage(String pmid) {
		runRequest(new ShowPMServerRequest(), ShowPMServerRequest.createServerRequestParams(pmid),
				new ScreenListener<PrivateMessage>() {
					@Override
					public void onServerRequestSuccess(PrivateMessage result) {
						showMessage(result);
					}
				}, true);
	}

	private void showMessage(PrivateMessage pm) {
		// A null result leaves the screen as laid out and leaves message unset.
		if (pm == null) {
			return;
		}
		message = pm;
		setTitle(pm.getTitle());
		titleText.setText(pm.getTitle());
		fromText.setText(getString(R.string.pmscreen_from, pm.getFromusername()));
		toText.setText(getString(R.string.pmscreen_to, pm.getRecipients()));
		dateText.setText(pm.getFormattedDate());
		HtmlHelper.bbCodeToView(messageText, pm.getMessage());
		// No reply to one's own message (a message of the Sent folder).
		boolean fromMe = pm.getFromuserid() != null
				&& pm.getFromuserid().equals(ServicesManager.getAuthenticator().getUserId());
		// The button is hidden when the sender id is empty or equals the logged-in user's id; for
		// example, sender "42" seen by user "42" hides it, while user "7" sees it.
		replyButton.setVisibility(StringUtils.isEmpty(pm.getFromuserid()) || fromMe ? View.GONE : View.VISIBLE);
	}

	/** Opens the new-message form for the sender. */
	private void reply() {
		if (message != null) {
			NavigationActivityHelper.startPMNewMessageForm(this, message.getFromuserid());
		}
	}
}
