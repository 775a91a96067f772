/*
 * Shows the bound number from the "phone" extra with its middle masked. Tapping the row opens
 * BindPhoneNumber and closes this screen, so going back skips it.
 */
package com.zalrelia.yunma.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;

public class ChangeBindPhone extends Activity {

	private TextView phone_num_textview;
	private RelativeLayout change_bind_phone_num_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_bind_phone_number);
		
		phone_num_textview = (TextView)findViewById(R.id.phone_num_textview);
		change_bind_phone_num_layout = (RelativeLayout)findViewById(R.id.change_bind_phone_num_layout);
		
		// Keeps the first three characters and everything from index 7: "12345678901" becomes
		// "123****8901". A missing extra turns into the text "null", and the value needs at least
		// 7 characters for substring to work.
		String phone_num = String.valueOf(this.getIntent().getStringExtra("phone"));
		String header = phone_num.substring(0, 3);
		String stail = phone_num.substring(7, phone_num.length());
		phone_num_textview.setText(header+"****"+stail);
		
		change_bind_phone_num_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangeBindPhone.this, BindPhoneNumber.class));
				finish();
			}});
	}
	
	public void onBack(View view){
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
