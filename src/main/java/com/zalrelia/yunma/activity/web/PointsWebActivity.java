/*
 * Shows a points page in a WebView, and the header text takes each title the WebView reports. When
 * the url extra is null or empty, the code builds a member points address from the stored
 * user_token.
 */
package com.zalrelia.yunma.activity.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.util.PhoneBaseUtil;

/**
 * 积分页：打开 "url"；"url" 为空时打开服务器上本会员的积分页。标题取自网页。
 */
public class PointsWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.points_web_layout);

		final TextView point = (TextView) findViewById(R.id.point);
		findViewById(R.id.point_data_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("url");
		// A missing extra and an empty string both fall back to the member points page.
		if (url == null || "".equals(url)) {
			url = "https://www.app.example/api/member/points?userToken="
					+ PhoneBaseUtil.getShareData(this, "user_token");
		}
		WebView point_webview = (WebView) findViewById(R.id.point_webview);
		point_webview.getSettings().setJavaScriptEnabled(true);
		point_webview.setWebViewClient(new WebViewClient());
		// The title callback keeps the header in step with the loaded page, including pages
		// reached later by navigation.
		point_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				point.setText(title);
			}
		});
		point_webview.loadUrl(url);
	}
}
