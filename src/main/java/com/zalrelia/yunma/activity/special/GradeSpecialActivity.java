package com.zalrelia.yunma.activity.special;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class GradeSpecialActivity extends Activity {
	public static int videoType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_special);
	}
}
