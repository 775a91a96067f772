package com.zalrelia.yunma.activity.login;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}
}
