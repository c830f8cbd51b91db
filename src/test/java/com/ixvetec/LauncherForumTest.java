/*
 * Drives the launcher and forum screens under Robolectric against the test server, and checks
 * NetworkConfig's demo-mode rules directly. The launcher first asks for a forum URL and API key,
 * then for a login. A successful login finishes the launcher and starts ForumActivity. Its
 * subforum rows, expand toggle and options menu are checked through the intents they start. Demo
 * state lives in shared preferences under "demoApiKey" and "demoTimestamp", so tests overwrite
 * those keys to force a wrong key or an expired window. One test reads back the per-call log files
 * written under external storage.
 */
package com.ixvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetec.activity.ForumActivity;
import com.ixvetec.activity.LauncherActivity;
import com.ixvetec.activity.NotificationsActivity;
import com.ixvetec.activity.PMFoldersActivity;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.activity.SearchActivity;
import com.ixvetec.build_5414.R;
import com.ixvetec.util.FileUtils;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The launcher, login, forum screen and API log, and NetworkConfig's demo rules. */
public class LauncherForumTest extends AppTestSupport {

	/**
	 * Length of the demo window in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000. The tests
	 * step one minute (60000 ms) to either side of it so that each outcome is hit.
	 */
	private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

	@Test
	public void demoSetupStoresForumInfoRefusesWrongKeyAndExpires() {
		// With no forum info stored, a fresh launcher shows only the forum-info form.
		LauncherActivity launcher = launch(LauncherActivity.class, null);
		assertShown(launcher, R.id.launcher_forum_info_form, true);
		assertShown(launcher, R.id.launcher_login_form, false);
		tap(launcher, R.id.launcher_save_button); // empty form: refused, form stays
		assertTrue(screenText(launcher).contains(app().getString(R.string.launcher_forum_info_missing)));
		// The refused save stored nothing, so the info still counts as missing.
		assertTrue(NetworkConfig.isMissingForumInfo(app()));

		type(launcher, R.id.launcher_forum_url_edit, server.getBaseUrl());
		type(launcher, R.id.launcher_api_key_edit, server.getApiKey());
		tap(launcher, R.id.launcher_save_button);
		assertShown(launcher, R.id.launcher_forum_info_form, false);
		assertShown(launcher, R.id.launcher_login_form, true);
		// After a valid save, the getters return exactly what was typed.
		assertEquals(server.getBaseUrl(), NetworkConfig.getSafeForumURL(app()));
		assertEquals(server.getApiKey(), NetworkConfig.getSafeApiKey(app()));

		// Wrong key: the server refuses the first call and login shows its error.
		SharedPreferencesHelper.setPreference(app(), "demoApiKey", "");
		// The test relies on the emptied demoApiKey bringing the forum-info form back, so a new
		// key can be entered.
		launcher = launch(LauncherActivity.class, null);
		type(launcher, R.id.launcher_forum_url_edit, server.getBaseUrl());
		type(launcher, R.id.launcher_api_key_edit, "wrong-key");
		tap(launcher, R.id.launcher_save_button);
		type(launcher, R.id.launcher_username_edit, "alice");
		type(launcher, R.id.launcher_password_edit, "alice123");
		tap(launcher, R.id.launcher_login_button);
		// The save itself accepted "wrong-key", so this error can only come from the server's
		// answer to the login attempt.
		assertEquals(app().getString(R.string.error_invalid_api_signature), dialogText());
		// The launcher stays open so the user can retry.
		assertFalse(launcher.isFinishing());

		// Expired demo: message, close, no form.
		SharedPreferencesHelper.setPreference(app(), "demoTimestamp", System.currentTimeMillis() - THREE_DAYS - 60000);
		launcher = launch(LauncherActivity.class, null);
		// An expired demo finishes the launcher at once but still leaves its message on screen,
		// with both forms hidden.
		assertTrue(launcher.isFinishing());
		assertTrue(screenText(launcher).contains(app().getString(R.string.launcher_demo_expired_message)));
		assertShown(launcher, R.id.launcher_forum_info_form, false);
		assertShown(launcher, R.id.launcher_login_form, false);
	}

