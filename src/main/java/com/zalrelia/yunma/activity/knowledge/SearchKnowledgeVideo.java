/*
 * Search entry page. When it opens, it loads hot searches and search history into two lists. A
 * typed keyword is handed to SearchKnowledge, and this page then closes. Both loads share one
 * handler and are told apart by the what codes 1 and 2 given to ListLoader. An HTTP_ERROR from
 * either load is shown as a toast.
 */
package com.zalrelia.yunma.activity.knowledge;

import java.util.HashMap;
import java.util.List;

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
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.adapter.knowledge.HistoryAdapter;
import com.zalrelia.yunma.adapter.knowledge.HotAdapter;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 知识点搜索入口：输入关键字，或点热门搜索、搜索历史中的关键字，打开搜索结果。
 */
public class SearchKnowledgeVideo extends Activity {

	private static final String HOST = "https://www.appserver.example/";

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
				// Input that is empty or only spaces is refused with a toast instead of opening an
				// empty search.
				if ("".equals(keyword)) {
					Toast.makeText(SearchKnowledgeVideo.this, R.string.please_enter_search_string,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(SearchKnowledgeVideo.this, SearchKnowledge.class);
				intent.putExtra("key_word", keyword);
				startActivity(intent);
				// Finishing here means that going back from the results page skips this page.
				finish();
			}
		});
		// The codes 1 and 2 must differ from each other and from HTTP_ERROR, or handleMessage
		// would give one list's data to the other list's adapter.
		ListLoader.load(handler, this, 1, HOST + "api/video_knowledge/hot_search",
				new String[] {"knowledge"});
		ListLoader.load(handler, this, 2, HOST + "api/video_knowledge/search_history",
				new String[] {"history"});
	}

	/**
	 * Each reply builds a fresh adapter for its own list, so it does not matter which of the two
	 * loads finishes first.
	 */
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
				case Constants.HandlerWhat.HTTP_ERROR:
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
