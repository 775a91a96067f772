package com.zalrelia.yunma.activity.message;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_layout);
	}
}
