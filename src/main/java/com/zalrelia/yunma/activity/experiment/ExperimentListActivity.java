/*
 * Shows a paged list of experiments that the user filters by school level and subject. onCreate
 * shows a loading dialog and starts subjectRunnable on a worker thread. That runnable posts a
 * signed request, fills subjectData and reports to subjectHandler on the main thread.
 * subjectHandler preselects the subject whose var_id matches the "subject" extra, fills the grid
 * and starts the first getExperimentListRun. Each list run takes a number from lastRequest, and
 * handler appends a page only if it comes from the newest run. Scrolling to the bottom asks for
 * the next page. An "exit_app_action" broadcast finishes the screen.
 */
package com.zalrelia.yunma.activity.experiment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.experiment.CopyOfExperimentAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExperimentListActivity extends Activity{
	/**
	 * These two codes are the only values schoolType takes, and it is sent as the edu_level
	 * parameter.
	 */
	private final String HIGH_SCHOOL = "gz";// 高中
	private final String JUNIOR_SCHOOL = "cz";// 初中
	/**
	 * Starts as junior school, so the first list fetch after the subjects load asks for that
	 * level.
	 */
	private String schoolType = JUNIOR_SCHOOL;
	private View footView;
	private ListView experiment_listview;
	/**
	 * Total row count from the last successful page; compared with bookData.size() to decide
	 * whether the loading footer shows and whether scrolling may fetch another page.
	 */
	private int count=0;
	private List<BookBean> bookData = new ArrayList<BookBean>();
	private CopyOfExperimentAdapter adapter;
	/**
	 * Page number sent as "page", starting at 1; reset to 1 whenever the level or subject changes
	 * and incremented by the scroll listener.
	 */
	private int pn=1;
	/**
	 * Set only by the scroll listener before it fetches a page, and cleared when handler gets
	 * success, failure or an error; while set, both further paging and subject changes are
	 * ignored.
	 */
	private boolean IsLoading = false;
	private LoadingDialog loadingDialog;
	private LinearLayout experiment_subject_list_linearlayout;
	private GridView experiment_subject_listview;
	private List<HashMap<String, String>> subjectData = new ArrayList<HashMap<String,String>>();
	/**
	 * Empty until the subject list arrives; then it holds the chosen entry's subjectId, where the
	 * added "全部" entry uses "0".
	 */
	private String subjectId="";
	private TextView experiment_subject_textview;
	/**
	 * var_id of the subject to preselect, read from the starting Intent.
	 */
	private String intoSubject ="";
	private final AtomicInteger lastRequest = new AtomicInteger();//只有最后发出的请求的页加入列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experiment_list);
		intoSubject = getIntent().getStringExtra("subject");
		ImageView experiment_back_imageview=(ImageView) findViewById(R.id.experiment_back_imageview);
		LinearLayout experiment_subject_linearlayout=(LinearLayout) findViewById(R.id.experiment_subject_linearlayout);
		experiment_subject_textview=(TextView) findViewById(R.id.experiment_subject_textview);
		final TextView  experiment_highschool_textview =(TextView)findViewById(R.id.experiment_highschool_textview);
		final TextView experiment_juniorschool_textview =(TextView)findViewById(R.id.experiment_juniorschool_textview);

		experiment_listview=(ListView) findViewById(R.id.experiment_listview);
		experiment_subject_list_linearlayout=(LinearLayout) findViewById(R.id.experiment_subject_list_linearlayout);
		experiment_subject_listview=(GridView) findViewById(R.id.experiment_subject_listview);

		ImageManager.from(this).displayResoureImage(experiment_back_imageview, R.drawable.back_to);
		experiment_back_imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The header toggles the subject grid overlay between shown and gone.
		experiment_subject_linearlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(experiment_subject_list_linearlayout.getVisibility()==View.VISIBLE){
					experiment_subject_list_linearlayout.setVisibility(View.GONE);
				}else{
					experiment_subject_list_linearlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A tap on the overlay container itself hides it again.
		experiment_subject_list_linearlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				experiment_subject_list_linearlayout.setVisibility(View.GONE);
			}
		});
		
		// The listener acts only on a real change of level; it clears the shown rows, goes back to
		// page 1 and starts a fresh fetch, whose newer lastRequest number makes any reply still in
		// flight be dropped.
		experiment_highschool_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!HIGH_SCHOOL.equals(schoolType)){
					experiment_highschool_textview.setTextColor(getResources().getColor(R.color.tab_text_select_color));
					experiment_juniorschool_textview.setTextColor(getResources().getColor(R.color.white));
					experiment_highschool_textview.setBackgroundResource(R.drawable.experiment_highschool_select_shape);
					experiment_juniorschool_textview.setBackgroundResource(R.drawable.experiment_juniorschool_shape);
					schoolType = HIGH_SCHOOL;
					bookData.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					pn = 1;
					loadingDialog.show();
					new Thread(getExperimentListRun).start();
				}
			}
		});
		

		// Mirror of the high school listener, switching back to the junior level with the same
		// reset and refetch.
		experiment_juniorschool_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!JUNIOR_SCHOOL.equals(schoolType)){
					experiment_highschool_textview.setTextColor(getResources().getColor(R.color.white));
					experiment_juniorschool_textview.setTextColor(getResources().getColor(R.color.tab_text_select_color));
					experiment_highschool_textview.setBackgroundResource(R.drawable.experiment_highschool_shape);
					experiment_juniorschool_textview.setBackgroundResource(R.drawable.experiment_juniorschool_select_shape);
					schoolType = JUNIOR_SCHOOL;
					bookData.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					pn = 1;
					loadingDialog.show();
					new Thread(getExperimentListRun).start();
				}
				
			}
		});
		
		// Registered here and unregistered in onDestroy; any sender of this action, including the
		// login-expired cases below, closes this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
		
		// Created before any click listener can run, because those listeners call
		// loadingDialog.show().
		loadingDialog=new LoadingDialog(this);
		loadingDialog.show();
		new Thread(subjectRunnable).start();
	}

	
	/**
	 * Runs on a worker thread and reports only through subjectHandler messages. Status 1 fills
	 * subjectData, status 2 means the login is no longer valid, and any other status shows
	 * "messinfo". Any exception, such as a response that is not a JSON object, is reported as
	 * HTTP_FAIL.
	 */
	private Runnable subjectRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(ExperimentListActivity.this, "user_token")));
			// The signature covers only the parameters added so far, so it has to follow userToken
			// and be appended last.
			String signature = Util.getSign(post);
			post.add(new BasicNameValuePair("signature",signature));
			HttpUtil httpUtil=new HttpUtil();
			String json=httpUtil.postMsg("https://www.app-server.example/api/subjects/experiment", post);
			JSONTokener jsonTokener=new JSONTokener(json);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int status=jsonObject.getInt("status");
				if(status==1){
					// A synthetic "all subjects" entry is always placed first, with subjectId "0".
					HashMap<String, String> all = new HashMap<String, String>();
					all.put("subjectId", "0");
					all.put("topic", "7");
					all.put("subject", "全部");
					all.put("var_id", "qb");
					subjectData.add(all);
					for(int i=0;i<jsonObject.getJSONArray("data").length();i++){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("subjectId", jsonObject.getJSONArray("data").getJSONObject(i).getString("subject"));
						map.put("topic", jsonObject.getJSONArray("data").getJSONObject(i).getString("topic"));
						map.put("subject", jsonObject.getJSONArray("data").getJSONObject(i).getString("name"));
						map.put("var_id", jsonObject.getJSONArray("data").getJSONObject(i).getString("var_id"));
						subjectData.add(map);
					}
					// pad with empty entries so the grid fills whole rows of four
					switch (subjectData.size()%4) {
					case 0:
						break;
					case 3:
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("subjectId", "");
						map.put("topic", "");
						map.put("subject", "");
						map.put("var_id", "");
						subjectData.add(map);
						break;

					case 2:
						for(int i=0;i<2;i++){
							HashMap<String, String> blank = new HashMap<String, String>();
							blank.put("subjectId", "");
							blank.put("topic", "");
							blank.put("subject", "");
							blank.put("var_id", "");
							subjectData.add(blank);
						}
						break;
					case 1:
						for(int i=0;i<3;i++){
							HashMap<String, String> blank = new HashMap<String, String>();
							blank.put("subjectId", "");
							blank.put("topic", "");
							blank.put("subject", "");
							blank.put("var_id", "");
							subjectData.add(blank);
						}
						break;
					}
					// The grid adapter is built only after this message, on the main thread, so
					// the grid never sees subjectData while it is still being filled.
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				}else if(status==2){
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					String errorTopic=jsonObject.getString("messinfo");
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = errorTopic;
					subjectHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	
	private Handler subjectHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				// The first entry whose var_id equals intoSubject sets the label and subjectId; if
				// none matches, subjectId stays empty.
				for(int i =0 ;i<subjectData.size();i++){
					if(intoSubject.equals(subjectData.get(i).get("var_id"))){
						experiment_subject_textview.setText(subjectData.get(i).get("subject"));
						subjectId = String.valueOf(subjectData.get(i).get("subjectId"));
						break;
					}
				}
				PracticeSubjectAdapter subjectAdapter = new PracticeSubjectAdapter(ExperimentListActivity.this, subjectData);
				experiment_subject_listview.setAdapter(subjectAdapter);
				experiment_subject_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Padding cells have an empty "subject", so taps on them do nothing; taps
						// are also ignored while a next page is loading.
						if(!"".equals(subjectData.get(position).get("subject")) && !IsLoading){
							experiment_subject_list_linearlayout.setVisibility(View.GONE);
							experiment_subject_textview.setText(subjectData.get(position).get("subject"));
							subjectId = String.valueOf(subjectData.get(position).get("subjectId"));
							bookData.clear();
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							pn = 1;
							loadingDialog.show();
							new Thread(getExperimentListRun).start();
						}
					}
				});
				// The first list page is fetched only after the subjects arrive, so the
				// preselected subjectId is already in place.
				new Thread(getExperimentListRun).start();
				break;
				
			case Constants.HandlerWhat.HTTP_FAIL:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(!isFinishing()){
					// The dialog receives this handler together with the retry and close codes
					// that the FIRST_BUTTON_CLICK and SECOND_BUTTON_CLICK cases below handle.
					TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
							ExperimentListActivity.this, getString(R.string.get_recommend_books_faild_connection_again), this, Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
					twoButtonDialog.show();
				}
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(ExperimentListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;

			case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
				loadingDialog.show();
				// Cleared before the retry because subjectRunnable only appends, so "all" and the
				// padding would otherwise appear twice.
				subjectData.clear();
				new Thread(subjectRunnable).start();
				break;

			case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
				finish();
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED:
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						ExperimentListActivity.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				break;

			case Constants.HandlerWhat.LOGIN_AGAIN:
				// After opening the login screen, the exit broadcast finishes this activity and
				// every other receiver of the action.
				startActivity(new Intent(ExperimentListActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;

			case Constants.HandlerWhat.EXIT_APP:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};
	
	
	
	/**
	 * Fetches page pn of ten rows for the current level and subject on a worker thread and reports
	 * to handler. Status 1 delivers a page, status 2 means the login is no longer valid, and other
	 * statuses show "errorTopic". Exceptions become HTTP_FAIL.
	 */
	private Runnable getExperimentListRun = new Runnable() {
		
		@Override
		public void run() {
			// Each run takes the next number; its reply is used only if no later run has started
			// since, for example after a level or subject switch.
			int asked = lastRequest.incrementAndGet();
			List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("edu_level", schoolType));
			post.add(new BasicNameValuePair("length", "10"));
			post.add(new BasicNameValuePair("page", pn+""));
			post.add(new BasicNameValuePair("subject", subjectId));
			post.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(ExperimentListActivity.this, "user_token")));
			String md5 = Util.getSign(post);
			post.add(new BasicNameValuePair("signature", md5));
			HttpUtil httpUtil = new HttpUtil();
			String json=httpUtil.postMsg("https://www.app-server.example/api/subjects/get_experiment_list", post);
			JSONTokener jsonTokener=new JSONTokener(json);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int status=jsonObject.getInt("status");
				if(status==1){
					// The check is done here and again in handler, because a newer run can start
					// between sending the message and handling it.
					if(asked!=lastRequest.get()){
						return;
					}
					// Each page overwrites count with the server's current total.
					count=jsonObject.getInt("total");
					JSONArray content=jsonObject.getJSONArray("content");
					// the rows join the list on the main thread, where the ListView reads it
					List<BookBean> page = new ArrayList<BookBean>();
					for(int i=0;i<content.length();i++){
						BookBean book = new BookBean();
						book.setId(content.getJSONObject(i).getString("info_id"));
						book.setName(content.getJSONObject(i).getString("title"));
						book.setImageUrl(content.getJSONObject(i).getString("img_url"));
						book.setAllInfoId(content.getJSONObject(i).getString("all_info_id"));
						book.setRecommend(content.getJSONObject(i).getString("recommend"));
						book.setStudesc(content.getJSONObject(i).getString("studesc"));
						book.setTopic(content.getJSONObject(i).getString("topic"));
						page.add(book);
					}
					// arg1 carries the run's number so that handler can repeat the staleness
					// check.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, asked, 0, page));
				}else if(status==2){
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					String errorTopic = jsonObject.getString("errorTopic");
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = errorTopic;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	/**
	 * Runs on the main thread and is the only place rows are added to bookData.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				// Example: junior page 2 is in flight as run 3 when the user taps high school,
				// which starts run 4; the reply with arg1 = 3 is dropped here, and run 4's reply
				// later dismisses the dialog.
				if(msg.arg1!=lastRequest.get()){
					return;
				}
				bookData.addAll((List<BookBean>) msg.obj);
				// The adapter is null only before the first page is accepted, so initView runs
				// once and later pages go through refreshList.
				if(adapter==null){
					initView();
				}else{
					refreshList();
				}
				IsLoading = false;
				break;
				
			case Constants.HandlerWhat.HTTP_FAIL:
				if(!isFinishing()){
					TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
							ExperimentListActivity.this, getString(R.string.get_recommend_books_faild_connection_again), this, Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
					twoButtonDialog.show();
				}
				IsLoading = false;
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				Toast.makeText(ExperimentListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				IsLoading = false;
				break;
				
			case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
				loadingDialog.show();
				new Thread(getExperimentListRun).start();
				// return rather than break, so the loading dialog just shown is not dismissed by
				// the code below.
				return;
			case Constants.HandlerWhat.LOGIN_UNUSED:
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						ExperimentListActivity.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				break;
				
			case Constants.HandlerWhat.LOGIN_AGAIN:
				startActivity(new Intent(ExperimentListActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
				
			case Constants.HandlerWhat.EXIT_APP:
				sendBroadcast(new Intent("exit_app_action"));
				break;

			}
			// Every case that ends with break reaches this step, so the dialog closes after
			// success, failure, an error or a login prompt.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	/**
	 * Builds the list once with the first accepted page. It wires in the footer and the scroll
	 * listener that requests further pages.
	 */
	private void initView() {
		footView = LayoutInflater.from(ExperimentListActivity.this).inflate(
				R.layout.listview_loading_footer, null);
		// Example: total 25 and a first page of 10 gives 10 < 25, so the footer is shown.
		if(bookData.size()<count){
			experiment_listview.addFooterView(footView);
		}
		adapter=new CopyOfExperimentAdapter(ExperimentListActivity.this, bookData);
		experiment_listview.setAdapter(adapter);
		experiment_listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// The last visible position equals getCount() - 1 only when the bottom row is on
				// screen, and getCount() includes the footer, so reaching the footer triggers the
				// next page.
				if(scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1 && bookData.size()<count
						&&!IsLoading){
					IsLoading = true;
					pn++;
					new Thread(getExperimentListRun).start();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
	}
	/**
	 * Keeps the footer in step with how many rows remain after each accepted page. The footer is
	 * removed once every row has arrived and is added back when a new filter has more pages.
	 */
	private void refreshList(){
		if(bookData.size()>=count){
			if(experiment_listview.getFooterViewsCount()>0){
				experiment_listview.removeFooterView(footView);
			}
		}else if(experiment_listview.getFooterViewsCount()==0){
			experiment_listview.addFooterView(footView);
			experiment_listview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Closes this activity when the app-wide exit action arrives, whether it comes from this
	 * screen or another.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};
	

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume report to the Baidu statistics service in pairs, so page time is
		// tracked for this screen.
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
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so the failure is caught here and only logged.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
