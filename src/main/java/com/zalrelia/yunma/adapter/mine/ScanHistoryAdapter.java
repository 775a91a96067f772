/*
 * Lists scan-history entries from maps, each showing the book and title, the creation time and an
 * optional type badge. Tapping a row opens WebVideoPageActivity with a player URL built from the
 * entry's info_id and the stored user token. A long press records that entry's info_id and
 * position in fields, then shows DeleteDataDialog with the Handler passed in. Whatever handles the
 * dialog's message can read the recorded entry back through getInfoId and getPosition. Only the
 * latest long press is kept.
 */
package com.zalrelia.yunma.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.views.DeleteDataDialog;

import java.util.List;
import java.util.Map;

public class ScanHistoryAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private String de_info_id;// 要删除的infoid
	private Handler mHandler;
	/**
	 * Position of the last long-pressed row, recorded together with de_info_id.
	 */
	private int mPosition;

	public ScanHistoryAdapter(Activity activity, List<Map<String, Object>> data, Handler handler) {
		this.mActivity = activity;
		this.mData = data;
		this.mHandler = handler;
		mInflater = LayoutInflater.from(mActivity);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.scan_history_item, null);
			listHolder.scan_history_item_linearlayout = (LinearLayout) convertView.findViewById(R.id.scan_history_item_linearlayout);
			listHolder.scan_history_item_type_relativelayout = (RelativeLayout) convertView.findViewById(R.id.scan_history_item_type_relativelayout);
			listHolder.scan_history_item_type_textview = (TextView) convertView.findViewById(R.id.scan_history_item_type_textview);
			listHolder.scan_history_item_name_textview = (TextView) convertView.findViewById(R.id.scan_history_item_name_textview);
			listHolder.scan_history_item_date_textview = (TextView) convertView.findViewById(R.id.scan_history_item_date_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// A missing key prints as "null" in the joined name.
		listHolder.scan_history_item_name_textview.setText(mData.get(position).get("book") + " " + mData.get(position).get("title"));
		listHolder.scan_history_item_date_textview.setText(String.valueOf(mData.get(position).get("create_time")));
		try {
			// Boolean.valueOf is true only for the text "true", ignoring case. A missing key
			// becomes the string "null" and so hides the badge.
			boolean IsShowTypeLayout = Boolean.valueOf(String.valueOf(mData.get(position).get("IsShowTypeLayout")));
			if (IsShowTypeLayout) {
				listHolder.scan_history_item_type_relativelayout.setVisibility(View.VISIBLE);
				// Integer.valueOf unboxes into setText(int), so dateType is read as a string
				// resource id. A non-numeric value throws NumberFormatException, which is handled
				// below.
				listHolder.scan_history_item_type_textview.setText(Integer.valueOf(String.valueOf(mData.get(position).get("dateType"))));
			} else {
				listHolder.scan_history_item_type_relativelayout.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// On a bad dateType only the badge is hidden. The name and date set above stay in
			// place.
			listHolder.scan_history_item_type_relativelayout.setVisibility(View.GONE);
		}
		listHolder.scan_history_item_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WebVideoPageActivity.class);
				// The token is read through PhoneBaseUtil.getShareData at click time, so the URL
				// uses the token stored at that moment. The book value becomes the page title.
				intent.putExtra("url", "https://www.video-site.example/player/" + mData.get(position).get("info_id") + "?fm=ios&userToken=" + PhoneBaseUtil.getShareData(mActivity, "user_token") + "&play=no");
				intent.putExtra("title", String.valueOf(mData.get(position).get("book")));
				mActivity.startActivity(intent);
			}
		});
		listHolder.scan_history_item_linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The target is saved before the dialog opens, so the getters return this row once
				// the dialog reports back.
				de_info_id = mData.get(position).get("info_id").toString();
				mPosition = position;
				DeleteDataDialog dialog = new DeleteDataDialog(mActivity, mHandler, 100);
				dialog.show();
				// The long press is consumed, so no click follows on release.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Returns the info_id of the most recent long press, or null before any long press.
	 */
	public String getInfoId() {
		return de_info_id;
	}

	/**
	 * Returns 0 before any long press, the same value a press on row 0 would leave.
	 */
	public int getPosition() {
		return mPosition;
	}

	class ListHolder {
		TextView scan_history_item_name_textview; // 课程名称
		LinearLayout scan_history_item_linearlayout;
		TextView scan_history_item_type_textview;
		RelativeLayout scan_history_item_type_relativelayout;
		TextView scan_history_item_date_textview;
	}
}
