/*
 * Checks the settings screen and the home screen's points shortcut for a logged-in member. Setup
 * sets the backend's homepage ad flag is_show to 0, then logs in and builds MainActivity. Tests
 * follow the intents each screen starts to the next screen: the settings screen's version label
 * and service-call sheet, logging out and back in, and the points web page whose URL carries the
 * member's token.
 */
package com.zalrelia.yunma.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.activity.web.PointsWebActivity;

public class SettingsTest extends AppTestCase {

	private MainActivity main;

	@Before
	public void openHome() throws Exception {
		server.backend.data.getJSONObject("ads").getJSONObject("homepage").put("is_show", "0");
		logIn("xiaoming", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void settingsShowTheVersionAndTheServiceRowDialsTheServiceNumber() {
		main.findViewById(R.id.main_setting_linearlayout).performClick();
		SetActivity settings = Robolectric.buildActivity(SetActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.local_version_textview))
				.getText().toString());

		settings.findViewById(R.id.mine_call_cv_relativelayout).performClick();
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.cancelBtn).performClick();
		assertFalse(sheet.isShowing());
		// Cancelling the sheet starts no activity; only the call button sends the dial intent
		// checked below.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());

		settings.findViewById(R.id.mine_call_cv_relativelayout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.callBtn)
				.performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		// ACTION_CALL dials at once, and the number comes from the service_phone string resource.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.service_phone), call.getDataString());
	}

	@Test
	public void logOutClosesTheHomeForgetsTheMemberAndOpensTheLogin() {
		main.findViewById(R.id.main_setting_linearlayout).performClick();
		SetActivity settings = next(main, SetActivity.class);
		settings.findViewById(R.id.exit_button_textview).performClick();
		LoginActivity login = next(settings, LoginActivity.class);
		// Logging out finishes both the home and the settings screen, so neither is left under the
		// login screen.
		assertTrue(main.isFinishing() && settings.isFinishing());
		// Logout empties the token and nickname preferences.
		assertEquals("", pref("user_token"));
		assertEquals("", pref("nickname"));

		((EditText) login.findViewById(R.id.login_username_edittext)).setText("xiaoming");
		((EditText) login.findViewById(R.id.login_password_edittext)).setText("123456");
		login.findViewById(R.id.login_button_textview).performClick();
		MainActivity home = next(login, MainActivity.class);
		// The new home shows the nickname 小明, fetched after logging in again, which shows that the
		// cleared token was replaced by one that works.
		waitUntil(() -> "小明".equals(text(home.getWindow().getDecorView(),
				R.id.main_nickname_textview)));
	}

	@Test
	public void pointsShortcutShowsTheMembersPointsPage() throws Exception {
		main.findViewById(R.id.main_integral_linearlayout).performClick();
		PointsWebActivity points = Robolectric.buildActivity(PointsWebActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) points.findViewById(R.id.point_webview)).getLastLoadedUrl();
		// The member's token is passed as the userToken query parameter of the points page URL.
		assertEquals("https://www.app.example/api/member/points?userToken=token-xiaoming", url);
		// For that token, the test server renders the member's nickname with 120 points.
		assertTrue(page(url).contains("小明 的积分：120"));
	}
}
