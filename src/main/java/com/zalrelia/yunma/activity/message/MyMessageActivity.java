package com.zalrelia.yunma.activity.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyMessageActivity extends Activity implements
		View.OnClickListener {

	public static MyMessageActivity myMessageActivity;
	private ImageView mymessage_back;
	private LoadingDialog waitDialog;
	private RelativeLayout sysRelativeLayout;
	private RelativeLayout mineRelativeLayout;
	private boolean mine = false;
	private boolean sys = false;
	private ImageView sysarrow;
	private ImageView minearrow;
	private ImageView sysImageView;
	private ImageView mineImageView;
	private boolean IsShowFinishAnim=false;
	private Button mine_message_button;
	private TextView mine_message_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mymessage_layout);
		IsShowFinishAnim=getIntent().getBooleanExtra("IsShowFinishAnim", false);
		waitDialog=new LoadingDialog(this);

		myMessageActivity = this;

		mymessage_back = (ImageView) findViewById(R.id.mymessage_back);
		mymessage_back.setOnClickListener(this);

		sysRelativeLayout = (RelativeLayout) findViewById(R.id.system_message);
		sysRelativeLayout.setOnClickListener(this);
		mineRelativeLayout = (RelativeLayout) findViewById(R.id.mine_message);
		mineRelativeLayout.setOnClickListener(this);
		sysarrow = (ImageView) findViewById(R.id.system_crrow);
		minearrow = (ImageView) findViewById(R.id.mine_crrow);
		sysImageView = (ImageView) findViewById(R.id.system_point);
		mineImageView = (ImageView) findViewById(R.id.mine_point);
		mine_message_textview=(TextView) findViewById(R.id.mine_message_textview);
		mine_message_button=(Button) findViewById(R.id.mine_message_button);
		mine_message_button.setOnClickListener(this);
		if (PhoneBaseUtil.getShareData(this, "teacher").equals("1")){
			mine_message_button.setVisibility(View.VISIBLE);
			mine_message_textview.setText("接收到的评论");
			if (PhoneBaseUtil.getShareData(this, "receive_type").equals("1")){
				mine_message_button.setBackgroundResource(R.drawable.switchbutton_bg1);
			}else {
				mine_message_button.setBackgroundResource(R.drawable.switchbutton_bg2);
			}
		}else {
			mine_message_textview.setText("@我的评论");
		}
		ImageManager.from(this).displayResoureImage(sysarrow,R.drawable.msg_system);
		ImageManager.from(this).displayResoureImage(minearrow,R.drawable.msg_mine_review);
		sysImageView.setVisibility(View.GONE);
		mineImageView.setVisibility(View.GONE);
		if (PhoneBaseUtil.getShareData(this, "com_msg").equals("have")) {
			setminepoint();
		} else {
			delminepoint();
		}
		if (PhoneBaseUtil.getShareData(this, "sys_msg").equals("have")) {
			setsyspoint();
		} else {
			delsyspoint();
		}
		IntentFilter exitIntentFilter=new IntentFilter();
		exitIntentFilter.addAction("exit_app_action");
		registerReceiver(exitReceiver, exitIntentFilter);
	}

	public void setsyspoint() {
		sysImageView.setVisibility(View.VISIBLE);
	}

	public void delsyspoint() {
		sysImageView.setVisibility(View.GONE);
	}

	public void setminepoint() {
		mineImageView.setVisibility(View.VISIBLE);
	}

	public void delminepoint() {
		mineImageView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mymessage_back:
			finish();
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_bottom_out);
			}
			break;

		case R.id.system_message:
			Intent system = new Intent(this, SystemMsgActivity.class);
			startActivity(system);
			delsyspoint();
			PhoneBaseUtil.setShareData(this, "sys_msg", "have_no");
			break;

		case R.id.mine_message:
			Intent intent = new Intent(this, MsgListActivity.class);
			startActivity(intent);
			delminepoint();
			PhoneBaseUtil.setShareData(this, "com_msg", "have_no");
			break;

			case R.id.mine_message_button:
				if (PhoneBaseUtil.getShareData(this, "receive_type").equals("1")){
					PhoneBaseUtil.setShareData(this, "receive_type", "0");
					mine_message_button.setBackgroundResource(R.drawable.switchbutton_bg2);
				}else {
					PhoneBaseUtil.setShareData(this, "receive_type", "1");
					mine_message_button.setBackgroundResource(R.drawable.switchbutton_bg1);
				}
				new Thread(setMessageType).start();
				break;


		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in,
					R.anim.push_bottom_out);
			bool=true;
		}else {
			bool= super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (PhoneBaseUtil.getShareData(this, "com_msg").equals("have")) {
			setminepoint();
		} else {
			delminepoint();
		}
		if (PhoneBaseUtil.getShareData(this, "sys_msg").equals("have")) {
			setsyspoint();
		} else {
			delsyspoint();
		}
	}

	private Runnable setMessageType = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("flag", PhoneBaseUtil.getShareData(MyMessageActivity.this,"receive_type")));
			pairs.add(new BasicNameValuePair("userToken",
					PhoneBaseUtil.getShareData(MyMessageActivity.this,"user_token")));
			String sign = Util.getSign(pairs);
			pairs.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg(
					"https://www.appserver.example/api/message/set_receive_type", pairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int stateCode = jsonObject.getInt("status");
				if (stateCode == 1) {
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				} else if (stateCode == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);// 登录已失效
				} else {
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = jsonObject.getString("errorTopic");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);// 失败
			}

		}
	};


	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitDialog.dismiss();
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_FAIL:
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				TwoButtonDialog twoButtonDialog = new TwoButtonDialog(MyMessageActivity.this,
						getString(R.string.get_recommend_books_faild_connection_again),
						handler, Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
				if (!isFinishing()) {
					twoButtonDialog.show();
				}
				break;
			case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
				if (!isFinishing()) {
					waitDialog.show();
					new Thread(setMessageType).start();// 重新提交接收设置
				}
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED: // 登录已失效
				TwoButtonAlertDialog twoButtonAlertDialog = new TwoButtonAlertDialog(MyMessageActivity.this,
						getString(R.string.login_unused), this,
						LOGIN_UNUSED_CANCLE,
						LOGIN_UNUSED_CONFIRM,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				twoButtonAlertDialog.setCancelable(false);
				twoButtonAlertDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					twoButtonAlertDialog.show();
				}
				break;
			case LOGIN_UNUSED_CANCLE:
				MyMessageActivity.this.startActivity(new Intent(MyMessageActivity.this, LoginActivity.class));
				MyMessageActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			case LOGIN_UNUSED_CONFIRM:
				MyMessageActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			case 1000:
				Toast.makeText(MyMessageActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				// the server kept the setting as it was: so does the switch
				String kept = "1".equals(PhoneBaseUtil.getShareData(MyMessageActivity.this, "receive_type")) ? "0" : "1";
				PhoneBaseUtil.setShareData(MyMessageActivity.this, "receive_type", kept);
				mine_message_button.setBackgroundResource("1".equals(kept) ? R.drawable.switchbutton_bg1 : R.drawable.switchbutton_bg2);
				break;

			default:
				break;
			}

		}
	};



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
	
	private static final int LOGIN_UNUSED_CANCLE = 34; // 重新登录
	private static final int LOGIN_UNUSED_CONFIRM = 35; // 退出程序
	/**
	 * 收到退出程序广播时关闭本页面
	 */
	private BroadcastReceiver exitReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}		
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myMessageActivity == this) {
			myMessageActivity = null;
		}
		try{
			unregisterReceiver(exitReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
