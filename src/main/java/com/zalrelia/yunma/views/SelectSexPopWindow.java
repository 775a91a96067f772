/*
 * Shows a full-screen popup for picking between two options, with a translucent backdrop above a
 * bottom panel. The two option layouts report to one caller-supplied listener, which tells them
 * apart by view and must close the popup itself; nothing here dismisses on an option click. A
 * release on the backdrop above the panel closes it.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrelia.yunma.R;

public class SelectSexPopWindow extends PopupWindow {

	/**
	 * Two clickable option rows that the caller's listener tells apart by view id.
	 */
	private LinearLayout boy_layout, girl_layout;
	private View mMenuView;

	public SelectSexPopWindow(Context context, View.OnClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_sex_pop_window, null);
		boy_layout = (LinearLayout) mMenuView.findViewById(R.id.boy_layout);
		girl_layout = (LinearLayout) mMenuView.findViewById(R.id.girl_layout);
		
		// 设置按钮监听
		boy_layout.setOnClickListener(clickListener);
		// The same listener serves both rows, so its onClick has to check which view was clicked.
		girl_layout.setOnClickListener(clickListener);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView设置一个监听，判断上下左右的位置，当点击位置在控件外面的时候，销毁这个popwindow
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge in root coordinates; with the top at 900 px, a release at
				// y=300 closes the popup and one at y=1000 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();//获取点击的坐标，如果坐标不在布局里面，而且点击动作是up的时候销毁Popupwindow
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming every touch that reaches the root stops it from passing to the
				// activity underneath, while taps on the option rows go to those rows first.
				return true;
			}
		});

	}

}
