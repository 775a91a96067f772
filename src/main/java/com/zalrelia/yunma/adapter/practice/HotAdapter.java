/*
 * Shows a numbered list of search entries, one row per map, each row a single text view filled
 * from the map's "knowledge" value and colored by its position. getView inflates a row once, keeps
 * its text view in a ListHolder set as the view tag, and rebinds recycled rows from that holder.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.yunma.R;

import java.util.HashMap;
import java.util.List;

public class HotAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mData;
    private Activity mActivity;
    /**
     * getView indexes this array by row position, so rows 0 to 5 each get a color and the list
     * must hold no more than six items; the last three entries share one color.
     */
    private int[] colors = { R.color.hot_pink, R.color.hot_green,R.color.hot_blue,R.color.hot_gr_green,R.color.hot_gr_green,R.color.hot_gr_green};
    public HotAdapter(Activity activity,List<HashMap<String,String>> data){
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
            convertView=mInflater.inflate(R.layout.hotsearch_item,null);
            listHolder.hot_textview = (TextView)convertView.findViewById(R.id.hot_search_item_textview);
            convertView.setTag(listHolder);
        }else{
            listHolder = (ListHolder)convertView.getTag();
        }
        // position + 1 is added as ints before the string join, so row 0 with knowledge "X" reads
        // "1.X"; a missing key shows "null".
        listHolder.hot_textview.setText(position+1+"."+String.valueOf(mData.get(position).get("knowledge")));
        listHolder.hot_textview.setTextColor(mActivity.getResources().getColor(colors[position]));
        return convertView;
    }
    private class ListHolder{
        private TextView hot_textview;
    }
}
