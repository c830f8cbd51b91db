/*
 * Exercises, under Robolectric and after a real login against the test server, the profile, avatar
 * upload and account-connect button, private-message folders and sending, and the search screens.
 * It also covers the plain builders and the adapter these screens use. Most tests start from
 * forum(), which logs in as alice and returns the forum screen. Each further screen is reached
 * through a menu item or NavigationActivityHelper, and the test takes the next started activity.
 * Freshness of the PM lists rests on boolean "Dirty" flags in shared preferences: opening a
 * message sets them and resuming a list clears its own. Search tests check both the sent
 * parameters and the visible result rows.
 */
package com.ixvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.activity.ForumActivity;
import com.ixvetec.activity.ForumPostsList;
import com.ixvetec.activity.PMActivity;
import com.ixvetec.activity.PMFoldersActivity;
import com.ixvetec.activity.PMListActivity;
import com.ixvetec.activity.PMNewMessageActivity;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.activity.SearchActivity;
import com.ixvetec.build_5414.R;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.PrivateMessageListItem;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.apimethods.SearchBlogProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchCmsProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchHomeProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchShowResultsServerRequest;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.view.PrivateMessagesViewAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/** Profile, avatar, Facebook, private messages, sending one, search, and the rules they rest on. */
public class ProfileMessagesSearchTest extends AppTestSupport {

	/**
	 * Base64 image data that the avatar test decodes into a cache file and returns as the picker's
	 * result.
	 */
	private static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void profileShowsPanelRowsAndSendPmOnlyForOthers() {
		ForumActivity forum = forum();
		// Another user, bob (userid "3"): his panel rows and the send-PM button are all in the
		// visible text.
		ProfileAboutList bob = profile(forum, "3");
		String text = screenText(bob);
		for (String s : new String[] { "bob", "Member", "About", "Location", "Oslo", "Interests", "Cooking, chess",
				app().getString(R.string.profile_sendpm_button) }) {
			assertTrue(text, text.contains(s));
		}
		ProfileAboutList own = ownProfile(forum);
		assertTrue(screenText(own).contains("Moderator"));
		// On the user's own profile the role reads Moderator and the send-PM button is GONE.
		assertEquals(View.GONE, own.findViewById(R.id.sendpm_button).getVisibility());
	}

