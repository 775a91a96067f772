/*
 * Runs the app's home screen: a five-item circular menu with a description panel, a profile
 * header, and shortcut buttons to settings, messages, collections, answer records, points and
 * search. onCreate builds and sizes the views, registers a broadcast receiver, starts an ad fetch
 * and sets up JPush. When a user token is stored, it also sets the push alias and tags and fetches
 * the profile. Each network call runs as a Runnable on a new thread, stores what it parsed in
 * fields of this activity, and posts a message code to a Handler, which updates the UI on the main
 * thread. The version check and the unread-message check start only after the profile fetch
 * succeeds.
 */
package com.zalrelia.yunma.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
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
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.activity.web.PointsWebActivity;
import com.zalrelia.yunma.emoji.FaceConversionUtil;
import com.zalrelia.yunma.service.UpdataService;
import com.zalrelia.yunma.util.BadgeUtil;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ExampleUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.CircleMenuLayout;
import com.zalrelia.yunma.views.NewMsgDialog;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;
import com.zalrelia.yunma.views.UpdateVersionDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity implements View.OnClickListener {
	private ImageView pendant_imageview; // 主页面头像 挂件 ImageView

	/**
	 * Parallel arrays indexed by circle-menu position 0–4, in the same order as the click handler
	 * below: unselected icon, selected icon, title and description for each item.
	 */
	private final int[] itemImages = {R.drawable.synchronous_project, R.drawable.knowledge_point,
			R.drawable.practice, R.drawable.special, R.drawable.experiment};

	private final int[] itemSelectedImages = {R.drawable.synchronous_project_selected,
			R.drawable.knowledge_point_selected, R.drawable.practice_selected,
			R.drawable.special_selected, R.drawable.experiment_selected};

	private final int[] itemNames = {R.string.synchronous_project, R.string.knowledge_point,
			R.string.practice, R.string.special, R.string.experiment};

	private final int[] itemmessages = {R.string.synchronous_project_message,
			R.string.knowledge_point_message, R.string.practice_message, R.string.special_message,
			R.string.experiment_message};

	/**
	 * Initial icon set for the menu: position 0 uses its selected icon and the rest use normal
	 * icons, which matches the title and description set for item 0 in onCreate.
	 */
	private final int[] defaultImages = {R.drawable.synchronous_project_selected,
			R.drawable.knowledge_point, R.drawable.practice, R.drawable.special,
			R.drawable.experiment};

	/** 再按一次退出程序 */
	private long exitTime = 0;
	/**
	 * Profile values written by getUserInfoRun on a worker thread and read by the main-thread
	 * handler after HTTP_SUCCESS; phone is also passed to SetActivity.
	 */
	private String userNickName = "";
	/**
	 * 1 selects the boy icon in the handler; any other value selects the girl icon.
	 */
	private int userSex = 1;
	private String userGrade = "";
	private String userHeadImageUrl = "";
	private String phone = "";

	private RoundImageView main_userhead_imageview; // 头像ImageView
	private TextView main_nickname_textview; // 昵称TextView
	private ImageView main_sex_imageview; // 性别ImageView
	private TextView main_grade_textview; // 年级TextView
	private ImageView main_newmessage_point_imageview;

	/**
	 * Static reference to the live home screen, assigned in onCreate only when a non-empty user
	 * token is stored.
	 */
	public static MainActivity mainActivity;
	/**
	 * Unread counts written by checkMsg; pointHandler turns them into the "sys_msg" and "com_msg"
	 * have/have_no preference flags.
	 */
	private int system_message_count = 0;
	private int comment_count = 0;
	/**
	 * Ad dialog data written by upDataNewRunnable and read when updatanewHandler builds the
	 * NewMsgDialog.
	 */
	private String image_url = "";
	private String jump_url = "";
	private String jump_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Clears the launcher badge count each time the home screen is created.
		BadgeUtil.resetBadgeCount(getApplicationContext());

		// Emoji text loading runs off the main thread so file reading does not delay the first
		// frame.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(MainActivity.this.getApplication());
			}
		}).start();

		pendant_imageview = (ImageView) findViewById(R.id.pendant_imageview);
		final RelativeLayout main_relativelayout =
				(RelativeLayout) findViewById(R.id.main_relativelayout);
		main_userhead_imageview = (RoundImageView) findViewById(R.id.main_userhead_imageview);
		LinearLayout main_user_info_linearlayout =
				(LinearLayout) findViewById(R.id.main_user_info_linearlayout);
		main_nickname_textview = (TextView) findViewById(R.id.main_nickname_textview);
		main_sex_imageview = (ImageView) findViewById(R.id.main_sex_imageview);
		main_grade_textview = (TextView) findViewById(R.id.main_grade_textview);
		LinearLayout main_setting_linearlayout =
				(LinearLayout) findViewById(R.id.main_setting_linearlayout);
		ImageView main_setting_imageview = (ImageView) findViewById(R.id.main_setting_imageview);
		RelativeLayout main_message_relativelayout =
				(RelativeLayout) findViewById(R.id.main_message_relativelayout);
		ImageView main_message_imageview = (ImageView) findViewById(R.id.main_message_imageview);
		main_newmessage_point_imageview =
				(ImageView) findViewById(R.id.main_newmessage_point_imageview);
		LinearLayout main_collection_linearlayout =
				(LinearLayout) findViewById(R.id.main_collection_linearlayout);
		ImageView main_collection_imageview =
				(ImageView) findViewById(R.id.main_collection_imageview);
		LinearLayout main_record_linearlayout =
				(LinearLayout) findViewById(R.id.main_record_linearlayout);
		ImageView main_record_imageview = (ImageView) findViewById(R.id.main_record_imageview);
		LinearLayout main_integral_linearlayout =
				(LinearLayout) findViewById(R.id.main_integral_linearlayout);
		ImageView main_integral_imageview = (ImageView) findViewById(R.id.main_integral_imageview);
		ImageView main_search_imageview = (ImageView) findViewById(R.id.main_search_imageview);
		CircleMenuLayout new_home_menulayout =
				(CircleMenuLayout) findViewById(R.id.new_home_menulayout);
		ImageView new_home_circle_menu_item_center =
				(ImageView) findViewById(R.id.new_home_circle_menu_item_center);
		LinearLayout new_home_text_linearlayout =
				(LinearLayout) findViewById(R.id.new_home_text_linearlayout);
		final TextView new_home_item_name_textview =
				(TextView) findViewById(R.id.new_home_item_name_textview);
		final TextView new_home_item_message_textview =
				(TextView) findViewById(R.id.new_home_item_message_textview);

		// Shows the stored pendant image over the avatar, or hides the pendant view when no
		// pendant is saved; setpendant repeats this logic for later refreshes.
		if (!PhoneBaseUtil.getShareData(this, "pendant").equals("")
				&& PhoneBaseUtil.getShareData(this, "pendant") != null) {
			ImageManager.from(MainActivity.this).displayImage(pendant_imageview,
					PhoneBaseUtil.getShareData(this, "pendant"), R.drawable.main_no_face,
					pendant_imageview.getWidth(), pendant_imageview.getHeight());
		} else {
			pendant_imageview.setVisibility(View.GONE);
		}

		main_relativelayout.setBackgroundDrawable(new BitmapDrawable(ImageManager.from(
				MainActivity.this).displayResoureImageBitmap(getResources(), R.drawable.new_home_bg)));
		ImageManager.from(MainActivity.this).displayResoureImage(main_setting_imageview,
				R.drawable.setting_logo);
		ImageManager.from(MainActivity.this).displayResoureImage(main_message_imageview,
				R.drawable.message_main_logo);
		ImageManager.from(MainActivity.this).displayResoureImage(main_collection_imageview,
				R.drawable.collection_main_logo);
		ImageManager.from(MainActivity.this).displayResoureImage(main_record_imageview,
				R.drawable.record_main_logo);
		ImageManager.from(MainActivity.this).displayResoureImage(main_integral_imageview,
				R.drawable.integral_main_logo);
		ImageManager.from(MainActivity.this).displayResoureImage(main_search_imageview,
				R.drawable.main_search_logo);
		new_home_menulayout.setBackgroundDrawable(new BitmapDrawable(ImageManager.from(
				MainActivity.this).displayResoureImageBitmap(getResources(),
				R.drawable.circle_menu_right)));
		ImageManager.from(MainActivity.this).displayResoureImage(new_home_circle_menu_item_center,
				R.drawable.new_home_scan_icon);
		new_home_text_linearlayout.setBackgroundDrawable(new BitmapDrawable(ImageManager.from(
				MainActivity.this).displayResoureImageBitmap(getResources(), R.drawable.circle_menu_lefy)));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 圆形菜单占屏幕宽度的 2/3，按背景图 693x851 的比例计算高度
		int circleMentWidth = dm.widthPixels / 3 * 2;
		// Integer division runs first, so widthPixels 1080 gives 1080/3*2 = 720 and height
		// 720/693*851 ≈ 884.2, truncated to 884; width 1000 gives 333*2 = 666.
		int circleMentHeight = (int) (circleMentWidth / 693.0 * 851.0);
		RelativeLayout.LayoutParams circleMentParams =
				new RelativeLayout.LayoutParams(circleMentWidth, circleMentHeight);
		circleMentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		circleMentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		new_home_menulayout.setLayoutParams(circleMentParams);
		// The text panel uses the same 693-wide scale with a 455 height, so 720 wide gives 472 px,
		// and it sits to the left of the menu, centred vertically.
		int textLayoutHeight = (int) (circleMentWidth / 693.0 * 455.0);
		RelativeLayout.LayoutParams textLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textLayoutHeight);
		textLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.new_home_menulayout);
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		new_home_text_linearlayout.setLayoutParams(textLayoutParams);

		// Screens wider than 480 px get 20sp/13sp text; narrower ones get 15sp/10sp.
		if (dm.widthPixels > 480) {
			new_home_item_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			new_home_item_message_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
		} else {
			new_home_item_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			new_home_item_message_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		}

		// The panel starts with item 0, matching defaultImages.
		new_home_item_name_textview.setText(itemNames[0]);
		new_home_item_message_textview.setText(itemmessages[0]);
		new_home_menulayout.setMenuItemIconsAndTexts(defaultImages, itemNames);
		// After each scroll stops, the panel text follows the selected item and every icon is
		// redrawn: selected for the chosen index, normal for the rest.
		new_home_menulayout.setOnScrollListener(new CircleMenuLayout.OnScrollListener() {

			@Override
			public void scrollFinish(int selectedItem, List<ImageView> imageviews,
					List<TextView> textviews) {
				new_home_item_name_textview.setText(itemNames[selectedItem]);
				new_home_item_message_textview.setText(itemmessages[selectedItem]);

				// The icon lists must not be longer than the five-entry arrays, or the indexed
				// lookups overflow.
				for (int i = 0; i < imageviews.size(); i++) {
					if (i == selectedItem) {
						ImageManager.from(MainActivity.this).displayResoureImage(imageviews.get(i),
								itemSelectedImages[i]);
					} else {
						ImageManager.from(MainActivity.this).displayResoureImage(imageviews.get(i),
								itemImages[i]);
					}
				}
			}
		});
		// Positions 0–4 open the five sections in array order; other positions do nothing.
		new_home_menulayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

			@Override
			public void itemClick(View view, int position) {
				if (position == 0) { // 同步课程
					startActivity(new Intent(MainActivity.this, SynchronousProjectActivity.class));
				} else if (position == 1) { // 知识点
					startActivity(new Intent(MainActivity.this, GetSubjectActivity.class));
				} else if (position == 2) { // 练习中心
					startActivity(new Intent(MainActivity.this, Exercise.class));
				} else if (position == 3) { // 专项训练
					startActivity(new Intent(MainActivity.this, SpecialActivity.class));
				} else if (position == 4) { // 云展空间
					startActivity(new Intent(MainActivity.this, ExperimentActivity.class));
				}
			}

			@Override
			public void itemCenterClick(View view) {
				// The centre button starts the QR scanner; its result comes back in
				// onActivityResult with the TWO_DIMENSIONAL request code.
				startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), Constants.RequestCode.TWO_DIMENSIONAL);
			}
		});

		main_userhead_imageview.setOnClickListener(this);
		main_user_info_linearlayout.setOnClickListener(this);
		main_setting_linearlayout.setOnClickListener(this);
		main_message_relativelayout.setOnClickListener(this);
		main_collection_linearlayout.setOnClickListener(this);
		main_record_linearlayout.setOnClickListener(this);
		main_integral_linearlayout.setOnClickListener(this);
		main_search_imageview.setOnClickListener(this);
		// These four actions are handled in receiver; the registration is undone in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_query_my_message");
		filter.addAction("com.exit.num");
		filter.addAction("action_change_info_success");
		filter.addAction("exit_app_action");
		registerReceiver(receiver, filter);

		// The ad request runs whether or not a user is logged in; it sends whatever token is
		// stored.
		new Thread(upDataNewRunnable).start();

		init();
		// An empty or missing user token skips the push alias, the push tags, the profile fetch
		// and the mainActivity assignment.
		String TAG = PhoneBaseUtil.getShareData(this, "user_token");
		if (TAG != null && !TAG.equals("")) {
			setAlias(TAG);
			// Tags are sex and grade joined with a full-width comma, the same separator setTag
			// splits on.
			String tab = PhoneBaseUtil.getShareData(this, "sex") + "，"
					+ PhoneBaseUtil.getShareData(this, "grade");
			if (tab != null && !tab.equals("")) {
				setTag(tab);
				new Thread(getUserInfoRun).start();
				mainActivity = this;
			}
		}
	}

	/**
	 * Trims the input and splits it on the full-width comma. If any piece fails
	 * isValidTagAndAlias, no tags are sent at all. The LinkedHashSet keeps the pieces in order and
	 * drops repeats, so "a，a" becomes {a}. The set is handed to mHandler, which makes the JPush
	 * call.
	 */
	private void setTag(String tags) {
		// 检查 tag 的有效性
		String tag = tags.trim();
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		String[] sArray = tag.split("，");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		// 调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final static int MSG_SET_ALIAS = 1001;
	private final static int MSG_SET_TAGS = 1002;

	/**
	 * On code 0 nothing happens. On 6002 the same tag set is posted again after 1000*60 = 60000
	 * ms, but only while the device reports a connection. Other codes end the attempt.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					break;
				case 6002:
					if (ExampleUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags),
								1000 * 60);
					}
					break;
				default:
					final String logs = "Failed with errorCode = " + code;
			}
		}
	};

	/**
	 * Routes alias and tag messages to JPush with the matching callback. Tags arrive here from
	 * setTag and from the tag-retry path.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
							mAliasCallback);
					break;

				case MSG_SET_TAGS:
					JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj,
							mTagsCallback);
					break;
			}
		}
	};

	/**
	 * Shows the new-message dot and persists "checkpoint" as "true"; delpoint and dispoint both
	 * hide it and store "false".
	 */
	public void setpoint() {
		main_newmessage_point_imageview.setVisibility(View.VISIBLE);
		PhoneBaseUtil.setShareData(MainActivity.this, "checkpoint", "true");
	}

	public void delpoint() {
		main_newmessage_point_imageview.setVisibility(View.GONE);
		PhoneBaseUtil.setShareData(MainActivity.this, "checkpoint", "false");
	}

	public void dispoint() {
		main_newmessage_point_imageview.setVisibility(View.GONE);
		PhoneBaseUtil.setShareData(MainActivity.this, "checkpoint", "false");
	}

	private void init() {
		// 初始化 JPush
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * Empty or invalid aliases are dropped silently; valid ones go through jpHandler, not
	 * mHandler.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}
		jpHandler.sendMessage(jpHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * On 6002 the alias is resent via jpHandler after 60 seconds, provided the device is
	 * connected; all other codes end the attempt.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 6002:
					if (ExampleUtil.isConnected(getApplicationContext())) {
						jpHandler.sendMessageDelayed(
								jpHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Handles only MSG_SET_ALIAS, for both the first alias call and its retries.
	 */
	private final Handler jpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
							mAliasCallback);
					break;
			}
		}
	};

	/**
	 * Dispatches by view id. The avatar and the info block both open UserInfoActivity, and each
	 * destination uses its own transition animation pair.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_userhead_imageview:
				startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.main_user_info_linearlayout:
				startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.main_setting_linearlayout:
				Intent intent = new Intent(MainActivity.this, SetActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			// Opening messages also asks the server to mark everything read and hides the dot
			// right away, without waiting for the server's answer.
			case R.id.main_message_relativelayout:
				Intent messageIntent = new Intent(MainActivity.this, MyMessageActivity.class);
				messageIntent.putExtra("IsShowFinishAnim", true);
				startActivity(messageIntent);
				new Thread(deleteall).start();
				dispoint();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				break;
			case R.id.main_collection_linearlayout:
				Intent collectIntent = new Intent(MainActivity.this, MyCollectionActivity.class);
				collectIntent.putExtra("IsShowFinishAnim", true);
				startActivity(collectIntent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				break;
			// Answer records are a web page loaded with the stored token appended as a query
			// parameter.
			case R.id.main_record_linearlayout:
				Intent recordIntent = new Intent(MainActivity.this, PracticeActivity.class);
				recordIntent.putExtra("url", "https://www.app.example/api/exam/answer_record?userToken="
						+ PhoneBaseUtil.getShareData(this, "user_token"));
				recordIntent.putExtra("IsShowFinishAnim", true);
				startActivity(recordIntent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				break;
			// Without a stored token, the points button opens login instead of the points page.
			case R.id.main_integral_linearlayout:
				if (PhoneBaseUtil.getShareData(this, "user_token").equals("")
						|| PhoneBaseUtil.getShareData(this, "user_token") == null) {
					Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent pointIntent = new Intent(MainActivity.this, PointsWebActivity.class);
					pointIntent.putExtra("url", "");
					startActivity(pointIntent);
				}
				break;
			case R.id.main_search_imageview:
				Intent searchIntent = new Intent(MainActivity.this, UserSearchActivity.class);
				searchIntent.putExtra("IsShowFinishAnim", true);
				startActivity(searchIntent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the token plus its signature to the member endpoint. Status 1 fills the profile fields
	 * and sends HTTP_SUCCESS, status 2 sends LOGIN_UNUSED, and any other status sends HTTP_ERROR
	 * with the server's errorTopic text. Any parse or field exception sends HTTP_FAIL.
	 */
	private Runnable getUserInfoRun = new Runnable() {

		@Override
		public void run() {
			// 拼接加密
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					MainActivity.this, "user_token")));
			// The signature is computed over the parameters before it is appended, so it never
			// covers itself; the other request runnables follow the same order.
			String signStr = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", signStr));

			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.app.example/api/member/index", param);

			JSONTokener jsonTokener = new JSONTokener(str);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject itemObject = jsonObject.getJSONObject("content");
					userNickName = itemObject.getString("nickname");
					userHeadImageUrl = itemObject.getString("photo");

					// A photo value without "://" is treated as a path relative to the app host
					// and gets that host prefixed.
					if (!userHeadImageUrl.contains("://")) {
						userHeadImageUrl = "http://www.app.example/" + userHeadImageUrl;
					}

					userGrade = itemObject.getString("grade");
					userSex = itemObject.getInt("sex");
					phone = itemObject.getString("phone");
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				}
				// token过期或者用户不存在
				else if (status == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					String errorTopic = jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = errorTopic;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	/**
	 * Main-thread handler for the profile flow. It also serves as the callback target of the two
	 * dialogs built here, which post back CONNECTION_AGAIN/SECOND_BUTTON_CLICK or
	 * LOGIN_AGAIN/EXIT_APP.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					main_userhead_imageview.setVisibility(View.VISIBLE);
					ImageManager.from(MainActivity.this).displayImage(main_userhead_imageview,
							userHeadImageUrl, R.drawable.main_no_face,
							DensityUtil.dip2px(MainActivity.this, 50),
							DensityUtil.dip2px(MainActivity.this, 50)); // 头像
					main_nickname_textview.setText(userNickName);
					// The grade label comes from preferences, not from the userGrade just fetched.
					main_grade_textview.setText(PhoneBaseUtil.getShareData(MainActivity.this, "grade"));
					if (userSex == 1) {
						ImageManager.from(MainActivity.this).displayResoureImage(main_sex_imageview,
								R.drawable.sex_boy_logo);
					} else {
						ImageManager.from(MainActivity.this).displayResoureImage(main_sex_imageview,
								R.drawable.sex_girl_logo);
					}
					// The version check and the unread-message check are chained here, so they
					// only run after a successful profile load.
					new Thread(upDataRunnable).start();

					new Thread(checkMsg).start();

					break;
				// Retrying reruns getUserInfoRun, and the other button finishes this activity. The
				// dialog is skipped once the activity is finishing.
				case Constants.HandlerWhat.HTTP_FAIL:
					if (!isFinishing()) {
						TwoButtonDialog twoButtonDialog =
								new TwoButtonDialog(MainActivity.this, MainActivity.this
										.getResources().getString(R.string.http_faild_connection_again),
										this, Constants.HandlerWhat.CONNECTION_AGAIN, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
						twoButtonDialog.show();
					}
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(MainActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT)
							.show();
					break;
				case Constants.HandlerWhat.CONNECTION_AGAIN:
					new Thread(getUserInfoRun).start();
					break;
				case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
					finish();
					break;
				// An expired token or missing user gets a dialog that cannot be cancelled by back
				// or an outside touch, so a choice is required.
				case Constants.HandlerWhat.LOGIN_UNUSED:
					TwoButtonAlertDialog mDialog =
							new TwoButtonAlertDialog(MainActivity.this, getString(R.string.login_unused),
									this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again),
									getString(R.string.exit_app));
					mDialog.setCancelable(false);
					mDialog.setCanceledOnTouchOutside(false);
					if (!isFinishing()) {
						mDialog.show();
					}
					break;
				// Both choices broadcast exit_app_action, which receiver handles by finishing this
				// activity. Re-login starts LoginActivity first.
				case Constants.HandlerWhat.LOGIN_AGAIN:
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
					sendBroadcast(new Intent("exit_app_action"));
					break;

			}
		}
	};

	/**
	 * Requests the home-page ad with an empty appbranch. Only status 1 with is_show equal to "1"
	 * stores the image, target and jump type and triggers the dialog. Failures are printed and
	 * otherwise ignored.
	 */
	private Runnable upDataNewRunnable = new Runnable() {

		@Override
		public void run() {
			// 拼接加密
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appbranch", ""));
			param.add(new BasicNameValuePair("plate", "homepage"));
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					MainActivity.this, "user_token")));
			String signStr = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", signStr));

			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.app.example//api/ad/index", param);

			JSONTokener jsonTokener = new JSONTokener(str);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject content = jsonObject.getJSONObject("data");
					if (content.getString("is_show").equals("1")) {
						image_url = content.getString("img_url");
						jump_url = content.getString("url");
						jump_type = content.getString("jump_type");
						updatanewHandler.sendEmptyMessage(Constants.HandlerWhat.APP_UPDATE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Separate from updateHandler even though both use APP_UPDATE, so the ad dialog and the update
	 * dialog never handle each other's messages.
	 */
	Handler updatanewHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Constants.HandlerWhat.APP_UPDATE:
					NewMsgDialog newmsg =
							new NewMsgDialog(MainActivity.this, image_url, jump_url, jump_type, false);
					if (!isFinishing()) {
						newmsg.show();
					}
					break;
			}
		}
	};

	/**
	 * Sends the installed versionName to the server. An update is offered only when status is 1,
	 * errorTopic is "needupdate", the file address is non-empty and the size is non-zero.
	 */
	private Runnable upDataRunnable = new Runnable() {

		@Override
		public void run() {
			// "0" remains the version sent if the package lookup fails.
			String localVersion = "0";
			try {
				PackageInfo packageInfo =
						getPackageManager().getPackageInfo(getPackageName(), 0);
				localVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 拼接加密
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					MainActivity.this, "user_token")));
			param.add(new BasicNameValuePair("version_id", localVersion));
			String signStr = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", signStr));

			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.app.example/api/version/isnewandriod", param);

			JSONTokener jsonTokener = new JSONTokener(str);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					if (jsonObject.getString("errorTopic").equals("needupdate")) {
						JSONObject content = jsonObject.getJSONObject("content");
						version_name = content.getString("name");
						version_file_address = content.getString("file");
						version_description = content.getString("description");
						version_file_size = content.getLong("file_size");
						if (!"".equals(version_file_address) && version_file_size != 0) {
							updateHandler.sendEmptyMessage(Constants.HandlerWhat.APP_UPDATE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Update details set by upDataRunnable and read by updateHandler when the dialog shows and
	 * when the download service starts.
	 */
	public String version_name; // 版本名
	public String version_file_address; // apk下载地址
	public String version_description; // 版本描述
	public long version_file_size;

	/**
	 * The update dialog gets this handler with START_UPDATE and NOT_APP_UPDATE. Only START_UPDATE
	 * has a case, so declining does nothing here.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = null;
			switch (msg.what) {
				case Constants.HandlerWhat.APP_UPDATE:

					UpdateVersionDialog updateVersionDialog =
							new UpdateVersionDialog(MainActivity.this, version_description, updateHandler,
									Constants.HandlerWhat.START_UPDATE, Constants.HandlerWhat.NOT_APP_UPDATE, false);
					if (!isFinishing()) {
						updateVersionDialog.show();
					}
					break;
				// Starts the download service with the app name resource, the file address and the
				// expected size.
				case Constants.HandlerWhat.START_UPDATE:
					intent = new Intent(MainActivity.this, UpdataService.class);
					intent.putExtra("titleId", R.string.app_name);
					intent.putExtra("downLoadUrl", version_file_address);
					intent.putExtra("apkSize", version_file_size);
					startService(intent);
					break;
			}
		}
	};

	/**
	 * Fetches the total unread count and the system and comment sub-counts. Message 0 is sent when
	 * the total is zero or less, and 1 otherwise. Non-1 status only logs.
	 */
	private Runnable checkMsg = new Runnable() {

		@Override
		public void run() {
			// 拼接加密
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("member_id", PhoneBaseUtil.getShareData(
					MainActivity.this, "member_id")));
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					MainActivity.this, "user_token")));
			String signStr = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", signStr));

			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.app.example/api/message/at_new", param);

			JSONTokener jsonTokener = new JSONTokener(str);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject content = jsonObject.getJSONObject("content");
					int count = content.getInt("count");
					system_message_count = content.getInt("system_message_count");
					comment_count = content.getInt("comment_count");
					if (count <= 0) {
						pointHandler.sendEmptyMessage(0);
					} else {
						pointHandler.sendEmptyMessage(1);
					}
				} else {
					Log.e("报错", "获取失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Case 0 hides the dot and case 1 shows it. Both cases store "have" or "have_no" for each
	 * sub-count independently, so a zero total with a non-zero system count still records "have".
	 */
	Handler pointHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					delpoint();
					if (system_message_count == 0) {
						PhoneBaseUtil.setShareData(MainActivity.this, "sys_msg", "have_no");
					} else {
						PhoneBaseUtil.setShareData(MainActivity.this, "sys_msg", "have");
					}
					if (comment_count == 0) {
						PhoneBaseUtil.setShareData(MainActivity.this, "com_msg", "have_no");
					} else {
						PhoneBaseUtil.setShareData(MainActivity.this, "com_msg", "have");
					}
					break;
				case 1:
					setpoint();
					if (system_message_count == 0) {
						PhoneBaseUtil.setShareData(MainActivity.this, "sys_msg", "have_no");
					} else {
						PhoneBaseUtil.setShareData(MainActivity.this, "sys_msg", "have");
					}
					if (comment_count == 0) {
						PhoneBaseUtil.setShareData(MainActivity.this, "com_msg", "have_no");
					} else {
						PhoneBaseUtil.setShareData(MainActivity.this, "com_msg", "have");
					}
					break;
			}
		}
	};

	/**
	 * Marks all messages read on the server. The result is only logged; the dot was already hidden
	 * in onClick.
	 */
	private Runnable deleteall = new Runnable() {

		@Override
		public void run() {
			// 拼接加密
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					MainActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));

			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.app.example/api/message/mark_all_read", params);

			JSONTokener jsonTokener = new JSONTokener(str);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status != 1) {
					Log.e("报错", "获取失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * "action_query_my_message" rechecks unread counts; "com.exit.num" and "exit_app_action" both
	 * finish this activity. "action_change_info_success" refreshes the header from preferences,
	 * not from the network.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_query_my_message".equals(intent.getAction())) {
				new Thread(checkMsg).start();
			} else if ("com.exit.num".equals(intent.getAction())) {
				finish();
			} else if ("action_change_info_success"
					.equals(intent.getAction())) {
				main_userhead_imageview.setVisibility(View.VISIBLE);
				ImageManager.from(MainActivity.this).displayImage(main_userhead_imageview,
						PhoneBaseUtil.getShareData(MainActivity.this, "header"),
						R.drawable.main_no_face, DensityUtil.dip2px(MainActivity.this, 50),
						DensityUtil.dip2px(MainActivity.this, 50)); // 头像
				main_nickname_textview.setText(PhoneBaseUtil.getShareData(MainActivity.this,
						"nickname"));
				main_grade_textview.setText(PhoneBaseUtil.getShareData(MainActivity.this, "grade"));
				// Sex is stored as display text here, so it is compared with the sex_man string
				// rather than the numeric code used after the profile fetch.
				if (getResources().getString(R.string.sex_man).equals(
						PhoneBaseUtil.getShareData(MainActivity.this, "sex"))) {
					ImageManager.from(MainActivity.this).displayResoureImage(main_sex_imageview,
							R.drawable.sex_boy_logo);
				} else {
					ImageManager.from(MainActivity.this).displayResoureImage(main_sex_imageview,
							R.drawable.sex_girl_logo);
				}
			} else if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};

	// 中心圆 二维码扫描返回数据处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the scanner request is handled. An empty or missing "result"
		// shows a decode-failure toast, and a cancelled scan does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		String url = "";
		if (requestCode == Constants.RequestCode.TWO_DIMENSIONAL) {
			if (resultCode == Activity.RESULT_OK) {
				url = data.getStringExtra("result");
				if (url != null && !"".equals(url)) {
					// Addresses containing the exam site's index page prefix are rewritten to the
					// app host's index page before use.
					if (url.indexOf("http://www.exam.example/exam/index.php") >= 0) {
						url =
								url.replace("http://www.exam.example/exam/index.php",
										"https://www.app.example/index.php");
					}
					Intent intent = new Intent(this, WebVideoPageActivity.class);
					// Adds fm=ios with "&" if a query already exists, else with "?", then adds
					// play=no. For example, "page?id=3" becomes "page?id=3&fm=ios", plus the token
					// if allowed, then "&play=no".
					String pageUrl = url + (url.indexOf('?') >= 0 ? "&fm=ios" : "&fm=ios".replace("&", "?"));
					// The user token is appended only when the parsed address belongs to the app
					// host.
					if (isAppHostUrl(url)) {
						pageUrl += "&userToken=" + PhoneBaseUtil.getShareData(this, "user_token");
					}
					pageUrl += "&play=no";
					intent.putExtra("url", pageUrl);
					intent.putExtra("title", getString(R.string.answer_questions));
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, R.string.decode_two_dimensional_code_faild,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * True only for http or https with no user-info part, no backslash anywhere in the string, and
	 * a host equal to the app host ignoring case. Addresses in forms whose host may be read
	 * differently by other parsers are rejected even if Uri reports the right host.
	 */
	private static boolean isAppHostUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& uri.getUserInfo() == null && url.indexOf('\\') < 0
				&& "www.app.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * The back key needs two presses within 2000 ms to finish. Since exitTime starts at 0, the
	 * first press always shows the toast and records the time. Other keys use default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Public so other screens can refresh the pendant. Same show-or-hide rule as in onCreate; the
	 * image is sized from the view's current width and height.
	 */
	public void setpendant() {
		if (!PhoneBaseUtil.getShareData(this, "pendant").equals("")
				&& PhoneBaseUtil.getShareData(this, "pendant") != null) {
			ImageManager.from(MainActivity.this).displayImage(pendant_imageview,
					PhoneBaseUtil.getShareData(this, "pendant"), R.drawable.main_no_face,
					pendant_imageview.getWidth(), pendant_imageview.getHeight());
		} else {
			pendant_imageview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Baidu mobile statistics pause and resume calls are paired with the activity lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped so an exception from a receiver that is not registered does not
		// escape onDestroy.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 极光推送接口
	 */
	public static final String MESSAGE_RECEIVED_ACTION =
			"com.zalrelia.yunma.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static boolean isForeground = false;
}
