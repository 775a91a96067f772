/*
 * Shows search results through TextRowAdapter with the user search row layout. Each row displays
 * the SearchBean's name.
 */
package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.SearchBean;

/**
 * 搜索结果：每行一个知识点名称。点击由页面处理。
 */
public class UserSearchAdapter extends TextRowAdapter<SearchBean> {

	public UserSearchAdapter(List<SearchBean> data, Activity activity) {
		super(data, activity, R.layout.user_search_item_layout, R.id.user_search_item_textview);
	}

	@Override
	String text(SearchBean item) {
		return item.getName();
	}
}
