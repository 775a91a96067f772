/*
 * Shows one row per book map: a cover image loaded through ImageManager from "img_url", the
 * "title", the "name" after a fixed subject label, and the "clickno" count before a fixed suffix.
 * Each row's views are found once and kept in a ListHolder on the view tag, and recycled rows are
 * rebound in place.
 */
package com.zalrelia.yunma.adapter.special;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SpecialSubjectListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HashMap<String,Object>> mData;
    private Activity mActivity;
    public SpecialSubjectListAdapter(Activity activity,List<HashMap<String,Object>> data){
        mActivity = activity;
        mData = data;
        inflater=LayoutInflater.from(mActivity);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder listHolder = null;
        if(convertView==null){
            listHolder=new ListHolder();
            convertView=inflater.inflate(R.layout.special_subject_list_item,null);
            listHolder.book_cover_imageview = (ImageView)convertView.findViewById(R.id.book_cover_imageview);
            listHolder.book_title_textview = (TextView)convertView.findViewById(R.id.book_title_textview);
            listHolder.subject_textview = (TextView)convertView.findViewById(R.id.subject_textview);
            listHolder.num_textview = (TextView)convertView.findViewById(R.id.num_textview);
            convertView.setTag(listHolder);
        }else{
            listHolder = (ListHolder)convertView.getTag();
        }
        // The size passed is the cover view's current width and height, which are 0 for a row
        // inflated in this call because it has not been laid out yet.
        ImageManager.from(mActivity).displayImage(listHolder.book_cover_imageview,String.valueOf(mData.get(position).get("img_url")),R.drawable.loading_image,listHolder.book_cover_imageview.getWidth(),listHolder.book_cover_imageview.getHeight());
        listHolder.book_title_textview.setText(String.valueOf(mData.get(position).get("title")));
        listHolder.subject_textview.setText("科目："+mData.get(position).get("name"));
        // The count is joined as text without formatting: clickno 35 gives "35人在学", and a missing
        // key gives "null人在学".
        listHolder.num_textview.setText(mData.get(position).get("clickno")+"人在学");
        return convertView;
    }
    private class ListHolder{
        private ImageView book_cover_imageview;
        private TextView book_title_textview;
        private TextView subject_textview;
        private TextView num_textview;
    }
}
