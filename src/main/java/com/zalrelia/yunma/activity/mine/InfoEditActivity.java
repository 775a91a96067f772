/*
 * Edits one text value. It shows the "title" and "content" extras, and when finish is tapped it
 * returns the trimmed text as "content" with RESULT_OK. Leaving any other way keeps the Activity
 * default result, RESULT_CANCELED.
 */
package com.zalrelia.yunma.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * 编辑一项个人信息（昵称、学校）："title" 为标题，"content" 为原内容；完成时以 RESULT_OK 带回 "content"。
 */
public class InfoEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_edit);

		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		final EditText content_edittent = (EditText) findViewById(R.id.content_edittent);
		title_textview.setText(getIntent().getStringExtra("title"));
		content_edittent.setText(getIntent().getStringExtra("content"));

		findViewById(R.id.finish_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned text is trimmed and may be empty; the caller receives it as it is.
				setResult(RESULT_OK, new Intent().putExtra("content",
						content_edittent.getText().toString().trim()));
				finish();
			}
		});
	}
}
