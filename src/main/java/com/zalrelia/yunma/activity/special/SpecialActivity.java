/*
 * Shows a list of special-training topics from the server and opens GradeSpecialActivity for the
 * tapped topic. onCreate binds the list view to the shared topics list through SpecialAdapter and
 * then starts the load with the handler. The handler appends the received rows to topics and
 * refreshes the adapter, or it shows the failure text. The adapter and the click listener read the
 * same list, so a row position is also an index into topics.
 */
package com.zalrelia.yunma.activity.special;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.adapter.special.SpecialAdapter;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 专项训练：专题列表，点击专题打开该专题的图书。
 */
public class SpecialActivity extends Activity {

	/**
	 * Rows behind both the adapter and the click listener. Only the handler fills it, so it stays
	 * empty until a load succeeds.
	 */
	private final List<HashMap<String, Object>> topics = new ArrayList<HashMap<String, Object>>();
	private ListView special_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_layout);

		findViewById(R.id.special_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		special_listview = (ListView) findViewById(R.id.special_listview);
		special_listview.setAdapter(new SpecialAdapter(this, topics));
		special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SpecialActivity.this, GradeSpecialActivity.class);
				// Each extra goes through String.valueOf, so a missing key arrives as the text
				// "null" rather than as a null extra.
				intent.putExtra("topic", String.valueOf(topics.get(position).get("id")));
				intent.putExtra("title", String.valueOf(topics.get(position).get("title")));
				intent.putExtra("video_type", String.valueOf(topics.get(position).get("video_type")));
				startActivity(intent);
			}
		});
		ListLoader.load(handler, this, Constants.HandlerWhat.HTTP_SUCCESS, "https://www.app-server.example/api/special/topics",
				new String[] {"id", "cover", "title", "content", "grade", "subject", "video_type"});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TextView special_http_fail_textview = (TextView) findViewById(R.id.special_http_fail_textview);
			if (msg.what == Constants.HandlerWhat.HTTP_SUCCESS) {
				// Rows are appended, not replaced, so a second successful load would add to the
				// rows already shown.
				topics.addAll((List<HashMap<String, Object>>) msg.obj);
				((SpecialAdapter) special_listview.getAdapter()).notifyDataSetChanged();
				special_http_fail_textview.setVisibility(View.GONE);
			} else {
				special_http_fail_textview.setText(String.valueOf(msg.obj));
				special_http_fail_textview.setVisibility(View.VISIBLE);
			}
		}
	};
}
