/*
 * Binds a list of string maps to catalog rows, one row per map, showing each map's "title" and
 * "clickno" values. The "check" value picks the row's style: chosen colour with the play-now
 * marker shown, or the other colour with the marker gone. Rows are inflated once and recycled
 * through a tag holder, so every bind sets colour and visibility again for whichever state
 * applies.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;

import java.util.HashMap;
import java.util.List;

public class CatlogAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, as the constructor assigns it without copying, so later changes by the
	 * caller reach this adapter.
	 */
	private List<HashMap<String, String>> mData;

	public CatlogAdapter(Activity activity,
			List<HashMap<String, String>> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// One row per map, so an empty list gives no rows.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		// A null convertView means no recycled row is offered; the new row gets a holder of its
		// four child views as its tag, so later binds of a recycled row skip findViewById.
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater
					.inflate(R.layout.catlog_listview_item, null);
			listHolder.catlog_item_classname = (TextView) convertView
					.findViewById(R.id.catlog_item_classname_aaa);
			listHolder.catlog_item_play_num = (TextView) convertView
					.findViewById(R.id.catlog_item_play_num);
			listHolder.catlog_item_playnum_image = (ImageView) convertView
					.findViewById(R.id.catlog_item_playnum_image);
			listHolder.catlog_item_playimage = (ImageView) convertView
					.findViewById(R.id.catlog_item_playimage);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Each map must hold "title" and "clickno", since toString is called on the value and a
		// missing key gives null here.
		listHolder.catlog_item_classname.setText(mData.get(position)
				.get("title").toString());
		listHolder.catlog_item_play_num.setText(mData.get(position)
				.get("clickno").toString());
		listHolder.catlog_item_playnum_image
				.setBackgroundResource(R.drawable.play);
		listHolder.catlog_item_playimage
				.setBackgroundResource(R.drawable.play_now);

		// String.valueOf turns a missing "check" into the text "null", so only the exact value
		// "yes" selects the chosen style and every other value, absent included, falls to the else
		// branch.
		if (String.valueOf(mData.get(position).get("check")).equals("yes")) {
			listHolder.catlog_item_classname.setTextColor(mActivity
					.getResources().getColor(R.color.choose_true));
			listHolder.catlog_item_play_num.setTextColor(mActivity
					.getResources().getColor(R.color.choose_true));
			listHolder.catlog_item_playnum_image
					.setBackgroundResource(R.drawable.play);
			listHolder.catlog_item_playimage
					.setBackgroundResource(R.drawable.play_now);
			listHolder.catlog_item_playimage.setVisibility(View.VISIBLE);
		} else {
			// Both branches set colour and marker visibility because a recycled row may still
			// carry the other state from an earlier position.
			listHolder.catlog_item_classname.setTextColor(mActivity
					.getResources().getColor(R.color.choose_false));
			listHolder.catlog_item_play_num.setTextColor(mActivity
					.getResources().getColor(R.color.choose_false));
			listHolder.catlog_item_playnum_image
					.setBackgroundResource(R.drawable.play);
			listHolder.catlog_item_playimage
					.setBackgroundResource(R.drawable.play_now);
			listHolder.catlog_item_playimage.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ListHolder {
		private TextView catlog_item_classname;
		private TextView catlog_item_play_num;
		private ImageView catlog_item_playnum_image;
		private ImageView catlog_item_playimage;
	}

}
