/*
 * Binds a list of string-keyed maps to list rows, each showing the "book" and "title" values
 * joined together and the "create_time" value. The list is kept by reference, and each bind reads
 * the map at that position.
 */
package com.zalrelia.yunma.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;

import java.util.ArrayList;
import java.util.Map;

public class CollectionListViewAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context mContext;
	ArrayList<Map<String, Object>> mData;

	public CollectionListViewAdapter(Context context, ArrayList<Map<String, Object>> data) {
		this.mContext = context;
		this.mData = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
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
		// Reuses the holder stored in a recycled row's tag, so findViewById runs only when a row
		// is first inflated.
		ListHolder listHolder;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.collection_item, null);
			listHolder.browse_content_textview = (TextView) convertView.findViewById(R.id.browse_content_textview);
			listHolder.browse_time_textview = (TextView) convertView.findViewById(R.id.browse_time_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// The leading empty string forces string concatenation. A missing key prints as "null", so
		// book "Math" with no title shows "Mathnull".
		listHolder.browse_content_textview.setText("" + mData.get(position).get("book") + mData.get(position).get("title"));
		// String.valueOf accepts any stored type, so a numeric timestamp displays as its plain
		// digits.
		listHolder.browse_time_textview.setText(String.valueOf(mData.get(position).get("create_time")));
		return convertView;
	}

	class ListHolder {
		TextView browse_content_textview; // 课程
		TextView browse_time_textview; // 时间
	}
}
