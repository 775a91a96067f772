/*
 * Binds SystemBean messages to rows that show a title, a creation time and an unread dot. Rows are
 * recycled through a ListHolder kept in the view tag.
 */
package com.zalrelia.yunma.adapter.message;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.SystemBean;

/**
 * 系统消息列表：标题、时间，未读（is_read 不是 "1"）时显示红点。
 */
public class SystemAdapter extends BaseAdapter {
	private List<SystemBean> mData;
	private LayoutInflater mInflater;

	public SystemAdapter(List<SystemBean> data, Context context) {
		mData = data;
		mInflater = LayoutInflater.from(context);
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		// Views are inflated and looked up only for a new row. Recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.system_listview_item, null);
			listHolder.title_textview =
					(TextView) convertView.findViewById(R.id.system_listview_item_textview);
			listHolder.time_textview = (TextView) convertView.findViewById(R.id.system_listview_time);
			listHolder.point_imageview =
					(ImageView) convertView.findViewById(R.id.system_point_imageview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		SystemBean bean = mData.get(position);
		listHolder.title_textview.setText(bean.getTitle());
		listHolder.time_textview.setText(bean.getCreate_time());
		// Visibility is set on every bind, in both directions, so a recycled row never keeps a
		// stale dot. Only the exact string "1" hides the dot, so null or any other value shows it.
		listHolder.point_imageview.setVisibility("1".equals(bean.getIs_read()) ? View.GONE
				: View.VISIBLE);
		return convertView;
	}

	private class ListHolder {
		private TextView title_textview;
		private TextView time_textview;
		private ImageView point_imageview;
	}
}
