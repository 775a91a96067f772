/*
 * Shows book cover tiles two per row, each with a square image and a title, and routes a tap
 * either to SpecialSubjectListActivity or to a Handler message, depending on
 * GradeSpecialActivity.videoType. The constructor sizes the tiles once from the screen width;
 * getCount halves the list size, and getView maps row p to entries 2p and 2p+1. Each slot is
 * filled in its own try block, where an index past the list end hides that slot instead of failing
 * the row. Views are recycled through a ListHolder kept on the view tag.
 */
package com.zalrelia.yunma.adapter.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.special.GradeSpecialActivity;
import com.zalrelia.yunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SpecialBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HashMap<String, Object>> mData;
    private Activity mActivity;
    /**
     * Supplied by the caller; it receives a message with what 1000 when a tile is tapped while
     * videoType is not 1.
     */
    private Handler mHandler;
    /**
     * A single square LayoutParams instance, built in the constructor, is set on both image views
     * of every row.
     */
    private LinearLayout.LayoutParams imageviewParams;
    private int imageViewWidth = 0;
    public SpecialBookAdapter(Activity activity, List<HashMap<String, Object>> data, Handler handler) {
        mActivity = activity;
        mData = data;
        mHandler = handler;
        inflater = LayoutInflater.from(mActivity);
        DisplayMetrics dm = new DisplayMetrics();
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus the pixel value DensityUtil.dipToPx returns for 50, split between two
        // tiles. A 1080 px screen with 150 px of margin gives (1080 - 150) / 2 = 465 px per tile,
        // and integer division drops any odd pixel.
        imageViewWidth = (screenWidth - DensityUtil.dipToPx(mActivity, 50.0F)) / 2;
        imageviewParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
    }

    @Override
    public int getCount() {
        // Rounds half the size: 5 books give round(2.5) = 3 rows, the third showing book 4 and a
        // hidden second slot; 6 books give 3 rows; 0 give none.
        return Math.round((float) (mData.size() / 2.0));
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
        if (convertView == null) {
            listHolder = new ListHolder();
            convertView = inflater.inflate(R.layout.books_list_image_format_item, null);
            listHolder.books_list_image_format_item_linearlayout1 = (LinearLayout) convertView.findViewById(R.id.books_list_image_format_item_linearlayout1);
            listHolder.books_list_image_format_item_imageview1 = (ImageView) convertView.findViewById(R.id.books_list_image_format_item_imageview1);
            listHolder.books_list_image_format_item_textview1 = (TextView) convertView.findViewById(R.id.books_list_image_format_item_textview1);
            listHolder.books_list_image_format_item_linearlayout2 = (LinearLayout) convertView.findViewById(R.id.books_list_image_format_item_linearlayout2);
            listHolder.books_list_image_format_item_imageview2 = (ImageView) convertView.findViewById(R.id.books_list_image_format_item_imageview2);
            listHolder.books_list_image_format_item_textview2 = (TextView) convertView.findViewById(R.id.books_list_image_format_item_textview2);
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }
        final int firstIndex = position * 2;
        final int secIndex = position * 2 + 1;
        try {
            // The slot is made visible first because a recycled row may have had it hidden by the
            // catch below while showing an earlier row.
            listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.VISIBLE);
            listHolder.books_list_image_format_item_imageview1.setLayoutParams(imageviewParams);
            // The tile width is passed as both width and height, to match the square params set
            // just above.
            ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview1, String.valueOf(mData.get(firstIndex).get("imgurl")), R.drawable.loading_image, imageViewWidth, imageViewWidth);
            listHolder.books_list_image_format_item_textview1.setText(String.valueOf(mData.get(firstIndex).get("title")));
            // The listener uses these bind-time copies, so a tap does not read mData again.
            final String all_info_id_one=mData.get(firstIndex).get("all_info_id").toString();
            final String info_id_one=mData.get(firstIndex).get("info_id").toString();
            final String topic_one = mData.get(firstIndex).get("topic").toString();
            final String title_one = String.valueOf(mData.get(firstIndex).get("title"));
            listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //videoType 1 opens the subject list, other types are passed to the handler
                    if (GradeSpecialActivity.videoType==1){
                        // videoType is a static field read when the tap happens, not when the row
                        // is bound, so a change after binding takes effect on the next tap.
                        Intent intent=new Intent(mActivity,SpecialSubjectListActivity.class);
                        intent.putExtra("all_info_id", all_info_id_one);
                        intent.putExtra("info_id", info_id_one);
                        intent.putExtra("topic",topic_one);
                        intent.putExtra("title",title_one);
                        mActivity.startActivity(intent);
                    }else{
                        Message msg = new Message();
                        // The handler gets what 1000 and the entry's info_id as obj; the other
                        // three values are used only by the intent branch.
                        msg.what = 1000;
                        msg.obj = info_id_one;
                        mHandler.sendMessage(msg);
                    }
                }

            });

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // For a list unchanged since getCount ran, firstIndex is always in range, so this runs
            // only if the list has since lost entries. The slot is hidden, and its listener is
            // replaced with one that does nothing, dropping the previous entry's action.
            listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.INVISIBLE);
            listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // The two slots are handled independently, so an exception in the first does not stop the
        // second from being filled.
        try {
            listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.VISIBLE);
            listHolder.books_list_image_format_item_imageview2.setLayoutParams(imageviewParams);
            ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview2, String.valueOf(mData.get(secIndex).get("imgurl")), R.drawable.loading_image, imageViewWidth, imageViewWidth);
            listHolder.books_list_image_format_item_textview2.setText(String.valueOf(mData.get(secIndex).get("title")));
            final String all_info_id_two=mData.get(secIndex).get("all_info_id").toString();
            final String info_id_two=mData.get(secIndex).get("info_id").toString();
            final String topic_two = mData.get(secIndex).get("topic").toString();
            final String title_two = String.valueOf(mData.get(secIndex).get("title"));
            listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //videoType 1 opens the subject list, other types are passed to the handler
                    if (GradeSpecialActivity.videoType==1){
                        Intent intent=new Intent(mActivity,SpecialSubjectListActivity.class);
                        intent.putExtra("all_info_id", all_info_id_two);
                        intent.putExtra("info_id", info_id_two);
                        intent.putExtra("topic",topic_two);
                        intent.putExtra("title",title_two);
                        mActivity.startActivity(intent);
                    }else{
                        Message msg = new Message();
                        msg.what = 1000;
                        msg.obj = info_id_two;
                        mHandler.sendMessage(msg);
                    }
                }
            });

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // This is the usual path for the last row of an odd-length list: secIndex equals the
            // size, get throws, and the second slot is hidden with a do-nothing listener in place
            // of the previous entry's.
            listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.INVISIBLE);
            listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return convertView;
    }
    class ListHolder {
        LinearLayout books_list_image_format_item_linearlayout1;
        ImageView books_list_image_format_item_imageview1;
        TextView books_list_image_format_item_textview1;
        LinearLayout books_list_image_format_item_linearlayout2;
        ImageView books_list_image_format_item_imageview2;
        TextView books_list_image_format_item_textview2;
    }
}
