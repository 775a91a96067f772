/*
 * Shows one system message page. The title comes from the "title" extra, and the "web" extra is
 * loaded as a URL in a WebView; the back button closes the page.
 */
package com.zalrelia.yunma.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * 一条系统消息的页面：在网页中打开 "web"，标题为 "title"。
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jpush_layout);

		((TextView) findViewById(R.id.jpsush_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.jpsush_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView jpush_webview = (WebView) findViewById(R.id.jpush_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		jpush_webview.setWebViewClient(new WebViewClient());
		jpush_webview.loadUrl(getIntent().getStringExtra("web"));
	}
}
