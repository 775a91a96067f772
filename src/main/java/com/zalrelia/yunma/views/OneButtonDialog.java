/*
 * Shows a message with a single button; pressing it sends the caller's message code to the
 * caller's Handler and then closes the dialog. A touch outside doesn't close it, but back is left
 * at its default. If back closes it, no message is sent, so the caller can't assume the code
 * always arrives.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.yunma.R;

public class OneButtonDialog extends AlertDialog{
	
	private Context mContext;
	private String mMessage;
	private Handler mHandler;
	private String mButtonStr;
	private int mButtonWhat;
	
	public OneButtonDialog(Context context, String message, String buttonStr,Handler handler, int buttonwhat) {
		super(context);
		mContext=context;
		mMessage=message;
		mButtonStr=buttonStr;
		mHandler=handler;
		mButtonWhat=buttonwhat;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_alertdialog);
		
		TextView confirm_alertdialog_message_textview=(TextView)findViewById(R.id.confirm_alertdialog_message_textview);
		TextView confirm_alertdialog_button_textview=(TextView)findViewById(R.id.confirm_alertdialog_button_textview);
		
		confirm_alertdialog_message_textview.setText(mMessage);
		confirm_alertdialog_button_textview.setText(mButtonStr);
		
		confirm_alertdialog_button_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The message is queued before the dialog is dismissed; the handler runs it later,
				// after this click returns.
				mHandler.sendEmptyMessage(mButtonWhat);
				dismiss();
			}
		});
		
		setCanceledOnTouchOutside(false); 
	}
}
