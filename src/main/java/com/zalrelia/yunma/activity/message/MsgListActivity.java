/*
 * Lists comment messages one page at a time. getMsgList fetches page pn on a background thread,
 * and the main-thread handler appends each page to list and keeps the server's total in count. The
 * loading footer stays while count exceeds list.size(). The scroll listener requests the next page
 * only when the list rests on its last row, more messages remain and isLoading is clear. Other
 * handler cases show a retry dialog on failure, a toast for server errors, and a re-login or exit
 * choice when status 2 reports the login unused.
 */
package com.zalrelia.yunma.activity.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.message.MyMsgListAdapter;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

/**
 * 评论消息：老师为"接收到的评论"，学生为"@我的评论"；每页 10 条，滑到底部加载下一页。
 */
public class MsgListActivity extends Activity {

	private ListView msglist_listview;
	private View footView;
	private MyMsgListAdapter adapter;
	private final List<MsgListBean> list = new ArrayList<MsgListBean>();
	/**
	 * The page to fetch, starting at 1. The scroll listener raises it before each further load,
	 * and a failed load lowers it back.
	 */
	private int pn = 1;
	/**
	 * The server's total message count, taken from arg1 of each successful reply.
	 */
	private int count = 0;
	/**
	 * Set before a load thread starts and cleared at the end of handleMessage. It stops scrolling
	 * from starting a second load of the same page while one is running.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.minemsglist_layout);

		((TextView) findViewById(R.id.minemsg_list_title)).setText(PhoneBaseUtil.getShareData(
				this, "teacher").equals("1") ? "接收到的评论" : "@我的评论");
		findViewById(R.id.mymessagelist_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msglist_listview = (ListView) findViewById(R.id.msglist_listview);
		// Inflated once and added with the first adapter. addFooterView runs before setAdapter,
		// which older Android versions require.
		footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
		new Thread(getMsgList).start();
	}

	private Runnable getMsgList = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = HttpUtil.post(MsgListActivity.this,
						"https://www.app-server.example/api/message/comment_message", "length", "10",
						"page", "" + pn);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					List<MsgListBean> page = new ArrayList<MsgListBean>();
					JSONArray content = jsonObject.getJSONArray("content");
					for (int i = 0; i < content.length(); i++) {
						JSONObject item = content.getJSONObject(i);
						MsgListBean bean = new MsgListBean();
						bean.setNickname(item.getString("nickname"));
						bean.setLogo(item.getString("logo"));
						bean.setMessage(item.getString("message"));
						bean.setCreate_time(item.getString("create_time"));
						bean.setRead(item.getString("read"));
						page.add(bean);
					}
					// The total count travels in arg1 and the parsed page in obj.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, jsonObject.getInt("count"), 0, page));
				} else if (status == 2) {
					handler.sendEmptyMessage(Constants.HandlerWhat.LOGIN_UNUSED);
				} else {
					// 1000 is a code local to this activity, carrying the server's errorTopic text
					// for a toast.
					handler.sendMessage(handler.obtainMessage(1000, jsonObject.getString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors land here too and are treated like a connection failure, with the
				// retry dialog.
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					count = msg.arg1;
					list.addAll((List<MsgListBean>) msg.obj);
					if (adapter == null) {
						adapter = new MyMsgListAdapter(list, MsgListActivity.this);
						msglist_listview.addFooterView(footView);
						msglist_listview.setAdapter(adapter);
						msglist_listview.setOnScrollListener(scrollListener);
					}
					// Example: with count 25, after pages 1 to 3 the list holds 25 messages, so
					// the footer is removed and scrolling stops loading. A count of 0 with an
					// empty page removes the footer straight away.
					if (count <= list.size()) {
						msglist_listview.removeFooterView(footView);
					}
					adapter.notifyDataSetChanged();
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					// Undoes the scroll listener's pn++ so that a retry fetches the same page; the
					// first page stays at 1.
					if (pn > 1) {
						pn--;
					}
					new TwoButtonDialog(MsgListActivity.this,
							getString(R.string.get_recommend_books_faild_connection_again), this, Constants.HandlerWhat.FIRST_BUTTON_CLICK,
							Constants.HandlerWhat.SECOND_BUTTON_CLICK).show();
					break;
				case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
					// The retry keeps isLoading set and returns early, which skips the reset at
					// the end while the new thread runs.
					isLoading = true;
					new Thread(getMsgList).start();
					return;
				case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
					// Declining the retry closes the page only if nothing has loaded yet;
					// otherwise the pages already shown stay.
					if (adapter == null) {
						finish();
					}
					break;
				case 1000:
					Toast.makeText(MsgListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT)
							.show();
					break;
				case Constants.HandlerWhat.LOGIN_UNUSED:
					TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
							MsgListActivity.this, getString(R.string.login_unused), this, Constants.HandlerWhat.LOGIN_AGAIN, Constants.HandlerWhat.EXIT_APP,
							getString(R.string.login_again), getString(R.string.exit_app));
					loginUnusedDialog.setCancelable(false);
					loginUnusedDialog.setCanceledOnTouchOutside(false);
					loginUnusedDialog.show();
					break;
				case Constants.HandlerWhat.LOGIN_AGAIN:
					startActivity(new Intent(MsgListActivity.this, LoginActivity.class));
					sendBroadcast(new Intent("exit_app_action"));
					finish();
					break;
				case Constants.HandlerWhat.EXIT_APP:
					sendBroadcast(new Intent("exit_app_action"));
					finish();
					break;
			}
			isLoading = false;
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with 10 messages shown plus the footer, getCount is 11. Resting on position
			// 10 while count is 25 and no load is running fetches the next page.
			if (scrollState == SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1 && count > list.size()
					&& !isLoading) {
				isLoading = true;
				pn++;
				new Thread(getMsgList).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}
	};
}
