/*
 * Drives the login screen by typing into its fields and tapping its button. A good login stores
 * the member's data in shared preferences, and a home screen built from the login's intent shows
 * that data. A wrong password shows the server's message, and blank fields are refused before any
 * request is made.
 */
package com.zalrelia.yunma.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.main.MainActivity;

public class LoginTest extends AppTestCase {

	/**
	 * Builds a new login screen on each call and taps login without waiting; callers wait for
	 * whatever outcome they expect.
	 */
	private LoginActivity fill(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(username);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		login.findViewById(R.id.login_button_textview).performClick();
		return login;
	}

	private static String error(LoginActivity login) {
		// The panel must be visible, so that text left in a hidden panel cannot pass.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_error_linearlayout).getVisibility());
		return ((TextView) login.findViewById(R.id.login_error_textview)).getText().toString();
	}

	@Test
	public void memberLogsInAndHomeScreenShowsThem() throws Exception {
		server.backend.data.getJSONObject("ads").getJSONObject("homepage").put("is_show", "0");
		// A home screen opened while logged out; the test requires it to be finishing once the
		// login completes.
		MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = fill("wanglaoshi", "654321");
		waitUntil(login::isFinishing);
		assertTrue(loggedOut.isFinishing());
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("token-wanglaoshi", pref("user_token"));
		assertEquals("2", pref("member_id"));
		assertEquals("女生", pref("sex"));
		assertEquals("七年级", pref("grade"));
		assertEquals("13800000002", pref("phone_number"));
		assertEquals("https://www.app.example/files/avatar.png", pref("header"));
		assertEquals("1", pref("teacher"));

		// Built with the intent that the login started, the way the system would start it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		TextView nickname = main.findViewById(R.id.main_nickname_textview);
		waitUntil(() -> "王老师".contentEquals(nickname.getText()));
		assertEquals("七年级",
				((TextView) main.findViewById(R.id.main_grade_textview)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerErrorAndEmptyFieldIsRefusedBeforeAnyCall() {
		LoginActivity wrong = fill("xiaoming", "wrong");
		waitUntil(() -> wrong.findViewById(R.id.login_error_linearlayout).getVisibility()
				== View.VISIBLE);
		assertEquals("用户名或密码错误", error(wrong));
		assertFalse(wrong.isFinishing());
		// pref returns "" for an absent key, so this shows that no token was stored.
		assertEquals("", pref("user_token"));

		// refused at once, with no reply to wait for
		assertEquals(app.getString(R.string.please_enter_username), error(fill(" ", "123456")));
		assertEquals(app.getString(R.string.please_enter_password), error(fill("xiaoming", "")));
	}
}
