/*
 * Binds MsgListBean messages to rows that show an avatar, a nickname, two-color message text and a
 * relative-time label. The message is split at its first "//@": the part before it is colored
 * black and the rest light gray. The time label compares create_time, read as seconds, with the
 * current time and shows days, hours, minutes or "刚刚". Rows cache their views in a ViewHolder tag
 * for reuse.
 */
package com.zalrelia.yunma.adapter.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.views.RoundImageView;

import java.util.List;

public class MineMsgListAdapter extends BaseAdapter {


	private Context context;
	private List<MsgListBean> list;
	private LayoutInflater mLayoutInflater;

	public MineMsgListAdapter(List<MsgListBean> list, Context context) {
		this.list = list;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int positio) {
		return list.get(positio);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			// Passing parent with attachToRoot false applies the root layout params of the item
			// layout while leaving it to ListView to add the view.
			convertView = mLayoutInflater.inflate(R.layout.my_msg_layout, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.minemsg_Comment_textview=(TextView)convertView.findViewById(R.id.msg_detail_disscuesser2);
			viewHolder.minemsg_Commentmessage_textview=(TextView)convertView.findViewById(R.id.msg_detail_message2);
			viewHolder.minemsg_item_time=(TextView)convertView.findViewById(R.id.msgdetail_item_time2);
			viewHolder.discuss_header_imageview=(RoundImageView) convertView.findViewById(R.id.msg_detail_header_imageview2);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String msgBase = list.get(position).getMessage().toString();
		// msgPanes[0] is the text before the first "//@", or the whole message if there is none.
		// For example, "hi//@bob: yo" gives "hi".
		String msgPanes[] = msgBase.split("//@");
		String msgA = msgBase.substring(msgPanes[0].length());
		viewHolder.minemsg_Comment_textview.setText(list.get(position).getNickname());
		// The avatar URL is a fixed host prefix plus the bean's logo path. The requested size is
		// 80dp converted to pixels for the device.
		ImageManager.from(context).displayImage(viewHolder.discuss_header_imageview, String.valueOf("http://www.media-host.example/"+ list.get(position).getLogo()), R.drawable.loading_image, DensityUtil.dipToPx(context, 80), DensityUtil.dipToPx(context, 80));
		// Own text in black, the quoted "//@" part in light gray
		SpannableStringBuilder builder = new SpannableStringBuilder(list.get(position).getMessage().toString());
		ForegroundColorSpan black=new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan lightGray=new ForegroundColorSpan(Color.LTGRAY);
		// For "hi//@bob: yo" the black span covers 0 to 2 and the gray span covers 2 to 12. With
		// no "//@" present, the gray range is empty.
		builder.setSpan(black, 0, msgPanes[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// EXCLUSIVE_INCLUSIVE makes text inserted at the end of the quoted part take the gray
		// color too.
		builder.setSpan(lightGray, msgPanes[0].length(), list.get(position).getMessage().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.minemsg_Commentmessage_textview.setText(builder);
		
		// The current time is in whole seconds, because integer division drops the milliseconds
		// before the value becomes a double.
		Double dd=Double.parseDouble(Long.valueOf(System.currentTimeMillis()/1000).toString());
		// create_time must be a numeric string in seconds, or parseDouble throws. A create_time in
		// the future makes the difference negative.
		Double time=dd-Double.parseDouble(list.get(position).getCreate_time().toString());

		// There are 86400 seconds in a day. For example, 90000 seconds gives 1 day and the label
		// "1天前".
		int days=(int) (time/86400);

		if (days>=1) {
			viewHolder.minemsg_item_time.setText(days+"天前");
		}
		else {

			// This branch is reached for any difference below one day. For example, 7200 seconds
			// gives "2小时前".
			int hour=(int) (time/3600);
			if (hour>=1) {
				viewHolder.minemsg_item_time.setText(hour+"小时前");
			}
			else {
				// For example, 120 seconds gives "2分钟前" and 119 seconds gives 1 minute, which
				// falls to "刚刚". Negative differences also end up here as "刚刚".
				int minute=(int) (time/60);
				if (minute>=2) {
					viewHolder.minemsg_item_time.setText(minute+"分钟前");
				}
				else {
					viewHolder.minemsg_item_time.setText("刚刚");
				}

			}
		}
		String ifread = list.get(position).getRead();

		return convertView;
	}
	class ViewHolder
	{
		RelativeLayout minemsg_item_relattivelayout;
		RoundImageView discuss_header_imageview;
		TextView minemsg_Comment_textview;
		TextView minemsg_Commentmessage_textview;
		TextView minemsg_item_time;

	}

}
