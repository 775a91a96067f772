/*
 * Shows one row per map with the map's "subject" text and an icon picked by comparing that text
 * with a fixed set of subject names. Rows are recycled through a tag holder of the icon and text
 * views. The icon is set on every bind and cleared when nothing matches, so a reused row never
 * keeps an icon from an earlier position.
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

public class GetSubjectAdapter extends BaseAdapter {

	/**
	 * Held by reference; each map is read only through its "subject" key.
	 */
	private List<HashMap<String, String>> mData;
	private Activity mActivity;
	private LayoutInflater mInflater;

	public GetSubjectAdapter(Activity activity,
			List<HashMap<String, String>> data) {
		this.mData = data;
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, not the map, so callers get an index back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		// Inflate and cache the two child views only when no recycled row is offered.
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.get_subject_item, null);
			listHolder.subject_imageview = (ImageView) convertView
					.findViewById(R.id.subject_imageview);
			listHolder.subject_textview = (TextView) convertView
					.findViewById(R.id.subject_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// With no "subject" key the value is null, none of the equals calls below match it, and
		// the icon is cleared.
		listHolder.subject_textview.setText(mData.get(position).get("subject"));
		// Each subject name must match exactly to pick the drawable of that subject. An unmatched
		// or missing subject shows no icon, whatever the reused view held before.
		if ("语文".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.chinese);
		} else if ("数学".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.math);
		} else if ("英语".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.english);
		} else if ("物理".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.physical);
		} else if ("化学".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.chemistry);
		} else if ("生物".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.biology);
		} else if ("政治".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.political);
		} else if ("历史".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.history);
		} else if ("地理".equals(mData.get(position).get("subject"))) {
			listHolder.subject_imageview.setImageResource(R.drawable.geography);
		} else {
			listHolder.subject_imageview.setImageDrawable(null);
		}
		return convertView;
	}

	private class ListHolder {
		private ImageView subject_imageview;
		private TextView subject_textview;
	}

}
