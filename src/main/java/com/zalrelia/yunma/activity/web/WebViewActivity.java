/*
 * Opens the url extra in a WebView with JavaScript enabled, under a header that shows the title
 * extra, and closes when the back button is pressed.
 */
package com.zalrelia.yunma.activity.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * 网页：在网页中打开 "url"，标题为 "title"。
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		((TextView) findViewById(R.id.webview_title_textview)).setText(getIntent().getStringExtra(
				"title"));
		findViewById(R.id.webview_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wap_webView = (WebView) findViewById(R.id.wap_webView);
		wap_webView.getSettings().setJavaScriptEnabled(true);
		// Without this client, tapped links would leave for an external browser. With it, they
		// load in this view.
		wap_webView.setWebViewClient(new WebViewClient());
		wap_webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
