package com.zalrelia.yunma.activity.setting;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class SetActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
	}
}
