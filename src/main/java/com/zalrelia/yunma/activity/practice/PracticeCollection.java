/*
 * Shows the signed-in user's collected knowledge items for one subject at a time, fetched from the
 * server page by page. Creation starts a background fetch of the user's subjects. On success the
 * first subject is selected and its first page of items is requested. Picking another subject from
 * the drop-down clears the items and starts again at page one. Each fetch runs on its own thread
 * and reports back through a Handler that updates views on the main thread, and a rejected token
 * offers a fresh login or exit, both of which broadcast the action that finishes this activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.PracticeCollectionAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

//练习 我的收藏
public class PracticeCollection extends Activity {

	private TextView subject_textview;
	private RelativeLayout subject_layout;
	private ListView subject_listview, content_listview;
	private View footView;
	/**
	 * isShown tracks whether the subject drop-down is visible; isLastPage is set once a page
	 * returns fewer than 12 items and stops further paging; isLoad blocks a second
	 * scroll-triggered fetch until the handler has dealt with the current one.
	 */
	private boolean isShown = false, isLastPage = false, isLoad = false;
	private LoadingDialog dialog;
	private PracticeCollectionAdapter myCollectionAdapter;
	private PracticeSubjectAdapter subjectAdapter;
	/**
	 * One-based page number sent with the next items request; raised by the scroll listener, reset
	 * to 1 on a subject change, and lowered again after a failed request.
	 */
	private int page = 1;
	/**
	 * Each items fetch takes the next number, and the handler drops a success whose number is no
	 * longer the newest; e.g. if page 2 holds 3 and a subject change then takes 4, the late reply
	 * for 3 is discarded.
	 */
	private final AtomicInteger lastRequest = new AtomicInteger();//只有最后发出的请求的页加入列表
	/**
	 * Each subject row holds "subject" and "num"; each item row holds "knowledge", "count" and
	 * "url".
	 */
	private List<HashMap<String, String>> subjectData, collectData;
	/**
	 * Subject code sent with every items request; it stays null until the subject list loads, so
	 * the first items fetch is started from the subject handler.
	 */
	private String subject_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_collection);
		subject_textview = (TextView) findViewById(R.id.subject_textview);
		subject_layout = (RelativeLayout) findViewById(R.id.subject_layout);
		subject_listview = (ListView) findViewById(R.id.subject_listview);
		content_listview = (ListView) findViewById(R.id.content_listview);
		subjectData = new ArrayList<HashMap<String, String>>();
		collectData = new ArrayList<HashMap<String, String>>();
		dialog = new LoadingDialog(this);
		// Only the subject list is fetched here; items need subject_num, so their first fetch
		// waits for the subject handler's success case.
		new Thread(subjectRunnable).start();
		subject_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShown) {
					subject_listview.setVisibility(View.GONE);
					isShown = false;
				} else {
					subject_listview.setVisibility(View.VISIBLE);
					isShown = true;
				}
			}
		});
		subject_listview.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						subject_textview.setText(String.valueOf(subjectData.get(position).get("subject")));
						subject_num = String.valueOf(subjectData.get(position).get("num"));
						// Old items are cleared and the adapter is told at once, so the list is
						// empty while the new subject loads.
						collectData.clear();
						if (myCollectionAdapter != null) {
							myCollectionAdapter.notifyDataSetChanged();
						}
						// a new subject starts again from its first page
						page = 1;
						isLastPage = false;
						// collectHandler dismisses this dialog after handling whatever message the
						// fetch sends back.
						dialog.show();
						new Thread(collectRunnable).start();
						subject_listview.setVisibility(View.GONE);
						isShown = false;
					}
				});
		// Any "exit_app_action" broadcast finishes this activity, including the ones it sends
		// itself after a token failure; the receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}
	
	private Runnable subjectRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(PracticeCollection.this, "user_token")));
			// The signature is computed from the parameters gathered so far and then appended, so
			// it must stay the last parameter added.
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg("https://www.learning-app.example/api/subject/my_list", params);
			// A reply that is not a JSON object, a missing key or a parse error lands in the catch
			// and is reported as HTTP_FAIL. Status 1 is success, 2 is an invalid token, and any
			// other status is an error with the server's message in "messinfo".
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					for (int i = 0; i < jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("subject", jsonObject.getJSONArray("content").getJSONObject(i).getString("subject"));
						map.put("num", jsonObject.getJSONArray("content").getJSONObject(i).getString("num"));
						subjectData.add(map);
					}
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				} else if(status == 2) {
					subjectHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	private Handler subjectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				// With no subjects, nothing is selected and no items are ever requested.
				if (subjectData.isEmpty()) {
					break;
				}
				subject_textview.setText(subjectData.get(0).get("subject"));
				subject_num = String.valueOf(subjectData.get(0).get("num"));
				subjectAdapter = new PracticeSubjectAdapter(PracticeCollection.this, subjectData);
				subject_listview.setAdapter(subjectAdapter);
				// No dialog is shown for this first items fetch, so the collect handler's dismiss
				// does nothing then.
				new Thread(collectRunnable).start();
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PracticeCollection.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PracticeCollection.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED: // 用户token无效
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The dialog is handed this handler with the LOGIN_AGAIN and EXIT_APP codes, whose
				// cases below open the login screen and/or broadcast the exit action; back and
				// outside touches cannot dismiss it.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(PracticeCollection.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				// A dialog is not shown on an activity that is already finishing.
				if (!isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN:
				Intent intent = new Intent(PracticeCollection.this, LoginActivity.class);
				startActivity(intent);
				// The broadcast also finishes this activity, leaving the login screen on top.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.EXIT_APP:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};
	
	private Runnable collectRunnable = new Runnable() {
		@Override
		public void run() {
			// The number is taken before the request is sent, so a fetch started later always
			// outranks this one in the handler's check.
			int asked = lastRequest.incrementAndGet();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Page size is 12, the same size the short-page test below checks against.
			params.add(new BasicNameValuePair("length", "12"));
			// page and subject_num are read on this thread when the request is built, so they must
			// be set before the thread is started.
			params.add(new BasicNameValuePair("page", page + ""));
			params.add(new BasicNameValuePair("subject", subject_num));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(PracticeCollection.this, "user_token")));
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg("https://www.learning-app.example/api/test/get_fav_knowledge", params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					List<HashMap<String, String>> got = new ArrayList<HashMap<String, String>>();
					for(int i=0; i<jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("knowledge", jsonObject.getJSONArray("content").getJSONObject(i).getString("knowledge"));
						map.put("count", jsonObject.getJSONArray("content").getJSONObject(i).getString("count"));
						map.put("url", jsonObject.getJSONArray("content").getJSONObject(i).getString("url"));
						got.add(map);
					}
					// An odd-sized page gets one blank row so that each page adds an even number
					// of rows; e.g. 7 items become 8 rows.
					if(jsonObject.getJSONArray("content").length() % 2 != 0) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("knowledge", "");
						map.put("count", "");
						map.put("url", "");
						got.add(map);
					}
					if(jsonObject.getJSONArray("content") == null) {
						isLastPage = true;
					}
					// A page of fewer than 12 items is the last; e.g. 12 items leave paging on for
					// page 2, while 5 or 0 items stop it. The test uses the server's count, not
					// the padded one.
					if(jsonObject.getJSONArray("content").length() < 12) {
						isLastPage = true;
					}
					// The request number travels in arg1 and the new rows in obj, so the main
					// thread appends them only if this is still the newest request.
					collectHandler.sendMessage(collectHandler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, asked, 0, got));
				}  else if(status == 2) {
					collectHandler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					msg.obj = jsonObject.getString("messinfo");
					collectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				collectHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	
	private Handler collectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				// Stale replies return early and skip the isLoad reset and the dialog dismiss at
				// the end; the newer request's reply performs them.
				if (msg.arg1 != lastRequest.get()) {
					return;
				}
				collectData.addAll((List<HashMap<String, String>>) msg.obj);
				// The first page that arrives builds the adapter, the footer and the scroll
				// listener; later pages only refresh.
				if(myCollectionAdapter == null) {
					initData();
				} else {
					refreshData();
				}
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				Toast.makeText(PracticeCollection.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				// the page that failed is asked for again at the next scroll
				if (page > 1) {
					page--;
				}
				break;
			// An error status leaves page unchanged, so the next scroll moves on to the following
			// page.
			case Constants.HandlerWhat.HTTP_ERROR:
				Toast.makeText(PracticeCollection.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED: // 用户token无效
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(PracticeCollection.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN:
				Intent intent = new Intent(PracticeCollection.this, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.EXIT_APP:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			// Every message that reaches this point, failures included, releases the scroll lock
			// and closes the dialog.
			isLoad = false;
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	
	private void initData() {
		// The loading footer is added only while more pages may follow; refreshData removes it
		// once the last page has arrived.
		if (!isLastPage) {
			footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
			content_listview.addFooterView(footView);
		}
		myCollectionAdapter = new PracticeCollectionAdapter(this, collectData);
		content_listview.setAdapter(myCollectionAdapter);
		content_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the footer row, so a fetch fires when the footer, or the
					// last item if there is no footer, comes into view after scrolling stops.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// isLoad stops repeat triggers while a page is in flight; collectHandler
						// clears it when it handles the reply.
						if (!isLastPage && !isLoad) {
							isLoad = true;
							page++;
							new Thread(collectRunnable).start();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void refreshData() {
		// footView is the footer added by initData; it is removed only once isLastPage is set.
		if (isLastPage) {
			content_listview.removeFooterView(footView);
		}
		myCollectionAdapter.notifyDataSetChanged();
	}
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};
	
	public void onBack(View v) {
		finish();
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering throws if the receiver is not registered; the catch absorbs that so
			// destruction still completes.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
