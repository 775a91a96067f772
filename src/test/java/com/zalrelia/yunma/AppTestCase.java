package com.zalrelia.yunma;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import stubs.HostRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.views.CircleMenuLayout;

import stubs.StubServer;

/** Runs each test against a freshly seeded backend replacement. */
@RunWith(HostRunner.class)
public abstract class AppTestCase {

	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Lets the app's threads of this test deliver their replies before the next test. */
	@After
	public void drain() {
		settle();
	}

	protected void pref(String key, String value) {
		app.getSharedPreferences("yunma_sharedpreferences", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	protected String pref(String key) {
		return app.getSharedPreferences("yunma_sharedpreferences", Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** Lets the app's threads and the main looper run for a while. */
	protected void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through the login screen, as a member would. */
	protected void logIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(username);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		login.findViewById(R.id.login_button_textview).performClick();
		waitUntil(login::isFinishing);
		// the home screen that the login opens; each test starts its own
		shadowOf(login).getNextStartedActivity();
	}

	/** Logs the member in and opens the home screen, without its start-up ad. */
	protected MainActivity home(String username, String password) throws Exception {
		noAd();
		logIn(username, password);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps an item of the home screen's menu (0 the first) and opens the screen that it starts. */
	protected <T extends Activity> T menu(MainActivity main, int item, Class<T> screen) {
		((CircleMenuLayout) main.findViewById(R.id.new_home_menulayout)).getChildAt(item + 1)
				.performClick();
		return next(main, screen);
	}

	/**
	 * Taps the middle of a view on screen as a finger would: the touch goes through the window's
	 * dispatch, so the click reaches whichever view holds that point and listens.
	 */
	protected static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time,
				MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time,
				MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The row of a list at the position as it stands on screen, scrolled into view, once the
	 * replies that filled it have landed: some screens add rows from their threads before they
	 * hand the reply on, so a row count can be reached while the screen is still loading.
	 */
	protected View shown(AbsListView list, int position) {
		settle();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Scrolls a list to its last row and lets it settle there, as a finger would, once the
	 * replies that filled it have landed (as in {@link #shown}).
	 */
	protected void scrollToEnd(AbsListView list) {
		settle();
		list.setSelection(list.getCount() - 1);
		// a frame, so that the list has laid its last row out
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The screen that the activity starts next, once its reply has come, as the system starts it. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null && screen.getName()
				.equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup()
				.get();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The rows of a list less its headers and footers; -1 before it has an adapter. */
	protected static int rows(AbsListView list) {
		if (list.getAdapter() == null) {
			return -1;
		}
		int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount()
				+ ((ListView) list).getFooterViewsCount() : 0;
		return list.getAdapter().getCount() - extra;
	}

	protected static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Without the start-up ad, whose dialog would stand over the screens. */
	protected void noAd() throws Exception {
		server.backend.data.getJSONObject("ads").getJSONObject("homepage").put("is_show", "0");
	}

	/** The page at the url as the backend serves it to a web view; null for none. */
	protected static String page(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200) {
			return null;
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static String title(String url) throws Exception {
		String html = page(url);
		return html == null ? null
				: html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
	}

	protected static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
