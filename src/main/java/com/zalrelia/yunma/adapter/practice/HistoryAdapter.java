/*
 * Lists past searches through TextRowAdapter, passing the history row layout and its text view,
 * and shows each entry's knowledge text.
 */
package com.zalrelia.yunma.adapter.practice;

import java.util.List;

import android.app.Activity;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.UserHistorySearchBean;

/**
 * 搜索历史：每行一个搜过的知识点。点击由页面处理。
 */
public class HistoryAdapter extends TextRowAdapter<UserHistorySearchBean> {

	public HistoryAdapter(List<UserHistorySearchBean> data, Activity activity) {
		super(data, activity, R.layout.search_history_item, R.id.history_search_item_textview);
	}

	@Override
	String text(UserHistorySearchBean item) {
		return item.getKnowledge();
	}
}
