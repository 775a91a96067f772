/*
 * Shows a custom-layout AlertDialog whose message and both button labels come from the caller, and
 * turns each button tap into an empty message on the caller's Handler. The constructor only stores
 * values; onCreate, which runs when the dialog is first shown, inflates the layout, fills in the
 * texts and attaches the listeners.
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
 * Two-button message dialog with the caller's button texts: the first button posts firstWhat,
 * the second secondWhat; either one dismisses first.
 */
public class TwoButtonAlertDialog extends AlertDialog {

	private String mMessage;
	private Handler mHandler;
	private int mFirstWhat;
	private int mSecondWhat;
	private String mFirstText;
	private String mSecondText;

	public TwoButtonAlertDialog(Context context, String message, Handler handler, int firstWhat,
			int secondWhat, String firstText, String secondText) {
		super(context);
		mMessage = message;
		mHandler = handler;
		mFirstWhat = firstWhat;
		mSecondWhat = secondWhat;
		mFirstText = firstText;
		mSecondText = secondText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_button_alert_dialog);

		// firstText goes into the view with the confirm id and secondText into the one with the
		// cancel id.
		TextView messageTextView = (TextView) findViewById(R.id.call_alertdialog_message_textview);
		TextView firstTextView = (TextView) findViewById(R.id.call_alertdialog_confirm_textview);
		TextView secondTextView = (TextView) findViewById(R.id.call_alertdialog_cancel_textview);
		messageTextView.setText(mMessage);
		firstTextView.setText(mFirstText);
		secondTextView.setText(mSecondText);

		firstTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The what is queued on the caller's Handler and is handled after this click
				// returns, on that Handler's thread.
				mHandler.sendEmptyMessage(mFirstWhat);
			}
		});
		secondTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mSecondWhat);
			}
		});
	}
}
