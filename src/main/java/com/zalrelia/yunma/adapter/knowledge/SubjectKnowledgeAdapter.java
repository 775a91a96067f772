/*
 * Binds a list of string maps to rows that show a colored marker, a title with an episode count,
 * and a view count. Rows are inflated once and their child views are cached in a ListHolder tag
 * for reuse. The marker color comes from the "num" value taken modulo 6. The rows have no click
 * handling.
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

public class SubjectKnowledgeAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * The keys read are "num", "name", "ji" and "count".
	 */
	private List<HashMap<String, String>> mData;
	
	public SubjectKnowledgeAdapter(Activity activity,List<HashMap<String, String>> data){
		this.mActivity=activity;
		this.mData=data;
		mInflater=LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int postion) {
		// The item is the position itself as a boxed Integer, not the row's map.
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListHolder listHolder;
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.subject_knowledge_item, null);
			listHolder.color_imageview=(ImageView)convertView.findViewById(R.id.color_imageview);
			listHolder.name_textview=(TextView)convertView.findViewById(R.id.name_textview);
			listHolder.view_count_textview=(TextView)convertView.findViewById(R.id.view_count_textview);
			// The tag keeps the looked-up views so a recycled row skips findViewById.
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Color marker cycles through six colors by item number
		switch (Integer.parseInt(mData.get(position).get("num")) % 6) {
		// "num" must parse as an integer or Integer.parseInt throws. For example, num 7 gives 7 % 6
		// = 1, which is orange.
		case 0:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_green));
			break;
		case 1:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_orange));
			break;
		case 2:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_red));
			break;
		case 3:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_purple));
			break;
		case 4:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_blue));
			break;
		case 5:
			listHolder.color_imageview.setBackgroundColor(mActivity.getResources().getColor(R.color.search_yellow));
			break;

		// This case is reached only for a negative "num", because % in Java keeps the sign; for
		// example, -1 % 6 is -1. The marker then keeps whatever color the recycled row had.
		default:
			break;
		}
		// For name "A" and ji "12" the title becomes "A（共12集）". A missing key shows as "null"
		// through string concatenation.
		listHolder.name_textview.setText(mData.get(position).get("name")+"（共"+mData.get(position).get("ji")+"集）");
		listHolder.view_count_textview.setText(mData.get(position).get("count"));
		return convertView;
	}
	
	private class ListHolder{
		private ImageView color_imageview;
		private TextView name_textview;
		private TextView view_count_textview;
	}
}
