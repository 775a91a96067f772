package com.zalrelia.yunma.activity.message;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class MsgListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minemsglist_layout);
	}
}
