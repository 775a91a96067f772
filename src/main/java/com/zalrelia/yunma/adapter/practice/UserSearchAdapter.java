package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.SearchBean;

/**
 * 搜索结果：每行一个知识点名称。点击由页面处理。
 */
public class UserSearchAdapter extends BaseAdapter {
	private List<SearchBean> mData;
	private LayoutInflater mInflater;

	public UserSearchAdapter(List<SearchBean> data, Activity activity) {
		mData = data;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_search_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.user_search_item_textview);
		textView.setText(mData.get(position).getName());
		return convertView;
	}
}
