package com.zalrelia.yunma.activity.experiment;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class ExperimentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experiment);
	}
}
