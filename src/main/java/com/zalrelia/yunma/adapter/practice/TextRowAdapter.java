/*
 * Shared base for list adapters that show one text per row. A subclass supplies the row layout,
 * the text view id and text(). getView inflates the layout when no recycled view is given and sets
 * that text.
 */
package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 每行一段文字的列表：行布局 layout 中 textViewId 显示 text() 给出的文字。点击由页面处理。
 */
abstract class TextRowAdapter<T> extends BaseAdapter {
	private List<T> mData;
	private LayoutInflater mInflater;
	private int mLayout;
	private int mTextViewId;

	TextRowAdapter(List<T> data, Activity activity, int layout, int textViewId) {
		mData = data;
		mInflater = LayoutInflater.from(activity);
		mLayout = layout;
		mTextViewId = textViewId;
	}

	/** 一项显示的文字 */
	abstract String text(T item);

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
			convertView = mInflater.inflate(mLayout, null);
		}
		// The text view is looked up on every bind, because no holder is cached.
		TextView textView = (TextView) convertView.findViewById(mTextViewId);
		textView.setText(text(mData.get(position)));
		return convertView;
	}
}
