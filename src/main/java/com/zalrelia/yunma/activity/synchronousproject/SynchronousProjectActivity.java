/*
 * Shows a grade's subjects and the books for the chosen subject, and opens a book in a web view.
 * Startup reads the saved grade, then subjectRunnable fetches the subject list on a worker thread.
 * subjectHandler fills the grid, picks the first subject and starts getBooksRun, whose pages of
 * ten books reach handler and are appended to bookData. A message with what 1000 on handler runs
 * getBookScoverRun, and getBookUrlHandler then starts WebViewActivity. The fields grade, subject,
 * pn, count and IsLoading are shared between the UI thread and these runnables, and each runnable
 * reports only through its own handler.
 */
package com.zalrelia.yunma.activity.synchronousproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.adapter.synchronousproject.SynchronousProjectAdapter;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.SelectGradePopWindow;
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
 * @description 同步课程：按年级和学科浏览图书
 */
public class SynchronousProjectActivity extends Activity {

	private ImageView synchronous_project_bg_imageview;
	private TextView synchronous_project_subject_textview;
	private LinearLayout synchronous_project_subject_list_linearlayout;
	private GridView synchronous_project_subject_gridview;
	private ListView synchronous_project_listview;
	private RelativeLayout synchronous_project_forsearchno;
	private ImageView synchronous_project_forsearchno_imageview;
	private TextView choose_grade_textview;
	/**
	 * Full-screen overlay shown together with the subject list; a tap on it closes the list.
	 */
	private ImageView transparent_imageview;
	/**
	 * A new pop window is built on every tap of the grade label, and gradeClickListener dismisses
	 * it through this field.
	 */
	private SelectGradePopWindow gradePopWindow;
	
	/**
	 * Null until initView inflates it, so the removeFooterView calls only act after the first page
	 * of books has arrived.
	 */
	private View footView; // 底部加载提示
	/**
	 * Stays null until the first successful book page, which is why handler chooses between
	 * initView and refreshList by testing it.
	 */
	private SynchronousProjectAdapter adapter;
	/**
	 * Holds a multiple of four entries after padding, some with an empty "num"; it is the same
	 * list object the grid adapter reads, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<HashMap<String, String>> subjectData=new ArrayList<HashMap<String,String>>(); // 学科信息，用于适配
	private List<BookBean> bookData=new ArrayList<BookBean>(); // 图书适配器的数据
	/**
	 * Page number sent as "pn"; it starts at 1, is raised by the scroll listener and is reset to 1
	 * when the subject changes.
	 */
	private int pn=1; //页数
	/**
	 * Set to the first subject's "num" after each subject load and to the tapped subject's "num"
	 * on a grid click, then sent as "subject" in the book request.
	 */
	private String subject=""; //学科编号
	/**
	 * Copied from the "total" field of each book page; bookData.size() compared with it decides
	 * whether the loading footer is shown and whether scrolling asks for the next page.
	 */
	private int count=0; // 图书总数量
	/**
	 * Set true by getBooksRun and the scroll listener, and set back to false at the top of handler
	 * for every message it receives.
	 */
	private boolean IsLoading=false; //==true 正在加载，不可继续请求接口加载数据
	/**
	 * Book id taken from the obj of a what-1000 message and sent as "info_id" by getBookScoverRun.
	 */
	private String infoId=""; //书号
	/**
	 * Written on the worker thread by getBookScoverRun before it posts success, so
	 * getBookUrlHandler reads values that are already set.
	 */
	private String bookUrl=""; //图书URL
	private String bookName="";//图书标题
	private LoadingDialog loadingDialog; //加载进度条
	/**
	 * Grade label string sent as "grade_str"; it comes from shared data at start and from
	 * gradeClickListener afterwards.
	 */
	private String grade; //年级
	private PracticeSubjectAdapter subjectAdapter=null; //学科适配器
	/**
	 * bgBitmap is decoded when books arrive and recycled in onDestroy; noResultBitmap is decoded
	 * for the empty-result view.
	 */
	private Bitmap bgBitmap,noResultBitmap; //背景图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.synchronous_project);
		//初始化控件
		synchronous_project_bg_imageview=(ImageView)findViewById(R.id.synchronous_project_bg_imageview);
		ImageView synchronous_project_back_imageview = (ImageView) findViewById(R.id.synchronous_project_back_imageview);
		LinearLayout synchronous_project_subject_linearlayout = (LinearLayout) findViewById(R.id.synchronous_project_subject_linearlayout);
		synchronous_project_subject_textview=(TextView)findViewById(R.id.synchronous_project_subject_textview);
		synchronous_project_subject_list_linearlayout=(LinearLayout)findViewById(R.id.synchronous_project_subject_list_linearlayout);
		synchronous_project_subject_gridview=(GridView)findViewById(R.id.synchronous_project_subject_gridview);
		synchronous_project_listview=(ListView)findViewById(R.id.synchronous_project_listview);
		synchronous_project_forsearchno=(RelativeLayout)findViewById(R.id.synchronous_project_forsearchno);
		synchronous_project_forsearchno_imageview=(ImageView)findViewById(R.id.synchronous_project_forsearchno_imageview);
		transparent_imageview=(ImageView)findViewById(R.id.transparent_imageview);
		choose_grade_textview=(TextView)findViewById(R.id.choose_grade_textview);
		
