/*
 * Shows a paged list of knowledge videos for the subject id passed in the intent, with the
 * intent's title at the top. Each page of 15 items is fetched on a background thread, and the
 * result comes back to the main thread through the Handler. The first success builds the adapter
 * and the loading footer. Later pages are started by scrolling to the bottom and are appended to
 * mData. Tapping a row opens the player with that row's url, and the search bar opens the search
 * screen.
 */
package com.zalrelia.yunma.activity.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.adapter.knowledge.SubjectKnowledgeAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubjectKnowledgeActivity extends Activity{
	private TextView title_textview;																			// 标题
	private LinearLayout search_layout;
	private ListView knowledge_listview;
	/**
	 * Rows from every loaded page, in order. Each row has the keys num, name, count, url and ji.
	 * It is only changed inside handleMessage, on the main thread.
	 */
	private List<HashMap<String, String>> mData;
	private LoadingDialog dialog;
	private SubjectKnowledgeAdapter adapter;
	/**
	 * The 1-based page sent to the server. The scroll listener raises it before each fetch, and
	 * the error branches lower it again.
	 */
	private int page = 1;
	private View footView = null;
	/**
	 * isLoading stops overlapping scroll fetches. isLast becomes true once a page has fewer than
	 * 15 items, and then paging stops.
	 */
	private boolean isLoading = false;
	private boolean isLast = false;
	/**
	 * Written by the worker thread and shown in subject_text when the success message is handled.
	 */
	private String hint_text = "";
	private TextView subject_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subject_knowledge_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		title_textview = (TextView) findViewById(R.id.title_textview);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		knowledge_listview = (ListView) findViewById(R.id.knowledge_listview);
		subject_text = (TextView) findViewById(R.id.subject_text);
		title_textview.setText(getIntent().getStringExtra("title"));
		dialog = new LoadingDialog(this);
		mData = new ArrayList<HashMap<String, String>>();
		
		search_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SubjectKnowledgeActivity.this, SearchKnowledgeVideo.class));				
			}
		});
		knowledge_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击加载尾部时不跳转
				if (position >= mData.size()) {
					return;
				}
				Intent intent = new Intent(SubjectKnowledgeActivity.this, KnowLedgeVideoPlayerActivity.class);
				intent.putExtra("url", mData.get(position).get("url"));
				startActivity(intent);
			}
		});
		// The loading dialog stays up until the success, fail or error branch closes it.
		dialog.show();
		new Thread(runnable).start();
	}

	/**
	 * Every fetch runs this on a new thread: the first load, each scroll page and each retry. It
	 * uses whatever page holds at that moment.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> nv = new ArrayList<NameValuePair>();
			nv.add(new BasicNameValuePair("length", "15"));
			nv.add(new BasicNameValuePair("page", page + ""));
			nv.add(new BasicNameValuePair("subject", getIntent().getStringExtra("id")));
			nv.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SubjectKnowledgeActivity.this, "user_token")));
			// The signature is made from the four parameters above and added after them, so it is
			// not part of its own input.
			String sign = Util.getSign(nv);
			nv.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg("https://www.appserver.example/api/video_knowledge/union_list", nv);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				if (jsonObject.getInt("status") == 1) {
					hint_text = jsonObject.getString("default_keyword");
					JSONArray jsonArray = jsonObject.getJSONObject("content").getJSONArray("list");
					List<HashMap<String, String>> got = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> mMap = new HashMap<String, String>();
						// num is the index within the current page, so it starts again at 0 for
						// each page. The rows of page 2 get num 0 to 14 again.
						mMap.put("num", i + "");
						mMap.put("name", jsonArray.getJSONObject(i).getString("title"));
						mMap.put("count", jsonArray.getJSONObject(i).getString("clickno"));
						mMap.put("url", jsonArray.getJSONObject(i).getString("url"));
						mMap.put("ji", jsonArray.getJSONObject(i).getString("count"));
						got.add(mMap);
					}
					if (jsonArray == null) {
						isLast = true;
					}
					// A page of 15 items leaves paging on. A later page of 7 items sets isLast,
					// and refreshData then removes the footer.
					if (jsonArray.length() < 15) {
						isLast = true;
					}
					// The rows go across as msg.obj, so mData is never touched off the main
					// thread.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, got));
				} else {
					// 失败
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = jsonObject.getString("errorTopic");
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for every message, so the next idle scroll at the bottom can start a fetch.
			isLoading = false;
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				mData.addAll((List<HashMap<String, String>>) msg.obj);
				// 等于空才初始化
				if (adapter == null) {
					initView();
				} else {
					// 刷新数据
					refreshData();
				}

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				subject_text.setText(hint_text);
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				// 网络有误
				TwoButtonAlertDialog alertDialog = new TwoButtonAlertDialog(SubjectKnowledgeActivity.this, "网络连接失败，重新连接？", handler, Constants.HandlerWhat.CONNECTION_AGAIN, 0, "确定", "取消");
				alertDialog.show();

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 0:
				// the page that failed is asked for again at the next scroll
				if (page > 1) {
					page--;
				}
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				// This undoes the scroll increment, so the next scroll asks for the same page
				// again. page never drops below 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(SubjectKnowledgeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case Constants.HandlerWhat.CONNECTION_AGAIN:
				if (!dialog.isShowing()) {
					dialog.show();
				}

				new Thread(runnable).start();
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	private void initView() {
		// If the first page already has fewer than 15 items, no footer is added.
		if (!isLast) {
			footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
			// 添加尾部控件
			knowledge_listview.addFooterView(footView);
		}

		adapter = new SubjectKnowledgeAdapter(this, mData);
		knowledge_listview.setAdapter(adapter);
		knowledge_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row. With 15 rows and a footer, the count is 16, so
				// a fetch starts once position 15 is visible, the list is idle and nothing is
				// loading.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && isLast == false && isLoading == false) {
					isLoading = true;
					page++;
					new Thread(runnable).start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void refreshData() {
		// Once the last page has arrived, the footer is taken off. notifyDataSetChanged then shows
		// the rows that were added.
		if (isLast) {
			knowledge_listview.removeFooterView(footView);
		}
		adapter.notifyDataSetChanged();
	}
	
	//返回处理
	public void onBack(View view){
		finish();
	}
}
