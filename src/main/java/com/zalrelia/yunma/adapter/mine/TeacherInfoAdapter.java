/*
 * Binds a list of string maps to rows. Each row shows an image loaded through ImageManager from
 * the "imgurl" value, with a placeholder, plus the title, click count and message count as text.
 * Each row's views are cached in a holder kept in its tag, and every bind rewrites all four views
 * from the map at that position.
 */
package com.zalrelia.yunma.adapter.mine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class TeacherInfoAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<HashMap<String, String>> mdata;
	private LayoutInflater mInflater;

	/**
	 * The inflater is created once here and reused for every new row.
	 */
	public TeacherInfoAdapter(Activity activity, List<HashMap<String, String>> data) {
		this.mActivity = activity;
		this.mdata = data;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mdata.size();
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
		// A recycled row returns its cached holder, so no view lookup is repeated.
		ListHolder listHolder;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.teacher_info_item, null);
			listHolder.course_logo_imageview = (ImageView) convertView.findViewById(R.id.course_logo_imageview);
			listHolder.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			listHolder.play_num_textview = (TextView) convertView.findViewById(R.id.play_num_textview);
			listHolder.comment_num_textview = (TextView) convertView.findViewById(R.id.comment_num_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// 课程logo
		ImageManager.from(mActivity).displayImage(listHolder.course_logo_imageview, mdata.get(position).get("imgurl"), R.drawable.main_no_head, listHolder.course_logo_imageview.getWidth(), listHolder.course_logo_imageview.getHeight());
		// Values are already strings, so setText takes the CharSequence overload. A missing key
		// passes null, which a TextView shows as empty text.
		listHolder.name_textview.setText(mdata.get(position).get("title"));
		// Counts are shown exactly as stored in the map, with no number formatting.
		listHolder.play_num_textview.setText(mdata.get(position).get("clickno"));
		listHolder.comment_num_textview.setText(mdata.get(position).get("message_num"));
		return convertView;
	}

	/**
	 * Private because only getView creates and reads these holders.
	 */
	private class ListHolder {
		private ImageView course_logo_imageview;// logo图片
		private TextView name_textview; // 课程名称
		private TextView play_num_textview; // 播放次数
		private TextView comment_num_textview; // 评论数量
	}
}
