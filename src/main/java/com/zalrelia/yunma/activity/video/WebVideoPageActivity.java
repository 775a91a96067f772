/*
 * Shows a video page in a WebView and lets the user download the video at a chosen definition. The
 * download button leads to the handler's DOWNLOAD step, after a not-wifi dialog when the active
 * network is mobile. DOWNLOAD requests the definitions, and DEFINITIONS shows them in a
 * DownloadChooseWindow. A broadcast carrying definitionValue then triggers the download-url
 * request, and its DOWNLOAD_URL reply starts DownloadService. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zalrelia.yunma.activity.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.service.DownloadService;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.views.DownloadChooseWindow;
import com.zalrelia.yunma.views.NotWifiDialog;

/**
 * 视频网页：在网页中打开 "url"，标题为 "title"。下载按钮列出服务器给出的清晰度（移动网络下先询问），
 * 选定后取该清晰度的下载地址，交给 DownloadService 下载。
 */
public class WebVideoPageActivity extends Activity {

	private static final String HOST = "https://www.appserver.example/";
	/**
	 * Private what codes that chain the download steps. They must differ from the
	 * Constants.HandlerWhat codes the same switch handles, since duplicate case labels do not
	 * compile.
	 */
	private static final int DOWNLOAD = 5;
	private static final int DEFINITIONS = 7;
	private static final int DOWNLOAD_URL = 8;

	private View download_imageview;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_video_view);

		url = getIntent().getStringExtra("url");
		// A missing title becomes empty, so the header, the download window and the service extra
		// never get null.
		title = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.video_name_textview)).setText(title);
		WebView wap_video_webView = (WebView) findViewById(R.id.wap_video_webView);
		wap_video_webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		wap_video_webView.setWebViewClient(new WebViewClient());
		wap_video_webView.loadUrl(url);
		findViewById(R.id.webview_video_back_imageview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		download_imageview = findViewById(R.id.download_imageview);
		download_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkInfo network = ((ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// With no active network, getActiveNetworkInfo returns null, so the code skips the
				// prompt and goes straight to DOWNLOAD. Only the mobile type asks first.
				if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
					new NotWifiDialog(WebVideoPageActivity.this, handler, DOWNLOAD, 0).show();
				} else {
					handler.sendEmptyMessage(DOWNLOAD);
				}
			}
		});
		registerReceiver(downloadReceiver, new IntentFilter(
				Constants.BroadcastReceiverActions.ACTION_VIDEO_DOWNLOAD));
	}

	/** 提交成对的参数（加 userToken 与签名），成功的回复 JSON 交给 handler 的 what */
	private void request(int what, String path, String... pairs) {
		// The fallback message is an HTTP_ERROR carrying the download-url failure text, which the
		// handler shows as a toast.
		HttpUtil.request(handler, this, what, handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR,
				getString(R.string.get_download_url_failed)), HOST + path, pairs);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case DOWNLOAD:
						// The definitions request uses the same page url that was loaded into the
						// WebView.
						request(DEFINITIONS, "api/video/definitions", "url", url);
						break;
					case DEFINITIONS:
						List<Map<String, Object>> definitions = new ArrayList<Map<String, Object>>();
						JSONArray content = ((JSONObject) msg.obj).getJSONArray("content");
						for (int i = 0; i < content.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject definition = content.getJSONObject(i);
							// Each definition becomes a map of four strings. A missing key throws,
							// and the catch then drops the whole list.
							for (String key : new String[] {"definition", "definitionValue",
									"videoSize", "downloadPotency"}) {
								map.put(key, definition.getString(key));
							}
							definitions.add(map);
						}
						new DownloadChooseWindow(WebVideoPageActivity.this, definitions, "", title)
								.showAtLocation(download_imageview,
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break;
					case DOWNLOAD_URL:
						Intent intent = new Intent(WebVideoPageActivity.this, DownloadService.class);
						// The reply's content field is read as the download address.
						intent.putExtra("downurl", ((JSONObject) msg.obj).getString("content"));
						intent.putExtra("videoName", title);
						startService(intent);
						break;
					case Constants.HandlerWhat.HTTP_ERROR:
						Toast.makeText(WebVideoPageActivity.this, String.valueOf(msg.obj),
								Toast.LENGTH_SHORT).show();
						break;
				}
			} catch (Exception e) {
				// Errors are only logged, so a malformed reply ends the flow without any message
				// to the user.
				e.printStackTrace();
			}
		}
	};

	/** 下载窗口选定清晰度后发出的广播：取该清晰度的下载地址 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The chosen definitionValue comes from the broadcast extra and is paired with this
			// page's url.
			request(DOWNLOAD_URL, "api/video/download_url", "definitionValue",
					intent.getStringExtra("definitionValue"), "url", url);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(downloadReceiver);
	}
}
