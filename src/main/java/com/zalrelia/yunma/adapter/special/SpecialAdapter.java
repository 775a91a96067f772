/*
 * Shows one row per topic map: a cover image loaded through ImageManager, the title and content
 * text, and grade and subject lines, each built from a string-resource label plus the map value.
 * Views are found once at inflation and kept in a ListHolder on the view tag, so recycled rows
 * skip the lookups.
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

public class SpecialAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Values are Objects; every use below turns them into text with String.valueOf or string
     * concatenation.
     */
    private List<HashMap<String,Object>> mData;
    private Activity mActivity;
    public SpecialAdapter(Activity activity,List<HashMap<String,Object>> data){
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
            convertView=inflater.inflate(R.layout.special_item,null);
            listHolder.cover_imageview = (ImageView)convertView.findViewById(R.id.cover_imageview);
            listHolder.title_textview = (TextView)convertView.findViewById(R.id.title_textview);
            listHolder.content_textview = (TextView)convertView.findViewById(R.id.content_textview);
            listHolder.grade_textview = (TextView)convertView.findViewById(R.id.grade_textview);
            listHolder.subject_textview = (TextView)convertView.findViewById(R.id.subject_textview);
            convertView.setTag(listHolder);
        }else{
            listHolder = (ListHolder)convertView.getTag();
        }
        // The size passed is the image view's current width and height; a row inflated in this
        // same call has not been laid out yet, so both are 0 for it. R.drawable.loading_image is
        // passed as the placeholder while the "cover" URL loads.
        ImageManager.from(mActivity).displayImage(listHolder.cover_imageview, String.valueOf(mData.get(position).get("cover")), R.drawable.loading_image, listHolder.cover_imageview.getWidth(), listHolder.cover_imageview.getHeight());
        listHolder.title_textview.setText(String.valueOf(mData.get(position).get("title")));
        listHolder.content_textview.setText(String.valueOf(mData.get(position).get("content")));
        // Concatenating the Object value calls its toString, so a missing grade or subject shows
        // as "null" after the label.
        listHolder.grade_textview.setText(mActivity.getResources().getString(R.string.grade)+mData.get(position).get("grade"));
        listHolder.subject_textview.setText(mActivity.getResources().getString(R.string.subject)+mData.get(position).get("subject"));
        return convertView;
    }
    private class ListHolder{
        private ImageView cover_imageview;
        private TextView title_textview;
        private TextView content_textview;
        private TextView grade_textview;
        private TextView subject_textview;
    }
}
