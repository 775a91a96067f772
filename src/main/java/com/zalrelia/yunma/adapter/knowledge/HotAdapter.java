/*
 * Lays out hot keywords three to a row. Row n shows the "knowledge" values at indices 3n, 3n+1 and
 * 3n+2, and each cell opens the search activity with its value as "key_word", then finishes the
 * current activity. The row count is the item count divided by three, rounded up. The second and
 * third cells are blanked with a do-nothing listener when their index runs past the list or their
 * value is empty. Every bind resets text and listener for all three cells, since rows are recycled
 * through a tag holder.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.knowledge.SearchKnowledge;

import java.util.HashMap;
import java.util.List;

public class HotAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public HotAdapter(Activity activity, List<HashMap<String, String>> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// Ceiling division: 9 items give 3 rows, 10 give 4 and 0 give 0.
		return mData.size() % 3 == 0 ? mData.size() / 3 : (mData.size() / 3 + 1);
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
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.hot_item, null);
			listHolder.first_hot_textview = (TextView) convertView
					.findViewById(R.id.first_hot_textview);
			listHolder.second_hot_textview = (TextView) convertView
					.findViewById(R.id.second_hot_textview);
			listHolder.third_hot_textview = (TextView) convertView
					.findViewById(R.id.third_hot_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Example: row 2 covers indices 6, 7 and 8; with 7 items only index 6 exists, so the
		// second and third cells go blank.
		final int firstPosition = position * 3;
		final int secondPosition = (position * 3) + 1;
		final int thirdPosition = (position * 3) + 2;
		// The first cell needs no bounds check, because for any row below the ceiling count the
		// index 3n is always less than the list size.
		listHolder.first_hot_textview.setText(String.valueOf(mData.get(
				firstPosition).get("knowledge")));
		final String first_key_word = String
				.valueOf(listHolder.first_hot_textview.getText());
		listHolder.first_hot_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchKnowledge.class);
				intent.putExtra("key_word", first_key_word);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
		// The index is checked before get, which would throw for an index past the end of the
		// list.
		if (secondPosition < mData.size()) {
			if (!"".equals(String.valueOf(mData.get(secondPosition).get(
					"knowledge")))) {
				listHolder.second_hot_textview.setText(String.valueOf(mData
						.get(secondPosition).get("knowledge")));
				final String second_key_word = String
						.valueOf(listHolder.second_hot_textview.getText());
				listHolder.second_hot_textview
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity,
										SearchKnowledge.class);
								intent.putExtra("key_word", second_key_word);
								mActivity.startActivity(intent);
								mActivity.finish();
							}
						});
			} else {
				// A do-nothing listener replaces the one left from the row's earlier use, so
				// tapping a blank cell has no effect.
				listHolder.second_hot_textview.setText("");
				listHolder.second_hot_textview
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
			}
		} else {
			listHolder.second_hot_textview.setText("");
			listHolder.second_hot_textview
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
		}
		// Same rules as the second cell, applied to index 3n+2.
		if (thirdPosition < mData.size()) {
			if (!"".equals(String.valueOf(mData.get(thirdPosition).get(
					"knowledge")))) {
				listHolder.third_hot_textview.setText(String.valueOf(mData.get(
						thirdPosition).get("knowledge")));
				final String third_key_word = String
						.valueOf(listHolder.third_hot_textview.getText());
				listHolder.third_hot_textview
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity,
										SearchKnowledge.class);
								intent.putExtra("key_word", third_key_word);
								mActivity.startActivity(intent);
								mActivity.finish();
							}
						});
			} else {
				listHolder.third_hot_textview.setText("");
				listHolder.third_hot_textview
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
			}
		} else {
			listHolder.third_hot_textview.setText("");
			listHolder.third_hot_textview
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
		return convertView;
	}

	private class ListHolder {
		private TextView first_hot_textview;
		private TextView second_hot_textview;
		private TextView third_hot_textview;
	}
}
