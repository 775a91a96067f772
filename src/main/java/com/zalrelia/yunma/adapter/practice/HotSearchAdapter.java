/*
 * Shows hot searches through TextRowAdapter with the hot-search cell layout. Each cell shows the
 * item's knowledge text.
 */
package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.UserSearchBean;

/**
 * 热门搜索：每格一个知识点。点击由页面处理。
 */
public class HotSearchAdapter extends TextRowAdapter<UserSearchBean> {

	public HotSearchAdapter(List<UserSearchBean> data, Activity activity) {
		super(data, activity, R.layout.hotsearch_item, R.id.hot_search_item_textview);
	}

	@Override
	String text(UserSearchBean item) {
		return item.getKnowledge();
	}
}
