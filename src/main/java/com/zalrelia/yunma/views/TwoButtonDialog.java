/*
 * Shows the call_alertdialog layout with the caller's message and reports a tap on either button
 * to the caller's Handler as an empty message. Values stored in the constructor are applied in
 * onCreate; the button labels are whatever the layout itself holds.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * Two-button message dialog with fixed texts: confirm posts confirmWhat, cancel posts
 * cancelWhat; either one dismisses first.
 */
public class TwoButtonDialog extends AlertDialog {

	private String mMessage;
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;

	public TwoButtonDialog(Context context, String message, Handler handler, int confirmWhat,
			int cancelWhat) {
		super(context);
		mMessage = message;
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_alertdialog);

		TextView messageTextView = (TextView) findViewById(R.id.call_alertdialog_message_textview);
		TextView confirmTextView = (TextView) findViewById(R.id.call_alertdialog_confirm_textview);
		TextView cancelTextView = (TextView) findViewById(R.id.call_alertdialog_cancel_textview);
		messageTextView.setText(mMessage);

		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mConfirmWhat);
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mCancelWhat);
			}
		});
		// Outside taps no longer close the dialog, so a tap can leave it only through a button,
		// and each button posts a what. The back key can still cancel it, because setCancelable is
		// not called, and that path posts nothing.
		setCanceledOnTouchOutside(false);
	}
}
