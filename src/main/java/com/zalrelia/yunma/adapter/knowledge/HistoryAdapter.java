/*
 * Lists past search terms, one row per map's "history" value, and makes each row a shortcut. A tap
 * opens the search activity with that term as the "key_word" extra and finishes the current
 * activity. Rows are recycled with a tag holder, and the click listener is replaced on every bind
 * so it always carries the term of the row's current position.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.knowledge.SearchKnowledge;

import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private List<HashMap<String, String>> mData;
	private Activity mActivity;
	private LayoutInflater minInflater;

	public HistoryAdapter(Activity activity,
			List<HashMap<String, String>> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		minInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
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
		ListHolder listHolder;
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = minInflater.inflate(R.layout.history_item, null);
			listHolder.history_textview = (TextView) convertView
					.findViewById(R.id.history_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// String.valueOf shows a missing "history" value as the text "null", and that same text
		// would then be sent as the key word.
		listHolder.history_textview.setText(String.valueOf(mData.get(position)
				.get("history")));
		// Read back into a final local so the listener captures this position's term, not the term
		// of a later bind of the same recycled view.
		final String key_word = String.valueOf(listHolder.history_textview
				.getText());
		listHolder.history_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchKnowledge.class);
				intent.putExtra("key_word", key_word);
				mActivity.startActivity(intent);
				// Finishing right after starting the search takes the current activity off the
				// back stack.
				mActivity.finish();
			}
		});
		return convertView;
	}

	private class ListHolder {
		private TextView history_textview;
	}

}
