/*
 * Shows a teacher's profile above a paged list of that teacher's videos. A header row inflated
 * from its own layout holds the profile fields, three type selectors, a search box and a video
 * count, and sits as the list's first row. onCreate shows the loading dialog and runs infoRunnable
 * on a worker thread; on success infoHandler fills the header and starts courseRunnable.
 * courseRunnable posts a signed request for 10 entries of page pn for the current type and
 * keyword, and courseHandler appends them to mData on the main thread and builds or refreshes the
 * adapter. Type clicks and searches reset paging, scrolling to the end asks for the next page, and
 * lastRequest lets only the newest request's page in.
 */
package com.zalrelia.yunma.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.adapter.mine.TeacherInfoAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeacherInfoActivity extends Activity {

	/**
	 * Inflated separately and attached with addHeaderView, so it scrolls with the entries and
	 * takes list position 0.
	 */
	private LinearLayout hearderViewLayout;
	
	private RelativeLayout info_layout,knowledge_layout,course_layout,special_layout;
	private RoundImageView user_head_imageview;
	private EditText search_edittext;
	private ImageView title_sex_imageview;
	private ImageView knowledge_imageview,course_imageview,special_imageview;
	private ListView course_listview;
	private TextView title_nickname_textview,signature_textview,first_signature_textview,second_signature_textview;
	private TextView knowledge_textview,course_textview,special_textview,num_textview;
	
	/**
	 * Written by infoRunnable on its worker thread before it sends HTTP_SUCCESS, and read by
	 * infoHandler only when that message arrives.
	 */
	private String nickName = "",header = "",signature = "",subjuect = "",grade = "";//教师信息
	private String videoNum = "";//视频数量
	private int sex = 0;//0:女，1:男
	/**
	 * isLast turns true once a page returns fewer than 10 entries; it stops scroll loading and
	 * makes refreshList drop the footer. isLoading is set by the scroll listener and cleared by
	 * courseHandler, so one scroll cannot start a second request for the same page.
	 */
	private boolean isLast = false ,isLoading = false;
	/**
	 * pn is the 1-based page sent as "pn": reset to 1 on a type click or search, raised by one per
	 * scroll load. type is sent as "type".
	 */
	private int pn = 1,type = 1;//type:1.知识点，2.课程，3.专题
	/**
	 * Each courseRunnable run takes the next number. Its page is dropped, both in the worker and
	 * again in the handler, unless that number is still the newest. Example: request 3 for type 1
	 * is in flight when a click starts request 4 for type 2, so the late reply to 3 never reaches
	 * the list.
	 */
	private final AtomicInteger lastRequest = new AtomicInteger();//只有最后发出的请求的页加入列表
	/**
	 * Sent with every list request and changed only by a search, so a search term stays applied
	 * across type clicks; empty until the first search.
	 */
	private String keyword = "";
	private String member_id = "";

	/**
	 * Null means no adapter is bound for the current list, which makes courseHandler call initList
	 * instead of refreshList.
	 */
	private TeacherInfoAdapter adapter;
	private View footView;
	/**
	 * One map per entry, keyed title, imgurl, url, message_num, clickno and is_exist_course_list.
	 * The adapter keeps the list it was built with, so a replaced list needs a new adapter.
	 */
	private List<HashMap<String, String>> mData;
	private LoadingDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_info_activity);
		
		// Null if the starting Intent carries no "member_id" extra; it is sent with both requests.
		member_id = getIntent().getStringExtra("member_id");
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.teacher_info_top_activity, null);
		info_layout = (RelativeLayout) hearderViewLayout.findViewById(R.id.info_layout);
		title_nickname_textview = (TextView) hearderViewLayout.findViewById(R.id.title_nickname_textview);
		title_sex_imageview = (ImageView) hearderViewLayout.findViewById(R.id.title_sex_imageview);
		user_head_imageview = (RoundImageView) hearderViewLayout.findViewById(R.id.user_head_imageview);
		signature_textview = (TextView) hearderViewLayout.findViewById(R.id.signature_textview);
		first_signature_textview = (TextView) hearderViewLayout.findViewById(R.id.first_signature_textview);
		second_signature_textview = (TextView) hearderViewLayout.findViewById(R.id.second_signature_textview);
		knowledge_layout = (RelativeLayout) hearderViewLayout.findViewById(R.id.knowledge_layout);
		knowledge_textview = (TextView) hearderViewLayout.findViewById(R.id.knowledge_textview);
		knowledge_imageview = (ImageView) hearderViewLayout.findViewById(R.id.knowledge_imageview);
		course_layout = (RelativeLayout) hearderViewLayout.findViewById(R.id.course_layout);
		course_textview = (TextView) hearderViewLayout.findViewById(R.id.course_textview);
		course_imageview = (ImageView) hearderViewLayout.findViewById(R.id.course_imageview);
		special_layout = (RelativeLayout) hearderViewLayout.findViewById(R.id.special_layout);
		special_textview = (TextView) hearderViewLayout.findViewById(R.id.special_textview);
		special_imageview = (ImageView) hearderViewLayout.findViewById(R.id.special_imageview);
		search_edittext = (EditText) hearderViewLayout.findViewById(R.id.search_edittext);
		num_textview = (TextView) hearderViewLayout.findViewById(R.id.num_textview);
		course_listview = (ListView) findViewById(R.id.course_listview);
		// Added here, before initList calls setAdapter, so the header is row 0 and entry rows are
		// offset by one.
		course_listview.addHeaderView(hearderViewLayout);
		dialog = new LoadingDialog(this);
		mData = new ArrayList<HashMap<String,String>>();
		
		WindowManager wm = getWindowManager();  
	    int width = wm.getDefaultDisplay().getWidth();
	    // Integer division gives a two-thirds-high header: width 1080 gives 1080 / 3 = 360, times
	    // 2 = 720; width 1000 gives 333 * 2 = 666.
	    int height = width / 3 * 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		info_layout.setLayoutParams(params);
		info_layout.setBackgroundResource(R.drawable.header_bg);
		
		// The dialog stays up until infoHandler reports a failure or error, or until courseHandler
		// handles the first list reply.
		dialog.show();
		new Thread(infoRunnable).start();
		
		// Marks the first type as selected and sets type 1. It resets paging, drops the footer,
		// adapter and data, and requests page 1; any search keyword is kept.
		knowledge_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				knowledge_textview.setTextColor(getResources().getColor(R.color.light_black));
				course_textview.setTextColor(getResources().getColor(R.color.light_gray));
				special_textview.setTextColor(getResources().getColor(R.color.light_gray));
				knowledge_imageview.setVisibility(View.VISIBLE);
				course_imageview.setVisibility(View.GONE);
				special_imageview.setVisibility(View.GONE);
				type = 1;
				isLast = false;
				isLoading = false;
				pn = 1;
				// A footer exists only if initList added one and refreshList has not yet removed
				// it.
				if (course_listview.getFooterViewsCount() > 0) {
					course_listview.removeFooterView(footView);
				}
				footView = null;
				adapter = null;
				// A fresh list rather than clear(), so the adapter still bound to the ListView
				// keeps its own list until initList binds a new adapter.
				mData = new ArrayList<HashMap<String,String>>();
				new Thread(courseRunnable).start();
			}
		});
		
		
		course_listview.setSelector(R.color.white);
		course_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// header and footer rows have no data entry
				if (position < 1 || position > mData.size()) {
					return;
				}
				// List position minus one is the mData index, e.g. position 1 is entry 0. A value
				// of "1" opens the native player and anything else opens the web page; both get
				// the entry's url.
				if (mData.get(position - 1).get("is_exist_course_list").equals("1")) {
					Intent video = new Intent(TeacherInfoActivity.this,KnowLedgeVideoPlayerActivity.class);
					video.putExtra("url", mData.get(position - 1).get("url"));
					startActivity(video);
				}else {
					Intent video = new Intent(TeacherInfoActivity.this,WebVideoPageActivity.class);
					video.putExtra("url", mData.get(position - 1).get("url"));
					startActivity(video);
				}
			}
		});
		
		
		// Same reset as the first type, but selects the second marker and sets type 2.
		course_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				knowledge_textview.setTextColor(getResources().getColor(R.color.light_gray));
				course_textview.setTextColor(getResources().getColor(R.color.light_black));
				special_textview.setTextColor(getResources().getColor(R.color.light_gray));
				knowledge_imageview.setVisibility(View.GONE);
				course_imageview.setVisibility(View.VISIBLE);
				special_imageview.setVisibility(View.GONE);
				type = 2;
				isLast = false;
				isLoading = false;
				pn = 1;
				if (course_listview.getFooterViewsCount() > 0) {
					course_listview.removeFooterView(footView);
				}
				footView = null;
				adapter = null;
				mData = new ArrayList<HashMap<String,String>>();
				new Thread(courseRunnable).start();
			}
		});
		
		// Same reset again, for the third marker and type 3.
		special_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				knowledge_textview.setTextColor(getResources().getColor(R.color.light_gray));
				course_textview.setTextColor(getResources().getColor(R.color.light_gray));
				special_textview.setTextColor(getResources().getColor(R.color.light_black));
				knowledge_imageview.setVisibility(View.GONE);
				course_imageview.setVisibility(View.GONE);
				special_imageview.setVisibility(View.VISIBLE);
				type = 3;
				isLast = false;
				isLoading = false;
				pn = 1;
				if (course_listview.getFooterViewsCount() > 0) {
					course_listview.removeFooterView(footView);
				}
				footView = null;
				adapter = null;
				mData = new ArrayList<HashMap<String,String>>();
				new Thread(courseRunnable).start();
			}
		});
		
		
		// Reacts to the send action or an Enter key. Empty text shows a toast and leaves the list
		// as it is. Otherwise it applies the same reset as a type click under the current type,
		// stores the keyword and requests page 1. The keyboard is hidden in both cases, and true
		// consumes the event.
		search_edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					if("".equals(search_edittext.getText().toString())){
						Toast.makeText(TeacherInfoActivity.this, "请输入您要搜索的内容", Toast.LENGTH_SHORT).show();
					}else{
						isLast = false;
						isLoading = false;
						pn = 1;
						if (course_listview.getFooterViewsCount() > 0) {
							course_listview.removeFooterView(footView);
						}
						footView = null;
						adapter = null;
						mData = new ArrayList<HashMap<String,String>>();
						keyword = search_edittext.getText().toString();
						new Thread(courseRunnable).start();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(TeacherInfoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
	}
	
	
	//教师基本信息
	private Runnable infoRunnable = new Runnable() {
		public void run() {
			// The signature is computed over member_id and userToken and only then appended, so it
			// is not part of its own input.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("member_id", member_id));
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(TeacherInfoActivity.this, "user_token")));
			String sign = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", sign));
			
			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.eduhost.example/api/member/account_info", param);
			JSONTokener jsonTokener = new JSONTokener(str);

			try {
				// A reply that is not a JSON object throws here, and the catch below turns it into
				// HTTP_FAIL.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					nickName = jsonObject.getJSONObject("content").getString("nickname");
					sex = jsonObject.getJSONObject("content").getInt("sex");
					// The returned photo is a path, which is prefixed with the host to form the
					// image URL.
					header = "http://www.eduhost.example/" + jsonObject.getJSONObject("content").getString("photo");
					signature = jsonObject.getJSONObject("content").getString("signature");
					String gradeStr = jsonObject.getJSONObject("content").getString("grade");
					// Keeps at most the first two characters: a five-character grade keeps two,
					// and one of two or fewer is kept whole.
					grade = gradeStr.length() > 2 ? gradeStr.substring(0, 2) : gradeStr;
					subjuect = jsonObject.getJSONObject("content").getJSONObject("subject").getString("name");
					infoHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					// The server's errorTopic text becomes the toast shown by the handler.
					msg.obj = jsonObject.getString("errorTopic");
					infoHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				infoHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler infoHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					// The video list starts only after the profile succeeds. The loading dialog
					// stays up for courseHandler to dismiss.
					new Thread(courseRunnable).start();
					title_nickname_textview.setText(nickName);
					if(sex == 1){
						title_sex_imageview.setImageResource(R.drawable.cicle_boy);
					}else{
						title_sex_imageview.setImageResource(R.drawable.cicle_girl);
					}
					ImageManager.from(TeacherInfoActivity.this).displayImage(user_head_imageview, header,
							R.drawable.main_no_face, user_head_imageview.getWidth(), user_head_imageview.getHeight());
					signature_textview.setText(signature);
					first_signature_textview.setText(grade);
					second_signature_textview.setText(subjuect);
					// An empty grade or subject hides its tag instead of showing a blank one.
					if("".equals(grade)){first_signature_textview.setVisibility(View.GONE);}
					if("".equals(subjuect)){second_signature_textview.setVisibility(View.GONE);}
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					// The retry dialog is given this handler and the value 100, which the case
					// below handles by starting the profile request again.
					TwoButtonAlertDialog alertDialog = new TwoButtonAlertDialog(TeacherInfoActivity.this,
							"网络连接失败，重新连接？",infoHandler,100,0,"确定","取消");
					alertDialog.show();
					if (dialog.isShowing()) {dialog.dismiss();}
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(TeacherInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {dialog.dismiss();}
					break;
				case 100://再次连接
					if (!dialog.isShowing()) {dialog.show();}
					new Thread(infoRunnable).start();
					break;
				default:
					break;
				}
			};
	};
	
	
	//教师视频：1.知识点，2.课程，3.专题
	private Runnable courseRunnable = new Runnable() {
		public void run() {
			// Taken before the request, so numbers follow the order in which requests start.
			int asked = lastRequest.incrementAndGet();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("keyword", keyword));
			param.add(new BasicNameValuePair("member_id", member_id));
			// The page size of 10 matches the isLast test further down.
			param.add(new BasicNameValuePair("num", "10"));
			param.add(new BasicNameValuePair("pn", pn + ""));
			param.add(new BasicNameValuePair("type", type + ""));
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(TeacherInfoActivity.this, "user_token")));
			String sign = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", sign));
			
			HttpUtil httpUtil = new HttpUtil();
			String str = httpUtil.postMsg("https://www.eduhost.example/api/teacher/getbooklist", param);
			JSONTokener jsonTokener = new JSONTokener(str);

			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					// Checked before parsing so a stale reply never overwrites videoNum.
					if (asked != lastRequest.get()) {
						return;
					}
					videoNum = jsonObject.getString("total");
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					// Entries are collected in a local list, and mData is changed only by
					// courseHandler on the main thread that the adapter reads from.
					List<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", jsonArray.getJSONObject(i).getString("title"));
						map.put("imgurl", jsonArray.getJSONObject(i).getString("imgurl"));
						map.put("url", jsonArray.getJSONObject(i).getString("url"));
						map.put("message_num", jsonArray.getJSONObject(i).getString("message_num"));
						map.put("clickno",jsonArray.getJSONObject(i).getString("clickno"));
						map.put("is_exist_course_list",jsonArray.getJSONObject(i).getString("is_exist_course_list"));
						page.add(map);
					}
					// Fewer than 10 entries ends paging, e.g. 7. If the final page holds exactly
					// 10, the next scroll returns 0 entries and ends it then.
					if (jsonArray.length() < 10) {
						isLast = true;
					}
					if (jsonArray == null) {
						isLast = true;
					}
					// arg1 carries the request number so the handler can check it again.
					courseHandler.sendMessage(courseHandler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, asked, 0, page));
				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("errorTopic");
					courseHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				courseHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	private Handler courseHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					// Checked again because a newer request may have started after the worker
					// posted this page.
					if (msg.arg1 != lastRequest.get()) {
						return;
					}
					mData.addAll((List<HashMap<String, String>>) msg.obj);
					num_textview.setText("共" + videoNum + "个视频");
					// The first page after a reset builds the adapter and footer; later pages only
					// notify the adapter.
					if (adapter == null) {
						initList();
					} else {
						refreshList();
					}
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					// The retry sends CONNECTION_AGAIN back to this handler, which repeats the
					// request with the current pn, type and keyword.
					TwoButtonAlertDialog alertDialog = new TwoButtonAlertDialog(TeacherInfoActivity.this,
							"网络连接失败，重新连接？",courseHandler,Constants.HandlerWhat.CONNECTION_AGAIN,0,"确定","取消");
					alertDialog.show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(TeacherInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.CONNECTION_AGAIN://再次连接
					if (!dialog.isShowing()) {dialog.show();}
					new Thread(courseRunnable).start();
					// Returns early so the dialog shown for the retry stays up and isLoading is
					// not cleared until its reply arrives.
					return;
				default:
					break;
				}
				// Reached after a success, a failure or an error, so the dialog closes and the
				// next scroll can load again.
				if (dialog.isShowing()) {dialog.dismiss();}
				isLoading = false;
			};
	};

	/**
	 * The footer is added only while more pages may follow, and before setAdapter. A new scroll
	 * listener is set each time an adapter is built.
	 */
	private void initList() {
		if (!isLast) {
			footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
			course_listview.addFooterView(footView);
		}
		adapter = new TeacherInfoAdapter(this, mData);
		course_listview.setAdapter(adapter);

		course_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isLast && !isLoading && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
					// getCount includes the header and footer. With a header, 10 entries and a
					// footer there are 12 rows, so loading starts once position 11 is visible.
					if (view.getCount() - 1 == view.getLastVisiblePosition()) {
						isLoading = true;
						// pn is raised before the thread starts, so the request reads the new page
						// number.
						pn++;
						new Thread(courseRunnable).start();
					}
				}
			}
		});
	}

	private void refreshList() {
		// On the final page the loading footer is removed. Entries already shown stay, since the
		// adapter still holds mData.
		if (isLast) {
			course_listview.removeFooterView(footView);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Closes the activity. It takes a View so it can serve as a click handler.
	 */
	public void onBack(View view) {
		finish();
	}
}
