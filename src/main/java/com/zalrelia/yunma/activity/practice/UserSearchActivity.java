/*
 * Runs a search screen backed by three server lists: a paged grid of hot knowledge
 * recommendations, the user's search history, and keyword search results. Each request runs as a
 * Runnable on a new Thread. It signs its form parameters with Util.getSign, reads the JSON reply
 * by its status field and posts the outcome to the shared handler. The handler runs on the main
 * thread and refills the lists and toggles panel visibility. Tapping any item opens
 * PracticeActivity with that item's url plus the stored user token, and a status of 2 from any
 * request leads to a login-expired dialog.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.HistoryAdapter;
import com.zalrelia.yunma.adapter.practice.HotSearchAdapter;
import com.zalrelia.yunma.adapter.practice.UserSearchAdapter;
import com.zalrelia.yunma.bean.SearchBean;
import com.zalrelia.yunma.bean.UserHistorySearchBean;
import com.zalrelia.yunma.bean.UserSearchBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.OneButtonDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSearchActivity extends Activity implements View.OnClickListener {

	private ImageView usersearch_back;

	private EditText usersearch_edittext;

	private ImageView usersearch_delete;

	private Button usersearch_imageview;

	private LinearLayout usersharech_change;

	private GridView usersearch_gradeview;

	private ListView usersearch_listview;

	private ImageView usersharech_delete;

	private ListView usershearch_history_listview;

	private LinearLayout delete_layout;

	private LinearLayout his_listview_linearlayout;
	private LinearLayout usersearch_listview_linearLayout;
	private LinearLayout usersearch_null;
	private LinearLayout history_list_null;
	private LinearLayout usersearch_bottom_linearlayout;
	/**
	 * Hot recommendations shown in the grid. It is cleared and refilled in place so the adapter,
	 * created once, keeps the same list reference, and grid positions index straight into it.
	 */
	List<UserSearchBean> list = new ArrayList<UserSearchBean>();

	/**
	 * History entries: replaced on HTTP_HISTORY_SUCCESS and cleared on DEL_SUCCESS. Positions in
	 * the history list index into it.
	 */
	List<UserHistorySearchBean> userHistorySearchBeans = new ArrayList<UserHistorySearchBean>();

	/**
	 * Keyword search results, replaced on each HTTP_SEARCH_SUCCESS. Positions in
	 * usersearch_listview index into it.
	 */
	List<SearchBean> searchBeans = new ArrayList<SearchBean>();

	private LoadingDialog waitDialog;

	private HotSearchAdapter hotSearchAdapter;

	private HistoryAdapter historyAdapter;

	private UserSearchAdapter userSearchAdapter;

	/**
	 * Keyword captured on the main thread when the search button is tapped. getshearchlist reads
	 * it from its worker thread, so it must be set before that thread starts.
	 */
	private String usersearch_edittext_text = "";

	/**
	 * When true, closing through either the back button or the back key plays the push_up_in /
	 * push_bottom_out transition.
	 */
	private boolean IsShowFinishAnim = false;

	/**
	 * One-based page of hot recommendations to request. The change button increments it, and the
	 * handler resets it to 1 when a later page comes back empty.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersearch_layout);
		// Defaults to false when the starting intent carries no such extra.
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim",
				false);
		waitDialog = new LoadingDialog(this);
		usersearch_back = (ImageView) findViewById(R.id.usersearch_back);
		usersearch_edittext = (EditText) findViewById(R.id.usersearch_edittext);
		// Keeps the keyboard closed when the screen opens, even though the layout holds an
		// EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		usersearch_delete = (ImageView) findViewById(R.id.usersearch_delete);
		usersearch_imageview = (Button) findViewById(R.id.usersearch_imageview);
		usersharech_change = (LinearLayout) findViewById(R.id.usersharech_change);
		usersharech_delete = (ImageView) findViewById(R.id.usersharech_delete);
		ImageView searchLogoImageView = (ImageView) findViewById(R.id.imageView1);
		delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
		ImageManager.from(this).displayResoureImage(usersearch_delete,
				R.drawable.delete_xiaocha);
		ImageManager.from(this).displayResoureImage(searchLogoImageView,
				R.drawable.search_image);
		usersearch_back.setOnClickListener(this);
		usersearch_delete.setOnClickListener(this);
		usersearch_imageview.setOnClickListener(this);
		usersharech_change.setOnClickListener(this);
		usersharech_delete.setOnClickListener(this);

		usersearch_listview = (ListView) findViewById(R.id.usersearch_listview);

		usersearch_null = (LinearLayout) findViewById(R.id.usersearch_null);
		// All result, empty-state and history panels start hidden; the handler reveals them once
		// replies arrive.
		usersearch_null.setVisibility(View.GONE);
		history_list_null = (LinearLayout) findViewById(R.id.history_list_null);
		history_list_null.setVisibility(View.GONE);
		usersearch_listview_linearLayout = (LinearLayout) findViewById(R.id.usersearch_listview_linearLayout);
		usersearch_listview_linearLayout.setVisibility(View.GONE);

		his_listview_linearlayout = (LinearLayout) findViewById(R.id.his_listview_linearlayout);
		his_listview_linearlayout.setVisibility(View.GONE);

		usersearch_bottom_linearlayout = (LinearLayout) findViewById(R.id.usersearch_bottom_linearlayout);
		usersearch_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The token is joined with "&", so the item url must already carry a query part.
				// For example, a url ending in "?id=5" becomes "?id=5&userToken=" followed by the
				// stored token.
				Intent intent = new Intent(UserSearchActivity.this,
						PracticeActivity.class);
				intent.putExtra("url", searchBeans.get(position).getUrl()
						+ "&userToken="
						+ PhoneBaseUtil.getShareData(UserSearchActivity.this,
								"user_token"));
				startActivity(intent);
			}
		});
		usersearch_gradeview = (GridView) findViewById(R.id.usersearch_gradeview);
		usersearch_gradeview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserSearchActivity.this,
						PracticeActivity.class);
				intent.putExtra("url", list.get(position).getUrl()
						+ "&userToken="
						+ PhoneBaseUtil.getShareData(UserSearchActivity.this,
								"user_token"));
				startActivity(intent);
			}
		});
		usershearch_history_listview = (ListView) findViewById(R.id.usershearch_history_listview);
		usershearch_history_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(UserSearchActivity.this,
								PracticeActivity.class);
						intent.putExtra("url",
								userHistorySearchBeans.get(position).getUrl()
										+ "&userToken="
										+ PhoneBaseUtil.getShareData(
												UserSearchActivity.this,
												"user_token"));
						startActivity(intent);
					}
				});

		// This layout and the usersharech_delete button start the same delallhistory request.
		delete_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(delallhistory).start();
			}
		});

		// Registers exitReceiver for the exit broadcast that the handler sends after a
		// login-expired choice; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);

		// The hot and history loads run on separate threads at once. Their replies may reach the
		// handler in either order, which is harmless because each one updates only its own views.
		new Thread(gethotshearch).start();

		new Thread(gethistoryshearch).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usersearch_back:
			// overridePendingTransition must come right after finish to apply to this close.
			finish();
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_bottom_out);
			}
			break;
		case R.id.usersearch_imageview:
			usersearch_edittext_text = usersearch_edittext.getText().toString();
			// An empty keyword only shows a toast, and no request is sent.
			if (usersearch_edittext_text.equals("")
					|| usersearch_edittext_text == null) {
				Toast.makeText(UserSearchActivity.this, "请输入你想搜索的内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Hides the keyboard using the tapped button's window token so the results panel
				// is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				new Thread(getshearchlist).start();
			}
			break;
		case R.id.usersearch_delete:
			// Clearing the keyword returns to the starting layout. The result and empty panels are
			// hidden, and the bottom panel with hot and history items is shown again.
			usersearch_edittext.setText("");
			usersearch_listview_linearLayout.setVisibility(View.GONE);
			usersearch_null.setVisibility(View.GONE);
			try {
				usersearch_bottom_linearlayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.usersharech_delete:
			new Thread(delallhistory).start();
			break;
		case R.id.usersharech_change:
			// Empties the grid at once so the old page vanishes while the next loads. page is
			// incremented before the thread starts so the runnable reads the new value; for
			// example, page 1 becomes 2 and page 2 is requested.
			list.clear();
			if (hotSearchAdapter != null) {
				hotSearchAdapter.notifyDataSetChanged();
			}
			page++;
			new Thread(gethotshearch).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads one page of hot recommendations. Success posts a fresh list as HTTP_SUCCESS, and a
	 * no-data reply is posted as what 1000 so the handler can wrap back to page 1.
	 */
	Runnable gethotshearch = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each page holds up to six items.
			params.add(new BasicNameValuePair("length", "6"));
			params.add(new BasicNameValuePair("page", page + ""));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserSearchActivity.this, "user_token")));
			// The signature covers only the parameters added so far: length, page and userToken,
			// not itself. Any new parameter must be added before this call to be signed.
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.learning-app.example/api/test/get_hot_knowledge_recommend";
			String requestStr = new HttpUtil().postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				// A reply that does not parse to a JSON object, or lacks a key read below, throws
				// inside the try and ends as HTTP_FAIL with no text, which the handler shows as a
				// connection-failed toast.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray content = jsonObject.getJSONArray("content");
					// A new list is built on the worker thread and handed over as the message
					// object, so the shared list field is only changed on the main thread.
					List<UserSearchBean> hot = new ArrayList<UserSearchBean>();
					for (int i = 0; i < content.length(); i++) {
						UserSearchBean userSearchBean = new UserSearchBean();
						JSONObject item = content.getJSONObject(i);
						userSearchBean.setKnowledge(item
								.getString("knowledge"));
						userSearchBean.setUrl(item.getString("url"));
						hot.add(userSearchBean);
					}
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, hot));
				} else if (status == 2) {
					// login expired
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					String messinfo = jsonObject.getString("messinfo");
					// Only this exact server message counts as running past the last page. Any
					// other message is shown in a one-button dialog.
					if (messinfo.equals("没有相关数据")) {
						handler.sendEmptyMessage(1000);
					} else {
						Message message = new Message();
						message.what = Constants.HandlerWhat.HTTP_ERROR;
						message.obj = messinfo;
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	/**
	 * Fetches up to six history entries with no page parameter. Status 0 means the user has no
	 * history, and the handler shows the empty-history panel.
	 */
	Runnable gethistoryshearch = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length", "6"));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.learning-app.example/api/test/get_history_search";
			String requestStr = new HttpUtil().postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray content = jsonObject.getJSONArray("content");
					List<UserHistorySearchBean> history = new ArrayList<UserHistorySearchBean>();
					for (int i = 0; i < content.length(); i++) {
						UserHistorySearchBean userSearchBean = new UserHistorySearchBean();
						JSONObject item = content.getJSONObject(i);
						userSearchBean.setKnowledge(item
								.getString("knowledge"));
						userSearchBean.setUrl(item.getString("url"));
						history.add(userSearchBean);
					}
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_HISTORY_SUCCESS, history));
				} else if (status == 0) {
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SEARCHHIS_NULL);
				} else if (status == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					String messinfo = jsonObject.getString("messinfo");
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = messinfo;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	/**
	 * Searches by the captured keyword. Status 0 means nothing matched, and the handler shows the
	 * empty-result panel and hides the bottom panel.
	 */
	Runnable getshearchlist = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword",
					usersearch_edittext_text));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.learning-app.example/api/knowledge/search";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray content = jsonObject.getJSONArray("content");
					List<SearchBean> found = new ArrayList<SearchBean>();
					for (int i = 0; i < content.length(); i++) {
						SearchBean userSearchBean = new SearchBean();
						JSONObject item = content.getJSONObject(i);
						userSearchBean.setName(item.getString("name"));
						userSearchBean.setUrl(item.getString("url"));
						found.add(userSearchBean);
					}
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SEARCH_SUCCESS, found));
				} else if (status == 0) {
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SEARCH_NULL);
				} else if (status == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					Message message = new Message();
					// Unlike the hot and history loaders, this request sends the server message as
					// HTTP_FAIL. The text therefore appears as a toast, not a dialog.
					message.what = Constants.HandlerWhat.HTTP_FAIL;
					message.obj = jsonObject.getString("messinfo");
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	/**
	 * Deletes all of the user's search history; only the token and its signature are sent.
	 */
	Runnable delallhistory = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.learning-app.example/api/test/del_history_search_record";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(Constants.HandlerWhat.DEL_SUCCESS);
				} else if (status == 0) {
					handler.sendEmptyMessage(Constants.HandlerWhat.DEL_FAIL1);
				} else if (status == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_FAIL;
					// As in the search request, a server message here ends up in a toast through
					// HTTP_FAIL.
					message.obj = jsonObject.getString("messinfo");
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views. Message objects are the lists built by the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_SUCCESS:
				list.clear();
				list.addAll((List<UserSearchBean>) msg.obj);
				// The adapter is built on the first success and reused afterwards. Later pages
				// only need a notify because list is changed in place.
				if (hotSearchAdapter == null) {
					hotSearchAdapter = new HotSearchAdapter(list,
							UserSearchActivity.this);
					usersearch_gradeview.setAdapter(hotSearchAdapter);
				} else {
					hotSearchAdapter.notifyDataSetChanged();
				}
				break;
			case 1000:
				// no data on this page: start over from the first page, unless it is the first
				if (page == 1) {
					break;
				}
				list.clear();
				// Clears the grid before going back to page 1, so after the newest page runs out
				// the hot list cycles through the pages again.
				page = 1;
				new Thread(gethotshearch).start();
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				// The catch blocks send no object, giving the connection_failed text. Search and
				// delete failures carry the server message instead.
				Toast.makeText(UserSearchActivity.this, msg.obj == null ? getString(
						R.string.connection_failed) : String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				// Dismisses the wait dialog and shows the one-button dialog only while the
				// activity is not finishing, since a dialog shown on a closing window can fail.
				if (!isFinishing()) {
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
				}
				OneButtonDialog oneBtnDialog = new OneButtonDialog(
						UserSearchActivity.this, String.valueOf(msg.obj),
						getString(R.string.exit), handler, Constants.HandlerWhat.DIALOG_BUTTON_CLICK);
				if (!isFinishing()) {
					oneBtnDialog.show();
				}
				break;
			case Constants.HandlerWhat.DEL_SUCCESS:
				userHistorySearchBeans.clear();
				// History is cleared locally, without a refetch; the list panel is hidden and the
				// empty-history panel shown.
				his_listview_linearlayout.setVisibility(View.GONE);
				history_list_null.setVisibility(View.VISIBLE);
				Toast.makeText(UserSearchActivity.this, "历史记录删除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.DEL_FAIL1:
				Toast.makeText(UserSearchActivity.this, "操作失败，请重试..",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_HISTORY_SUCCESS:
				userHistorySearchBeans.clear();
				userHistorySearchBeans.addAll((List<UserHistorySearchBean>) msg.obj);
				his_listview_linearlayout.setVisibility(View.VISIBLE);
				// A new adapter is created on each history load rather than notifying an old one.
				historyAdapter = new HistoryAdapter(userHistorySearchBeans,
						UserSearchActivity.this);
				usershearch_history_listview.setAdapter(historyAdapter);
				break;
			case Constants.HandlerWhat.HTTP_SEARCH_SUCCESS:
				searchBeans.clear();
				searchBeans.addAll((List<SearchBean>) msg.obj);
				usersearch_null.setVisibility(View.GONE);
				usersearch_listview_linearLayout.setVisibility(View.VISIBLE);
				// Results replace the bottom panel with hot and history items; the clear button
				// (usersearch_delete) brings it back.
				usersearch_bottom_linearlayout.setVisibility(View.GONE);
				userSearchAdapter = new UserSearchAdapter(searchBeans,
						UserSearchActivity.this);
				usersearch_listview.setAdapter(userSearchAdapter);
				break;
			case Constants.HandlerWhat.HTTP_SEARCH_NULL:
				usersearch_listview_linearLayout.setVisibility(View.GONE);
				usersearch_null.setVisibility(View.VISIBLE);
				usersearch_bottom_linearlayout.setVisibility(View.GONE);
				break;
			case Constants.HandlerWhat.HTTP_SEARCHHIS_NULL:
				history_list_null.setVisibility(View.VISIBLE);
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED:
				// The handler itself is passed in, so the dialog's two buttons come back here as
				// LOGIN_AGAIN or EXIT_APP.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						UserSearchActivity.this,
						getString(R.string.login_unused), this,
						Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				// Not cancellable, so the user must pick one of the two buttons.
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing())
					loginUnusedDialog.show();
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN:
				intent = new Intent(UserSearchActivity.this, LoginActivity.class);
				// LoginActivity is started before the exit broadcast. This screen's exitReceiver
				// then finishes it, leaving the login screen in front.
				startActivity(intent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.EXIT_APP:
				// Exiting only broadcasts the action; exitReceiver then finishes this screen.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action, even though the filter names only this one.
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the back button, including the optional transition. Returning true
		// stops the default back handling from running again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_bottom_out);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume reports to the statistics service are made in pairs for each visit to
		// this screen.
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
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps that from crashing the teardown.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
