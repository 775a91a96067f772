/*
 * Binds a list of comments, each a map with string keys, to rows that show an avatar, an optional
 * pendant image, a nickname, a coloured and emoji-converted message, a relative or absolute time,
 * and a reply or delete control. Every call to getView inflates a fresh row, so nothing carries
 * over between bindings. Whether the viewer wrote a comment is decided by comparing the
 * "member_id" value from PhoneBaseUtil.getShareData with the row's "remember_id". That test sets
 * the control's label and icon and decides what a tap on it sends to the handler. Tapping the
 * avatar opens the own-profile, student or teacher screen.
 */
package com.zalrelia.yunma.adapter.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.mine.StudentInfoActivity;
import com.zalrelia.yunma.activity.mine.TeacherInfoActivity;
import com.zalrelia.yunma.activity.mine.UserInfoActivity;
import com.zalrelia.yunma.emoji.FaceConversionUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** 
 * @ClassName: VideoCommentAdapter
 * @Description:视频详情评论列表适配器
 */
public class VideoCommentAdapter extends BaseAdapter {
	
	private Activity mActivity;
	/**
	 * Receives what 1002 with the comment's tid, or what 1000 with the reply details, from taps on
	 * the reply area.
	 */
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * Each map supplies the keys message, create_time in seconds, pardant, logo, nickname,
	 * remember_id, is_teacher and tid.
	 */
	private List<HashMap<String, Object>> mData;
	
	
	/** 
	* @Description 视频详情评论列表适配器构造函数
	* @param activity
	* @param list
	* @param mHandler
	 */
	public VideoCommentAdapter(Activity activity,
			List<HashMap<String, Object>> list,Handler mHandler) {
		mActivity=activity;
		mData=list;
		mInflater=LayoutInflater.from(mActivity);
		this.mHandler=mHandler;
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
		ListHolder listHolder = null;
		// 每次都重新加载布局，不复用convertView
		if (true) {
			
			listHolder = new ListHolder();
			convertView=mInflater.inflate(R.layout.video_comment_item, null);
			
			listHolder.comment_header_imageview = (ImageView) convertView
					.findViewById(R.id.comment_header_imageview);
			listHolder.comment_name_textview = (TextView) convertView
					.findViewById(R.id.comment_name_textview);
			listHolder.comment_content_textview = (TextView) convertView
					.findViewById(R.id.comment_content_textview);
			listHolder.comment_time_time = (TextView) convertView
					.findViewById(R.id.comment_time_time);
			listHolder.comment_reply_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_reply_layout);
			listHolder.comment_reply_textview = (TextView) convertView
					.findViewById(R.id.comment_reply_textview);
			listHolder.comment_reply_imageview = (ImageView) convertView
					.findViewById(R.id.comment_reply_imageview);
			listHolder.pendant_imageview = (ImageView) convertView
					.findViewById(R.id.pendant_imageview);
			
			convertView.setTag(listHolder);
		} else {
			listHolder=(ListHolder) convertView.getTag();
		}
		
