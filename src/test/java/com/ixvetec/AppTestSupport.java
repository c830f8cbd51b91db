package com.ixvetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.activity.LauncherActivity;
import com.ixvetec.build_5414.R;
import com.ixvetec.cache.ImageCache;
import com.ixvetec.server.requests.RequestServicesManager;
import com.ixvetec.server.requests.ServerRequestScheduler;
import com.ixvetec.stubserver.StubForumServer;
import com.ixvetec.util.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests: a stub forum server on this machine, the app pointed at it through the demo
 * forum info, and helpers to drive screens as a user would (type, tap, wait, read back).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected StubForumServer server;
	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's
	 * activities.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = StubForumServer.start(0);
	}

	@After
	public void stopServer() {
		// Activities are torn down and their pending work settled while the server still answers.
		// Stopping the server first would leave those requests without a reply.
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
		settle();
		server.stop();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the stub server as the demo forum, as the launcher's form does. */
	protected void configure() {
		NetworkConfig.setDemoForumInfo(app(), server.getBaseUrl(), server.getApiKey());
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, and settle then lets the
		// requests it fired finish.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		settle();
		return c.get();
	}

	/** Opens the screen that activity started last, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// opened only once here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return launch(type, intent);
	}

	/** Configures the app, types the user's name and password into the launcher and taps Login. */
	protected LauncherActivity login(String username, String password) {
		configure();
		LauncherActivity launcher = launch(LauncherActivity.class, null);
		type(launcher, R.id.launcher_username_edit, username);
		type(launcher, R.id.launcher_password_edit, password);
		tap(launcher, R.id.launcher_login_button);
		return launcher;
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/**
	 * performClick returns false when no click listener is set; in that case any view except a
	 * toggle fails the test.
	 */
	protected void tap(View v) {
		// A toggle changes its state even when only a checked-change listener handles it.
		if (!v.performClick() && !(v instanceof CompoundButton)) {
			throw new AssertionError("nothing handled the tap on " + v);
		}
		settle();
	}

	/** Waits until requests and image downloads are done and the main thread has run what they posted. */
	protected void settle() {
		// Gives up after 20 seconds, polling every 5 ms.
		long until = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < until) {
			// The main looper runs first, since work it posts may start requests or downloads.
			shadowOf(Looper.getMainLooper()).idle();
			ServerRequestScheduler scheduler = (ServerRequestScheduler) RequestServicesManager.getServerRequestScheduler();
			// A null scheduler counts as idle.
			boolean idle = (scheduler == null || scheduler.isIdle()) && ImageCache.isIdle();
			if (idle) {
				// One more pass runs the callbacks that the finished work posted.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				java.lang.Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt ends the wait quietly, without the timeout error.
				return;
			}
		}
		throw new AssertionError("the app did not settle in time");
	}

	/** The text of the dialog shown last (message of an alert), or null. */
	protected String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		if (d instanceof AlertDialog) {
			TextView message = (TextView) d.findViewById(android.R.id.message);
			// An alert without a message view reads as "".
			return message == null ? "" : message.getText().toString();
		}
		// Other dialogs give all of their visible text.
		return visibleText(d.getWindow().getDecorView());
	}

	/** Every visible text of a screen, one per line, in layout order. */
	protected String screenText(Activity a) {
		return visibleText(a.getWindow().getDecorView());
	}

	protected static String visibleText(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden or gone view skips its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields count too, since they are TextViews; empty texts add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
