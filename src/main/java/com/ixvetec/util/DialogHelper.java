/*
 * Creates and shows alert and progress dialogs for an Activity. onCreateDialog maps the integer
 * ids declared here to a titled alert or a spinning progress dialog. It passes any other id on as
 * a string resource for an untitled message. The showDialog overloads build an error-titled alert
 * from a plain message or an AppError's user message and show it at once, unless the activity is
 * finishing.
 */
package com.ixvetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;

/**
 * Helper for various Dialog components.
 */
public class DialogHelper {

	
	public static final int CONNECTING_PROGRESS_DIALOG = 1;
	public static final int LOADING_PROGRESS_DIALOG = 2;
	public static final int OPERATION_WAS_CANCELED = 3;
	public static final int ENTER_SEARCH_TEXT = 4;
	public static final int SEARCH_NO_MATCHES = 5;
	public static final int WORDS_VERY_COMMON  = 6;
	public static final int INGRESE_USERNAME_PASSWORD = 1004;
	
	
	public static Dialog onCreateDialog(Activity account, int id) {
		Dialog currentDialog;
		switch (id) {
		case CONNECTING_PROGRESS_DIALOG:
			// The connecting dialog cannot be dismissed with back, while the loading dialog in the
			// next case can.
			currentDialog = createProgressDialog(account, R.string.progress_dialog_connecting_message, false);
			break;
		case LOADING_PROGRESS_DIALOG:
			currentDialog = createProgressDialog(account, R.string.progress_dialog_loading_message, true);
			break;
		case OPERATION_WAS_CANCELED:
			currentDialog = createAlertDialog(account, R.string.dialog_login_title, R.string.operation_was_canceled_error_message);
			break;
		case ENTER_SEARCH_TEXT:
			currentDialog = createAlertDialog(account, R.string.dialog_search_title, R.string.dialog_enter_search_text);
			break;
		case SEARCH_NO_MATCHES:
			currentDialog = createAlertDialog(account, R.string.dialog_search_title, R.string.dialog_no_matches_text);
			break;
		case WORDS_VERY_COMMON:
			currentDialog = createAlertDialog(account, R.string.dialog_search_title, R.string.words_very_common_error_message);
			break;
		case INGRESE_USERNAME_PASSWORD:
			currentDialog = createAlertDialog(account, R.string.dialog_login_title, R.string.dialog_ingrese_username_password_message);
			break;
		default:
			// Any id not matched above is used directly as the message's string resource id, so
			// callers must pass a valid R.string value here.
			currentDialog = createAlertDialog(account, id);
		}

		return currentDialog;
	}

	public static void showDialog(Activity account, String error) {
		// Dont show errors if account is finishing
		if (!account.isFinishing()) {
			Dialog dialog = createAlertDialog(account, account.getString(R.string.dialog_error_title), error);
			dialog.show();
		}
	}

	public static void showDialog(Activity account,	AppError error) {
		// Delegates with the localized error title, so both AppError overloads share the finishing
		// check in the three-argument version.
		showDialog(account, account.getString(R.string.dialog_error_title), error);
	}
	
	public static void showDialog(Activity account,	String title, AppError error) {
		// Dont show errors if account is finishing
		if (!account.isFinishing()) {
			Dialog dialog = createAlertDialog(account, title, error.getUserMessage());
			dialog.show();
		}
	}
	
	/**
	 * Each alert builder adds the system alert icon and an OK button with no listener, so pressing
	 * it just dismisses the dialog.
	 */
	protected static Dialog createAlertDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context)
		.setTitle(title)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_ok_button_text,null)
		.create();
	}
	
	protected static Dialog createAlertDialog(Context context, int titleID, int messageID) {
		return new AlertDialog.Builder(context)
		.setTitle(titleID)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(messageID)
		.setPositiveButton(R.string.dialog_ok_button_text,null)
		.create();
	}
	
	/**
	 * Same as the builder above but without a title; onCreateDialog uses it for ids it does not
	 * recognise.
	 */
	protected static Dialog createAlertDialog(Context context, int messageID) {
		return new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(messageID)
		.setPositiveButton(R.string.dialog_ok_button_text,null)
		.create();
	}



	protected static Dialog createProgressDialog(Activity account, int messageID, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(account);
		dialog.setMessage(account.getString(messageID));
		// Indeterminate mode shows a spinner with no progress value, since no progress is ever
		// reported to it.
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
