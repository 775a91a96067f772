/*
 * Binds a list of string maps, one per search result, to list rows that show a video thumbnail, a
 * name, content text, a play count and a comment count. getView inflates a row only when no
 * recycled view is offered, and caches the row's child views in a ListHolder kept as the view's
 * tag. Tapping a row starts WebVideoPageActivity with that row's "url" and "name" values as the
 * "url" and "title" extras. The adapter stores the caller's list reference, so the row count
 * follows that list's current size.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SearchKnowledgeAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Each map is one row. The keys read are "logo", "name", "content", "play", "comment" and
	 * "url".
	 */
	private List<HashMap<String, String>> mData;
	
	public SearchKnowledgeAdapter(Activity activity,List<HashMap<String, String>> data){
		this.mActivity=activity;
		this.mData=data;
		mInflater=LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int postion) {
		// The item is the position itself as a boxed Integer, so callers that need the row's data
		// must read mData at that index.
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListHolder listHolder;
		if (null == convertView) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.search_knowledge_item, null);
			listHolder.knowledge_video_logo_imageview=(ImageView)convertView.findViewById(R.id.knowledge_video_logo_imageview);
			listHolder.knowledge_name_textview=(TextView)convertView.findViewById(R.id.knowledge_name_textview);
			listHolder.knowledge_play_num_textview=(TextView)convertView.findViewById(R.id.knowledge_play_num_textview);
			listHolder.knowledge_comment_num_textview=(TextView)convertView.findViewById(R.id.knowledge_comment_num_textview);
			listHolder.knowledge_content_textview=(TextView)convertView.findViewById(R.id.knowledge_content_textview);
			listHolder.knowledge_layout=(RelativeLayout)convertView.findViewById(R.id.knowledge_layout);
			// The tag lets the else branch recover the cached views when ListView hands back this
			// row for reuse.
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// The target size is the ImageView's current width and height, which are 0 on a row that
		// has not been laid out yet.
		ImageManager.from(mActivity).displayImage(listHolder.knowledge_video_logo_imageview,String.valueOf(mData.get(position).get("logo")), R.drawable.loading_image, listHolder.knowledge_video_logo_imageview.getWidth(), listHolder.knowledge_video_logo_imageview.getHeight());
		// String.valueOf on a missing key yields the text "null" instead of throwing.
		listHolder.knowledge_name_textview.setText(String.valueOf(mData.get(position).get("name")));
		listHolder.knowledge_content_textview.setText(String.valueOf(mData.get(position).get("content")));
		listHolder.knowledge_play_num_textview.setText(String.valueOf(mData.get(position).get("play")));
		// This value is passed without String.valueOf, so a missing key reaches setText as null,
		// which TextView shows as empty.
		listHolder.knowledge_comment_num_textview.setText(mData.get(position).get("comment"));
		// A new listener is set on every bind and replaces the one left by the row's previous
		// position, so a tap always uses the position bound last.
		listHolder.knowledge_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WebVideoPageActivity.class);
				intent.putExtra("url", String.valueOf(mData.get(position).get("url")));
				intent.putExtra("title", String.valueOf(mData.get(position).get("name")));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ListHolder{
		private ImageView knowledge_video_logo_imageview;
		private TextView knowledge_name_textview;
		private TextView knowledge_play_num_textview;
		private TextView knowledge_comment_num_textview;
		private TextView knowledge_content_textview;
		private RelativeLayout knowledge_layout;
	}
}
