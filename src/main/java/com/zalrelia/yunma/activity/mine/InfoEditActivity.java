package com.zalrelia.yunma.activity.mine;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class InfoEditActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_edit);
	}
}
