package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestListener;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

/**
 * Start screen: checks the demo (expired: message and close; no forum info yet: the forum URL and
 * API key form), configures the services and then logs in; success opens the root forum.
 */
public class LauncherActivity extends BaseActivity {

	private TextView messageText;
	private View forumInfoForm;
	private View loginForm;
	private ServerRequestListener<Boolean> loginListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		messageText = findViewById(R.id.launcher_message_text);
		forumInfoForm = findViewById(R.id.launcher_forum_info_form);
		loginForm = findViewById(R.id.launcher_login_form);

		if (NetworkConfig.isDemoExpired(this)) {
			// The trial is over: say so and close, with no way to the forum-info form.
			String message = getString(R.string.launcher_demo_expired_message);
			messageText.setText(message);
			messageText.setVisibility(View.VISIBLE);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (NetworkConfig.isMissingForumInfo(this)) {
			showForumInfoForm();
		} else {
			NetworkConfig.configure(this);
			showLoginForm();
		}
	}

	private void showForumInfoForm() {
		forumInfoForm.setVisibility(View.VISIBLE);
		loginForm.setVisibility(View.GONE);
		findViewById(R.id.launcher_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveForumInfo();
			}
		});
	}

	private void saveForumInfo() {
		String url = textOf(R.id.launcher_forum_url_edit);
		String key = textOf(R.id.launcher_api_key_edit);
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
			messageText.setText(R.string.launcher_forum_info_missing);
			messageText.setVisibility(View.VISIBLE);
			return;
		}
		messageText.setVisibility(View.GONE);
		NetworkConfig.setDemoForumInfo(this, url, key);
		showLoginForm();
	}

	private void showLoginForm() {
		forumInfoForm.setVisibility(View.GONE);
		loginForm.setVisibility(View.VISIBLE);
		findViewById(R.id.launcher_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		if (loginListener != null) {
			return;
		}
		String username = textOf(R.id.launcher_username_edit);
		String password = textOf(R.id.launcher_password_edit);
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			showDialog(DialogHelper.INGRESE_USERNAME_PASSWORD);
			return;
		}
		showDialog(DialogHelper.CONNECTING_PROGRESS_DIALOG);
		loginListener = new ServerRequestListener<Boolean>() {
			@Override
			public void onServerRequestSuccess(Boolean result) {
				if (loginDone(this)) {
					if (Boolean.TRUE.equals(result)) {
						startActivity(new Intent(LauncherActivity.this, ForumActivity.class));
						finish();
					} else {
						showError(new AppError(ErrorCodes.BADLOGIN));
					}
				}
			}

			@Override
			public void onServerRequestError(AppError error) {
				if (loginDone(this)) {
					showError(error);
				}
			}

			@Override
			public void onServerRequestCanceled() {
				loginDone(this);
			}
		};
		ServicesManager.getAuthenticator().login(username, password, loginListener);
	}

	/** Ends the login state; false when this answer is stale or the screen is gone. */
	private boolean loginDone(Object listener) {
		if (listener != loginListener || isFinishing()) {
			return false;
		}
		loginListener = null;
		try {
			dismissDialog(DialogHelper.CONNECTING_PROGRESS_DIALOG);
		} catch (IllegalArgumentException e) {
			// not shown
		}
		return true;
	}

	private String textOf(int editTextId) {
		return ((EditText) findViewById(editTextId)).getText().toString().trim();
	}

	@Override
	protected void onDestroy() {
		if (loginListener != null) {
			ServerRequest.cancelRequestsForListener(loginListener);
			loginListener = null;
		}
		super.onDestroy();
	}
}
