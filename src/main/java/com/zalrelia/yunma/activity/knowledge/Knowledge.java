/*
 * Shows a random page of knowledge videos in a list, with a button that reloads a fresh page and a
 * button that opens video search. knowledgeRunnable fetches the page on a background thread and
 * builds a separate list, which knowledgeHandler copies into knowledgeData on the main thread. A
 * status of 2 (expired login) leads to a dialog offering to log in again or exit. Either choice
 * sends the "exit_app_action" broadcast, which exitReceiver turns into finish(). The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalrelia.yunma.activity.knowledge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.knowledge.KnowledgeAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 知识视频列表
 */
public class Knowledge extends Activity {

	private LoadingDialog dialog;
	private ListView knowledge_listview;
	/**
	 * The adapter's backing list, changed only by main-thread code (click listener and handler),
	 * always as the same instance.
	 */
	private List<HashMap<String, String>> knowledgeData;
	private KnowledgeAdapter knowledgeAdapter; 
	private LinearLayout change_layout,search_layout;
	private TextView know_hint_text;
	private String hint_text = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge);
		knowledge_listview = (ListView)findViewById(R.id.knowledge_listview);
		
		change_layout = (LinearLayout)findViewById(R.id.change_layout);
		search_layout = (LinearLayout)findViewById(R.id.search_layout);
		know_hint_text = (TextView)findViewById(R.id.know_hint_text);
		dialog = new LoadingDialog(this);
		knowledgeData = new ArrayList<HashMap<String, String>>();
		
		//处理多处弹出退出应用广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Lets an exit broadcast sent from anywhere in the app close this screen.
		registerReceiver(exitReceiver, filter);
	
		change_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The old rows are cleared and the list refreshed before the reload. The null
				// check covers a click that arrives before the first successful fetch has created
				// the adapter.
				knowledgeData.clear();
				if (knowledgeAdapter != null) {
					knowledgeAdapter.notifyDataSetChanged();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
				new Thread(knowledgeRunnable).start();
			}
		});
		
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(Knowledge.this,SearchKnowledgeVideo.class);
				startActivity(intent);
			}
		});
		
		dialog.show();
		new Thread(knowledgeRunnable).start();
	}
	
	private Runnable knowledgeRunnable = new Runnable() {

		@Override
		public void run() {
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Requests 10 records per page.
			nvps.add(new BasicNameValuePair("length", "10"));//每页长度
			nvps.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(Knowledge.this, "user_token")));
			// Signs "length" and "userToken"; the signature itself is appended after signing.
			String sign = Util.getSign(nvps);
			nvps.add(new BasicNameValuePair("signature", sign));
			String msg = new HttpUtil().postMsg("https://app.example/api/video_knowledge/rand_list", nvps);
			JSONTokener jsonTokener = new JSONTokener(msg);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {//获取成功
				
					hint_text = jsonObject.getString("default_keyword");
					JSONObject jObject = jsonObject.getJSONObject("content");
					JSONArray jArray = jObject.getJSONArray("list");
					// Rows go into a local list passed as the message obj, so the worker never
					// touches knowledgeData.
					List<HashMap<String, String>> got = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jArray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("logo",jArray.getJSONObject(i).getString("img_url"));
						map.put("name",jArray.getJSONObject(i).getString("title"));
						map.put("play_num",jArray.getJSONObject(i).getString("clickno"));//播放数
						map.put("comment_num",jArray.getJSONObject(i).getString("comment_no"));//评论数
						map.put("url",jArray.getJSONObject(i).getString("url"));
						got.add(map);
					}
					
					//当记录个数为奇数时，补一条空数据
					if(got.size()%2==1){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("logo","");
						map.put("name","");
						map.put("play_num","");
						map.put("comment_num","");
						map.put("url","");
						got.add(map);
					}			    	    
					knowledgeHandler.sendMessage(knowledgeHandler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, got));
				}else if(status==2){
					knowledgeHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);//过期
				}else {
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = jsonObject.getString("messinfo");
					knowledgeHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse failures and missing keys both end here, and the handler offers a retry.
				knowledgeHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}

		}
	};
	
	private Handler knowledgeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS://获取成功
					// Clearing and refilling the same instance means that after the first success,
					// notifyDataSetChanged is all that is needed.
					knowledgeData.clear();
					knowledgeData.addAll((List<HashMap<String, String>>) msg.obj);
					if (knowledgeAdapter==null) {
						knowledgeAdapter = new KnowledgeAdapter(Knowledge.this, knowledgeData);
						knowledge_listview.setAdapter(knowledgeAdapter);
					}else {
						knowledgeAdapter.notifyDataSetChanged();
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					know_hint_text.setText(hint_text);
				break;
			case Constants.HandlerWhat.HTTP_FAIL://网络连接失败
					// The dialog is skipped when the activity is finishing, since it would need a
					// live window.
					if (!isFinishing()) {						
						// Passing this handler routes the dialog's buttons to FIRST_BUTTON_CLICK
						// (retry) and SECOND_BUTTON_CLICK (close).
						TwoButtonDialog twoButtonDialog = new TwoButtonDialog(Knowledge.this, getString(R.string.get_recommend_books_faild_connection_again), this, Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
						twoButtonDialog.show();
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				break;
			case Constants.HandlerWhat.FIRST_BUTTON_CLICK://重新连接
					knowledgeData.clear();
					new Thread(knowledgeRunnable).start();
				break;
			case Constants.HandlerWhat.SECOND_BUTTON_CLICK://取消
					finish();
				break;
			case Constants.HandlerWhat.HTTP_ERROR://获取失败
					Toast.makeText(Knowledge.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED://登录失效
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Knowledge.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again), getString(R.string.exit_app));
				// The dialog cannot be dismissed without choosing, so the user must pick re-login
				// or exit.
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					loginUnusedDialog.show();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN://退出应用，触发登录界面
				// The login screen is started before the exit broadcast, so it survives while this
				// and other receiving screens finish.
				startActivity(new Intent(Knowledge.this,LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.EXIT_APP://退出应用
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
			// This runs after every case, so the loading dialog is always dismissed once any
			// message has been handled.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * 返回按钮监听
	 */
	public void onBack(View v){

		finish();
	}

	
	@Override
	protected void onPause() {
	
		super.onPause();
		
		//统计
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		//统计
		StatService.onResume(this);
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		try {
			// unregisterReceiver throws if the receiver is not registered, so the call is guarded.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收退出应用广播
	 */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
		
			// Only the exit action closes the screen.
			if ("exit_app_action".equals(intent.getAction())) {
				
				finish();
			}
		}
	};
}
