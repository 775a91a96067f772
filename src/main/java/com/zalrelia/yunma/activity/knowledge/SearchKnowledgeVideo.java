package com.zalrelia.yunma.activity.knowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.adapter.knowledge.HistoryAdapter;
import com.zalrelia.yunma.adapter.knowledge.HotAdapter;
import com.zalrelia.yunma.util.HttpUtil;

/**
 * 知识点搜索入口：输入关键字，或点热门搜索、搜索历史中的关键字，打开搜索结果。
 */
public class SearchKnowledgeVideo extends Activity {

	private static final String HOST = "http://www.appserver.example/";

	private EditText search_edittext;
	private ListView hot_search_listview;
	private ListView history_search_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_knowledge_video);

		search_edittext = (EditText) findViewById(R.id.search_edittext);
		hot_search_listview = (ListView) findViewById(R.id.hot_search_listview);
		history_search_listview = (ListView) findViewById(R.id.history_search_listview);
		findViewById(R.id.search_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = search_edittext.getText().toString().trim();
				if ("".equals(keyword)) {
					Toast.makeText(SearchKnowledgeVideo.this, R.string.please_enter_search_string,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(SearchKnowledgeVideo.this, SearchKnowledge.class);
				intent.putExtra("key_word", keyword);
				startActivity(intent);
				finish();
			}
		});
		new Thread(new ListRunnable("api/video_knowledge/hot_search", "knowledge", "knowledge",
				1)).start();
		new Thread(new ListRunnable("api/video_knowledge/search_history", "keyword", "history",
				2)).start();
	}

	/** 取一个关键字列表：服务器字段 field 存入 key，交给 handler 的 what。 */
	private class ListRunnable implements Runnable {
		private final String path, field, key;
		private final int what;

		ListRunnable(String path, String field, String key, int what) {
			this.path = path;
			this.field = field;
			this.key = key;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = HttpUtil.post(SearchKnowledgeVideo.this, HOST + path);
				if (jsonObject.getInt("status") == 1) {
					List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					JSONArray content = jsonObject.getJSONArray("content");
					for (int i = 0; i < content.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(key, content.getJSONObject(i).getString(field));
						data.add(map);
					}
					handler.sendMessage(handler.obtainMessage(what, data));
				} else {
					handler.sendMessage(handler.obtainMessage(3, jsonObject.getString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					hot_search_listview.setAdapter(new HotAdapter(SearchKnowledgeVideo.this,
							(List<HashMap<String, String>>) msg.obj));
					break;
				case 2:
					history_search_listview.setAdapter(new HistoryAdapter(SearchKnowledgeVideo.this,
							(List<HashMap<String, String>>) msg.obj));
					break;
				case 3:
					Toast.makeText(SearchKnowledgeVideo.this, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	public void onBack(View v) {
		finish();
	}
}
