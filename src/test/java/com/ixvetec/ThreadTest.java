/*
 * Drives the app's thread-related screens, logged in as alice or as a guest, and checks both what
 * each screen shows and what the shared `server` records afterwards (notification counts, poll
 * votes, edited post text). Most tests open a thread through `openThread`, then read rows with
 * `row`/`rowText`. Rows are built fresh from the list adapter, so a view held in a variable is the
 * one the test taps and inspects. The last three tests skip the UI and call the list extractor and
 * the request-parameter builders directly.
 */
package com.ixvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.activity.EditPostActivity;
import com.ixvetec.activity.ForumPostActivity;
import com.ixvetec.activity.ForumPostsList;
import com.ixvetec.activity.NotificationsActivity;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.build_5414.R;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.model.beans.Poll;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.helper.ShowThreadListExtractor;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.apimethods.EditUpdatePostServerRequest;
import com.ixvetec.server.requests.apimethods.GetNotificationsServerRequest;
import com.ixvetec.server.requests.apimethods.VotePollServerRequest;
import com.ixvetec.util.LastReadPostHelper;
import com.ixvetec.view.PollView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notifications, reading a thread, moderate mode, polls, one post and editing, as alice. */
public class ThreadTest extends AppTestSupport {

	@Test
	public void notificationsListAndTapDismissesAndOpensThread() {
		login("alice", "alice123");
		NotificationsActivity n = launch(NotificationsActivity.class, null);
		ListView list = (ListView) n.findViewById(R.id.notifications_list);
		// Seven notifications for alice split as five on page 1 and two on page 2; after one is
		// tapped the server holds six.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Page 1 of 2", text(n, R.id.page_text));
		tap(n, R.id.next_page_button);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Page 2 of 2", text(n, R.id.page_text));
		tap(n, R.id.previous_page_button);
		String first = visibleText(list.getAdapter().getView(0, null, list));
		assertTrue(first, first.startsWith("Camera recommendations (Photography)\nCheck the light first"));
		// Tapping an item both dismisses that notification on the server and starts the thread it
		// points to, which `next` picks up as the following activity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		settle();
		assertEquals(6, server.notificationCount("alice"));
		ForumPostsList thread = next(n, ForumPostsList.class);
		assertEquals("Camera recommendations", thread.getTitle().toString());
		assertTrue(rowText(thread, 0).contains("Looking for a first camera"));
	}

