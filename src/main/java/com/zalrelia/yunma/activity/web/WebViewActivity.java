package com.zalrelia.yunma.activity.web;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class WebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}
}
