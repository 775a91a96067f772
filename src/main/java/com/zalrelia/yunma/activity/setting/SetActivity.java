/*
 * Settings page. It shows the installed version, opens a dial popup for customer service, and logs
 * out. The activity itself listens to the popup's buttons: a new popup is made on each tap with
 * this activity as its listener, and onClick dismisses it and dials only when callBtn was pressed.
 */
package com.zalrelia.yunma.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.views.SelectPhonePopupWindow;

/**
 * 设置：显示当前版本；"联系客服"打开拨号弹窗，呼叫客服电话；"退出登录"忘记会员，关闭首页并打开登录页。
 */
public class SetActivity extends Activity implements View.OnClickListener {

	private SelectPhonePopupWindow phonePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);

		try {
			((TextView) findViewById(R.id.local_version_textview)).setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info is not found, the version text keeps whatever the layout holds.
			e.printStackTrace();
		}
		findViewById(R.id.mine_call_cv_relativelayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phonePopupWindow = new SelectPhonePopupWindow(SetActivity.this, SetActivity.this);
				phonePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		findViewById(R.id.exit_button_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: forget blanks the member data, the broadcast closes the home
				// page, and only then does the login page open.
				LoginActivity.forget(SetActivity.this);
				sendBroadcast(new Intent(Constants.BroadcastReceiverActions.EXIT_NUM_ACTION));
				startActivity(new Intent(SetActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	/** 拨号弹窗的按钮 */
	@Override
	public void onClick(View v) {
		// phonePopupWindow is assigned before the popup is shown, so it is set by the time one of
		// its buttons calls back.
		phonePopupWindow.dismiss();
		if (v.getId() == R.id.callBtn) {
			// Builds a "tel:" URI from the service_phone string and starts it with the CALL_PHONE
			// action constant.
			startActivity(new Intent(Constants.PublicConstants.CALL_PHONE, Uri.parse("tel:"
					+ getString(R.string.service_phone))));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
