/*
 * Builds a full-screen popup from select_grade_pop_window, with the grades at fixed view ids. The
 * constructor wires every grade to the caller's click listener and gives the grade whose shown
 * text equals currentGrade its matching chosen background. It then makes the popup fill the
 * parent, take focus and dim the screen behind it. Touches released above pop_layout dismiss the
 * popup.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * Full-screen grade picker. Each of the twelve grades goes to the caller's listener, which tells
 * them apart by view id and dismisses; the grade whose text equals the current one is marked.
 */
public class SelectGradePopWindow extends PopupWindow {

	/**
	 * This array must stay parallel to CHOSEN_BACKGROUNDS, since the background at index i marks
	 * the grade at index i.
	 */
	private static final int[] GRADE_IDS = {R.id.grade_one_textview, R.id.grade_two_textview,
			R.id.grade_three_textview, R.id.grade_four_textview, R.id.grade_five_textview,
			R.id.grade_six_textview, R.id.grade_seven_textview, R.id.grade_eight_textview,
			R.id.grade_nine_textview, R.id.senior_one_textview, R.id.senior_two_textview,
			R.id.senior_three_textview};

	private static final int[] CHOSEN_BACKGROUNDS = {R.drawable.grade_one_choose,
			R.drawable.grade_two_choose, R.drawable.grade_three_choose,
			R.drawable.grade_four_choose, R.drawable.grade_five_choose,
			R.drawable.grade_six_choose, R.drawable.grade_seven_choose,
			R.drawable.grade_eight_choose, R.drawable.grade_nine_choose,
			R.drawable.senior_one_choose, R.drawable.senior_two_choose,
			R.drawable.senior_three_choose};

	private View mMenuView;

	public SelectGradePopWindow(Context context, String currentGrade,
			View.OnClickListener clickListener) {
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_grade_pop_window, null);
		for (int i = 0; i < GRADE_IDS.length; i++) {
			TextView gradeTextView = (TextView) mMenuView.findViewById(GRADE_IDS[i]);
			gradeTextView.setOnClickListener(clickListener);
			// The match is on the displayed text, so currentGrade must equal a label exactly. A
			// null or unmatched value leaves every grade unmarked.
			if (String.valueOf(gradeTextView.getText()).equals(currentGrade)) {
				gradeTextView.setBackgroundResource(CHOSEN_BACKGROUNDS[i]);
			}
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// The ARGB value is black at about half opacity, so the screen behind shows through
		// dimmed.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		// 点击弹窗内容以上的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout, in the content view's coordinates, is the dividing line,
				// and only an ACTION_UP above it dismisses.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// Consuming every event keeps touches from reaching the screen behind the popup.
				return true;
			}
		});
	}
}
