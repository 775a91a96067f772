/*
 * Adapts a list of BookBean experiments to rows showing a cover, a name and a description, and
 * opens SpecialSubjectListActivity for the tapped row. getView reuses recycled rows through a
 * ListHolder kept in the tag. Each bind installs a fresh click listener that captures that row's
 * book, so the ids passed on belong to the row currently shown.
 */
package com.zalrelia.yunma.adapter.experiment;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.ImageManager;

/**
 * 实验列表：封面、名称、简介。点击一行打开该实验的视频列表（all_info_id、info_id、topic、title）。
 */
public class CopyOfExperimentAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<BookBean> mData;
	private LayoutInflater mInflater;

	public CopyOfExperimentAdapter(Activity activity, List<BookBean> data) {
		mActivity = activity;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.books_list_list_format_item, null);
			listHolder.imageview =
					(ImageView) convertView.findViewById(R.id.books_list_list_format_item_imageview);
			listHolder.name_textview =
					(TextView) convertView.findViewById(R.id.books_list_list_format_item_name_textview);
			listHolder.introduction_textview = (TextView) convertView
					.findViewById(R.id.books_list_list_format_item_introduction_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		final BookBean book = mData.get(position);
		// The loading image stands in while the cover loads.
		ImageManager.from(mActivity).displayImage(listHolder.imageview, book.getImageUrl(),
				R.drawable.loading_image, 0, 0);
		listHolder.name_textview.setText(book.getName());
		listHolder.introduction_textview.setText(book.getStudesc());
		// The listener is reset on every bind, because a recycled row would otherwise still open
		// the previous book.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SpecialSubjectListActivity.class);
				intent.putExtra("all_info_id", book.getAllInfoId());
				// info_id is taken from the book's id, while all_info_id and topic pass through
				// unchanged. SpecialSubjectListActivity sends all three as request pairs.
				intent.putExtra("info_id", book.getId());
				intent.putExtra("topic", book.getTopic());
				intent.putExtra("title", book.getName());
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ListHolder {
		private ImageView imageview;
		private TextView name_textview;
		private TextView introduction_textview;
	}
}
