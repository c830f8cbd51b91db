package com.ixvetec.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;
import com.ixvetec.build_5414.R;

/**
 * Button that connects the app to Facebook, or disconnects it when already connected; its text
 * shows which of the two a tap does. Usable from layout XML; call init before use.
 */
public class FbLoginButton extends Button implements View.OnClickListener {

	/**
	 * All four stay null until init.
	 */
	private Activity activity;
	private int activityCode;
	private Facebook facebook;
	private String[] permissions;

	public FbLoginButton(Context context) {
		super(context);
	}

	public FbLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FbLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activity, int activityCode, Facebook facebook, String[] permissions) {
		this.activity = activity;
		this.activityCode = activityCode;
		this.facebook = facebook;
		this.permissions = permissions;
		// Only init installs the click listener, so a tap before init does nothing.
		setOnClickListener(this);
		refresh(facebook);
	}

	/**
	 * Shows whether the given session is connected.
	 */
	public void refresh(Facebook facebook) {
		// The text names the action a tap will take.
		setText(facebook.isSessionValid() ? R.string.facebook_disconnect : R.string.facebook_connect);
	}

	@Override
	public void onClick(View view) {
		if (facebook.isSessionValid()) {
			// Clearing the stored token keeps the next restore from bringing the session back.
			facebook.logout(getContext());
			SessionStore.clear(getContext());
			refresh(facebook);
		} else {
			facebook.authorize(activity, permissions, activityCode, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// Saved only on completion; otherwise the stored session and the text stay
					// unchanged.
					SessionStore.save(facebook, getContext());
					refresh(facebook);
				}
			});
		}
	}
}
