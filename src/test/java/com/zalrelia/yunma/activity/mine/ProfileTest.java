/*
 * Exercises the profile editor for the logged-in student. openProfile builds the home screen and
 * the profile screen side by side, so the home screen's views can be read after the profile
 * closes. The edit, choose and pick helpers play the part of the other screens and popups, handing
 * their results back to the profile by hand. Saved values are checked on the backend record, in
 * preferences and on the home screen; pictures are checked by fetching the uploaded bytes back
 * from the server.
 */
package com.zalrelia.yunma.activity.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

public class ProfileTest extends AppTestCase {

	private MainActivity home;
	private UserInfoActivity profile;
	private JSONObject member;

	@Before
	public void openProfile() throws Exception {
		// Sets the homepage ad to not show in the backend data before the home screen is built.
		server.backend.data.getJSONObject("ads").getJSONObject("homepage").put("is_show", "0");
		logIn("xiaoming", "123456");
		// home is built first and kept, so the checks at the end can read its views once the
		// profile has finished.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		member = server.backend.memberById("1");
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the edit screen that the row opened, types the text and hands the result back. */
	private void edit(int row, String content) {
		profile.findViewById(row).performClick();
		// The row starts the edit screen for a result. Its intent is kept so the same intent both
		// builds the edit screen and is used to hand the result back.
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class, intent).setup()
				.get();
		((EditText) edit.findViewById(R.id.content_edittent)).setText(content);
		edit.findViewById(R.id.finish_textview).performClick();
		// Tapping finish must end the edit screen. Its result code and intent are then delivered
		// to the profile by hand, because Robolectric does not pass results between activities
		// built this way.
		assertTrue(edit.isFinishing());
		shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
	}

	private void choose(int row, int option) {
		profile.findViewById(row).performClick();
		// The row opens a popup window, and the option is clicked inside the latest popup's
		// content view.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
	}

	@Test
	public void eachChangedFieldIsSavedOnServerAndShownOnHomeScreen() throws Exception {
		assertEquals("小明", text(profile, R.id.nickname_textview));
		assertEquals("实验小学", text(profile, R.id.school_textview));

		edit(R.id.nickname_linearlayout, "小明同学");
		assertEquals("小明同学", text(profile, R.id.title_nickname_textview));
		edit(R.id.school_linearlayout, "第二小学");
		// girl_layout shows as 女生 and is saved as sex 2 on the server.
		choose(R.id.sex_linearlayout, R.id.girl_layout);
		assertEquals("女生", text(profile, R.id.sex_textview));
		choose(R.id.grade_linearlayout, R.id.grade_eight_textview);
		assertEquals("八年级", text(profile, R.id.grade_textview));

		// The signature is edited in place. The test leaves the field by clicking the header
		// background, then checks the shown text and the server record.
		profile.findViewById(R.id.signature_textview).performClick();
		EditText signature = profile.findViewById(R.id.signature_edittext);
		assertTrue(signature.hasFocus());
		signature.setText("天天向上");
		profile.findViewById(R.id.header_bg_imageview).performClick();
		assertEquals("天天向上", text(profile, R.id.signature_textview));
		waitUntil(() -> "天天向上".equals(member.optString("signature")));

		// The other fields are checked on the server only after back has finished the profile.
		profile.findViewById(R.id.back_imageview).performClick();
		waitUntil(profile::isFinishing);
		assertEquals("小明同学", member.getString("nickname"));
		assertEquals("第二小学", member.getString("school"));
		assertEquals(2, member.getInt("sex"));
		assertEquals("八年级", member.getString("grade"));
		assertEquals("八年级", pref("grade"));

		waitUntil(() -> "小明同学".equals(text(home, R.id.main_nickname_textview)));
		assertEquals("八年级", text(home, R.id.main_grade_textview));
		// assertSame requires the home screen to show the very bitmap ImageManager hands out for
		// the girl logo, not merely one that looks alike.
		assertSame(ImageManager.from(app).displayResoureImageBitmap(app.getResources(),
				R.drawable.sex_girl_logo),
				((BitmapDrawable) ((ImageView) home.findViewById(R.id.main_sex_imageview))
						.getDrawable()).getBitmap());
	}

	@Test
	public void titleNicknameOpensTheMembersOwnTeacherPage() {
		profile.findViewById(R.id.title_nickname_textview).performClick();
		Intent page = shadowOf(profile).getNextStartedActivity();
		assertEquals(TeacherInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("member_id"));
	}

	/** Hands the picker's, then the crop screen's result back to the profile. */
	private void pick(int row, int source, Bitmap cropped) {
		// The row, then the source button in the popup, starts the picker, which is answered with
		// a content uri. The profile then starts the crop action, which is answered with the
		// cropped bitmap in the data extra.
		profile.findViewById(row).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(source)
				.performClick();
		Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", cropped));
	}

	private byte[] served(String url) throws Exception {
		// Fetches the bytes at url, so what the server holds can be compared with what the app
		// produced.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Native graphics gives bitmaps real pixels, so the colour fill and the decoding below work on
	 * actual pixel data.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newAvatarAndBackgroundAreUploadedAndShownFromServer() throws Exception {
		Bitmap background = Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888);
		background.eraseColor(0xff2e7d32);
		pick(R.id.header_bg_imageview, R.id.pickPhotoBtn, background);
		// The upload is done once header_bg holds a url, and that url must be what the backend
		// stored as bg_img.
		waitUntil(() -> !pref("header_bg").isEmpty());
		assertEquals(pref("header_bg"), member.getString("bg_img"));
		byte[] shownBackground = served(pref("header_bg"));
		// Masking with 0xf0f0f0 drops alpha and keeps the top four bits of red, green and blue, so
		// small shifts from re-encoding still pass. (45, 25) is the middle of the 90 by 50 image.
		assertEquals(0xff2e7d32 & 0xf0f0f0, BitmapFactory.decodeByteArray(shownBackground, 0,
				shownBackground.length).getPixel(45, 25) & 0xf0f0f0);

		Bitmap avatar = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xffc62828);
		pick(R.id.user_head_imageview, R.id.takePhotoBtn, avatar);
		profile.findViewById(R.id.back_imageview).performClick();
		waitUntil(profile::isFinishing);
		String header = pref("header");
		// header is the site root joined to the photo path stored on the member record.
		assertEquals("http://www.learning-app.example/" + member.getString("photo"), header);
		// sorted() orders the saved .jpg files by path, and reduce keeps the last one, which is
		// taken as the avatar just written. Its bytes must equal what the server serves at header.
		String saved = Files.list(Paths.get(Environment.getExternalStorageDirectory()
				+ "/yunma/images")).filter(p -> p.toString().endsWith(".jpg")).sorted()
				.reduce((a, b) -> b).get().toString();
		assertArrayEquals(Files.readAllBytes(Paths.get(saved)), served(header));

		int size = DensityUtil.dip2px(app, 50);
		// The cache key is the url followed by width and height. For example, if size were 100,
		// the key would end in "100100".
		waitUntil(() -> ImageManager.from(app).mMemoryCache.get(header + size + size) != null);
	}
}
