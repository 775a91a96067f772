/*
 * Shows a paged list of system messages fetched from the server, opens a message in another screen
 * while marking it read, and can delete all messages. Network calls run as Runnables on new
 * threads. getSyslist and deleteall report back through the main-thread handler, whose message
 * codes drive list updates, the retry and re-login dialogs, and the delete flow. Pages of ten are
 * requested by a 1-based page number and appended to a list the adapter shares. A loading footer
 * stays while the server's total count exceeds the entries held, and pn, count, isLoading and
 * item_id are shared between the UI thread and the worker threads.
 */
package com.zalrelia.yunma.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.adapter.message.SystemAdapter;
import com.zalrelia.yunma.bean.SystemBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class SystemMsgActivity extends Activity implements View.OnClickListener{
	private ImageView system_messagelist_back,sysmsg_delete_imageView1;
	private ListView system_msglist_listview;
	/**
	 * 1-based page number sent with each list request; it is raised by the scroll listener and
	 * reset to 1 after deleting all.
	 */
	private int pn =1;
	/**
	 * Total number of messages the server reports; comparing it with list.size() decides whether
	 * more pages exist and whether the footer is shown.
	 */
	private int count = 0;
	private SystemAdapter sysAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only inside the handler, so the worker
	 * threads never touch it directly.
	 */
	List<SystemBean> list = new ArrayList<SystemBean>();
	private LoadingDialog waitDialog;
	private View footView;
	/**
	 * Stops the scroll listener from starting a second page request while one is running;
	 * getSyslist clears it when it finishes.
	 */
	private boolean isLoading = false;
	private ProgressDialog dialog;
	/**
	 * Id of the message last clicked; it is read by read_item, so it must be set before that
	 * thread starts.
	 */
	private String item_id = "";
	
	Runnable read_item = new Runnable() {
		
		@Override
		public void run() {
			// Marks one message read on the server. A failure only prints a stack trace, and the
			// is_read flag already set locally on click stays as it is.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("msg_id",item_id));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SystemMsgActivity.this,
					"user_token")));
			// The signature is computed over the parameters added so far, so it has to come after
			// all other parameters and is itself left out of the signed set.
			String sign= Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			HttpUtil httpUtil = new HttpUtil();
			String responseStr = httpUtil.postMsg("https://www.app-server.example/api/message/mark_read_sysmsg", params);
			JSONTokener jsonTokener = new JSONTokener(responseStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		setContentView(R.layout.system_msg_layout);
		waitDialog = new LoadingDialog(this);
		
		 dialog = new ProgressDialog(this);	
		 dialog.setCanceledOnTouchOutside(false);
		 sysmsg_delete_imageView1 = (ImageView) findViewById(R.id.sysmsg_delete_imageView1);
		 sysmsg_delete_imageView1.setOnClickListener(this);
		// The checkpoint preference chooses whether the main screen's indicator is set or cleared;
		// clearing it also resets checksyspoint.
		if (PhoneBaseUtil.getShareData(SystemMsgActivity.this, "checkpoint").equals("true")) {
			MainActivity.mainActivity.setpoint();
		} else {
			MainActivity.mainActivity.delpoint();
			PhoneBaseUtil.setShareData(SystemMsgActivity.this, "checksyspoint", "false");
		}
		// MyMessageActivity.myMessageActivity is checked for null, so its indicator is cleared
		// only while that screen exists.
		if (MyMessageActivity.myMessageActivity != null) {
			MyMessageActivity.myMessageActivity.delsyspoint();
			PhoneBaseUtil.setShareData(SystemMsgActivity.this, "checksyspoint", "false");
		} else {
			System.out.println("不作处理");
		}
		system_messagelist_back = (ImageView) findViewById(R.id.system_messagelist_back);
		system_messagelist_back.setOnClickListener(this);
		system_msglist_listview = (ListView) findViewById(R.id.system_msglist_listview);
		system_msglist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the loading footer has no list entry
				if (position >= list.size()) {
					return;
				}
				Intent i= new Intent(SystemMsgActivity.this, TestActivity.class);
				i.putExtra("web", list.get(position).getUrl());
				i.putExtra("title", list.get(position).getTitle());
				//未读变已读
				list.get(position).setIs_read("1");			
				refreshList();
				item_id = list.get(position).getId();
				startActivity(i);
				new Thread(read_item).start();

			}
		});
		new Thread(getSyslist).start();
	}
	/**
	 * Keeps the footer in step with count: it is removed once every message is held, and added
	 * back only if none is attached, so it is never added twice.
	 */
	private void refreshList(){
		if (count <= list.size()) {
			system_msglist_listview.removeFooterView(footView);
		} else {
			if (system_msglist_listview.getFooterViewsCount() == 0) {
				system_msglist_listview.addFooterView(footView);
			}
		}
		sysAdapter.notifyDataSetChanged();
	}
	private Runnable getSyslist = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// For example, with count 25 the server is asked for page 1, then 2, then 3, of ten
			// each; after the third page list holds 25 entries and loading stops.
			params.add(new BasicNameValuePair("length", "" + 10));
			params.add(new BasicNameValuePair("page", "" + pn));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SystemMsgActivity.this, "user_token")));
			String sign= Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			HttpUtil httpUtil = new HttpUtil();
			String responseStr = httpUtil.postMsg("https://www.app-server.example/api/message/system_message", params);
			JSONTokener jsonTokener = new JSONTokener(responseStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					count = jsonObject.getInt("count");
					JSONArray atlist = jsonObject.getJSONArray("content");
					// The page is built on the worker thread and handed over in msg.obj, so only
					// the main thread appends it to list.
					List<SystemBean> page = new ArrayList<SystemBean>();
					for (int i = 0; i < atlist.length(); i++) {
						SystemBean sysListBean = new SystemBean();
						JSONObject item = atlist.getJSONObject(i);
						sysListBean.setCreate_time(item.getString("create_time"));
						sysListBean.setTitle(item.getString("title"));
						sysListBean.setUrl(item.getString("url"));
						sysListBean.setIs_del(item.getString("is_del"));
						sysListBean.setId(item.getString("id"));
						sysListBean.setIs_test(item.getString("is_test"));
						sysListBean.setIs_read(item.getString("is_read"));
						sysListBean.setUpdate_time(item.getString("update_time"));
						page.add(sysListBean);
					}
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, page));
				}else if(status == 2){
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = jsonObject.getString("errorTopic");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
			// This runs after every branch, including failures, so a failed page does not block
			// later scroll loads.
			isLoading = false;
		}
	};
	Runnable deleteall= new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SystemMsgActivity.this, "user_token")));
			String sign= Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			HttpUtil httpUtil = new HttpUtil();
			String responseStr = httpUtil.postMsg("https://www.app-server.example/api/message/del_all_sysmsg", params);
			JSONTokener jsonTokener = new JSONTokener(responseStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.DEL_SUCCESS;					
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.DEL_FAIL1;
					msg.obj = jsonObject.getString("errorTopic");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constants.HandlerWhat.HTTP_ERROR;
				handler.sendMessage(msg);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the loading dialog first, whatever its code.
			waitDialog.dismiss();
			switch (msg.what) {
			// Code 100 is the first-button code passed to the delete-confirm dialog in onClick;
			// code 99 has no case here.
			case 100:
				new Thread(deleteall).start();
				break;
			case Constants.HandlerWhat.HTTP_SUCCESS:
				list.addAll((List<SystemBean>) msg.obj);
				if (sysAdapter == null) {
					// The footer is added before setAdapter on the first page, as older ListView
					// versions accept footers only before an adapter is set.
					if (count > list.size()) {
						footView = LayoutInflater.from(SystemMsgActivity.this).inflate(R.layout.listview_loading_footer,
								null);
						system_msglist_listview.addFooterView(footView);
					}
					sysAdapter = new SystemAdapter(list, SystemMsgActivity.this);
					system_msglist_listview.setAdapter(sysAdapter);
					if (count <= list.size()) {
						// The removal is wrapped in try, so a failure while detaching the footer
						// only prints a stack trace.
						try {
							system_msglist_listview.removeFooterView(footView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					system_msglist_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// getCount() includes the footer, so reaching the last position means
							// the footer is visible; a new page is fetched only when count still
							// exceeds the entries held.
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
								if (count > list.size() && isLoading == false) {
									isLoading = true;
									pn++;
									new Thread(getSyslist).start();
								}
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}
					});
				} else {
					refreshList();
				}
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				Toast.makeText(SystemMsgActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case Constants.HandlerWhat.DEL_SUCCESS:
				Toast.makeText(SystemMsgActivity.this, "删除全部消息成功", Toast.LENGTH_SHORT).show();
				// After a successful delete-all, the list, total and page number are reset, and a
				// new adapter is set, so the next load starts again at page 1.
				list.clear();
				count = 0;
				pn = 1;
				sysAdapter = new SystemAdapter(list, SystemMsgActivity.this);
				system_msglist_listview.setAdapter(sysAdapter);
				sysAdapter.notifyDataSetChanged();
				try {
					system_msglist_listview.removeFooterView(footView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Constants.HandlerWhat.DEL_FAIL1:
				Toast.makeText(SystemMsgActivity.this, "删除全部消息失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_FAIL:
				if (!SystemMsgActivity.this.isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				TwoButtonDialog twoButtonDialog = new TwoButtonDialog(SystemMsgActivity.this,
						SystemMsgActivity.this.getString(R.string.get_recommend_books_faild_connection_again), handler, Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK);
				if (!SystemMsgActivity.this.isFinishing()) {
					twoButtonDialog.show();
				}
				break;
			case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
				// 确定重新连接
				if (!SystemMsgActivity.this.isFinishing()) {
					// The wait dialog is shown on retry only while no adapter exists, that is,
					// when the first page failed.
					if (sysAdapter == null) {
						waitDialog.show();
					}
					new Thread(getSyslist).start();
				}
				break;
			case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
				// Cancelling the retry on page 1 leaves nothing to show, so the screen closes. On
				// a later page, pn is lowered to undo the scroll listener's increment, so the next
				// scroll asks for the same page again.
				if (pn == 1) {
					SystemMsgActivity.this.finish();
				} else {
					pn--;
				}
				break;
			case Constants.HandlerWhat.DELONE_SUCCESS:
				// Reloads the current page pn; its entries are appended through the HTTP_SUCCESS
				// case.
				new Thread(getSyslist).start();
				break;
			case 1000:
				Toast.makeText(SystemMsgActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.EXIT_APP:
				SystemMsgActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.LOGIN_AGAIN:
				startActivity(new Intent(SystemMsgActivity.this, LoginActivity.class));
				SystemMsgActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			case Constants.HandlerWhat.LOGIN_UNUSED:
				// This dialog gets this handler with LOGIN_AGAIN and EXIT_APP as its two codes,
				// and it cannot be cancelled, so the user must pick one of the two.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(SystemMsgActivity.this,
						getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP, getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!SystemMsgActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sysmsg_delete_imageView1:
			// The dialog is given the handler and codes 100 and 99; only code 100 is handled, and
			// it starts deleteall.
			final TwoButtonDialog buttonDialog = new TwoButtonDialog(this, "是否删除全部数据？",
		    			handler, 100, 99);
			buttonDialog.show(); 
		break;
		case R.id.system_messagelist_back:
			finish();
			break;
		default:
			break;
		}
	}
}
