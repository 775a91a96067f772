/*
 * Lists the books of one topic. ListLoader fills books, and the adapter shows them and is given
 * the handler. The handler's code 1000 carries an info id to openBook, which fetches the book's
 * cover page on a background thread and posts its pageurl and title back as 1001. 1001 then opens
 * WebViewActivity. videoType is static so that code outside this activity can read the current
 * topic's type.
 */
package com.zalrelia.yunma.activity.special;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.adapter.special.SpecialBookAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 一个专题的图书：视频专题（videoType 1）的图书打开其视频列表，其他专题的图书打开图书页面。
 */
public class GradeSpecialActivity extends Activity {

	/** 当前专题的类型，SpecialBookAdapter 按它决定点击图书后的去向 */
	public static int videoType = 1;

	private final List<HashMap<String, Object>> books = new ArrayList<HashMap<String, Object>>();
	private ListView book_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grade_special);

		// parseInt throws if the "video_type" extra is missing or not numeric, so the caller must
		// always supply it.
		videoType = Integer.parseInt(getIntent().getStringExtra("video_type"));
		((TextView) findViewById(R.id.grade_textview)).setText(getIntent().getStringExtra("title"));
		book_listview = (ListView) findViewById(R.id.book_listview);
		// The adapter is set on the empty list first; loaded books are appended to the same list
		// and the adapter is notified.
		book_listview.setAdapter(new SpecialBookAdapter(this, books, handler));
		ListLoader.load(handler, this, Constants.HandlerWhat.HTTP_SUCCESS, "https://www.app-server.example/api/special/books",
				new String[] {"imgurl", "title", "all_info_id", "info_id", "topic"}, "topic",
				getIntent().getStringExtra("topic"));
	}

	public void onBack(View v) {
		finish();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					books.addAll((List<HashMap<String, Object>>) msg.obj);
					((SpecialBookAdapter) book_listview.getAdapter()).notifyDataSetChanged();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(GradeSpecialActivity.this, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
					break;
				case 1000:// 打开图书页面
					openBook(String.valueOf(msg.obj));
					break;
				case 1001:
					String[] page = (String[]) msg.obj;
					Intent intent = new Intent(GradeSpecialActivity.this, WebViewActivity.class);
					// The suffix is appended with no separator added, so a pageurl ending in
					// "page=" gives "page=1&fm=ios".
					intent.putExtra("url", page[0] + "1&fm=ios");
					intent.putExtra("title", page[1]);
					startActivity(intent);
					break;
			}
		}
	};

	/** 取图书的页面地址，同同步课程 */
	private void openBook(final String infoId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = HttpUtil.post(GradeSpecialActivity.this,
							"https://api-host.example/api/books/bookscover", "info_id", infoId, "nowpn",
							"1");
					if (jsonObject.getInt("status") == 1) {
						JSONObject content = jsonObject.getJSONObject("content");
						handler.sendMessage(handler.obtainMessage(1001, new String[] {
								content.getString("pageurl"), content.getString("title")}));
					} else {
						handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, jsonObject.getString("errorTopic")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing field, is reported with this fixed message
					// through the same HTTP_ERROR toast.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, "获取图书内容失败"));
				}
			}
		}).start();
	}
}
