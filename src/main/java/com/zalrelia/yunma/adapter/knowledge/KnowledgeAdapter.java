/*
 * Shows knowledge videos two to a row: row n binds the maps at indices 2n and 2n+1, filling name,
 * play count and comment count, and handing the logo value to ImageManager. Both logos are sized
 * from the screen width on each bind. Tapping a filled cell opens the video player activity with
 * that item's "url" and its "name" as "title", and unlike the search adapters the current activity
 * is not finished. The right cell is made invisible with a do-nothing listener when its index is
 * past the list or its name is empty, and every bind resets visibility because rows are recycled
 * through a tag holder.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public KnowledgeAdapter(Activity activity,
			List<HashMap<String, String>> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// Dividing by 2.00 keeps the fraction and Math.round rounds half up, so the count is half
		// the items rounded up: 5 items give 2.5 and 3 rows, 4 give 2, 0 give 0.
		return (int) Math.round(mData.size() / 2.00);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		// Inflate and look up the ten child views once; recycled rows fetch them from the tag
		// instead.
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.knowledge_item, null);

			listHolder.first_knowledge_logo_imageview = (ImageView) convertView
					.findViewById(R.id.first_knowledge_logo_imageview);
			listHolder.first_knowledge_name_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_name_textview);
			listHolder.first_knowledge_play_num_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_play_num_textview);
			listHolder.first_knowledge_comment_num_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_comment_num_textview);
			listHolder.first_knowledge_layout = (RelativeLayout) convertView
					.findViewById(R.id.first_knowledge_layout);

			listHolder.second_knowledge_logo_imageview = (ImageView) convertView
					.findViewById(R.id.second_knowledge_logo_imageview);
			listHolder.second_knowledge_name_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_name_textview);
			listHolder.second_knowledge_play_num_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_play_num_textview);
			listHolder.second_knowledge_comment_num_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_comment_num_textview);
			listHolder.second_knowledge_layout = (RelativeLayout) convertView
					.findViewById(R.id.second_knowledge_layout);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		// 设置图片的大小
		int screenWidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Each logo gets half of what is left of the screen width after
		// DensityUtil.dipToPx(activity, 30) is taken off; if that returns 90, a 1080 px screen
		// gives (1080 - 90) / 2 = 495.
		int width = ((screenWidth - DensityUtil.dipToPx(mActivity, 10 * 3)) / 2);
		// Integer division comes first: 495 / 3 = 165, times 2 gives a height of 330.
		int height = ((width / 3) * 2);
		// One params object is shared by both logos, so the two cells always get the same size.
		LayoutParams params = new LayoutParams(width, height);
		listHolder.first_knowledge_logo_imageview.setLayoutParams(params);
		listHolder.second_knowledge_logo_imageview.setLayoutParams(params);

		// Example: row 3 uses indices 6 and 7.
		final int firstPosition = position * 2;
		final int secondPosition = position * 2 + 1;

		// No bounds check is needed here, because for any row below the rounded-up count the index
		// 2n is always less than the list size.
		listHolder.first_knowledge_name_textview.setText(String.valueOf(mData
				.get(firstPosition).get("name")));
		listHolder.first_knowledge_play_num_textview.setText(String
				.valueOf(mData.get(firstPosition).get("play_num")));
		listHolder.first_knowledge_comment_num_textview.setText(String
				.valueOf(mData.get(firstPosition).get("comment_num")));
		// getWidth and getHeight report the view's size from its last layout pass, which can
		// differ from the params set just above until the next layout.
		ImageManager.from(mActivity).displayImage(
				listHolder.first_knowledge_logo_imageview,
				String.valueOf(mData.get(firstPosition).get("logo")),
				R.drawable.loading_image,
				listHolder.first_knowledge_logo_imageview.getWidth(),
				listHolder.first_knowledge_logo_imageview.getHeight());

		listHolder.first_knowledge_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The window is told to keep the soft keyboard hidden, and after the
						// player starts, the keyboard is hidden at once if the input method is
						// active.
						mActivity
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						Intent intent = new Intent(mActivity,
								KnowLedgeVideoPlayerActivity.class);
						// The extras are read from mData at click time using the captured index,
						// so the list must still hold that index when the cell is tapped.
						intent.putExtra(
								"url",
								String.valueOf(mData.get(firstPosition).get(
										"url")));
						intent.putExtra(
								"title",
								String.valueOf(mData.get(firstPosition).get(
										"name")));
						mActivity.startActivity(intent);

						// 关闭软键盘
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
					}
				});
		// The && short-circuit makes the index check run before get, so get is never called past
		// the end of the list.
		if (secondPosition < mData.size()
				&& !"".equals(String.valueOf(mData.get(secondPosition).get("name")))) {
			// All five right-cell views are made visible again, since a recycled row may have
			// hidden them for an earlier row with no second item.
			listHolder.second_knowledge_layout.setVisibility(View.VISIBLE);
			listHolder.second_knowledge_name_textview.setVisibility(View.VISIBLE);
			listHolder.second_knowledge_play_num_textview.setVisibility(View.VISIBLE);
			listHolder.second_knowledge_comment_num_textview.setVisibility(View.VISIBLE);
			listHolder.second_knowledge_logo_imageview.setVisibility(View.VISIBLE);
			listHolder.second_knowledge_name_textview.setText(String
					.valueOf(mData.get(secondPosition).get("name")));
			listHolder.second_knowledge_play_num_textview.setText(String
					.valueOf(mData.get(secondPosition).get("play_num")));
			listHolder.second_knowledge_comment_num_textview.setText(String
					.valueOf(mData.get(secondPosition).get("comment_num")));
			ImageManager.from(mActivity).displayImage(
					listHolder.second_knowledge_logo_imageview,
					String.valueOf(mData.get(secondPosition).get("logo")),
					R.drawable.loading_image,
					listHolder.first_knowledge_logo_imageview.getWidth(),
					listHolder.first_knowledge_logo_imageview.getHeight());
			// This listener starts the player without touching the soft keyboard, unlike the left
			// cell's listener.
			listHolder.second_knowledge_layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							Intent intent = new Intent(mActivity,
									KnowLedgeVideoPlayerActivity.class);
							intent.putExtra(
									"url",
									String.valueOf(mData.get(secondPosition)
											.get("url")));
							intent.putExtra(
									"title",
									String.valueOf(mData.get(secondPosition)
											.get("name")));
							mActivity.startActivity(intent);
						}
					});
		} else {
			// INVISIBLE rather than GONE keeps the space the right cell takes up in the row.
			listHolder.second_knowledge_layout.setVisibility(View.INVISIBLE);
			listHolder.second_knowledge_name_textview
					.setVisibility(View.INVISIBLE);
			listHolder.second_knowledge_play_num_textview
					.setVisibility(View.INVISIBLE);
			listHolder.second_knowledge_comment_num_textview
					.setVisibility(View.INVISIBLE);
			listHolder.second_knowledge_logo_imageview
					.setVisibility(View.INVISIBLE);
			// A do-nothing listener replaces the one from the row's earlier use, so a tap on the
			// hidden cell does nothing.
			listHolder.second_knowledge_layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}

		return convertView;
	}

	/**
	 * Caches the child views of both cells so a recycled row skips findViewById.
	 */
	private class ListHolder {
		private ImageView first_knowledge_logo_imageview;
		private TextView first_knowledge_name_textview;
		private TextView first_knowledge_play_num_textview;
		private TextView first_knowledge_comment_num_textview;
		private RelativeLayout first_knowledge_layout;

		private ImageView second_knowledge_logo_imageview;
		private TextView second_knowledge_name_textview;
		private TextView second_knowledge_play_num_textview;
		private TextView second_knowledge_comment_num_textview;
		private RelativeLayout second_knowledge_layout;
	}
}
