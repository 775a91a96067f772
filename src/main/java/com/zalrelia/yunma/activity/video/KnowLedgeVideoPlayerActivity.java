package com.zalrelia.yunma.activity.video;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class KnowLedgeVideoPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_video_player_layout);
	}
}