		// String.valueOf turns a missing "message" into the text "null", which is then shown.
		String messege = String.valueOf(mData.get(position).get("message"));
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				messege);
		if (messege.contains("//@")) {
			// The part before the first "//@" is coloured light_gray and the rest gray; e.g.
			// "nice//@Ann: ok" colours "nice" (0 to 4) light_gray and "//@Ann: ok" gray.
			spannableStringBuilder.setSpan(new ForegroundColorSpan(mActivity
					.getResources().getColor(R.color.light_gray)), 0, messege
					.indexOf("//@"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.setSpan(new ForegroundColorSpan(mActivity
					.getResources().getColor(R.color.gray)), messege
					.indexOf("//@"), messege.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (messege.contains("@")) {
			// Without "//@", the same split is made at the first "@"; a message with neither keeps
			// the TextView's own colour.
			spannableStringBuilder.setSpan(new ForegroundColorSpan(mActivity
					.getResources().getColor(R.color.light_gray)), 0, messege
					.indexOf("@"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.setSpan(new ForegroundColorSpan(mActivity
					.getResources().getColor(R.color.gray)), messege
					.indexOf("@"), messege.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String comment_time = "";
		long time = System.currentTimeMillis();
		// create_time is stored in seconds and multiplied by 1000 to compare with the current time
		// in milliseconds; a value that is not a whole number, including a missing key read as
		// "null", makes Long.valueOf throw NumberFormatException.
		long create_time = Long
				.valueOf(String.valueOf(mData.get(position).get("create_time")))*1000;

		if (time > create_time) {
			if (time - create_time < 60 * 1000) {
				// Under one minute old shows the R.string.just text.
				comment_time = mActivity.getResources().getString(R.string.just);
			} else if (time - create_time > 60 * 1000
					&& time - create_time < 60 * 60 * 1000) {
				// Whole minutes, truncated: a comment 150,000 ms old gives 150000 / 1000 / 60 = 2,
				// followed by the minute and before strings.
				comment_time = (time - create_time) / 1000 / 60
						+ mActivity.getResources().getString(R.string.minute)
						+ mActivity.getResources().getString(R.string.before);
			} else if (time - create_time > 60 * 60 * 1000
					&& time - create_time < 24 * 60 * 60 * 1000) {
				// Whole hours, truncated: 3 h 20 min is 12,000,000 ms, giving 12000000 / 1000 /
				// 3600 = 3.
				comment_time = (time - create_time) / 1000 / 3600
						+ mActivity.getResources().getString(R.string.hour)
						+ mActivity.getResources().getString(R.string.before);
			} else if (time - create_time > 24 * 60 * 60 * 1000
					&& time - create_time < 25 * 60 * 60 * 1000) {
				// Between 24 and 25 hours old shows the single before_day string; older comments
				// get the full date below.
				comment_time = mActivity.getString(R.string.before_day);
			} else if (time - create_time > 25 * 60 * 60 * 1000) {
				// TimeZone.getTimeZone returns GMT for an ID it does not recognise; only this
				// format uses it. The 8 hours added by hand shift the GMT-formatted time to UTC+8
				// wall-clock time.
				TimeZone tm = TimeZone.getTimeZone("Asia/Beijing");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(tm);
				comment_time = sdf.format(new Date(create_time + 8 * 60 * 60
						* 1000));
			}
		} else {
			// A create_time at or after the current time also gets the full date and time instead
			// of a relative label.
			TimeZone tm = TimeZone.getTimeZone("Asia/Beijing");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(tm);
			comment_time = sdf.format(new Date(create_time + 8 * 60 * 60
					* 1000));
		}
		
		// A null value is caught by the second test, since String.valueOf turns null into "null",
		// not ""; an empty string is caught by the first.
		if(String.valueOf(mData.get(position).get("pardant")).equals("") || mData.get(position).get("pardant") == null){
			listHolder.pendant_imageview.setVisibility(View.GONE);
		}else{
			// Visibility is not set back to VISIBLE here because the row is always freshly
			// inflated; the row has not been laid out yet, so getWidth and getHeight return 0 at
			// this point.
			ImageManager.from(mActivity)
			.displayImage(listHolder.pendant_imageview,
					String.valueOf(mData.get(position).get("pardant")),
					R.drawable.main_no_face,listHolder.pendant_imageview.getWidth(),
					listHolder.pendant_imageview.getHeight());
		}
		// 从服务器获取头像信息，设置头像默认图片为main_no_face
		ImageManager.from(mActivity)
				.displayImage(listHolder.comment_header_imageview,
						String.valueOf(mData.get(position).get("logo")),
						R.drawable.main_no_face,listHolder.comment_header_imageview.getWidth(),
						listHolder.comment_header_imageview.getHeight());
		// A missing nickname shows as the text "null".
		listHolder.comment_name_textview
				.setText(String.valueOf(mData.get(position).get("nickname")));
		// Emoji conversion runs on the builder that already carries the colour spans.
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(mActivity, spannableStringBuilder);
		listHolder.comment_content_textview.setText(spannableString);
		listHolder.comment_time_time.setText(comment_time);
		// An own comment gets the delete label, light_gray text and the search_delete icon; any
		// other comment gets the comment label and the reply icon, with the text colour coming
		// from the fresh inflation.
		if (PhoneBaseUtil.getShareData(mActivity, "member_id").equals(
				String.valueOf(mData.get(position).get("remember_id")))) {
			listHolder.comment_reply_textview.setText("删除");
			listHolder.comment_reply_textview.setTextColor(mActivity
					.getResources().getColor(R.color.light_gray));
			ImageManager.from(mActivity).displayResoureImage(
					listHolder.comment_reply_imageview, R.drawable.search_delete);
		} else {
			listHolder.comment_reply_textview.setText("评论");
			ImageManager.from(mActivity).displayResoureImage(
					listHolder.comment_reply_imageview, R.drawable.reply);
		}
		// Listeners capture position and read mData only when tapped, so they act on whatever map
		// sits at that index at click time.
		listHolder.comment_header_imageview
				.setOnClickListener(new View.OnClickListener() {

					// is_teacher is compared with equals on the raw map value, so a missing key
					// throws NullPointerException; any value other than "0" opens the teacher
					// screen.
					@Override
					public void onClick(View v) {
						// 如果不是老师
						if (mData.get(position).get("is_teacher").equals("0")) {
							// 如果是自己
							if (String.valueOf(
									mData.get(position).get("remember_id"))
									.equals(PhoneBaseUtil
											.getShareData(mActivity,
													"member_id"))) {
								// The viewer's own avatar opens UserInfoActivity with no extras,
								// while the student and teacher screens get the author's id as the
								// member_id extra.
								Intent mine = new Intent(mActivity,
										UserInfoActivity.class);
								mActivity.startActivity(mine);
							} else {
								Intent student = new Intent(mActivity,
										StudentInfoActivity.class);
								student.putExtra("member_id",
										String.valueOf(mData.get(position)
												.get("remember_id")));
								mActivity.startActivity(student);
							}
						} else {
							Intent teacher = new Intent(mActivity,
									TeacherInfoActivity.class);
							teacher.putExtra("member_id",
									String.valueOf(mData.get(position).get("remember_id")));
							mActivity.startActivity(teacher);
						}
					}
				});
		listHolder.comment_reply_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the own-comment test at tap time, so the action matches the label that
				// was shown.
				if (PhoneBaseUtil.getShareData(mActivity, "member_id").equals(
						String.valueOf(mData.get(position).get("remember_id")))) {
					// For an own comment, only the tid goes to the handler, with what 1002.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("tid", String.valueOf(mData.get(position)
							.get("tid")));
					message.setData(bundle);
					message.what = 1002;
					mHandler.sendMessage(message);
				} else {
					// For someone else's comment, the bundle carries the tid, the author's
					// remember_id, the original message, the nickname and reply_type "2", with
					// what 1000.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("tid", String.valueOf(mData.get(position)
							.get("tid")));
					bundle.putString("remember_id",
							String.valueOf(mData.get(position).get("remember_id")));
					bundle.putString("reply_messege",
							String.valueOf(mData.get(position).get("message")));
					bundle.putString("nickname",
							String.valueOf(mData.get(position).get("nickname")));
					bundle.putString("reply_type", "2");
					message.setData(bundle);
					message.what = 1000;
					mHandler.sendMessage(message);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the eight child views looked up once per inflation, including the pendant image.
	 */
	private class ListHolder {

		private ImageView comment_header_imageview;
		private TextView comment_name_textview;
		private TextView comment_content_textview;
		private TextView comment_time_time;
		private LinearLayout comment_reply_layout;
		private TextView comment_reply_textview;
		private ImageView comment_reply_imageview;
		private ImageView pendant_imageview;//挂件
	}
}
