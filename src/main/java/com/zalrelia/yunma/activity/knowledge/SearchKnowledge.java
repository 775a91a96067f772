package com.zalrelia.yunma.activity.knowledge;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelia.yunma.R;

public class SearchKnowledge extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_knowledge);
	}
}
