/*
 * Binds a new phone number after SMS verification. The get-code button accepts an 11-digit number
 * and makes a 4-digit code on the device. getVereifycationRunnable posts the number and code on a
 * worker thread, and getVerifycationHandler then starts a countdown and listens for the SMS. The
 * next-step button checks the typed code and number against the stored ones, bindRunnable submits
 * them, and bindHandler reports the result. Both handlers treat status 2 as an expired login, and
 * an "exit_app_action" broadcast closes the screen.
 */
package com.zalrelia.yunma.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BindPhoneNumber extends Activity {

	/**
	 * The what-values for both handlers. TOKEN_EXPIRE, LOGIN_AGAIN_BUTTON and EXIT_APP_BUTTON are
	 * handled the same way in each handler.
	 */
	private static final int CHANGE_BIND_PHONE_SUCCESS = 1;
	private static final int CHANGE_BIND_PHONE_FAIL = 2;
	private static final int ERROR_MSG = 3;
	private static final int SEND_VERIFICATION_SUCCESS = 16;
	private static final int SEND_VERIFICATION_FAIL = 17;
	private static final int COUNTDOWN_PERSECOND = 19;
	private static final int TOKEN_EXPIRE = 33;
	private static final int LOGIN_AGAIN_BUTTON = 34;
	private static final int EXIT_APP_BUTTON = 35;

	private TextView get_verification_button_textview;
	private TextView next_step_button_textview;
	private EditText verify_num_edittext;
	private EditText phone_num_edittext;
	private LoadingDialog waitDialog;
	/**
	 * These hold the number and code from the last accepted tap. The next step compares the inputs
	 * with them, and both worker threads read them.
	 */
	private String phoneNumber = "";
	private String verificationCode = "";
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a new code can be requested. A successful send resets it to 61, and the
	 * first tick fires at once, so the button first shows 60.
	 */
	private int countDown = 120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_phone_number);
		
		phone_num_edittext = (EditText)findViewById(R.id.phone_num_edittext);
		verify_num_edittext = (EditText)findViewById(R.id.verify_num_edittext);
		get_verification_button_textview = (TextView)findViewById(R.id.get_verification_button_textview);
		next_step_button_textview = (TextView)findViewById(R.id.next_step_button_textview);
		
		waitDialog = new LoadingDialog(this);
		
		get_verification_button_textview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phone_num_edittext.getWindowToken(), 0);

				phoneNumber = phone_num_edittext.getText().toString().trim();
				// Only a trimmed entry of exactly 11 characters that Util.isNumeric accepts goes
				// on. A 10-digit entry shows the toast and sends nothing.
				if(phoneNumber.length()==11 && Util.isNumeric(phoneNumber)){
					// Builds the code one random decimal digit at a time, so leading zeros are
					// kept: digits 0, 7, 3, 9 give "0739". Each tap replaces the code, so a code
					// from an earlier SMS no longer matches.
					SecureRandom random = new SecureRandom();
					verificationCode = "";
					for(int i=0;i<4;i++)
						verificationCode = verificationCode + random.nextInt(10);
					// getVerifycationHandler dismisses this dialog after whatever message the
					// request sends.
					waitDialog.show();
					new Thread(getVereifycationRunnable).start();
				}else{
					Toast.makeText(BindPhoneNumber.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}});

		next_step_button_textview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty verificationCode means no code has been requested yet, so every input
				// is rejected. The number field must still equal the number the code was sent to,
				// so editing it after sending forces a new request.
				if(verificationCode.length()>0 && verificationCode.equals(String.valueOf(verify_num_edittext.getText()))){
					if(phoneNumber.equals(String.valueOf(phone_num_edittext.getText()))){
						waitDialog.show();
						new Thread(bindRunnable).start();
					}
					else
						Toast.makeText(BindPhoneNumber.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(BindPhoneNumber.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Registered here and unregistered in onDestroy. The handlers send this action on token
		// expiry to close the screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}
	
	public void onBack(View view){
		finish();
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
	
	/**
	 * Runs on a worker thread and reaches the UI only through bindHandler. The signature covers
	 * code, phone and token and is added after them. Status 1 stores the returned "content" as
	 * phone_number, and status 2 means an expired token. Any other status passes errorTopic along
	 * as text. A reply that is not a JSON object, or that lacks a key, falls into the catch and is
	 * reported as a failure.
	 */
	Runnable bindRunnable = new Runnable(){
		@Override
		public void run() {
			HttpUtil httpUtil = new HttpUtil();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("code", verificationCode));
			pairs.add(new BasicNameValuePair("phone", phoneNumber));
			pairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(BindPhoneNumber.this, "user_token")));
			String signStr = Util.getSign(pairs);
			pairs.add(new BasicNameValuePair("signature", signStr));
			String requestStr = httpUtil.postMsg("https://api.host.example/api/member/editphone", pairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if(status==1){
					PhoneBaseUtil.setShareData(BindPhoneNumber.this, "phone_number", jsonObject.getString("content"));
					bindHandler.sendEmptyMessage(CHANGE_BIND_PHONE_SUCCESS);
				}
				else if(status==2){
					bindHandler.sendEmptyMessage(TOKEN_EXPIRE);
				}
				else{
					Message msg = new Message();
					msg.what = ERROR_MSG;
					msg.obj = jsonObject.getString("errorTopic");
					bindHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bindHandler.sendEmptyMessage(CHANGE_BIND_PHONE_FAIL);
			}
		}};
	
	/**
	 * On success it broadcasts "action_change_phone_success" and finishes. Every case, including
	 * the dialog-button cases, falls through to dismissing the wait dialog.
	 */
	Handler bindHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case CHANGE_BIND_PHONE_SUCCESS:
				Toast.makeText(BindPhoneNumber.this, "绑定手机成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("action_change_phone_success");
				sendBroadcast(intent);
				finish();
				break;
			case CHANGE_BIND_PHONE_FAIL:
				Toast.makeText(BindPhoneNumber.this, "绑定手机失败！", Toast.LENGTH_SHORT).show();
				break;
			case ERROR_MSG:
				Toast.makeText(BindPhoneNumber.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case TOKEN_EXPIRE:
				// This handler and the two button codes are passed to the dialog, and the
				// LOGIN_AGAIN_BUTTON and EXIT_APP_BUTTON cases below handle those codes. The
				// dialog cannot be cancelled, and it is not shown while the activity is finishing.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(BindPhoneNumber.this, getString(R.string.login_unused), 
						this, LOGIN_AGAIN_BUTTON, EXIT_APP_BUTTON, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing())
					loginUnusedDialog.show();	
				
				
				
				break;
			case LOGIN_AGAIN_BUTTON:
				// Starts the login screen first, then broadcasts the exit action, which finishes
				// this screen through exitReceiver.
				Intent loginIntent = new Intent(BindPhoneNumber.this, LoginActivity.class);
				startActivity(loginIntent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case EXIT_APP_BUTTON:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			if(waitDialog.isShowing())
				waitDialog.dismiss();
		};
	};
	
	/**
	 * Worker-thread request that sends the code. It posts the number, the locally made code, a
	 * fixed type and the token, signed like bindRunnable. It maps status 1, 2 and other values to
	 * handler messages the same way bindRunnable does.
	 */
	Runnable getVereifycationRunnable = new Runnable(){
		public void run(){
			HttpUtil httpUtil = new HttpUtil();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appbranch", ""));
			params.add(new BasicNameValuePair("mb", phoneNumber));
			params.add(new BasicNameValuePair("txt", verificationCode));
			params.add(new BasicNameValuePair("type", "setphone"));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(BindPhoneNumber.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String requestStr = httpUtil.postMsg("https://api.host.example/api/sms/send", params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if(status == 1)
					getVerifycationHandler.sendEmptyMessage(SEND_VERIFICATION_SUCCESS);
				else if(status==2){
					getVerifycationHandler.sendEmptyMessage(TOKEN_EXPIRE);
				}
				else{
					Message msg = new Message();
					msg.what = ERROR_MSG;
					msg.obj = jsonObject.getString("errorTopic");
					getVerifycationHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				getVerifycationHandler.sendEmptyMessage(SEND_VERIFICATION_FAIL);
			}
		}
	};
	
	Handler getVerifycationHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SEND_VERIFICATION_SUCCESS:
				Toast.makeText(BindPhoneNumber.this, getString(R.string.send_verification_success), Toast.LENGTH_SHORT).show();
				try{
					// Unregistering first stops a repeat send from registering the receiver twice.
					// If the receiver is not registered, unregisterReceiver throws
					// IllegalArgumentException, which is caught here.
					unregisterReceiver(SmsReceiver);
				}catch(Exception e){
					e.printStackTrace();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// The highest priority lets this receiver get the SMS broadcast before
				// lower-priority receivers.
				intentFilter.setPriority(Integer.MAX_VALUE);
				registerReceiver(SmsReceiver, intentFilter);
				//count down
				countDown = 61;
				timer = new Timer();
				// The task runs on the Timer's own thread and only posts COUNTDOWN_PERSECOND, so
				// the view changes below happen on the UI thread.
				timerTask = new TimerTask(){
					@Override
					public void run() {
						getVerifycationHandler.sendEmptyMessage(COUNTDOWN_PERSECOND);
					}};
				timer.schedule(timerTask, 0, 1000);
				break;
			case SEND_VERIFICATION_FAIL:
				Toast.makeText(BindPhoneNumber.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				break;
			case ERROR_MSG:
				Toast.makeText(BindPhoneNumber.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case COUNTDOWN_PERSECOND:
				// Starting from 61, the first tick shows 60 and the 61st tick reaches 0. At 0 the
				// button is re-enabled and the timer is cancelled; until then it stays grey and
				// disabled.
				countDown--;
				get_verification_button_textview.setText(getString(R.string.send_verification_again)+"\n"+getString(R.string.brackets_left)
						+countDown+getString(R.string.brackets_right));
				if(countDown<=0){
					get_verification_button_textview.setText(R.string.send_verification_again);
					get_verification_button_textview.setBackgroundResource(R.drawable.shape_red_button);
					get_verification_button_textview.setEnabled(true);
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					if(timerTask!=null){
						timerTask.cancel();
						timerTask = null;
					}
				}
				else{
					get_verification_button_textview.setBackgroundResource(R.drawable.shape_gray_button);
					get_verification_button_textview.setEnabled(false);
				}
				break;
			case TOKEN_EXPIRE:
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(BindPhoneNumber.this, getString(R.string.login_unused), 
						this, LOGIN_AGAIN_BUTTON, EXIT_APP_BUTTON, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing())
					loginUnusedDialog.show();	
				
				
				
				break;
			case LOGIN_AGAIN_BUTTON:
				Intent loginIntent = new Intent(BindPhoneNumber.this, LoginActivity.class);
				startActivity(loginIntent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case EXIT_APP_BUTTON:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			if(waitDialog.isShowing())
				waitDialog.dismiss();
		};
	};
	
	
	/**
	 * Joins the bodies of all PDUs in the broadcast and acts only if the text contains the app
	 * name. The code is up to four characters after the first colon string, cut off at the end of
	 * the text, so "...:4821" gives "4821". Any SMS containing the app name makes the receiver
	 * unregister itself, so later messages are ignored.
	 */
	BroadcastReceiver SmsReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
				Object[] pdus = (Object[])intent.getExtras().get("pdus");
				SmsMessage[] message = new SmsMessage[pdus.length];
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<pdus.length;i++){
					message[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					sb.append(message[i].getDisplayMessageBody());
				}
				String smsContent = sb.toString();
				if(smsContent.indexOf(BindPhoneNumber.this.getString(R.string.app_name))>=0){
					if(smsContent.indexOf(BindPhoneNumber.this.getString(R.string.colon))>=0){
						String verificationCode = smsContent.substring(smsContent.indexOf(BindPhoneNumber.this.getString(R.string.colon))+1, 
								Math.min(smsContent.indexOf(BindPhoneNumber.this.getString(R.string.colon))+5, smsContent.length()));
						verify_num_edittext.setText(verificationCode);
					}
					try{
						unregisterReceiver(this);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}};
		
		/**
		 * Finishes on the shared exit action that either handler sends.
		 */
		private BroadcastReceiver exitReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if("exit_app_action".equals(intent.getAction()))
					finish();
			}};
		
		/**
		 * Cancelling the timer stops ticks from posting to the handler after destroy. Both
		 * unregister calls are wrapped because SmsReceiver may never have been registered or may
		 * already have unregistered itself.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			try{
				unregisterReceiver(exitReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(timer!=null)
				timer.cancel();
			try{
				unregisterReceiver(SmsReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
}