	@Test
	public void readThreadPagesSavesLastReadAndOpensProfile() {
		login("alice", "alice123");
		ForumPostsList t = openThread("10");
		assertEquals("Page 1 of 2", text(t, R.id.page_text));
		// Thread 10 has twelve posts, shown ten per page, so page 2 holds two rows.
		assertEquals(10, list(t).getAdapter().getCount());
		assertTrue(rowText(t, 0).contains("Welcome everyone!"));
		GridView grid = (GridView) row(t, 0).findViewById(R.id.attachments_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(rowText(t, 2).contains("This message is hidden because carol is on your ignore list."));
		// post 1000's row recycled for carol's hidden post keeps no attachment grid
		View recycled = list(t).getAdapter().getView(2, row(t, 0), list(t));
		assertEquals(View.GONE, recycled.findViewById(R.id.attachments_gridview).getVisibility());
		assertTrue(rowText(t, 4).contains("This post was deleted by alice."));
		assertFalse(rowText(t, 4).contains("cheap watches"));

		tap(t, R.id.next_page_button);
		assertEquals("Page 2 of 2", text(t, R.id.page_text));
		assertEquals(2, list(t).getAdapter().getCount());
		assertTrue(rowText(t, 1).contains("bob\n") && rowText(t, 1).contains("Welcome to all the new people"));

		// Tapping a row saves the last-read page and post id before opening the post. Here that is
		// page 2 and post 1011, the second row of page 2.
		tap(row(t, 1));
		assertEquals(2, LastReadPostHelper.getLastReadPage(t, "10"));
		assertEquals("1011", LastReadPostHelper.getLastReadPostId(t, "10"));
		ForumPostActivity post = next(t, ForumPostActivity.class);
		assertTrue(screenText(post).contains("Welcome to all the new people"));

		// Opening the same thread again returns to the saved page and selects the saved row, index
		// 1.
		ForumPostsList again = openThread("10");
		assertEquals("Page 2 of 2", text(again, R.id.page_text));
		assertEquals(1, list(again).getSelectedItemPosition());

		// The avatar and the user name both start the profile screen with the poster's user id,
		// "3" for this row.
		tap(row(again, 1).findViewById(R.id.avatar));
		Intent profile = shadowOf(again).getNextStartedActivity();
		assertEquals(ProfileAboutList.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userid"));
		tap(row(again, 1).findViewById(R.id.username_text));
		assertEquals("3", shadowOf(again).getNextStartedActivity().getStringExtra("userid"));
	}

	@Test
	public void moderateModeShowsCheckboxesFileListsAndCheckedCount() {
		login("alice", "alice123");
		ForumPostsList t = openThread("10");
		// Outside moderate mode the checkbox is INVISIBLE, not GONE, so the row keeps its width.
		assertEquals(View.INVISIBLE, row(t, 0).findViewById(R.id.thread_checkbox).getVisibility());
		t.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.posts_list_menu_moderate));
		settle();
		View first = row(t, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.thread_checkbox).getVisibility());
		assertTrue(visibleText(first).contains("welcome-banner.png"));
		TextView images = (TextView) first.findViewById(R.id.post_attach_images);
		URLSpan[] files = ((Spanned) images.getText()).getSpans(0, images.length(), URLSpan.class);
		// Attachment file names become links whose URL is relative, of the form
		// attachment/<id>/<filename>.
		assertEquals("attachment/501/welcome-banner.png", files[0].getURL());
		assertTrue(visibleText(row(t, 3)).contains("meetup-notes.txt"));
		assertEquals("0 posts checked", text(t, R.id.posts_list_checked_text));
		// In moderate mode a row tap toggles its checkbox and updates the checked count instead of
		// opening the post. That is why no last-read post is saved.
		tap(first);
		tap(row(t, 1));
		assertTrue(((CheckBox) first.findViewById(R.id.thread_checkbox)).isChecked());
		assertEquals("2 posts checked", text(t, R.id.posts_list_checked_text));
		assertNull(LastReadPostHelper.getLastReadPostId(t, "10"));
	}

	@Test
	public void pollShowsFirstResultsAndBackAndVoteCounts() {
		login("alice", "alice123");
		ForumPostsList t = openThread("11");
		assertTrue(list(t).getAdapter().getItem(0) instanceof Poll);
		PollView poll = (PollView) row(t, 0);
		assertTrue(visibleText(poll).startsWith("What is your favourite colour?\nRed\nGreen\nBlue\n"));
		View vote = poll.findViewById(R.id.vote_button);
		// Voting stays disabled until an option is checked.
		assertFalse(vote.isEnabled());
		tap(poll.findViewById(R.id.view_results_button));
		assertTrue(visibleText(poll).contains("Green\n1 votes\n100%"));
		poll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		poll.layout(0, 0, 480, poll.getMeasuredHeight());
		View options = poll.findViewById(R.id.poll_options), results = poll.findViewById(R.id.poll_results);
		// The results view takes the options' position, so the poll's layout does not jump when
		// switching between them.
		assertEquals(options.getTop(), results.getTop()); // the results take the options' place
		assertTrue(results.getHeight() >= options.getHeight());
		tap(poll.findViewById(R.id.back_button));
		assertEquals(View.GONE, poll.findViewById(R.id.poll_results).getVisibility());

		// Poll 1 allows one choice. Checking blue clears red, checking blue again clears it and
		// disables voting, and a third check selects it for the vote.
		CheckBox red = option(poll, 0), blue = option(poll, 2);
		check(red);
		assertTrue(vote.isEnabled());
		check(blue);
		assertFalse(red.isChecked());
		check(blue);
		assertFalse(vote.isEnabled());
		check(blue);
		tap(vote);
		// Green already had one vote, so blue's new vote makes each 1 of 2, shown as 50%.
		assertEquals("{Red=0, Green=1, Blue=1}", server.pollVotes("1").toString());
		String shown = visibleText(row(t, 0));
		assertTrue(shown, shown.contains("Blue\n1 votes\n50%"));
	}

	@Test
	public void onePostShowsLinkAttachmentSignatureAndGrid() {
		login("alice", "alice123");
		ForumPostsList t = openThread("10");
		// Row 5 is bob's post carrying a link. Its content text holds the link title, its
		// description and the signature, and it has no attachment grid.
		tap(row(t, 5));
		ForumPostActivity p = next(t, ForumPostActivity.class);
		TextView content = (TextView) p.findViewById(R.id.content_text);
		String s = content.getText().toString();
		assertTrue(s, s.contains("Found a nice guide") && s.contains("New member guide")
				&& s.contains("How to find your way around the forum") && s.contains("Cheers, Bob"));
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, s.length(), URLSpan.class);
		// The link's URL is built on the server's base URL, not kept relative.
		assertEquals(server.getBaseUrl() + "page/link-1", links[0].getURL());
		assertEquals(View.GONE, p.findViewById(R.id.attachments_gridview).getVisibility());

		tap(row(t, 0));
		p = next(t, ForumPostActivity.class);
		GridView grid = (GridView) p.findViewById(R.id.attachments_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(screenText(p).contains("Alice - keeping things tidy"));
	}

	@Test
	public void editOwnPostSavesOnServerAndThreadShowsIt() {
		login("alice", "alice123");
		ForumPostsList t = openThread("10");
		tap(row(t, 5));
		// The edit button is hidden on another user's post and shown on alice's own post in row 0.
		assertEquals(View.GONE, next(t, ForumPostActivity.class).findViewById(R.id.post_screen_edit_button).getVisibility());
		tap(row(t, 0));
		ForumPostActivity p = next(t, ForumPostActivity.class);
		tap(p, R.id.post_screen_edit_button);
		EditPostActivity edit = next(p, EditPostActivity.class);
		// A message of only a space is refused with the no-message error dialog, so blank input
		// counts as empty.
		type(edit, R.id.edit_post_message_edit, " ");
		tap(edit, R.id.edit_post_save_button);
		assertEquals(app().getString(R.string.error_nomessage), dialogText());
		type(edit, R.id.edit_post_message_edit, "Welcome, edited by alice.");
		tap(edit, R.id.edit_post_save_button);
		// A successful save finishes the editor with RESULT_OK. Restarting the thread activity
		// then reloads the rows from the server.
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Welcome, edited by alice.", server.postText("1000"));
		new Instrumentation().callActivityOnRestart(t);
		settle();
		assertTrue(rowText(t, 0).contains("Welcome, edited by alice."));
	}

	@Test
	public void guestCannotVoteAndMultiSelectAddsAndRemoves() {
		// `configure()` without `login` leaves the app as a guest.
		configure();
		PollView guest = (PollView) row(openThread("12"), 0);
		// A guest may check an option, but voting stays disabled.
		check(option(guest, 0));
		assertFalse(guest.findViewById(R.id.vote_button).isEnabled());
		// Giving the view a new poll with the same number of options relabels the checkboxes and
		// clears the check left from the old poll.
		guest.setPoll((Poll) list(openThread("11")).getAdapter().getItem(0)); // another poll, as many options
		assertEquals("Red", option(guest, 0).getText().toString());
		assertFalse(option(guest, 0).isChecked());

		login("alice", "alice123");
		ForumPostsList t = openThread("12");
		PollView poll = (PollView) row(t, 0);
		// Poll 2 allows several choices, so both boxes stay checked. Checking option 0 again
		// removes only it, and the vote goes to Sunday alone, raising it from 1 to 2.
		check(option(poll, 0));
		check(option(poll, 1));
		assertTrue(option(poll, 0).isChecked());
		check(option(poll, 0));
		tap(poll.findViewById(R.id.vote_button));
		assertEquals("{Saturday=1, Sunday=2, Monday=0}", server.pollVotes("2").toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarReadBackFromTheDiskCacheShows() {
		login("alice", "alice123");
		openThread("10"); // its avatars downloaded and stored on disk
		// A second login gives an image cache whose memory is empty, so the avatar can appear only
		// if it is read back from the disk cache.
		login("alice", "alice123"); // a new image cache, its memory empty
		View first = row(openThread("10"), 0);
		settle();
		assertTrue(((ImageView) first.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void showThreadListPutsPollFirstOnlyOnFirstPage() {
		// The poll comes first only on page 1. A null page nav counts as page 1.
		assertEquals(Arrays.asList("poll", "post"), kinds(new PageNav(1, 2)));
		assertEquals(Arrays.asList("post"), kinds(new PageNav(2, 2)));
		assertEquals(Arrays.asList("poll", "post"), kinds(null));
	}

	@Test
	public void requestParams() {
		login("alice", "alice123");
		// A single-choice vote sends one plain `optionnumber`. A multiple-choice vote sends
		// `optionnumber[n]=1` for each chosen option.
		assertEquals("[pollid=1, optionnumber=3]",
				pairs(VotePollServerRequest.createServerRequestParams(1, Arrays.asList("3"), false)));
		assertEquals("[pollid=2, optionnumber[1]=1, optionnumber[3]=1]",
				pairs(VotePollServerRequest.createServerRequestParams(2, Arrays.asList("1", "3"), true)));
		ServerRequestParams edit = EditUpdatePostServerRequest.createServerRequestParams("9", "1000", "T", "", "M",
				"pw", null, "h");
		// The empty prefix is left out. The forum password goes only as `md5("2" + password)`, and
		// all parameters go in the POST body, so there are no URI parameters.
		assertEquals("[signature=1, wysiwyg=0, loggedinuser=0, postid=1000, title=T, message=M, posthash=h, "
				+ "poststarttime=0, forumpwdmd5=" + Util.md5("2pw") + "]", pairs(edit));
		assertNull(edit.getUriParameters());
		// Storing the edit as extra data and rebuilding from it must give the same parameters in
		// the same order.
		EditUpdatePostServerRequest.addParamsAsExtraInfo(edit, "9", "1000", "T", "", "M", Util.md5("2pw"));
		assertEquals(pairs(edit), pairs(EditUpdatePostServerRequest.createServerRequestParams(edit.getExtraData(), null, "h")));
		String withPrefix = pairs(EditUpdatePostServerRequest.createServerRequestParams("2", "1", "T", "p1", "M", "",
				null, "h"));
		// A non-empty prefix adds `prefixid`, and an empty password leaves out `forumpwdmd5`.
		assertTrue(withPrefix, withPrefix.contains("prefixid=p1") && !withPrefix.contains("forumpwdmd5"));
		ServerRequestParams notes = GetNotificationsServerRequest.createGetNotificationsServerRequestParams("", 20, 2);
		// An empty notification id is still sent as an empty value, not omitted.
		assertEquals("[notificationid=, perpage=20, pagenumber=2]", pairs(notes));
		assertNull(notes.getUriParameters());
	}

	// ---- helpers

	private ForumPostsList openThread(String id) {
		// Only the thread id is set; the screen loads everything else from the server.
		Thread thread = new Thread();
		thread.setThreadid(id);
		return launch(ForumPostsList.class,
				new Intent(app(), ForumPostsList.class).putExtra(ForumPostsList.EXTRA_THREAD, thread));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.posts_list);
	}

	private static View row(Activity a, int i) {
		ListView l = list(a);
		// Passing a null convertView makes the adapter build a new row on every call. A held row
		// therefore stays the same object the test tapped, while a later call shows current
		// adapter state.
		return l.getAdapter().getView(i, null, l);
	}

	private static String rowText(Activity a, int i) {
		return visibleText(row(a, i));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CheckBox option(PollView poll, int i) {
		return (CheckBox) ((android.view.ViewGroup) poll.findViewById(R.id.poll_options)).getChildAt(i);
	}

	private void check(CheckBox box) {
		// `settle()` runs after the click so that work the click started is done before the caller
		// asserts.
		box.performClick();
		settle();
	}

	private static List<String> kinds(PageNav nav) {
		ShowThreadResponse r = new ShowThreadResponse();
		// One post plus a poll is the smallest response that shows where the extractor places the
		// poll.
		r.setPostbits(new ArrayList<Post>(Arrays.asList(new Post())));
		r.setPoll(new Poll());
		List<String> kinds = new ArrayList<String>();
		for (Post p : new ShowThreadListExtractor().getList(new PaginableServerResponse<ShowThreadResponse>(r, nav))) {
			kinds.add(p instanceof Poll ? "poll" : "post");
		}
		return kinds;
	}

	private static String pairs(ServerRequestParams params) {
		List<String> out = new ArrayList<String>();
		// Only POST parameters are listed, in their send order, as `name=value`, so the assertions
		// also check order.
		for (BasicNameValuePair p : params.getPostParameters()) {
			out.add(p.getName() + "=" + p.getValue());
		}
		return out.toString();
	}
}
