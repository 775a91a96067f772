/*
 * Builds a full-width popup from layout_dialog_pic, sends clicks on its three buttons to one
 * caller listener, and dismisses itself when a touch is released above the inner pop_layout panel.
 * All setup happens in the constructor; the caller still has to show the popup.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalrelia.yunma.R;

/**
 * Bottom sheet: take photo, pick photo, cancel. All three go to the caller's listener, which
 * tells them apart by view id and dismisses.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_dialog_pic, null);
		mMenuView.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.cancelBtn).setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// 0x80000000 is ARGB black at alpha 0x80 (128 of 255), a half-transparent shade behind the
		// panel.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop() is in mMenuView's coordinates, as is event.getY() for a touch delivered
				// to mMenuView, so with the panel's top at 300 px a release at y 120 lies above
				// the panel and dismisses.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// Returning true for every action, ACTION_DOWN included, keeps the gesture on this
				// view so that its ACTION_UP arrives here.
				return true;
			}
		});
	}
}
