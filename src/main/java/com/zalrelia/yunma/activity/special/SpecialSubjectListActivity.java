/*
 * Lists the videos of one special-topic book or experiment and opens WebVideoPageActivity on the
 * tapped video's url. The caller supplies the title, all_info_id, info_id and topic extras.
 * onCreate shows the title, binds the list to the shared videos list and requests the videos with
 * the three ids as name/value pairs. The handler appends the received rows and refreshes the
 * adapter, or it shows the error text as a toast.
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
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.adapter.special.SpecialSubjectListAdapter;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 一本专题图书或一个实验的视频列表（all_info_id、info_id、topic），标题为 "title"；一行打开它的视频网页。
 */
public class SpecialSubjectListActivity extends Activity {

	/**
	 * Backing list for both the adapter and the click listener, so a row position indexes it
	 * directly.
	 */
	private final List<HashMap<String, Object>> videos = new ArrayList<HashMap<String, Object>>();
	private ListView special_subject_list_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_subject_list);

		((TextView) findViewById(R.id.special_subject_title_textview)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.special_subject_list_back_imageview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		special_subject_list_listview = (ListView) findViewById(R.id.special_subject_list_listview);
		special_subject_list_listview.setAdapter(new SpecialSubjectListAdapter(this, videos));
		special_subject_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SpecialSubjectListActivity.this, WebVideoPageActivity.class);
				// url and title go through String.valueOf, so an absent key becomes the string
				// "null".
				intent.putExtra("url", String.valueOf(videos.get(position).get("url")));
				intent.putExtra("title", String.valueOf(videos.get(position).get("title")));
				startActivity(intent);
			}
		});
		// The url and the field names are followed by alternating name/value pairs. An id extra
		// that was never set is passed on as null, because getStringExtra returns null for it.
		ListLoader.load(handler, this, Constants.HandlerWhat.HTTP_SUCCESS, "https://www.app-server.example/api/special/videos",
				new String[] {"img_url", "title", "name", "clickno", "url"}, "all_info_id",
				getIntent().getStringExtra("all_info_id"), "info_id",
				getIntent().getStringExtra("info_id"), "topic", getIntent().getStringExtra("topic"));
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.HandlerWhat.HTTP_SUCCESS) {
				videos.addAll((List<HashMap<String, Object>>) msg.obj);
				((SpecialSubjectListAdapter) special_subject_list_listview.getAdapter())
						.notifyDataSetChanged();
			} else {
				// On failure the list keeps its rows, and a short toast reports the message.
				Toast.makeText(SpecialSubjectListActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
