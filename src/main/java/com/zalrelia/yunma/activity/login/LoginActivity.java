/*
 * Logs a member in. A click checks the two fields, shows a loading dialog and posts the signed
 * credentials on a background thread. The main-thread handler then dismisses the dialog and either
 * opens MainActivity or shows the error under the form. On success, save writes the member's
 * details to shared data before the success message is sent, so MainActivity starts with them
 * already in place. forget blanks the same keys on logout.
 */
package com.zalrelia.yunma.activity.login;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;

/**
 * 登录：用户名、密码提交到服务器，成功后保存会员信息并回到首页。
 */
public class LoginActivity extends Activity {

	/**
	 * Besides the login address, HOST is the prefix that save puts in front of relative photo
	 * paths.
	 */
	private static final String HOST = "https://www.app.example/";

	private EditText login_username_edittext;
	private EditText login_password_edittext;
	private LinearLayout login_error_linearlayout;
	private TextView login_error_textview;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		login_username_edittext = (EditText) findViewById(R.id.login_username_edittext);
		login_password_edittext = (EditText) findViewById(R.id.login_password_edittext);
		login_error_linearlayout = (LinearLayout) findViewById(R.id.login_error_linearlayout);
		login_error_textview = (TextView) findViewById(R.id.login_error_textview);
		dialog = new LoadingDialog(this);

		findViewById(R.id.login_button_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is checked after trimming but the password is not. A password of
				// only spaces therefore passes and is sent exactly as typed.
				if ("".equals(login_username_edittext.getText().toString().trim())) {
					showError(getString(R.string.please_enter_username));
				} else if ("".equals(login_password_edittext.getText().toString())) {
					showError(getString(R.string.please_enter_password));
				} else {
					// Hides the error from an earlier attempt before starting a new one.
					login_error_linearlayout.setVisibility(View.GONE);
					dialog.show();
					new Thread(loginRunnable).start();
				}
			}
		});
	}

	private void showError(String error) {
		login_error_textview.setText(error);
		login_error_linearlayout.setVisibility(View.VISIBLE);
	}

	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			// Util.getSign receives a list that holds only the password and username pairs, in
			// that order. Its result is appended afterwards, so the signature is not part of its
			// own input.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", login_password_edittext.getText()
					.toString()));
			params.add(new BasicNameValuePair("username", login_username_edittext.getText()
					.toString().trim()));
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String str = new HttpUtil().postMsg(HOST + "api/member/login", params);
			try {
				// A reply that is not a JSON object, or that lacks a field read below, throws. It
				// then ends in the generic login-failed message.
				JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
				if (jsonObject.getInt("status") == 1) {
					save(jsonObject.getJSONObject("content"));
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				} else {
					// A status other than 1 shows the server's errorTopic under the form.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, jsonObject.getString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, getString(R.string.login_faild)));
			}
		}
	};

	/** 保存其他页面读取的会员信息 */
	private void save(JSONObject member) throws Exception {
		// Fields are read and stored one after another. If a field is missing, the method throws
		// at that point: keys already written keep their new values, later keys keep their old
		// ones, and the login is reported as failed.
		String photo = member.getString("photo");
		String bg = member.getString("bg_img");
		PhoneBaseUtil.setShareData(this, "user_token", member.getString("token"));
		PhoneBaseUtil.setShareData(this, "member_id", member.getString("member_id"));
		PhoneBaseUtil.setShareData(this, "nickname", member.getString("nickname"));
		// A sex value of 1 stores the male label; any other value stores the female label.
		PhoneBaseUtil.setShareData(this, "sex", getString(member.getInt("sex") == 1
				? R.string.sex_man : R.string.sex_woman));
		PhoneBaseUtil.setShareData(this, "grade", member.getString("grade"));
		PhoneBaseUtil.setShareData(this, "school", member.getString("school"));
		PhoneBaseUtil.setShareData(this, "phone_number", member.getString("phone"));
		// An empty photo stays empty and a value containing "://" is kept as a full address.
		// Anything else is treated as relative to HOST, so "upload/a.jpg" is stored as HOST
		// followed by "upload/a.jpg".
		PhoneBaseUtil.setShareData(this, "header", "".equals(photo) || photo.contains("://")
				? photo : HOST + photo);
		// The background image is stored as given, without the HOST prefix that the photo gets.
		PhoneBaseUtil.setShareData(this, "header_bg", bg);
		PhoneBaseUtil.setShareData(this, "signature", member.getString("signature"));
		PhoneBaseUtil.setShareData(this, "pendant", member.getString("widgets"));
		PhoneBaseUtil.setShareData(this, "teacher", member.getString("teacher"));
		PhoneBaseUtil.setShareData(this, "receive_type", member.getString("receive_type"));
	}

	/** 退出登录：忘记 save 保存的会员信息 */
	public static void forget(Context context) {
		// This key list must match the keys written in save. A key added there but not here would
		// survive logout.
		for (String key : new String[] {"user_token", "member_id", "nickname", "sex", "grade",
				"school", "phone_number", "header", "header_bg", "signature", "pendant", "teacher",
				"receive_type"}) {
			PhoneBaseUtil.setShareData(context, key, "");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the loading dialog closes whichever message arrives.
			dialog.dismiss();
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					// 关闭之前打开的首页，只留新的一个
					sendBroadcast(new Intent(Constants.BroadcastReceiverActions.EXIT_NUM_ACTION));
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					showError(String.valueOf(msg.obj));
					break;
			}
		}
	};
}
