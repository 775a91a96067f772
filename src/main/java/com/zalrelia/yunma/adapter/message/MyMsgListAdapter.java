/*
 * Binds MsgListBean messages to rows with an avatar, a nickname, two-color message text, the raw
 * create_time string and an unread dot. The message text is split at its first "//@", with the
 * part before it in black and the rest in light gray. The dot follows the bean's read flag. Rows
 * are inflated with the parent but not attached, and their views are cached in a ViewHolder tag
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.views.RoundImageView;

import java.util.List;

public class MyMsgListAdapter extends BaseAdapter {


	private Context context;
	private List<MsgListBean> list;
	private LayoutInflater mLayoutInflater;

	public MyMsgListAdapter(List<MsgListBean> list, Context context) {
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

			// attachToRoot false keeps the item root's layout params, and ListView itself adds the
			// row.
			convertView = mLayoutInflater.inflate(R.layout.minemsg_item_layout, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.minemsg_Comment_textview=(TextView)convertView.findViewById(R.id.minemsg_Comment_textview);
			viewHolder.minemsg_Commentmessage_textview=(TextView)convertView.findViewById(R.id.minemsg_Commentmessage_textview);
			viewHolder.minemsg_item_time=(TextView)convertView.findViewById(R.id.minemsg_item_time);
            viewHolder.discuss_header_imageview=(RoundImageView) convertView.findViewById(R.id.discuss_header_imageview);
			viewHolder.mine_item_point_imageview=(ImageView) convertView.findViewById(R.id.mine_item_point_imageview);
			

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String msgBase = list.get(position).getMessage().toString();
		// msgPanes[0] is the text before the first "//@", or the whole message when no marker
		// appears. For example, "ok//@amy: hi" gives "ok".
		String msgPanes[] = msgBase.split("//@");
		String msgA = msgBase.substring(msgPanes[0].length());
		viewHolder.minemsg_Comment_textview.setText(list.get(position).getNickname());
		// The avatar URL is a fixed host prefix plus the bean's logo path. The size is 80dp
		// converted to pixels.
		ImageManager.from(context).displayImage(viewHolder.discuss_header_imageview, String.valueOf("http://www.media-host.example/"+ list.get(position).getLogo()), R.drawable.loading_image, DensityUtil.dipToPx(context, 80), DensityUtil.dipToPx(context, 80));
		// Own text in black, the quoted "//@" part in light gray
		SpannableStringBuilder builder = new SpannableStringBuilder(list.get(position).getMessage().toString());
		ForegroundColorSpan black=new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan lightGray=new ForegroundColorSpan(Color.LTGRAY);
		// For "ok//@amy: hi" the black span covers 0 to 2 and the gray span covers 2 to 12.
		builder.setSpan(black, 0, msgPanes[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(lightGray, msgPanes[0].length(), list.get(position).getMessage().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.minemsg_Commentmessage_textview.setText(builder);
		
		// The time is shown exactly as stored, with no relative formatting.
		viewHolder.minemsg_item_time.setText(list.get(position).getCreate_time().toString());
		// getRead must not return null, because equals is called on it directly.
		String ifread = list.get(position).getRead();
		// Unread marker
		if (ifread.equals("1")) {
               viewHolder.mine_item_point_imageview.setVisibility(View.VISIBLE);
		}else {
			// Both branches set visibility, so a recycled row never keeps the dot state of the
			// message it showed before. GONE also releases the dot's space in the layout.
			viewHolder.mine_item_point_imageview.setVisibility(View.GONE);
		}

   return convertView;
}
class ViewHolder
{
	RelativeLayout minemsg_item_relattivelayout;
	RoundImageView discuss_header_imageview;
	ImageView mine_item_point_imageview;
	TextView minemsg_Comment_textview;
	TextView minemsg_Commentmessage_textview;
	TextView minemsg_item_time;

}

	}
