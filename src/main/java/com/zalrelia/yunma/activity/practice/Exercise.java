/*
 * Shows a practice home screen with a subject picker, the latest answer record for the chosen
 * subject and a list of recommended items, each fetched by a signed HTTP POST on a worker thread.
 * Each runnable posts a status code to its own Handler, which updates the views on the main
 * thread. The requests run as a chain: onCreate starts the subject request, its success handler
 * picks the first subject and starts the record request, and that handler starts the
 * recommendation request, whose handler closes the loading dialog. Picking another subject
 * restarts the chain from the record step. Tapping a record or recommendation opens its url in
 * PracticeActivity.
 */
package com.zalrelia.yunma.activity.practice;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.HotAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Exercise extends Activity {
	/**
	 * subjectData is filled by subjectRunnable on its worker thread before success is posted.
	 * hotData is only replaced on the main thread, in hotHandler or the subject grid.
	 */
	private List<HashMap<String,String>> subjectData,hotData;//全部数据和热点列表数据
	private HotAdapter hotAdapter;//热点列表适配器
	private PracticeSubjectAdapter subjectAdapter;//全部科目列表适配器
	private TextView subject_textview//科目图标和科目名字(当前选中)
	,recommend_name_textview//知识点或自学测试名称
	,right_rate_textview//正确率
	,anser_null_textview;//如果答题记录为空时显示
	private ListView recommend_listview;//热点列表
	private GridView subject_listview;//全部科目列表
	private LinearLayout anser_conetent_layout;//最近答题布局
	private RelativeLayout subject_layout//科目选择栏布局
						 ,search_layout;//搜索页面布局
	private ImageView transparent_imageview;//透明图片
	
	/**
	 * Shown in onCreate and again when a subject is picked. subjectHandler closes it on failures
	 * and hotHandler closes it at the end of the chain.
	 */
	private LoadingDialog dialog;
	private boolean isShown = false;//判断全部科目列表是否显示了
	/**
	 * Set on the main thread by subjectHandler or the subject grid and read by anserRunnable on
	 * its worker thread, so it must be set before that thread starts.
	 */
	private String subject_num;//科目的序号
	/**
	 * Filled by anserRunnable from the first record in the response and shown by anserHandler. url
	 * is read again when the record row is tapped.
	 */
	private String knowledge//推荐知识点或自学测试名称
				  ,right_percent//推荐知识点或自学测试的正确率
				  ,url;//推荐知识点或自学测试的链接
	//全部科目
	private Runnable subjectRunnable = new Runnable(){

		@Override
		public void run() {
			String msg_url = "https://www.practice-host.example/api/subject/my_list";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userToken"
					,PhoneBaseUtil.getShareData(Exercise.this, "user_token")));
			// The signature is computed over the parameters gathered so far and appended last, so
			// it does not cover itself. Any new parameter must be added before Util.getSign.
			String signStr = Util.getSign(nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("signature",signStr));
			
			String requestStr = new HttpUtil().postMsg(msg_url, nameValuePairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			
			try {
				// The cast expects a JSON object. A parse error, a different value type or a
				// missing key lands in the catch and is reported as HTTP_FAIL.
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				
				// Status 1 is success. Status 2 leads to the login_unused dialog. Any other status
				// carries a server message in messinfo.
				int status = jsonObject.getInt("status");
				if(status==1){
					// Each content entry yields a map with its subject name and num, appended to
					// whatever subjectData already holds.
					for(int i=0;i<jsonObject.getJSONArray("content").length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("subject"
								, jsonObject.getJSONArray("content").getJSONObject(i).getString("subject"));
						map.put("num"
								, jsonObject.getJSONArray("content").getJSONObject(i).getString("num"));
						subjectData.add(map);
					}
					
					//用空项补齐为4的倍数
					switch(subjectData.size()%4){
						case 3:
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("subject", "");
							map.put("num", "");
							subjectData.add(map);
							break;
						case 2:
							for(int i=0;i<2;i++){
								HashMap<String,String> blank = new HashMap<String,String>();
								blank.put("subject", "");
								blank.put("num", "");
								subjectData.add(blank);
							}
							break;
						case 1:
							for(int i=0;i<3;i++){
								HashMap<String,String> blank = new HashMap<String,String>();
								blank.put("subject", "");
								blank.put("num", "");
								subjectData.add(blank);
							}
							break;
					}
					
					// Sent only after subjectData is complete, so the handler reads a finished
					// list on the main thread.
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
					
				}else if(status==2){
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					Message msg = new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	private Handler subjectHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case Constants.HandlerWhat.HTTP_SUCCESS:
					// Defaults the selection to the first entry, whether or not it is a blank pad,
					// and sets subject_num, which the record request needs.
					subject_textview.setText(subjectData.get(0).get("subject"));
					subject_num = String.valueOf(subjectData.get(0).get("num"));
					subjectAdapter = new PracticeSubjectAdapter(Exercise.this,subjectData);
					subject_listview.setAdapter(subjectAdapter);
					
					new Thread(anserRunnable).start();
					// Returns instead of breaking so the loading dialog stays up while the rest of
					// the chain runs.
					return;
				case Constants.HandlerWhat.HTTP_FAIL:
					Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED://status==2
					// The dialog is given this handler along with the LOGIN_AGAIN and EXIT_APP
					// codes, which the cases below handle. It cannot be closed with Back or an
					// outside tap.
					TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused)
											,this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					// A dialog is not shown for an activity that is already finishing.
					if(!isFinishing()){
						loginUnusedDialog.show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN:
					Exercise.this.startActivity(new Intent(Exercise.this,LoginActivity.class));
	            	// LoginActivity is started before the exit broadcast, which makes this
	            	// activity's exitReceiver and PracticeActivity's finish their screens.
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
			}
			// Reached by every case except success, so failures and the login cases close the
			// loading dialog.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	};
	
	//最近答题
	private Runnable anserRunnable = new Runnable(){

		@Override
		public void run() {
			String url = "https://www.practice-host.example/api/test/get_answer_record";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// subject_num comes from subjectHandler or the grid pick. Both fields are added before
			// signing.
			nameValuePairs.add(new BasicNameValuePair("subject",subject_num));
			nameValuePairs.add(new BasicNameValuePair("userToken" 
					,PhoneBaseUtil.getShareData(Exercise.this, "user_token")));
			
			String signStr = Util.getSign(nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("signature",signStr));
			
			String requestStr = new HttpUtil().postMsg(url, nameValuePairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				
				int status = jsonObject.getInt("status");
				if(status==1){
					// Only the first record in content is used. An empty array throws and is
					// reported as HTTP_FAIL.
					knowledge = jsonObject.getJSONArray("content").getJSONObject(0).getString("knowledge");
					right_percent = jsonObject.getJSONArray("content").getJSONObject(0).getString("right_percent");
					// Qualified with Exercise.this because the local url above shadows the field.
					Exercise.this.url = jsonObject.getJSONArray("content").getJSONObject(0).getString("url");
					anserHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				}else if(status==2){
					anserHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					Message msg = new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("messinfo");
					anserHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				anserHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
		
	};
	
	//最近答题
	private Handler anserHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case Constants.HandlerWhat.HTTP_SUCCESS:
					anser_conetent_layout.setVisibility(View.VISIBLE);
					anser_null_textview.setVisibility(View.GONE);

					recommend_name_textview.setText(knowledge);
					right_rate_textview.setText(right_percent);
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					// This server message means the user has no answer record. Instead of a toast,
					// the record row is hidden and the placeholder text is shown.
					if("没有答题记录".equals(String.valueOf(msg.obj))){
						anser_conetent_layout.setVisibility(View.GONE);
						anser_null_textview.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED:
					TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused)
											,this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					if(!isFinishing()){
						loginUnusedDialog.show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN:
					Exercise.this.startActivity(new Intent(Exercise.this,LoginActivity.class));
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
			}
			// Whenever msg.what is below 33, the chain continues with the recommendation request,
			// even after a failed or empty record lookup. Other codes do not start it.
			if(msg.what<33){
				new Thread(hotRunnable).start();
			}
		}
		
	};
	
	//推荐知识点或自学测试
	private Runnable hotRunnable = new Runnable(){

		@Override
		public void run() {
			String url = "https://www.practice-host.example/api/test/get_hot_knowledge_recommend";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Requests a length of 6, signed together with the token.
			nameValuePairs.add(new BasicNameValuePair("length","6"));
			nameValuePairs.add(new BasicNameValuePair("userToken"
					,PhoneBaseUtil.getShareData(Exercise.this, "user_token")));
			
			String signStr = Util.getSign(nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("signature",signStr));
			
			String requestStr = new HttpUtil().postMsg(url, nameValuePairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				
				int status = jsonObject.getInt("status");
				if(status==1){
					// Builds a fresh list on the worker thread and passes it in the message, so
					// hotData itself is only touched on the main thread.
					List<HashMap<String,String>> hot = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<jsonObject.getJSONArray("content").length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						
						map.put("url", String.valueOf(
								jsonObject.getJSONArray("content").getJSONObject(i).getString("url")));
						map.put("knowledge",  String.valueOf(
								jsonObject.getJSONArray("content").getJSONObject(i).getString("knowledge")));
	
						hot.add(map);
					}
					hotHandler.sendMessage(hotHandler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, hot));
					
				}else if(status==2){
					hotHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					Message msg = new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("messinfo");
					hotHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hotHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
		
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the Baidu statistics SDK and is paired with the onResume call
		// below.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	//推荐知识点或自学测试
	private Handler hotHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case Constants.HandlerWhat.HTTP_SUCCESS:
					// Refills the same list object in place, so an adapter created once with
					// hotData sees the new items through notifyDataSetChanged.
					hotData.clear();
					hotData.addAll((List<HashMap<String,String>>) msg.obj);
					if(hotAdapter==null){
						hotAdapter = new HotAdapter(Exercise.this,hotData);
						recommend_listview.setAdapter(hotAdapter);
					}else{
						hotAdapter.notifyDataSetChanged();
					}
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED:
					TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused)
											,this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					if(!isFinishing()){
						loginUnusedDialog.show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN:
					Exercise.this.startActivity(new Intent(Exercise.this,LoginActivity.class));
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
	            	sendBroadcast(new Intent("exit_app_action"));
					break;
			}
			// Closes the loading dialog at the end of the chain, whatever the outcome.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exercise);
		subject_textview = (TextView)findViewById(R.id.subject_textview);
		subject_layout = (RelativeLayout)findViewById(R.id.subject_layout);
		final LinearLayout exercise_subject_linearlayout = (LinearLayout)
				findViewById(R.id.exercise_subject_linearlayout);
		subject_listview = (GridView)findViewById(R.id.subject_listview);
		recommend_name_textview = (TextView)findViewById(R.id.recommend_name_textview);
		right_rate_textview = (TextView)findViewById(R.id.right_rate_textview);
		anser_conetent_layout = (LinearLayout)findViewById(R.id.anser_conetent_layout);
		anser_null_textview = (TextView)findViewById(R.id.anser_null_textview);
		recommend_listview = (ListView)findViewById(R.id.recommend_listview);
		search_layout = (RelativeLayout)findViewById(R.id.search_layout);
		transparent_imageview = (ImageView)findViewById(R.id.transparent_imageview);
		
		// The dialog and both lists are created before the first request thread starts, because
		// its runnable and handler use them.
		dialog = new LoadingDialog(this);
		subjectData = new ArrayList<HashMap<String,String>>();
		hotData = new ArrayList<HashMap<String,String>>();
		
		dialog.show();
		new Thread(subjectRunnable).start();
		
		search_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Exercise.this,UserSearchActivity.class));
			}});
		
		// Tapping the overlay closes the subject grid, the same as tapping the selector a second
		// time.
		exercise_subject_linearlayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				exercise_subject_linearlayout.setVisibility(View.GONE);
				subject_listview.setVisibility(View.GONE);
				isShown = false;
			}});
		
		//最近答题
		anser_conetent_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Exercise.this,PracticeActivity.class);
				// Appends the token as one more query parameter, so the url from the record
				// response is expected to already contain a query string.
				intent.putExtra("url", url+"&userToken="+PhoneBaseUtil.getShareData(Exercise.this, "user_token"));
				startActivity(intent);
			}});
		
		//推荐知识点或自学测试
		recommend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Exercise.this,PracticeActivity.class);
				// position indexes hotData, the same list the adapter displays.
				intent.putExtra("url", hotData.get(position).get("url")+"&userToken="
						+PhoneBaseUtil.getShareData(Exercise.this, "user_token"));
				startActivity(intent);
			}
			
		});
		
		//科目选择
		subject_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// isShown tracks whether the grid is open, so each tap on the selector flips both
				// views together.
				if(isShown){
					exercise_subject_linearlayout.setVisibility(View.GONE);
					subject_listview.setVisibility(View.GONE);
					isShown = false;
				}else{
					exercise_subject_linearlayout.setVisibility(View.VISIBLE);
					subject_listview.setVisibility(View.VISIBLE);
					isShown = true;
				}
			}});
	
		//全部科目
		subject_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Blank padding cells have an empty num and are ignored.
				if(!"".equals(subjectData.get(position).get("num"))){
					subject_textview.setText(String.valueOf(subjectData.get(position).get("subject")));
					subject_num = String.valueOf(subjectData.get(position).get("num"));

					// Clears the old recommendations at once so they are not shown under the new
					// subject while the chain reloads them.
					hotData.clear();
					if(hotAdapter!=null){
						hotAdapter.notifyDataSetChanged();
					}
					
					dialog.show();
					
					new Thread(anserRunnable).start();//更新最近一次答题

					subject_listview.setVisibility(View.GONE);
					exercise_subject_linearlayout.setVisibility(View.GONE);
					isShown = false;
					transparent_imageview.setVisibility(View.GONE);
				}
			}
		
		});
		
		transparent_imageview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				transparent_imageview.setVisibility(View.GONE);
				subject_listview.setVisibility(View.GONE);
			}});
		
	    IntentFilter filter=new IntentFilter();  
	    filter.addAction("exit_app_action");     
        // Lets an exit_app_action broadcast from any of the handlers close this screen. The
        // receiver is unregistered in onDestroy.
        registerReceiver(exitReceiver, filter);
	}
	
	/**
	 * Public with a single View parameter, the signature Android requires for a layout onClick
	 * method.
	 */
	public void onBack(View v){
		finish();
	}
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("exit_app_action".equals(action)){
				Exercise.this.finish();
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the error is caught and
		// only logged.
		try{
			unregisterReceiver(exitReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
