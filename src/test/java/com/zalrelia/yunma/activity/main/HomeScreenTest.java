/*
 * Starts the home screen from the manifest's launch intent under different stored preferences and
 * server data, then checks what it shows and what it starts. The checks cover the ad dialog and
 * the screen each ad type opens, the member header and avatar decoding, the expired-login dialog,
 * the update download through UpdataService, the unread-message dot, circle-menu turning and taps,
 * QR scanning through CaptureActivity, and the header shortcuts. start() only builds the activity.
 * startLoggedIn() first hides the ad and stores a token, sex and grade, then waits for the
 * nickname so that later checks see a loaded header.
 */
package com.zalrelia.yunma.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.experiment.ExperimentActivity;
import com.zalrelia.yunma.activity.knowledge.GetSubjectActivity;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.activity.message.MyMessageActivity;
import com.zalrelia.yunma.activity.mine.MyCollectionActivity;
import com.zalrelia.yunma.activity.mine.UserInfoActivity;
import com.zalrelia.yunma.activity.practice.Exercise;
import com.zalrelia.yunma.activity.practice.PracticeActivity;
import com.zalrelia.yunma.activity.practice.UserSearchActivity;
import com.zalrelia.yunma.activity.setting.SetActivity;
import com.zalrelia.yunma.activity.special.SpecialActivity;
import com.zalrelia.yunma.activity.synchronousproject.SynchronousProjectActivity;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.activity.web.PointsWebActivity;
import com.zalrelia.yunma.service.UpdataService;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.views.CircleMenuLayout;
import com.zalrelia.yunma.views.NewMsgDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.UpdateVersionDialog;
import com.zxing.activity.CaptureActivity;

public class HomeScreenTest extends AppTestCase {

	/**
	 * The token that startLoggedIn stores; the server maps it to the member whose nickname that
	 * helper waits for, and memberByToken finds the same member.
	 */
	private static final String TOKEN = "token-xiaoming";

	/** The launcher activity of the manifest, started as the system would start it. */
	private MainActivity start() throws Exception {
		// Asserting the component checks that the manifest's launcher is the home screen before
		// the activity is built.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private MainActivity startLoggedIn() throws Exception {
		// The ad is hidden first so that no dialog stands over the screen, and the preferences are
		// written before start so that the activity is created with them.
		noAd();
		pref("user_token", TOKEN);
		pref("sex", "男生");
		pref("grade", "一年级");
		MainActivity main = start();
		TextView nickname = main.findViewById(R.id.main_nickname_textview);
		waitUntil(() -> "小明".contentEquals(nickname.getText()));
		return main;
	}

	private Bitmap resourceBitmap(int resId) {
		// The assertSame checks rely on this call returning the very bitmap instance that the
		// screen's image view holds.
		return ImageManager.from(app).displayResoureImageBitmap(app.getResources(), resId);
	}

	@Test
	public void loggedOutStartShowsCircleMenuAndAdWhoseTapOpensItsPage() throws Exception {
		JSONObject ad = server.backend.data.getJSONObject("ads").getJSONObject("homepage");
		String[] types = {"zt", "zsd", "other"};
		// Parallel to types: zt opens WebVideoPageActivity, zsd opens
		// KnowLedgeVideoPlayerActivity, and other opens PointsWebActivity.
		Class<?>[] pages = {WebVideoPageActivity.class, KnowLedgeVideoPlayerActivity.class,
				PointsWebActivity.class};
		for (int i = 0; i < types.length; i++) {
			ad.put("jump_type", types[i]);
			MainActivity main = start();
			CircleMenuLayout menu = main.findViewById(R.id.new_home_menulayout);
			// Six children: child 0 plus the five items that tappingEachMenuItemStartsItsScreen
			// taps at indices 1 to 5.
			assertEquals(6, menu.getChildCount());
			waitUntil(() -> showingDialog() instanceof NewMsgDialog);
			Dialog dialog = showingDialog();
			dialog.findViewById(R.id.pop_imageview).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			// Each type passes the ad's url through unchanged, and tapping the picture closes the
			// ad.
			assertEquals(ad.getString("url"), page.getStringExtra("url"));
			assertTrue(!dialog.isShowing());
		}
		// The url is fetched over HTTP, which shows that the page behind the ad is served as well.
		assertEquals("小升初数学冲刺", title(ad.getString("url")));
	}

