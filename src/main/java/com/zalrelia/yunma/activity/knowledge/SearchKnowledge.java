package com.zalrelia.yunma.activity.knowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.adapter.knowledge.SearchKnowledgeAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;

/**
 * 知识点搜索结果："key_word" 的搜索结果，可修改关键字再搜。
 */
public class SearchKnowledge extends Activity {

	private EditText search_edittext;
	private TextView search_result_textview;
	private ListView search_result_one_page_listview;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_knowledge);

		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_result_textview = (TextView) findViewById(R.id.search_result_textview);
		search_result_one_page_listview = (ListView) findViewById(R.id.search_result_one_page_listview);
		keyword = getIntent().getStringExtra("key_word");
		search_edittext.setText(keyword);
		findViewById(R.id.search_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = search_edittext.getText().toString().trim();
				if ("".equals(typed)) {
					Toast.makeText(SearchKnowledge.this, R.string.please_enter_search_string,
							Toast.LENGTH_SHORT).show();
					return;
				}
				keyword = typed;
				new Thread(searchRunnable).start();
			}
		});
		new Thread(searchRunnable).start();
	}

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(
					SearchKnowledge.this, "user_token")));
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String str = new HttpUtil().postMsg(
					"http://www.appserver.example/api/video_knowledge/search", params);
			try {
				JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
				if (jsonObject.getInt("status") == 1) {
					List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					JSONArray content = jsonObject.getJSONArray("content");
					for (int i = 0; i < content.length(); i++) {
						JSONObject item = content.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						for (String key : new String[] {"logo", "name", "content", "play",
								"comment", "url"}) {
							map.put(key, item.getString(key));
						}
						data.add(map);
					}
					handler.sendMessage(handler.obtainMessage(1, data));
				} else {
					handler.sendMessage(handler.obtainMessage(3, jsonObject.getString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}
	};

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					List<HashMap<String, String>> data = (List<HashMap<String, String>>) msg.obj;
					search_result_textview.setText("共" + data.size() + "个结果");
					search_result_one_page_listview.setAdapter(new SearchKnowledgeAdapter(
							SearchKnowledge.this, data));
					break;
				case 3:
					Toast.makeText(SearchKnowledge.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT)
							.show();
					break;
			}
		}
	};

	public void onBack(View v) {
		finish();
	}
}
