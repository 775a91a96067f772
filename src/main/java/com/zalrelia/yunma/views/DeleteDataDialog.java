/*
 * Shows the delete_data layout as a dialog. Tapping delete_textview closes the dialog and then
 * sends an empty message with the given what to the handler.
 */
package com.zalrelia.yunma.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalrelia.yunma.R;

/**
 * "删除" dialog: its button dismisses and posts what to the handler.
 */
public class DeleteDataDialog extends AlertDialog {

	/**
	 * The handler is used only when the button is tapped, so a null handler fails at that moment
	 * and not at construction.
	 */
	private Handler mHandler;
	private int mWhat;

	public DeleteDataDialog(Activity activity, Handler handler, int what) {
		super(activity);
		mHandler = handler;
		mWhat = what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_data);
		findViewById(R.id.delete_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mWhat);
			}
		});
	}
}
