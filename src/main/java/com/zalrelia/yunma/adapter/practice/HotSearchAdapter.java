package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.UserSearchBean;

/**
 * 热门搜索：每格一个知识点。点击由页面处理。
 */
public class HotSearchAdapter extends BaseAdapter {
	private List<UserSearchBean> mData;
	private LayoutInflater mInflater;

	public HotSearchAdapter(List<UserSearchBean> data, Activity activity) {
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
			convertView = mInflater.inflate(R.layout.hotsearch_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.hot_search_item_textview);
		textView.setText(mData.get(position).getKnowledge());
		return convertView;
	}
}
