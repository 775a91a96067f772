package com.zalrelia.yunma.activity.video;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class WebVideoPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_video_view);
	}
}
