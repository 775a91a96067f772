/*
 * Shows one row per subject with the map's "subject" text and an icon chosen by that text. getView
 * inflates a row once and keeps its text and image views in a ListHolder set as the view tag. On
 * every call it sets the text, then compares the subject against a fixed set of names to pick a
 * drawable.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;

import java.util.HashMap;
import java.util.List;

public class PracticeSubjectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mData;
    private Activity mActivity;
    public PracticeSubjectAdapter(Activity activity,List<HashMap<String,String>> data){
        mActivity = activity;
        mData = data;
        mInflater=LayoutInflater.from(mActivity);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map, so it gives no entry data.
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
            // A row is inflated only when no recycled view is passed in; later calls reuse the
            // tagged view and its holder.
            convertView=mInflater.inflate(R.layout.subject_new_item,null);
            listHolder.subject_textview = (TextView)convertView.findViewById(R.id.subject_textview);
            listHolder.subject_imageview = (ImageView)convertView.findViewById(R.id.subject_imageview);
            convertView.setTag(listHolder);
        }else{
            listHolder = (ListHolder)convertView.getTag();
        }
        // String.valueOf shows a missing subject as "null". The checks below call equals on the
        // literal, so a null subject reaches the last branch without error.
        listHolder.subject_textview.setText(String.valueOf(mData.get(position).get("subject")));
        // Icons are picked by exact match on the subject text. A name matching none of these
        // branches shows no icon. Adding a subject means adding a branch here and a drawable.
        if("全部".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.all_item);
        }else if("语文".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.chinese_item);
        }else if("数学".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.math_item);
        }else if("英语".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.english_item);
        }else if("物理".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.physical_item);
        }else if("化学".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.chemistry_item);
        }else if("生物".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.biology_item);
        }else if("政治".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.policical_item);
        }else if("历史".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.history_item);
        }else if("地理".equals(mData.get(position).get("subject"))){
            listHolder.subject_imageview.setImageResource(R.drawable.geography_item);
        }else{
            // Clearing is needed because a recycled row keeps its ImageView, which would otherwise
            // still show the icon of the subject it held before.
            listHolder.subject_imageview.setImageDrawable(null);
        }
        return convertView;
    }
    private class ListHolder{
        private ImageView subject_imageview;
        private TextView subject_textview;
    }
}