		//加载图片
		ImageManager.from(this).displayResoureImage(synchronous_project_back_imageview, R.drawable.back_to);
		
		// The saved grade is used both as the label text and as the request value, so both start
		// equal.
		choose_grade_textview.setText(PhoneBaseUtil.getShareData(this, "grade"));
		grade=PhoneBaseUtil.getShareData(this, "grade");
		//返回
		synchronous_project_back_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//学科列表弹窗
		synchronous_project_subject_linearlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The subject list and its overlay are toggled together so that a tap outside the
				// list can close it.
				if(synchronous_project_subject_list_linearlayout.getVisibility()==View.GONE){
					synchronous_project_subject_list_linearlayout.setVisibility(View.VISIBLE);
					transparent_imageview.setVisibility(View.VISIBLE);
				}else{
					synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
					transparent_imageview.setVisibility(View.GONE);
				}
			}
		});
		//点击透明遮罩时收起学科列表
		transparent_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
				transparent_imageview.setVisibility(View.GONE);
			}
		});
		//点击学科列表区域时收起
		synchronous_project_subject_list_linearlayout.setOnClickListener(new OnClickListener() {
			// Any tap on the list container, not only on a grid cell, hides the list; the overlay
			// is left as it is here.
			public void onClick(View v) {
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
			}
		});
		//年级选择
		choose_grade_textview.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				gradePopWindow =new SelectGradePopWindow(SynchronousProjectActivity.this, String.valueOf(choose_grade_textview.getText()),gradeClickListener);
				// The current label text is passed so the pop window knows the selected grade;
				// taps on its grade views go to gradeClickListener.
				gradePopWindow.showAtLocation(choose_grade_textview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
				transparent_imageview.setVisibility(View.GONE);
			}
		});
		
		//注册退出广播
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("exit_app_action");
		registerReceiver(exitReceiver, intentFilter);
		//加载
		loadingDialog=new LoadingDialog(this);
		loadingDialog.show();
		new Thread(subjectRunnable).start();
	}
	
	/**
	 * Fetches the subjects for the current grade on a worker thread and posts the padded list, a
	 * login-expired signal, the server message, or a failure to subjectHandler.
	 */
	private Runnable subjectRunnable=new Runnable() {
		
		public void run() {
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("grade_str",grade));
			paramsList.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			// The signature is computed from the parameters listed so far, so it is appended after
			// them.
			String sign = Util.getSign(paramsList);
			paramsList.add(new BasicNameValuePair("signature",sign));
			
			HttpUtil httpUtil=new HttpUtil();
			String url="https://api-host.example/api/subject/my_list";
			String result = httpUtil.postMsg(url, paramsList);
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				// A status of 1 means success, 2 means the login token is no longer valid, and any
				// other value carries a message in "messinfo"; a parse error or a missing key ends
				// in the catch and is reported as HTTP_FAIL.
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				int status = jsonObject.getInt("status");
				if(status==1){
					List<HashMap<String, String>> got = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < jsonObject.getJSONArray("content").length(); j++) {
						HashMap<String,String> map=new HashMap<String, String>();
						map.put("subject", jsonObject.getJSONArray("content").getJSONObject(j).getString("subject"));
						map.put("num", jsonObject.getJSONArray("content").getJSONObject(j).getString("num"));
						got.add(map);
					} 
				
					//补齐空项，使每行4个
					switch(got.size()%4){
					    case 3:
					    	HashMap<String, String> map =new HashMap<String, String>();
					    	map.put("subject", "");
					    	map.put("num", "");
					    	got.add(map);
					    	break;
					    case 2:
					    	for ( int t = 0; t < 2; t++) {
					    		HashMap<String, String> blank =new HashMap<String, String>();
						    	blank.put("subject", "");
						    	blank.put("num", "");
						    	got.add(blank);
							}
					    	break;
					    case 1:
					    	for ( int s = 0; s < 3; s++) {
					    		HashMap<String, String> blank =new HashMap<String, String>();
						    	blank.put("subject", "");
						    	blank.put("num", "");
						    	got.add(blank);
							}
					    	break;
					}
					subjectHandler.sendMessage(subjectHandler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, got));
				}else if(status==2){
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					Message msg=new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj=jsonObject.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	/**
	 * Handles subject results on the UI thread and also receives the retry, finish, login-again
	 * and exit codes from the dialogs it opens, since it passes itself to them.
	 */
	Handler subjectHandler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					subjectData.clear();
					// The list is replaced in place so an existing subject adapter only needs
					// notifyDataSetChanged.
					subjectData.addAll((List<HashMap<String, String>>) msg.obj);
					if(subjectAdapter==null){
						subjectAdapter =new PracticeSubjectAdapter(SynchronousProjectActivity.this, subjectData);
						synchronous_project_subject_gridview.setAdapter(subjectAdapter);
					}else{
						subjectAdapter.notifyDataSetChanged();
					}
					// With no subjects there is nothing to select and no book request is made, so
					// the dialog is closed here.
					if(subjectData.isEmpty()){
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						break;
					}
					// The first entry is always a real subject, because padding only appends
					// blanks at the end.
					synchronous_project_subject_textview.setText(subjectData.get(0).get("subject"));
					subject=String.valueOf(subjectData.get(0).get("num"));
					// Reinstalled on every successful load so the click reads the current
					// subjectData.
					synchronous_project_subject_gridview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Blank padding cells have an empty "num" and are ignored, and taps
							// during a book load are dropped so pn and bookData are not reset
							// mid-request.
							if(!"".equals(subjectData.get(position).get("num"))){
								if(!IsLoading){
									synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
									transparent_imageview.setVisibility(View.GONE);
									synchronous_project_subject_textview.setText(subjectData.get(position).get("subject"));
									
									// The footer is removed before the list is emptied;
									// refreshList adds it back if the new subject has more books
									// than the first page.
									if(synchronous_project_listview.getFooterViewsCount()>0){
										synchronous_project_listview.removeFooterView(footView);
									}
									subject=String.valueOf(subjectData.get(position).get("num"));
									bookData.clear();
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									pn=1;
									loadingDialog.show();
									new Thread(getBooksRun).start();
								}
							}
						}
					});
					
					// The first page for the default subject is loaded right away; the loading
					// dialog is still showing from the subject request.
					new Thread(getBooksRun).start();
					
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					if(!isFinishing()){
						// Passes this handler with the two button codes that are handled below as
						// retry and finish.
						TwoButtonDialog twoButtonDialog=new TwoButtonDialog(SynchronousProjectActivity.this,getString(R.string.get_recommend_books_faild_connection_again),this,Constants.HandlerWhat.FIRST_BUTTON_CLICK,Constants.HandlerWhat.SECOND_BUTTON_CLICK);
						twoButtonDialog.show();
					}
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
					break;
				// Retry from the failure dialog repeats the whole subject request.
				case Constants.HandlerWhat.FIRST_BUTTON_CLICK: 
					loadingDialog.show();
					new Thread(subjectRunnable).start();
					break;
				case Constants.HandlerWhat.SECOND_BUTTON_CLICK: 
					finish();
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// The dialog cannot be cancelled, so the user must choose between logging in
					// again and leaving.
					TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(SynchronousProjectActivity.this,getString(R.string.login_unused),this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					if(!isFinishing()){
						loginUnusedDialog.show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN: 
					// Login starts first and the broadcast then finishes this activity through
					// exitReceiver.
					startActivity(new Intent(SynchronousProjectActivity.this, LoginActivity.class));
					sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
					sendBroadcast(new Intent("exit_app_action"));
					break;
			}
		};
	
	};
	
	/**
	 * Requests page pn of ten books for grade and subject; the "pfid" parameter is sent empty. An
	 * empty "content" array is reported with what 99 instead of success.
	 */
	private Runnable getBooksRun=new Runnable() {
		@Override
		public void run() {
			IsLoading=true;
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("grade_str",grade));
			paramsList.add(new BasicNameValuePair("num","10"));
			paramsList.add(new BasicNameValuePair("pfid",""));
			paramsList.add(new BasicNameValuePair("pn",pn+""));
			paramsList.add(new BasicNameValuePair("subject",subject));
			paramsList.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			String sign=Util.getSign(paramsList);
			paramsList.add(new BasicNameValuePair("signature",sign));
			String url="https://api-host.example/api/books/booklist";
			HttpUtil httpUtil=new HttpUtil();
			String result=httpUtil.postMsg(url, paramsList);
			
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				int status = jsonObject.getInt("status");
				if(status==1){
					// total is stored even on the worker thread before the page is posted, so
					// refreshList compares against the newest total.
					count=jsonObject.getInt("total");
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					List<BookBean> page = new ArrayList<BookBean>();
					for(int j=0;j<jsonArray.length();j++) {
						BookBean bean=new BookBean();
						bean.setId(jsonArray.getJSONObject(j).getString("info_id"));
						bean.setName(jsonArray.getJSONObject(j).getString("title"));
						bean.setImageUrl(jsonArray.getJSONObject(j).getString("imgurl"));
						page.add(bean);
					}
					if(jsonArray.length()>0){
						handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, page));
					}else{
						handler.sendEmptyMessage(99);
					}
				}else if(status==2){
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					// The book endpoints read their error text from "errorTopic", unlike the
					// subject endpoint's "messinfo".
					String s = jsonObject.getString("errorTopic");
					Message msg=new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj=s;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	/**
	 * Receives book pages, their errors, the dialog button codes and the what-1000 book selection;
	 * the handler is also given to SynchronousProjectAdapter in initView.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Runs for every message, so IsLoading is cleared even for codes that immediately
			// start a new request; getBooksRun then sets it again.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			IsLoading=false;
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				// Pages are appended, so after pages 1 and 2 of a 23-book subject bookData holds
				// 20 entries.
				bookData.addAll((List<BookBean>) msg.obj);
				synchronous_project_listview.setVisibility(View.VISIBLE);
				synchronous_project_forsearchno.setVisibility(View.GONE);
				bgBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.synchronous_bg);
				if(bgBitmap!=null&&!bgBitmap.isRecycled()){
					synchronous_project_bg_imageview.setImageBitmap(bgBitmap);
				}
				// The first page builds the adapter, footer and scroll listener; later pages only
				// adjust the footer and notify the adapter.
				if(adapter==null){
					initView();
				}else{
					refreshList();
				}
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				if(!isFinishing()){
					TwoButtonDialog twoButtonDialog=new TwoButtonDialog(SynchronousProjectActivity.this,getString(R.string.get_recommend_books_faild_connection_again),this,Constants.HandlerWhat.FIRST_BUTTON_CLICK,Constants.HandlerWhat.SECOND_BUTTON_CLICK);
					twoButtonDialog.show();
				}
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
				loadingDialog.show();
				new Thread(getBooksRun).start();
				break;
			case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
				finish();
				break;
			// obj is taken as the book id; the cover request is started with the dialog showing,
			// and getBookUrlHandler closes it.
			case 1000:
				infoId=String.valueOf(msg.obj);
				loadingDialog.show();
				new Thread(getBookScoverRun).start();
				break;
			// An empty page hides the list and shows the no-result image instead.
			case 99:
				synchronous_project_listview.setVisibility(View.GONE);
				synchronous_project_forsearchno.setVisibility(View.VISIBLE);
				noResultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.searchforno);
				if(noResultBitmap!=null&&!noResultBitmap.isRecycled()){
					synchronous_project_forsearchno_imageview.setImageBitmap(noResultBitmap);
				}
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(SynchronousProjectActivity.this,getString(R.string.login_unused),this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN: 
				startActivity(new Intent(SynchronousProjectActivity.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.EXIT_APP:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		};
	};
	
	/**
	 * Builds the footer and adapter for the first page and installs the scroll listener that loads
	 * the next page; it runs only while adapter is still null.
	 */
	private void initView(){
		//初始化列表底部
		footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null, false);
		// The footer is added before setAdapter, so the list wraps the adapter with it from the
		// start.
		if(bookData.size()<count){
			synchronous_project_listview.addFooterView(footView);
		}
		adapter=new SynchronousProjectAdapter(this, bookData, handler);
		synchronous_project_listview.setAdapter(adapter);
	    //滑动到底部继续加载
		synchronous_project_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 10 books and a footer the count is 11 and
				// the load fires when position 10 is the last visible row.
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					// IsLoading is set here, on the UI thread, before the thread starts, so
					// further idle-scroll events cannot queue a second request for the same page.
					if(bookData.size()<count&&!IsLoading){
						IsLoading=true;
						pn=pn+1;
						new Thread(getBooksRun).start();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Keeps the footer in step with whether more books remain: with a total of 23, it stays after
	 * 10 and 20 books and goes after 23.
	 */
	private void refreshList(){
		if(bookData.size()>=count){
			if(synchronous_project_listview.getFooterViewsCount()>0){
				synchronous_project_listview.removeFooterView(footView);
			}
		}else{
			if(synchronous_project_listview.getFooterViewsCount()==0){
				synchronous_project_listview.addFooterView(footView);
				// On older Android versions, addFooterView only takes effect if called before
				// setAdapter, so the adapter is set again after adding the footer.
				synchronous_project_listview.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for the page URL and title of book infoId, with "nowpn" fixed at 1, and reports to
	 * getBookUrlHandler.
	 */
	private Runnable getBookScoverRun=new Runnable() {
		
		public void run() {
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("info_id",infoId));
			paramsList.add(new BasicNameValuePair("nowpn","1"));
			paramsList.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			String sign = Util.getSign(paramsList);
			paramsList.add(new BasicNameValuePair("signature",sign));
			
			HttpUtil httpUtil=new HttpUtil();
			String url="https://api-host.example/api/books/bookscover";
			String result = httpUtil.postMsg(url, paramsList);
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				int status = jsonObject.getInt("status");
				if(status==1){
					JSONObject content = jsonObject.getJSONObject("content");
					bookUrl=content.getString("pageurl");
					bookName=content.getString("title");
					getBookUrlHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				}else if(status==2){
					getBookUrlHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				}else{
					String s = jsonObject.getString("errorTopic");
					Message msg=new Message();
					msg.what=Constants.HandlerWhat.HTTP_ERROR;
					msg.obj=s;
					getBookUrlHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				getBookUrlHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			} 
		}
	};
	
	Handler getBookUrlHandler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					Intent intent=new Intent(SynchronousProjectActivity.this,WebViewActivity.class);
					// A fixed suffix is appended to the server's "pageurl" before it is handed to
					// WebViewActivity.
					intent.putExtra("url", bookUrl+"1&fm=ios");
					intent.putExtra("title", bookName);
					startActivity(intent);
					// The dialog is closed after startActivity so it stays up until the web view
					// is launched.
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// Network or parse failures get a fixed toast here instead of a retry dialog.
					Toast.makeText(SynchronousProjectActivity.this, "获取图书内容失败", Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// Same forced choice as in the other handlers, with this handler receiving the
					// chosen code.
					TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(SynchronousProjectActivity.this,getString(R.string.login_unused),this,Constants.HandlerWhat.LOGIN_AGAIN,Constants.HandlerWhat.EXIT_APP,getString(R.string.login_again),getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					if(!isFinishing()){
						loginUnusedDialog.show();
					}
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN: 
					startActivity(new Intent(SynchronousProjectActivity.this, LoginActivity.class));
					sendBroadcast(new Intent("exit_app_action"));
					break;
				case Constants.HandlerWhat.EXIT_APP:
					sendBroadcast(new Intent("exit_app_action"));
					break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(synchronous_project_subject_list_linearlayout.getVisibility()==View.VISIBLE){
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
			}else{
				finish();
			}
			flag = true;
		} else {
		    flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both reported to the Baidu statistics service so the visit is
		// timed.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Finishes this activity whenever the exit action is broadcast, including broadcasts sent from
	 * this activity's own handlers.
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
		
		// The check prevents recycling a bitmap that was never decoded or is already recycled.
		if(bgBitmap!=null&&!bgBitmap.isRecycled()){
			bgBitmap.recycle();
		}
		// The catch covers a receiver that is no longer registered, which would otherwise throw
		// from unregisterReceiver.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets grade from the tapped view, reloads the subjects for it and clears the current books;
	 * the subject load then chains into loading the first book page.
	 */
	private View.OnClickListener gradeClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// The pop window is closed for any tap, even one on a view that matches no case,
				// and the reload below still runs then with the grade unchanged.
				gradePopWindow.dismiss();
				switch (v.getId()) {
					case R.id.grade_one_textview:
						grade="一年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_two_textview:
						grade="二年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_three_textview:
						grade="三年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_four_textview:
						grade="四年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_five_textview:
						grade="五年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_six_textview:
						grade="六年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_seven_textview:
						grade="七年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_eight_textview:
						grade="八年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.grade_nine_textview:
						grade="九年级";
						choose_grade_textview.setText(grade);
						break;
					case R.id.senior_one_textview:
						grade="高一";
						choose_grade_textview.setText(grade);
						break;
					case R.id.senior_two_textview:
						grade="高二";
						choose_grade_textview.setText(grade);
						break;
					case R.id.senior_three_textview:
						grade="高三";
						choose_grade_textview.setText(grade);
						break;
				}
				
				// Subjects are cleared before the new request so the grid shows nothing stale
				// while the new request runs.
				subjectData.clear();
				if(subjectAdapter!=null){
					subjectAdapter.notifyDataSetChanged();
				}
				new Thread(subjectRunnable).start();
				//重新请求数据
				if(synchronous_project_listview.getFooterViewsCount()>0){
					synchronous_project_listview.removeFooterView(footView);
				}
				
				// Only a non-empty list is reset, and the dialog then stays until the first book
				// page of the new grade arrives; adapter must exist here because books only enter
				// bookData through handler, which creates it first.
				if(bookData.size()!=0){
					bookData.clear();
					adapter.notifyDataSetChanged();
					pn=1;
					loadingDialog.show();
				}
		}
	};
}
