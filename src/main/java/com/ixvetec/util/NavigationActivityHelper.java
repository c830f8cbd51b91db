/*
 * Each method builds an explicit Intent for one screen, puts the id or object that screen reads as
 * an extra, and starts it from the given context. No flags are added and nothing is returned, so
 * callers pass an activity context.
 */
package com.ixvetec.util;

import android.content.Context;
import android.content.Intent;

import com.ixvetec.activity.ForumActivity;
import com.ixvetec.activity.ForumPostsList;
import com.ixvetec.activity.PMActivity;
import com.ixvetec.activity.PMNewMessageActivity;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.model.beans.Thread;

/**
 * Starts the app's screens with the extras they read.
 */
public class NavigationActivityHelper {

	public static void startProfile(Context context, String userid) {
		Intent intent = new Intent(context, ProfileAboutList.class);
		intent.putExtra(ProfileAboutList.EXTRA_USERID, userid);
		context.startActivity(intent);
	}

	public static void startPMActivity(Context context, String pmid, int folderid) {
		Intent intent = new Intent(context, PMActivity.class);
		intent.putExtra(PMActivity.EXTRA_PMID, pmid);
		// Unlike the other extras this key is a literal, so the PM screen must read "folderid"
		// with exactly this spelling.
		intent.putExtra("folderid", folderid);
		context.startActivity(intent);
	}

	/**
	 * Opens the new-message form addressed to the given user.
	 */
	public static void startPMNewMessageForm(Context context, String userid) {
		Intent intent = new Intent(context, PMNewMessageActivity.class);
		intent.putExtra(PMNewMessageActivity.EXTRA_USERID, userid);
		context.startActivity(intent);
	}

	public static void startThread(Context context, Thread thread) {
		Intent intent = new Intent(context, ForumPostsList.class);
		// The whole Thread object travels in the intent, so it must stay serializable or
		// parcelable for this putExtra overload to apply.
		intent.putExtra(ForumPostsList.EXTRA_THREAD, thread);
		context.startActivity(intent);
	}

	public static void startForum(Context context, String forumid) {
		Intent intent = new Intent(context, ForumActivity.class);
		intent.putExtra(ForumActivity.EXTRA_FORUMID, forumid);
		context.startActivity(intent);
	}
}
