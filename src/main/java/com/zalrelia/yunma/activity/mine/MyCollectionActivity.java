/*
 * Switches between two layouts in one activity, the collection menu and the video collection list,
 * with isShowVideos recording which one is shown. The back key and the back button both go through
 * close. close returns from the list to the menu and finishes only from the menu, with an exit
 * animation if the page was opened with IsShowFinishAnim. Videos are reloaded each time the list
 * is opened. StatService is told about pause and resume.
 */
package com.zalrelia.yunma.activity.mine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.practice.PracticeCollection;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.adapter.mine.CollectionListViewAdapter;
import com.zalrelia.yunma.util.ListLoader;

/**
 * 我的收藏：练习收藏打开 PracticeCollection；视频收藏在本页列出收藏的视频，点击打开视频页。
 */
public class MyCollectionActivity extends Activity {

	/**
	 * Comes from the launching intent and defaults to false; when true, finishing plays the push
	 * animation.
	 */
	private boolean IsShowFinishAnim;
	/** 正在显示视频收藏列表 */
	private boolean isShowVideos;
	private final ArrayList<Map<String, Object>> videoData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim", false);
		showMenu();
	}

	private void showMenu() {
		isShowVideos = false;
		// setContentView replaces the whole view tree, so the listeners are attached again each
		// time the menu is shown.
		setContentView(R.layout.my_collection);
		findViewById(R.id.my_collection_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		findViewById(R.id.practice_collection_relaticelayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyCollectionActivity.this, PracticeCollection.class));
					}
				});
		findViewById(R.id.syn_video_collection_relaticelayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVideos();
					}
				});
	}

	private void showVideos() {
		isShowVideos = true;
		setContentView(R.layout.collection);
		ListView collection_content_listview = (ListView) findViewById(R.id.collection_content_listview);
		// Cleared before each reload, so opening the list again does not duplicate entries.
		videoData.clear();
		collection_content_listview.setAdapter(new CollectionListViewAdapter(this, videoData));
		collection_content_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCollectionActivity.this, WebVideoPageActivity.class);
				// String.valueOf turns a missing value into the text "null" rather than throwing.
				intent.putExtra("url", String.valueOf(videoData.get(position).get("url")));
				intent.putExtra("title", String.valueOf(videoData.get(position).get("title")));
				startActivity(intent);
			}
		});
		ListLoader.load(handler, this, Constants.HandlerWhat.HTTP_SUCCESS,
				"https://www.learning-app.example/api/member/collection_videos",
				new String[] {"book", "title", "create_time", "url"});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after returning to the menu are dropped, because isShowVideos is
			// false and the list view is no longer in the layout.
			if (msg.what == 1 && isShowVideos) {
				videoData.addAll((List<? extends Map<String, Object>>) msg.obj);
				((CollectionListViewAdapter) ((ListView) findViewById(
						R.id.collection_content_listview)).getAdapter()).notifyDataSetChanged();
			} else if (msg.what == Constants.HandlerWhat.HTTP_ERROR) {
				Toast.makeText(MyCollectionActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 视频收藏列表返回收藏菜单，收藏菜单关闭本页 */
	private void close() {
		if (isShowVideos) {
			showMenu();
			return;
		}
		finish();
		if (IsShowFinishAnim) {
			// Called right after finish, so this animation replaces the default exit transition.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			// Consuming the back key stops the default finish, which would otherwise skip the step
			// back to the menu.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
