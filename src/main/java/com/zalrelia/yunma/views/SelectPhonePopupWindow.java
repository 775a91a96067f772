/*
 * Shows a bottom popup with a call button and a cancel button. Both buttons report to one listener
 * passed in by the caller, which tells them apart by view and must close the popup itself, because
 * nothing here dismisses on a button click. The only dismissal built in is a release above the
 * panel.
 */
package com.zalrelia.yunma.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrelia.yunma.R;

public class SelectPhonePopupWindow extends PopupWindow {
	
	private Button callBtn,cancelBtn;
	private View mMenuView;
	
	public SelectPhonePopupWindow(Context context, View.OnClickListener itemOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_dialog_phone, null);
		callBtn = (Button) mMenuView.findViewById(R.id.callBtn);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		
		// Both buttons share one listener, so the caller's onClick has to check the clicked view's
		// id.
		cancelBtn.setOnClickListener(itemOnClick);
		callBtn.setOnClickListener(itemOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// A translucent black backdrop behind the panel.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);

		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				
				// Top of the panel in root-view coordinates; releases with a smaller y fall in the
				// backdrop above it.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				
				// Returning true consumes touches that reach the root, so they don't fall through
				// to the screen behind.
				return true;
			}
		});

	}

}