	@Test
	public void adStaysHiddenWhenServerSaysNotToShow() throws Exception {
		noAd();
		start();
		// An absent dialog cannot be waited for, so the loopers run for a fixed time before the
		// test checks that none is showing.
		settle();
		assertNull(showingDialog());
	}

	/**
	 * Native graphics decode real bitmaps, so the widths measured below are the ones the app's
	 * decoding produces.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loggedInStartShowsNicknameGradeSexAndAvatarFromServer() throws Exception {
		MainActivity main = startLoggedIn();
		assertEquals("一年级", ((TextView) main.findViewById(R.id.main_grade_textview)).getText()
				.toString());
		ImageView sex = main.findViewById(R.id.main_sex_imageview);
		assertSame(resourceBitmap(R.drawable.sex_boy_logo),
				((BitmapDrawable) sex.getDrawable()).getBitmap());
		// This is 50 dp in pixels; at density 1.0 size is 50, and the cache key is the url
		// followed by 5050.
		int size = Math.round(50 * app.getResources().getDisplayMetrics().density);
		String avatarUrl = "http://www.app.example/files/avatar.png";
		waitUntil(() -> ImageManager.from(app).mMemoryCache.get(avatarUrl + size + size) != null);
		assertEquals(64, ImageManager.from(app).mMemoryCache.get(avatarUrl + size + size).getWidth());

		// a large picture, as a phone takes it, is decoded at a quarter of its size
		File large = new File(System.getProperty("stubs.dir", "stubs"), "files/large-avatar.png");
		// The file is written into the server's files directory, taken from the stubs.dir property
		// or ./stubs, and finally deletes it even when a check fails.
		try (FileOutputStream out = new FileOutputStream(large)) {
			Bitmap.createBitmap(1200, 1100, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Member 1's photo now names the large file, so the next start loads that file as the
			// avatar.
			server.backend.memberById("1").put("photo", "files/large-avatar.png");
			startLoggedIn();
			String largeUrl = "http://www.app.example/files/large-avatar.png" + size + size;
			waitUntil(() -> ImageManager.from(app).mMemoryCache.get(largeUrl) != null);
			// The 1200 px width decodes to 1200 / 4 = 300.
			assertEquals(300, ImageManager.from(app).mMemoryCache.get(largeUrl).getWidth());
		} finally {
			large.delete();
		}
	}

	@Test
	public void unknownTokenBringsLoginExpiredDialogWhoseButtonsLogInAgainOrExit()
			throws Exception {
		// The whole scenario runs once for each button, each time with a fresh home screen.
		for (int button : new int[] {R.id.call_alertdialog_confirm_textview,
				R.id.call_alertdialog_cancel_textview}) {
			noAd();
			// The server does not know this token, so the expired-login dialog appears once the
			// home screen's request is answered.
			pref("user_token", "no-such-token");
			pref("sex", "男生");
			MainActivity main = start();
			waitUntil(() -> showingDialog() instanceof TwoButtonAlertDialog);
			Dialog dialog = showingDialog();
			assertEquals(app.getString(R.string.login_unused),
					((TextView) dialog.findViewById(R.id.call_alertdialog_message_textview))
							.getText().toString());
			dialog.findViewById(button).performClick();
			// The button posts its what to a Handler, so the loopers run before the started
			// activity is read.
			settle();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (button == R.id.call_alertdialog_confirm_textview) {
				assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			} else {
				// Cancel starts nothing, yet both buttons must leave the home screen finishing.
				assertNull(next);
			}
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void newerVersionOnServerOffersUpdateThatDownloadsTheApk() throws Exception {
		MainActivity main = startLoggedIn();
		// The server data offers a newer version, so the update dialog follows the logged-in
		// start.
		waitUntil(() -> showingDialog() instanceof UpdateVersionDialog);
		showingDialog().findViewById(R.id.update_version_dialog_confirm_textview).performClick();
		settle();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://www.app.example/files/yunma-1.1.apk",
				service.getStringExtra("downLoadUrl"));
		File expected = new File("stubs/files/yunma-1.1.apk");
		// apkSize must equal the served file's length; 0 is the default when the extra is missing.
		assertEquals(expected.length(), service.getLongExtra("apkSize", 0));

		// The service is built with the intent that the home screen started, then given a start
		// command with flags 0 and start id 1.
		UpdataService updata = Robolectric.buildService(UpdataService.class, service).create()
				.startCommand(0, 1).get();
		// The download runs on the app's threads, so this waits until the install intent has been
		// started.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// An equal length shows that the whole file arrived before the install was offered.
		assertEquals(expected.length(), apk.length());
		// The service has to stop itself once the download has been handed on.
		waitUntil(() -> shadowOf(updata).isStoppedBySelf());
	}

	@Test
	public void redDotFollowsUnreadCountAndMessagesTapMarksAllReadOnServer() throws Exception {
		MainActivity main = startLoggedIn();
		View dot = main.findViewById(R.id.main_newmessage_point_imageview);
		// The dot appears once the unread counts arrive, and both message kinds are then recorded
		// as have.
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("have", pref("sys_msg"));
		assertEquals("have", pref("com_msg"));

		main.findViewById(R.id.main_message_relativelayout).performClick();
		// The dot hides on the tap itself, before any reply comes back.
		assertEquals(View.GONE, dot.getVisibility());
		Intent messages = shadowOf(main).getNextStartedActivity();
		assertEquals(MyMessageActivity.class.getName(), messages.getComponent().getClassName());
		JSONObject member = server.backend.memberByToken(TOKEN);
		// Marking messages read runs on the app's threads, so this waits until the member's first
		// system message and first comment message are both read on the server.
		waitUntil(() -> {
			try {
				return server.backend.of("system_messages", member).get(0).getString("is_read")
						.equals("1")
						&& server.backend.of("comment_messages", member).get(0)
								.getString("is_read").equals("1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// A second start finds no unread messages: the dot stays gone and sys_msg becomes have_no.
		MainActivity again = startLoggedIn();
		settle();
		assertEquals(View.GONE,
				again.findViewById(R.id.main_newmessage_point_imageview).getVisibility());
		assertEquals("have_no", pref("sys_msg"));
	}

	@Test
	public void turningTheCircleMenuSettlesOnAnItemAndShowsItsNameAndMessage()
			throws Exception {
		MainActivity main = start();
		CircleMenuLayout menu = main.findViewById(R.id.new_home_menulayout);
		// The finger turns about the point (cx, cy), the middle of the menu's right edge. r is
		// half the height less 4 px, so the top of the arc lies at y = 4.
		float cx = menu.getWidth();
		float cy = menu.getHeight() / 2f;
		float r = menu.getHeight() / 2f - 4;
		long time = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
				cx - r, cy, 0));
		// The loop makes fourteen moves, from 185° to 250° in 5° steps. Because y grows downwards,
		// a negative sine moves the finger up; at 250° the finger is at about (cx − 0.34r, cy −
		// 0.94r).
		for (int degrees = 185; degrees <= 250; degrees += 5) {
			double a = Math.toRadians(degrees);
			menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
					(float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)), 0));
		}
		// The release is at 270°, straight above the turning point, which ends a quarter turn that
		// began at 180°.
		menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
				cx, cy - r, 0));
		assertEquals(app.getString(R.string.experiment),
				((TextView) main.findViewById(R.id.new_home_item_name_textview)).getText()
						.toString());
		assertEquals(app.getString(R.string.experiment_message),
				((TextView) main.findViewById(R.id.new_home_item_message_textview)).getText()
						.toString());
		// Child 5 is the fifth item, the experiment, and its icon must switch to the selected
		// picture.
		ImageView experimentIcon = (ImageView) menu.getChildAt(5).findViewById(
				R.id.id_circle_menu_item_image);
		assertSame(resourceBitmap(R.drawable.experiment_selected),
				((BitmapDrawable) experimentIcon.getDrawable()).getBitmap());
	}

	@Test
	public void tappingEachMenuItemStartsItsScreen() throws Exception {
		MainActivity main = start();
		CircleMenuLayout menu = main.findViewById(R.id.new_home_menulayout);
		Class<?>[] screens = {SynchronousProjectActivity.class, GetSubjectActivity.class,
				Exercise.class, SpecialActivity.class, ExperimentActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// i + 1 skips child 0, so items 1 to 5 map to the screens in array order.
			menu.getChildAt(i + 1).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centreScansQrCodeAndOpensItsPageOrToastsFailure() throws Exception {
		MainActivity main = startLoggedIn();
		// The capture screen reads this file, so each scan receives the QR picture written just
		// before it.
		File picture = CaptureActivity.pictureFile();
		picture.getParentFile().mkdirs();
		showToCamera(picture, "http://www.exam.example/exam/index.php/question/7");
		String url = scan(main).getStringExtra("url");
		// The exam url becomes an https page on the app host, with fm=ios, the user token and
		// play=no appended.
		assertEquals("https://www.app.example/index.php/question/7?fm=ios&userToken=" + TOKEN
				+ "&play=no", url);
		assertEquals("第7题 分数乘法", title(url));
		showToCamera(picture, "http://www.exam.example/exam/index.php/question/7?from=qr");
		// When the code already has a query, the three parameters follow it after &, giving
		// ?from=qr&fm=ios&userToken=…&play=no.
		assertEquals("https://www.app.example/index.php/question/7?from=qr&fm=ios&userToken="
				+ TOKEN + "&play=no", scan(main).getStringExtra("url"));

		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xffffffff);
		FileOutputStream out = new FileOutputStream(picture);
		blank.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A plain white picture holds no code, so no page is started and a decode-failure toast is
		// shown instead.
		assertNull(scan(main));
		assertEquals(app.getString(R.string.decode_two_dimensional_code_faild),
				ShadowToast.getTextOfLatestToast());
	}

	/** Writes the code as a QR picture where the capture screen looks for it. */
	private static void showToCamera(File picture, String code) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Each set cell of the 200 × 200 matrix becomes a black pixel and every other cell
				// a white one.
				qr.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		FileOutputStream out = new FileOutputStream(picture);
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Taps the centre, runs the capture screen and hands its result back to the home screen. */
	private Intent scan(MainActivity main) {
		main.findViewById(R.id.new_home_circle_menu_item_center).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup()
				.get();
		// The capture screen decodes the file and finishes during setup, so its result is ready at
		// once.
		assertTrue(screen.isFinishing());
		// receiveResult hands the result code and intent to the home screen's onActivityResult,
		// after which the page for a decoded code has been started.
		shadowOf(main).receiveResult(capture, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		Intent page = shadowOf(main).getNextStartedActivity();
		// The page is null when no code was decoded; otherwise it must be the answer page with its
		// title extra.
		if (page != null) {
			assertEquals(WebVideoPageActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(app.getString(R.string.answer_questions), page.getStringExtra("title"));
		}
		return page;
	}

	@Test
	public void headerShortcutsStartTheirScreensWithTheirExtras() throws Exception {
		MainActivity main = startLoggedIn();
		int[] shortcuts = {R.id.main_userhead_imageview, R.id.main_user_info_linearlayout,
				R.id.main_setting_linearlayout, R.id.main_message_relativelayout,
				R.id.main_collection_linearlayout, R.id.main_record_linearlayout,
				R.id.main_integral_linearlayout, R.id.main_search_imageview};
		// Parallel to shortcuts: the avatar and the info panel both open UserInfoActivity.
		Class<?>[] screens = {UserInfoActivity.class, UserInfoActivity.class, SetActivity.class,
				MyMessageActivity.class, MyCollectionActivity.class, PracticeActivity.class,
				PointsWebActivity.class, UserSearchActivity.class};
		Intent[] started = new Intent[shortcuts.length];
		for (int i = 0; i < shortcuts.length; i++) {
			main.findViewById(shortcuts[i]).performClick();
			started[i] = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// The settings screen receives the member's phone number.
		assertEquals("13800000001", started[2].getStringExtra("phone"));
		// Messages, collection, record and search are started with IsShowFinishAnim set to true.
		for (int i : new int[] {3, 4, 5, 7}) {
			assertTrue(started[i].getBooleanExtra("IsShowFinishAnim", false));
		}
		assertEquals("https://www.app.example/api/exam/answer_record?userToken=" + TOKEN,
				started[5].getStringExtra("url"));
		// The record page is fetched with the token and must list an answered exercise.
		String records = page(started[5].getStringExtra("url"));
		assertTrue(records.contains("<title>答题记录</title>")
				&& records.contains("古诗默写练习 正确率 80%"));
		assertEquals("", started[6].getStringExtra("url"));

		// With the token cleared, the points shortcut opens the login screen instead.
		pref("user_token", "");
		main.findViewById(R.id.main_integral_linearlayout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
