/*
 * Searches knowledge videos for a keyword. The search runs once on open with the "key_word" extra,
 * and again each time the search button is pressed with non-empty text. ListLoader posts the
 * results to the handler, which shows the result count and sets a new adapter. Each search
 * therefore replaces the previous results instead of adding to them. Errors are shown as a toast.
 */
package com.zalrelia.yunma.activity.knowledge;

import java.util.HashMap;
import java.util.List;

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
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.adapter.knowledge.SearchKnowledgeAdapter;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 知识点搜索结果："key_word" 的搜索结果，可修改关键字再搜。
 */
public class SearchKnowledge extends Activity {

	private EditText search_edittext;
	private TextView search_result_textview;
	private ListView search_result_one_page_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_knowledge);

		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_result_textview = (TextView) findViewById(R.id.search_result_textview);
		search_result_one_page_listview = (ListView) findViewById(R.id.search_result_one_page_listview);
		// The extra is searched exactly as given, without the trimming or the empty check that the
		// button applies.
		String keyword = getIntent().getStringExtra("key_word");
		search_edittext.setText(keyword);
		findViewById(R.id.search_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it is refused with a
				// toast instead of being searched.
				String typed = search_edittext.getText().toString().trim();
				if ("".equals(typed)) {
					Toast.makeText(SearchKnowledge.this, R.string.please_enter_search_string,
							Toast.LENGTH_SHORT).show();
					return;
				}
				search(typed);
			}
		});
		search(keyword);
	}

	/**
	 * Asks ListLoader for the listed fields of each result and sends the keyword as the "keyword"
	 * parameter. The reply arrives on handler as HTTP_SUCCESS carrying the list, or HTTP_ERROR
	 * carrying a message.
	 */
	private void search(String keyword) {
		ListLoader.load(handler, this, Constants.HandlerWhat.HTTP_SUCCESS, "https://www.appserver.example/api/video_knowledge/search",
				new String[] {"logo", "name", "content", "play", "comment", "url"}, "keyword", keyword);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					List<HashMap<String, String>> data = (List<HashMap<String, String>>) msg.obj;
					// The count is the size of the returned list; for example, 3 entries read
					// "共3个结果".
					search_result_textview.setText("共" + data.size() + "个结果");
					search_result_one_page_listview.setAdapter(new SearchKnowledgeAdapter(
							SearchKnowledge.this, data));
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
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