	@Test
	public void ownAvatarTapPicksAnImageAndUploadShowsTheNewAvatar() throws Exception {
		ProfileAboutList own = ownProfile(forum());
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// With a camera present, tapping the avatar opens a choice dialog and starts no activity
		// yet.
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tap(own, R.id.avatar);
		assertEquals(app().getString(R.string.album_dialog_new_photo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(own).getNextStartedActivity());

		// Without a camera, the tap goes straight to an image picker for any image type.
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		tap(own, R.id.avatar);
		Intent pick = shadowOf(own).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File png = new File(app().getCacheDir(), "picked.png");
		Files.write(png.toPath(), Base64.getDecoder().decode(PNG_1X1));
		// Hand the picker's result back as if the user chose picked.png; settle() lets the upload
		// and the reload finish.
		shadowOf(own).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		// Version 1 means exactly one upload was stored for userid "2".
		assertEquals(1, server.avatarVersion("2"));
		ImageView avatar = (ImageView) own.findViewById(R.id.avatar);
		// The view's tag carries the avatar path with the new version as ?v=1, so the view points
		// at the uploaded image.
		assertEquals("image/avatar/2.png?v=1", avatar.getTag());
		assertEquals(1, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // the picked 1x1 image
	}

	@Test
	public void facebookButtonConnectsAndDisconnectsOnOwnProfileOnly() {
		ForumActivity forum = forum();
		TextView fb = (TextView) ownProfile(forum).findViewById(R.id.connect_facebook_button);
		// On the user's own profile the connect button is shown and starts out offering to
		// connect.
		assertEquals(View.VISIBLE, fb.getVisibility());
		assertEquals(app().getString(R.string.facebook_connect), fb.getText().toString());
		// Connecting flips the label and stores an access token in the "facebook-session"
		// preferences.
		tap(fb);
		assertEquals(app().getString(R.string.facebook_disconnect), fb.getText().toString());
		SharedPreferences session = app().getSharedPreferences("facebook-session", 0);
		assertNotNull(session.getString("access_token", null));

		fb = (TextView) ownProfile(forum).findViewById(R.id.connect_facebook_button); // restored session
		assertEquals(app().getString(R.string.facebook_disconnect), fb.getText().toString());
		// Disconnecting flips the label back and removes the stored token.
		tap(fb);
		assertEquals(app().getString(R.string.facebook_connect), fb.getText().toString());
		assertNull(session.getString("access_token", null));
		// On another user's profile the button is GONE.
		assertEquals(View.GONE, profile(forum, "3").findViewById(R.id.connect_facebook_button).getVisibility());
	}

	@Test
	public void pmFoldersOpenMessagesAndListsReloadWhenDirty() {
		ForumActivity forum = forum();
		assertTrue(forum.onOptionsItemSelected(new RoboMenuItem(R.id.forum_menu_messages)));
		PMFoldersActivity folders = next(forum, PMFoldersActivity.class);
		PMListActivity inbox = openFolder(folders, "Inbox");
		String text = screenText(inbox);
		assertTrue(text, text.contains("Meeting notes") && text.contains("From bob on") && text.contains("From carol on"));
		// "Hi" is unread in the inbox, so its row shows the unread icon.
		assertEquals(View.VISIBLE, row(inbox, "Hi").findViewById(R.id.unread_icon).getVisibility());

		tap(row(inbox, "Hi"));
		PMActivity pm = next(inbox, PMActivity.class);
		assertTrue(screenText(pm).contains("are you coming to the meetup"));
		// Reading one message marks the inbox list, the sent list and the folder list as needing a
		// reload.
		assertTrue(flag("pmListInboxDirty") && flag("pmListSentDirty") && flag("pmFolderListDirty"));
		// Resuming the inbox reloads it and clears its own flag. The reloaded row hides the icon
		// as INVISIBLE, which keeps its space.
		backTo(inbox);
		assertFalse(flag("pmListInboxDirty"));
		assertEquals(View.INVISIBLE, row(inbox, "Hi").findViewById(R.id.unread_icon).getVisibility());

		// The Sent Items folder words its rows as "To", not "From".
		text = screenText(openFolder(folders, "Sent Items"));
		assertTrue(text, text.contains("Re: lunch") && text.contains("To bob on"));
	}

	@Test
	public void sendPmFromProfileRefusesEmptyTitleAndShowsInSent() {
		ForumActivity forum = forum();
		// The sent list (folderid -1) is opened first so that it sits underneath and can be
		// resumed after sending.
		PMListActivity sent = launch(PMListActivity.class, new Intent(app(), PMListActivity.class).putExtra("folderid", -1));
		ProfileAboutList bob = profile(forum, "3");
		tap(bob, R.id.sendpm_button);
		PMNewMessageActivity form = next(bob, PMNewMessageActivity.class);
		// The form opened from bob's profile comes with his username already in the recipient
		// field.
		assertEquals("bob", ((EditText) form.findViewById(R.id.pm_recipient_edit)).getText().toString());
		type(form, R.id.pm_message_edit, "See you on Saturday.");
		tap(form, R.id.pm_send_button);
		// A missing title is refused locally: the dialog appears and no private_insertpm call is
		// made.
		assertEquals(app().getString(R.string.pmscreen_empty_title), dialogText());
		assertFalse(server.lastMethods().contains("private_insertpm"));

		type(form, R.id.pm_title_edit, "Meetup");
		tap(form, R.id.pm_send_button);
		// With a title, sending finishes the form, and the server records the message both in
		// alice's sent titles and in bob's inbox.
		assertTrue(form.isFinishing());
		assertEquals("Meetup", server.sentTitles("alice").get(0));
		assertTrue(server.inbox("bob").contains("Meetup"));
		backTo(sent);
		// Resuming the sent list reloads it, so the new message appears.
		assertTrue(screenText(sent).contains("Meetup"));
	}

	@Test
	public void searchKindsShowResultsAndAResultOpensItsThread() {
		ForumActivity forum = forum();
		// "piano" matches both a thread and a post. The first row opens thread "10".
		SearchActivity all = search(forum, R.id.forum_menu_search_all, "piano");
		String text = screenText(all);
		assertTrue(text, text.contains("Welcome to the forum") && text.contains("I tried the piano once"));
		ListView list = (ListView) all.findViewById(R.id.search_results_list);
		// Clicks the first on-screen row, at position 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ForumPostsList thread = next(all, ForumPostsList.class);
		// The thread reaches ForumPostsList as a Serializable extra under this fully qualified
		// key.
		assertEquals("10", ((Thread) thread.getIntent().getSerializableExtra(
				"com.ixvetec.activity.ForumPostsList.thread")).getThreadid());
		assertTrue(screenText(thread).contains("Welcome everyone!"));

		// Each kind must show its own match and must not show an item that belongs to another
		// kind, so a wrong search type is caught.
		assertResults(search(forum, R.id.forum_menu_search_blogs, "hiking"), "Hiking in the Alps", "Welcome");
		assertResults(search(forum, R.id.forum_menu_search_articles, "photos"), "How to take better photos", "Hiking");
		// Popular takes no query: search() only opens the screen, and the results must load on
		// their own.
		assertResults(search(forum, R.id.forum_menu_search_popular, null), "Server maintenance window", "Hiking");
		assertResults(search(forum, R.id.forum_menu_search_forum, "camera"), "Camera recommendations", "Forum news");
		// Search is also reachable from the thread screen's menu.
		assertResults(search(thread, R.id.posts_list_menu_search, "chess"), "I like cooking and chess", "Camera");
	}

	@Test
	public void searchDialogsForEmptyNoMatchesCommonWordsAndCancel() {
		ForumActivity forum = forum();
		// An empty query is refused before any search_process call.
		search(forum, R.id.forum_menu_search_all, "");
		assertEquals(app().getString(R.string.dialog_enter_search_text), dialogText());
		assertFalse(server.lastMethods().contains("search_process"));
		search(forum, R.id.forum_menu_search_all, "zebra");
		assertEquals(app().getString(R.string.dialog_no_matches_text), dialogText());
		// A query made only of very common words comes back with its own error text.
		search(forum, R.id.forum_menu_search_all, "the and");
		assertEquals(app().getString(R.string.words_very_common_error_message), dialogText());

		// A null query opens the screen without searching, so the test controls the tap itself.
		SearchActivity s = search(forum, R.id.forum_menu_search_all, null);
		type(s, R.id.search_query_edit, "piano");
		synchronized (server) { // the stub answers under this lock: the cancel comes before any answer
			s.findViewById(R.id.search_button).performClick();
			// Cancel the progress dialog while the request is blocked; idling the main looper runs
			// the cancel handling.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is released the late answer arrives, and it must be dropped.
		settle();
		assertEquals(app().getString(R.string.operation_was_canceled_error_message), dialogText());
		// Nothing was shown and the result fetch was never made.
		assertEquals(0, ((ListView) s.findViewById(R.id.search_results_list)).getAdapter().getCount());
		assertFalse(server.lastMethods().contains("search_showresults"));
	}

	@Test
	public void searchParamsBuilders() {
		login("alice", "alice123"); // the blog search reads the login's content types
		// Null entries in the type list are skipped: ["1", null, "15"] gives type[]=1&type[]=15.
		// The flags true, true, false add query= and searchuser=.
		assertEquals("search_type=0&type[]=1&type[]=15&query=cats&searchuser=cats&sortby=title&searchdate=7"
				+ "&beforeafter=before&order=ascending&request_timeout=120000", post(SearchHomeProcessServerRequest
				.createSearchHomeRequestParams(Arrays.asList("1", null, "15"), "cats", true, true, false, "title", "7",
						"ascending", "before")));
		// An empty type list adds no type[] at all. The flags false, false, true add only tag=.
		// Every builder ends with request_timeout=120000.
		assertEquals("search_type=0&tag=cats&sortby=dateline&searchdate=0&beforeafter=after&order=descending"
				+ "&request_timeout=120000", post(SearchHomeProcessServerRequest.createSearchHomeRequestParams(
				new ArrayList<String>(), "cats", false, false, true, "dateline", "0", "descending", "after")));
		// The tail that every blog search shares.
		String blog = "sortby=dateline&order=descending&query=alps&request_timeout=120000";
		// type[]=15 is the blog-entry content type taken from the login's configuration.
		assertEquals("search_type=0&type[]=15&" + blog, post(SearchBlogProcessServerRequest.createRequestParams("alps")));
		ServicesManager.getAuthenticator().getConfigurationInfo().getContenttypes().setBlogEntry("");
		// Blanking the blog-entry type drops the type[] parameter entirely.
		assertEquals("search_type=0&" + blog, post(SearchBlogProcessServerRequest.createRequestParams("alps")));
		// Popular is type 18, sorted by views in descending order.
		assertEquals("search_type=0&type[]=18&sortby=views&order=descending&request_timeout=120000",
				post(SearchCmsProcessServerRequest.createPopularRequestParams()));
		// With a page number pagenumber= is added; the NoPage variant sends only the searchid.
		assertEquals("searchid=7&pagenumber=3&request_timeout=120000",
				post(SearchShowResultsServerRequest.createSearchShowResultsParams("7", 3)));
		assertEquals("searchid=7&request_timeout=120000",
				post(SearchShowResultsServerRequest.createSearchShowResultsParamsNoPage("7")));
	}

	@Test
	public void pmRowJoinsRecipientsAndPicksToOrFromWording() {
		// A bare activity is enough context for the adapter.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PrivateMessagesViewAdapter rows = new PrivateMessagesViewAdapter(a);
		PrivateMessageListItem sent = new PrivateMessageListItem();
		// folderid -1 marks the item as sent, which selects "To" wording with the recipients
		// joined by ", ".
		sent.setFolderid(-1);
		for (String name : new String[] { "ann", "bob" }) {
			PrivateMessageListItem.RecipientInfo r = new PrivateMessageListItem.RecipientInfo();
			r.setUsername(name);
			sent.getRecipientinfos().add(r);
		}
		assertEquals("To ann, bob on ", usernameLine(rows.getView(sent, null, new FrameLayout(a))));
		// A default item is worded "From", with an empty name and date, which leaves two spaces
		// before "on".
		assertEquals("From  on ", usernameLine(rows.getView(new PrivateMessageListItem(), null, new FrameLayout(a))));
	}

	private ForumActivity forum() {
		// Every test that calls forum() starts with a full login as alice.
		return next(login("alice", "alice123"), ForumActivity.class);
	}

	private ProfileAboutList profile(Activity from, String userid) {
		// Starts the profile from any activity; next() then takes the started ProfileAboutList.
		NavigationActivityHelper.startProfile(from, userid);
		return next(from, ProfileAboutList.class);
	}

	private ProfileAboutList ownProfile(ForumActivity forum) {
		assertTrue(forum.onOptionsItemSelected(new RoboMenuItem(R.id.forum_menu_profile)));
		return next(forum, ProfileAboutList.class);
	}

	private PMListActivity openFolder(PMFoldersActivity folders, String name) {
		ListView list = (ListView) folders.findViewById(R.id.pm_folders_list);
		// Only rows currently laid out as children are searched. The click passes i as both
		// position and id.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleText(list.getChildAt(i)).contains(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return next(folders, PMListActivity.class);
			}
		}
		throw new AssertionError("no folder " + name);
	}

	private View row(PMListActivity pms, String title) {
		ListView list = (ListView) pms.findViewById(R.id.pm_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Needs an exact match on the row's title text, so "Hi" does not match longer titles.
			if (((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no message " + title);
	}

	/** The user comes back to a screen left open underneath (pause, then resume). */
	private void backTo(Activity a) {
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(a);
		ins.callActivityOnResume(a);
		// settle() lets any reload started by the resume finish before the test reads the screen.
		settle();
	}

	private SearchActivity search(Activity from, int menuId, String query) {
		assertTrue(from.onOptionsItemSelected(new RoboMenuItem(menuId)));
		SearchActivity s = next(from, SearchActivity.class);
		// A null query leaves the screen open without typing or tapping.
		if (query != null) {
			type(s, R.id.search_query_edit, query);
			tap(s, R.id.search_button);
		}
		return s;
	}

	private void assertResults(SearchActivity s, String shown, String notShown) {
		// Reads only the visible text of the result list, not the rest of the screen.
		String text = visibleText(s.findViewById(R.id.search_results_list));
		assertTrue(text, text.contains(shown) && !text.contains(notShown));
	}

	private boolean flag(String name) {
		// A flag that was never written reads as false.
		return SharedPreferencesHelper.getBooleanPreference(app(), name, false);
	}

	private static String usernameLine(View row) {
		return ((TextView) row.findViewById(R.id.username_and_date_text)).getText().toString();
	}

	private static String post(ServerRequestParams params) {
		StringBuilder out = new StringBuilder();
		for (BasicNameValuePair p : params.getPostParameters()) {
			// Joins the parameters as name=value with "&" in list order and without encoding, so
			// the expected strings above compare literally.
			out.append(out.length() == 0 ? "" : "&").append(p.getName()).append('=').append(p.getValue());
		}
		return out.toString();
	}
}
