package com.zalrelia.yunma.activity.web;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class PointsWebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_web_layout);
	}
}