	@Test
	public void loginRefusesEmptyFieldsAndBadPasswordThenOpensForum() {
		// A wrong password reaches the server and comes back as the badlogin dialog, not as a
		// local check.
		LauncherActivity launcher = login("alice", "wrong");
		assertEquals(app().getString(R.string.error_badlogin), dialogText());
		assertFalse(launcher.isFinishing());

		// Snapshot the count of recorded calls so the next step can prove that an empty field
		// sends no request.
		int calls = server.lastMethods().size();
		type(launcher, R.id.launcher_password_edit, "");
		tap(launcher, R.id.launcher_login_button);
		assertEquals(app().getString(R.string.dialog_ingrese_username_password_message), dialogText());
		// The count is unchanged, so the empty password was refused before any API call.
		assertEquals(calls, server.lastMethods().size());

		type(launcher, R.id.launcher_password_edit, "alice123");
		tap(launcher, R.id.launcher_login_button);
		// Success finishes the launcher, and the next started activity is the forum screen with
		// its first subforum listed.
		assertTrue(launcher.isFinishing());
		ForumActivity forum = next(launcher, ForumActivity.class);
		assertTrue(screenText(forum).contains("General"));
	}

	@Test
	public void forumScreenShowsTogglesAndOpensSubforumsAndMenuScreens() {
		ForumActivity forum = next(login("alice", "alice123"), ForumActivity.class);
		String text = screenText(forum);
		// The header is filled from a count format string; 3 matches the three subforum rows
		// checked below.
		assertTrue(text, text.contains(app().getString(R.string.forum_thread_subforums_text, 3)));
		assertTrue(text, text.contains("General") && text.contains("Announcements") && text.contains("Off-topic"));

		View rows = forum.findViewById(R.id.subforums_layout);
		assertEquals(3, ((ViewGroup) rows).getChildCount());
		// The button toggles the rows between GONE and VISIBLE; GONE removes their text from the
		// visible screen text.
		tap(forum, R.id.expand_button);
		assertEquals(View.GONE, rows.getVisibility());
		assertFalse(screenText(forum).contains("Announcements"));
		tap(forum, R.id.expand_button);
		assertEquals(View.VISIBLE, rows.getVisibility());

		tap(((ViewGroup) rows).getChildAt(0)); // General
		// Tapping the first row opens another ForumActivity for forumid "2", which lists that
		// forum's threads and its own subforum "Photography".
		ForumActivity general = next(forum, ForumActivity.class);
		assertEquals("2", general.getIntent().getStringExtra("forumid"));
		text = screenText(general);
		assertTrue(text, text.contains("Welcome to the forum") && text.contains("Photography"));

		// Each menu item is judged only by the intent it starts; menu() returns that intent
		// without running the target screen.
		assertEquals(NotificationsActivity.class.getName(), menu(forum, R.id.forum_menu_notifications).getComponent().getClassName());
		assertEquals(PMFoldersActivity.class.getName(), menu(forum, R.id.forum_menu_messages).getComponent().getClassName());
		int[] ids = { R.id.forum_menu_search_all, R.id.forum_menu_search_blogs, R.id.forum_menu_search_articles,
				R.id.forum_menu_search_popular, R.id.forum_menu_search_forum };
		String[] types = { "all", "blogs", "articles", "popular", "forum" };
		for (int i = 0; i < ids.length; i++) {
			Intent search = menu(forum, ids[i]);
			assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
			assertEquals(types[i], search.getStringExtra("searchtype"));
			// Every search kind started from this forum screen carries forumid "1", not the "2" of
			// the General subforum.
			assertEquals("1", search.getStringExtra("forumid"));
		}
		Intent profile = menu(forum, R.id.forum_menu_profile);
		assertEquals(ProfileAboutList.class.getName(), profile.getComponent().getClassName());
		// The profile item opens the logged-in user's own profile, which is userid "2".
		assertEquals("2", profile.getStringExtra("userid"));
	}

