/*
 * Plays the episodes of one knowledge point and manages its comment thread. onCreate requests the
 * detail by the url extra with what 1. The handler then fills the episode catalog and the video
 * list together, plays the first episode, stores knowledgeId and loads the comments with what 5.
 * Posting or deleting a comment replies with what 4, which clears the input and reloads the
 * comments. Server replies, dialog buttons and the adapter's row actions (1000 and 1002) all pass
 * through one handler. A failure shows a retry dialog, and what that dialog does depends on
 * whether knowledgeId is set.
 */
package com.zalrelia.yunma.activity.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.adapter.knowledge.CatlogAdapter;
import com.zalrelia.yunma.adapter.video.VideoCommentAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.views.TwoButtonDialog;

/**
 * 知识点视频：按 "url" 取知识点，播放其视频，列出分集（点击播放该集）与评论，可发表、回复、删除评论。
 */
public class KnowLedgeVideoPlayerActivity extends Activity {

	private static final String HOST = "https://www.appserver.example/";

	private VideoView video_view;
	private TextView video_name_textview;
	private TextView click_num_textview;
	private TextView comment_num_textview;
	private EditText comment_edittext;
	private CatlogAdapter catlogAdapter;
	private VideoCommentAdapter commentAdapter;
	/**
	 * Case 1 fills catlogData and videos side by side, so index i of each describes the same
	 * episode, and play relies on that.
	 */
	private final List<HashMap<String, String>> catlogData = new ArrayList<HashMap<String, String>>();
	private final List<HashMap<String, Object>> commentData = new ArrayList<HashMap<String, Object>>();
	private final List<String> videos = new ArrayList<String>();
	/**
	 * Empty until the detail reply arrives. The retry and cancel buttons use this to tell whether
	 * the detail failed or only the comments did.
	 */
	private String knowledgeId = "";
	/** 回复的评论，空为直接评论 */
	private String replyTid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_video_player_layout);

		video_view = (VideoView) findViewById(R.id.video_view);
		video_name_textview = (TextView) findViewById(R.id.video_name_textview);
		click_num_textview = (TextView) findViewById(R.id.click_num_textview);
		comment_num_textview = (TextView) findViewById(R.id.comment_num_textview);
		comment_edittext = (EditText) findViewById(R.id.comment_edittext);
		video_name_textview.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.webview_video_back_imageview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ListView yunma_video_catlog_listview = (ListView) findViewById(R.id.yunma_video_catlog_listview);
		catlogAdapter = new CatlogAdapter(this, catlogData);
		yunma_video_catlog_listview.setAdapter(catlogAdapter);
		yunma_video_catlog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		ListView comment_listview = (ListView) findViewById(R.id.comment_listview);
		commentAdapter = new VideoCommentAdapter(this, commentData, handler);
		comment_listview.setAdapter(commentAdapter);

		findViewById(R.id.send_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = comment_edittext.getText().toString().trim();
				// The text was trimmed, so input made only of whitespace counts as empty and
				// nothing is sent.
				if ("".equals(message)) {
					Toast.makeText(KnowLedgeVideoPlayerActivity.this, R.string.please_input_content,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// replyTid is empty for a new comment, or it holds the tid chosen in case 1000.
				// The server's answer comes back as what 4.
				request(4, "api/video_knowledge/add_comment", "knowledge_id", knowledgeId, "message",
						message, "reply_tid", replyTid);
			}
		});
		request(1, "api/video_knowledge/detail", "url", getIntent().getStringExtra("url"));
	}

	/** 播放第 position 集，并在分集列表中标出 */
	private void play(int position) {
		// Marks only the chosen row as checked. For example, position 1 of three rows gives no,
		// yes, no, and the adapter then redraws the marks.
		for (int i = 0; i < catlogData.size(); i++) {
			catlogData.get(i).put("check", i == position ? "yes" : "no");
		}
		catlogAdapter.notifyDataSetChanged();
		video_view.setVideoURI(Uri.parse(videos.get(position)));
		video_view.start();
	}

	/** 提交成对的参数（加 userToken 与签名），成功的回复 JSON 交给 handler 的 what */
	private void request(int what, String path, String... pairs) {
		// A prepared HTTP_FAIL message is passed along with the success code, and the handler
		// answers HTTP_FAIL with the retry dialog.
		HttpUtil.request(handler, this, what, handler.obtainMessage(Constants.HandlerWhat.HTTP_FAIL), HOST + path, pairs);
	}

	private void loadComments() {
		request(5, "api/video_knowledge/comments", "knowledge_id", knowledgeId);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only cases 1 and 5 read reply. The UI-event cases use msg.getData or nothing at
				// all.
				JSONObject reply = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
				switch (msg.what) {
					case 1:// 知识点
						JSONObject content = reply.getJSONObject("content");
						knowledgeId = content.getString("id");
						video_name_textview.setText(content.getString("title"));
						click_num_textview.setText(content.getString("clickno"));
						JSONArray episodes = content.getJSONArray("episodes");
						for (int i = 0; i < episodes.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("title", episodes.getJSONObject(i).getString("title"));
							map.put("clickno", episodes.getJSONObject(i).getString("clickno"));
							catlogData.add(map);
							videos.add(episodes.getJSONObject(i).getString("video"));
						}
						// If there are zero episodes the player stays idle, but the comments are
						// still loaded.
						if (!videos.isEmpty()) {
							play(0);
						}
						// Comments are requested only after knowledgeId is set here, because the
						// comment call sends it.
						loadComments();
						break;
					case Constants.HandlerWhat.HTTP_FAIL:
						new TwoButtonDialog(KnowLedgeVideoPlayerActivity.this,
								getString(R.string.get_recommend_books_faild_connection_again), this,
								Constants.HandlerWhat.FIRST_BUTTON_CLICK, Constants.HandlerWhat.SECOND_BUTTON_CLICK).show();
						break;
					case Constants.HandlerWhat.HTTP_ERROR:
						Toast.makeText(KnowLedgeVideoPlayerActivity.this, String.valueOf(msg.obj),
								Toast.LENGTH_SHORT).show();
						break;
					case 4:// 评论已发表
						comment_edittext.setText("");
						comment_edittext.setHint(R.string.i_want_say);
						replyTid = "";
						loadComments();
						break;
					case 5:// 评论列表
						// The list is rebuilt from scratch on each load, so reloading after a post
						// or a delete does not duplicate rows.
						commentData.clear();
						JSONArray comments = reply.getJSONArray("content");
						for (int i = 0; i < comments.length(); i++) {
							JSONObject comment = comments.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every field is read with getString, so a comment that lacks any of
							// these keys throws and ends in the catch.
							for (String key : new String[] {"tid", "message", "create_time",
									"nickname", "logo", "pardant", "remember_id", "is_teacher"}) {
								map.put(key, comment.getString(key));
							}
							commentData.add(map);
						}
						commentAdapter.notifyDataSetChanged();
						comment_num_textview.setText("评论(" + commentData.size() + ")");
						break;
					case Constants.HandlerWhat.FIRST_BUTTON_CLICK:
						// An empty knowledgeId means the detail itself failed, so retry asks for
						// the detail again. Otherwise retry reloads the comment list.
						if ("".equals(knowledgeId)) {
							request(1, "api/video_knowledge/detail", "url", getIntent().getStringExtra("url"));
						} else {
							loadComments();
						}
						break;
					case Constants.HandlerWhat.SECOND_BUTTON_CLICK:
						// Cancel closes the page only when the detail never loaded. A later
						// failure leaves the page open.
						if ("".equals(knowledgeId)) {
							finish();
						}
						break;
					case 1000:// 回复这条评论
						// Sets the reply target. Each following send passes this tid as reply_tid
						// until case 4 clears it.
						replyTid = msg.getData().getString("tid");
						comment_edittext.setHint(getString(R.string.reply) + " "
								+ msg.getData().getString("nickname") + "：");
						comment_edittext.requestFocus();
						break;
					case 1002:// 删除自己的评论
						// Deletion reuses what 4, so a successful delete also clears the input and
						// reloads the list.
						request(4, "api/video_knowledge/del_comment", "tid", msg.getData().getString("tid"));
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a missing JSON key, becomes HTTP_FAIL, so the user gets
				// the retry dialog.
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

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
