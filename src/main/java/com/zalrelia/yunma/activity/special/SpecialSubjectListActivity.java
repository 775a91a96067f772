package com.zalrelia.yunma.activity.special;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class SpecialSubjectListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_subject_list);
	}
}
