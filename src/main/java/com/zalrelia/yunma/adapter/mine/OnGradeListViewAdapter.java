/*
 * Shows grade names two per row and highlights the name that equals the "grade" extra of the host
 * activity's intent. Tapping a cell returns the matching dataNum code as the "present_grade" extra
 * with RESULT_OK, then finishes the activity. Row p holds the names at indexes 2p and 2p+1.
 * dataNum is read at those same indexes, so the two arrays must stay aligned index for index. Each
 * bind reattaches both click listeners and rereads the current grade.
 */
package com.zalrelia.yunma.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;

public class OnGradeListViewAdapter extends BaseAdapter {
	private Activity mActivity;
	private String[] mData;
	private LayoutInflater mInflater;
	/* 年级编码，与 mData 中的年级一一对应 */
	private String[] dataNum = { "0:1:2:", "0:1:5:", "0:1:8:", "0:1:11:", "0:1:14:", "0:1:17:", "0:20:21:", "0:20:24:", "0:20:27:", "0:33:34:", "0:33:37:", "0:33:40:" };

	/**
	 * The host activity supplies the inflater, the current grade extra, and the target of
	 * setResult and finish.
	 */
	public OnGradeListViewAdapter(Activity activity, String[] data) {
		this.mActivity = activity;
		this.mData = data;
		mInflater = LayoutInflater.from(mActivity);
		DisplayMetrics screen = new DisplayMetrics();
		screen = activity.getResources().getDisplayMetrics();
	}

	/**
	 * Each row holds two names, so the count is half the array length, rounded. For example, 12
	 * names give 6 rows.
	 */
	@Override
	public int getCount() {
		/* 每行显示两个年级 */
		return Math.round((float) (mData.length / 2.0));
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners below can capture it and change the background of
		// the cell that was tapped.
		final ListHolder listHolder;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.grade_item, null);
			listHolder.grade_left_item_layout = (RelativeLayout) convertView.findViewById(R.id.grade_left_item_layout);
			listHolder.grade_right_item_layout = (RelativeLayout) convertView.findViewById(R.id.grade_right_item_layout);
			listHolder.grade_left_item_textview = (TextView) convertView.findViewById(R.id.grade_left_item_textview);
			listHolder.grade_right_item_textview = (TextView) convertView.findViewById(R.id.grade_right_item_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Row 2 shows the names at indexes 4 and 5.
		listHolder.grade_left_item_textview.setText(mData[position * 2]);
		listHolder.grade_right_item_textview.setText(mData[position * 2 + 1]);
		// Only one cell is highlighted when a name matches the current grade. When neither name
		// matches, both cells get the plain background.
		String grade = mActivity.getIntent().getStringExtra("grade");
		if (grade.equals(mData[position * 2])) {
			listHolder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
		} else if (grade.equals(mData[position * 2 + 1])) {
			listHolder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
		} else {
			listHolder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_one);
			listHolder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_one);
		}
		// Listeners are replaced on every bind. A recycled row therefore reports its current
		// position, not the position it was first built for.
		listHolder.grade_left_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listHolder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
				Intent grade = new Intent();
				grade.putExtra("present_grade", dataNum[position * 2]);
				// The result is set before finish so the calling activity receives it. For
				// example, tapping the left cell of row 1 returns dataNum[2].
				mActivity.setResult(Activity.RESULT_OK, grade);
				mActivity.finish();
			}
		});
		listHolder.grade_right_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listHolder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
				Intent grade = new Intent();
				grade.putExtra("present_grade", dataNum[position * 2 + 1]);
				mActivity.setResult(Activity.RESULT_OK, grade);
				mActivity.finish();
			}
		});
		return convertView;
	}

	class ListHolder {
		RelativeLayout grade_left_item_layout;
		RelativeLayout grade_right_item_layout;
		TextView grade_left_item_textview;
		TextView grade_right_item_textview;
	}
}