	@Test
	public void everyApiCallIsLoggedToAFile() throws Exception {
		// External storage must report as mounted, or the logger has nowhere to put the vbLogs
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		next(login("alice", "alice123"), ForumActivity.class);
		List<String> methods = server.lastMethods();
		// A login produces exactly these three calls in this order, and each must have its own log
		// file.
		assertEquals("[api_init, login_login, forumdisplay]", methods.toString());
		File dir = new File(Environment.getExternalStorageDirectory(), "vbLogs");
		// One expected fragment per method, aligned by index with methods, that the logged
		// response must contain.
		String[] answers = { "apiclientid", "redirect_login", "Announcements" };
		for (int i = 0; i < methods.size(); i++) {
			String log = logOf(dir, methods.get(i));
			assertTrue(log, log.contains("Api method: " + methods.get(i)));
			// The logged URL is the real request URL: base URL, then "api/", then the method, with
			// version=8 as the first query parameter.
			assertTrue(log, log.contains("Full url: " + server.getBaseUrl() + "api/" + methods.get(i) + "?version=8"));
			// The URL line must end in a 32-hex-digit signature parameter. (?s) lets .* cross the
			// line breaks of the multi-line log.
			assertTrue(log, log.matches("(?s).*Full url: \\S+&signature=[0-9a-f]{32}\n.*"));
			assertTrue(log, log.matches("(?s).*Response: .*" + answers[i] + ".*"));
		}
		long at = 36310250L; // 10:05:10.250, then 10:05:40.250 of the same minute
		// The two entries are 30000 ms apart within one minute. Two files therefore prove that the
		// names tell them apart below minute resolution.
		FileUtils.saveToLogFile("first", "verify_method", at);
		FileUtils.saveToLogFile("second", "verify_method", at + 30000);
		assertEquals(2, dir.list((d, name) -> name.contains("-verify_method-")).length);
	}

	@Test
	public void demoRulesMissingInfoExpiryAndStoredValues() {
		// Before anything is stored: demo mode, info missing, not expired because there is no
		// stamp yet, the brand URL as fallback, and an empty key.
		assertTrue(NetworkConfig.isDemoMode());
		assertTrue(NetworkConfig.isMissingForumInfo(app()));
		assertFalse(NetworkConfig.isDemoExpired(app())); // no stamp yet
		assertEquals(BrandConstants.BRAND_URL, NetworkConfig.getSafeForumURL(app()));
		assertEquals("", NetworkConfig.getSafeApiKey(app()));

		// configure() stores the test server's URL and key, after which both getters return them
		// and the window is running.
		configure();
		assertFalse(NetworkConfig.isMissingForumInfo(app()));
		assertEquals(server.getBaseUrl(), NetworkConfig.getSafeForumURL(app()));
		assertEquals(server.getApiKey(), NetworkConfig.getSafeApiKey(app()));
		assertFalse(NetworkConfig.isDemoExpired(app()));

		long now = System.currentTimeMillis();
		// One minute inside the window is not expired; one minute past it is.
		SharedPreferencesHelper.setPreference(app(), "demoTimestamp", now - THREE_DAYS + 60000);
		assertFalse(NetworkConfig.isDemoExpired(app()));
		SharedPreferencesHelper.setPreference(app(), "demoTimestamp", now - THREE_DAYS - 60000);
		assertTrue(NetworkConfig.isDemoExpired(app()));
		configure(); // storing new forum info restarts the window
		assertFalse(NetworkConfig.isDemoExpired(app()));
	}

	private void assertShown(Activity a, int id, boolean shown) {
		// Only VISIBLE or GONE can pass; an INVISIBLE view fails either expectation.
		assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
	}

	private Intent menu(Activity a, int id) {
		// The activity must report the item as handled. getNextStartedActivity consumes the
		// intent, so each call sees only its own start.
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(id)));
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Matches a log file by "-method-" in its name; the dashes keep one method name from matching
	 * inside another. If the folder cannot be listed, files is null and the loop falls through to
	 * the assertion error.
	 */
	private static String logOf(File dir, String method) throws Exception {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().contains("-" + method + "-")) {
				return new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
			}
		}
		throw new AssertionError("no log file for " + method + " in " + dir);
	}
}
