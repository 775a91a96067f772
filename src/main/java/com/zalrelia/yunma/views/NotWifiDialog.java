/*
 * Asks the user whether to continue without Wi-Fi and reports the answer as an empty Handler
 * message. The caller supplies the handler and two message codes, one for confirm and one for
 * cancel, and handles them itself. Back and outside touches are disabled, so each dialog closes
 * through one button and sends exactly one of the two codes.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelia.yunma.R;

public class NotWifiDialog extends AlertDialog {
	
	/**
	 * The message codes sent to mHandler for confirm and cancel; the caller must pick two distinct
	 * values to tell the answers apart.
	 */
	private int mConfirmWhat,mCancelWhat;
	private Handler mHandler;

	public NotWifiDialog(Context context, Handler handler,int confirmwhat,int cancelwhat) {
		super(context);
		mHandler=handler;
		mConfirmWhat=confirmwhat;
		mCancelWhat=cancelwhat;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_use_wifi_dialog);
		
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();  
        lp.dimAmount =0f;
        
        setCanceledOnTouchOutside(false); 
		setCancelable(false);
		
		TextView not_use_wifi_dialog_cancel_textview=(TextView)findViewById(R.id.not_use_wifi_dialog_cancel_textview);
		TextView not_use_wifi_dialog_confirm_textview=(TextView)findViewById(R.id.not_use_wifi_dialog_confirm_textview);
		
		not_use_wifi_dialog_cancel_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first is fine because sendEmptyMessage only queues the message; the
				// handler runs it after this click returns.
				dismiss();
				mHandler.sendEmptyMessage(mCancelWhat);
			}
		});
		
		not_use_wifi_dialog_confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mConfirmWhat);
			}
		});
	}
}
