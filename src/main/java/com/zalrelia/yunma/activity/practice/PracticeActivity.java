/*
 * Shows a practice page in a WebView. The url extra is loaded with JavaScript enabled, links open
 * in the same WebView, and each page title is shown in the header and reported to the statistics
 * service. The back arrow and the Back key both finish the activity, with an optional slide
 * animation chosen by the IsShowFinishAnim extra. An exit_app_action broadcast also closes it.
 */
package com.zalrelia.yunma.activity.practice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;

public class PracticeActivity extends Activity implements View.OnClickListener {

	private ImageView practice_back_imageview;
	private WebView practice_webview;
	private TextView practice_title;// 标题
	private String Url = "";

	/**
	 * Never changed in this class, so every received title is applied.
	 */
	private boolean sign = true;// 动态改变标题用
	private boolean IsShowFinishAnim = false;// 关闭界面时是否显示动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_layout);
		// Read once. Callers that omit the extra get the default exit transition.
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim",
				false);
		practice_back_imageview = (ImageView) findViewById(R.id.practice_back_imageview);
		practice_back_imageview.setOnClickListener(this);
		practice_webview = (WebView) findViewById(R.id.practice_webview);
		practice_title = (TextView) findViewById(R.id.practice_title);
		// Exercise passes a url with the user token already appended.
		Url = getIntent().getStringExtra("url");
		practice_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url); // 在当前的webview中跳转到新的url
				return true;
			}
		});
		practice_webview.getSettings().setJavaScriptEnabled(true);
		practice_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (sign) {
					// Each new title counts as a page start for the statistics service and also
					// becomes the header text.
					StatService.onPageStart(PracticeActivity.this, title);//统计
					practice_title.setText(title);
				}
			}

		});
		practice_webview.loadUrl(Url);

		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.practice_back_imageview:
			finish();
			// Called right after finish so this pair of animations replaces the default exit
			// transition.
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_bottom_out);
			}
			break;
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly rather than stepping back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_bottom_out);
			}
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

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("exit_app_action".equals(action)) {
				PracticeActivity.this.finish();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the error is caught
			// and only logged.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
