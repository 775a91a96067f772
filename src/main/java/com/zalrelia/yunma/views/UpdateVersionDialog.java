/*
 * Shows the update_version_dialog layout with a version description and reports confirm or cancel
 * to the caller's Handler as empty messages, dismissing before each send. onCreate applies the
 * values stored by the constructor once the layout exists, and it also decides whether the screen
 * behind the dialog is dimmed.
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

/**
 * New-version dialog: shows the version description; confirm posts confirmWhat (start the
 * download), cancel posts cancelWhat. isShowBg keeps the grey dim, as in NewMsgDialog.
 */
public class UpdateVersionDialog extends AlertDialog {

	private String mDescription;
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;
	private boolean mIsShowBg;

	public UpdateVersionDialog(Context context, String description, Handler handler,
			int confirmWhat, int cancelWhat, boolean isShowBg) {
		super(context);
		mDescription = description;
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
		mIsShowBg = isShowBg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version_dialog);
		if (!mIsShowBg) {
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// A dimAmount of 0 leaves the screen behind undarkened; with isShowBg true the window
			// keeps whatever dim its theme gives it.
			lp.dimAmount = 0f;
		}

		TextView messageTextView =
				(TextView) findViewById(R.id.update_version_dialog_message_textview);
		messageTextView.setText(mDescription);
		findViewById(R.id.update_version_dialog_confirm_textview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						mHandler.sendEmptyMessage(mConfirmWhat);
					}
				});
		findViewById(R.id.update_version_dialog_cancel_textview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						mHandler.sendEmptyMessage(mCancelWhat);
					}
				});
		// Outside taps are ignored, so the description stays up until a button or the back key
		// closes it.
		setCanceledOnTouchOutside(false);
	}
}
