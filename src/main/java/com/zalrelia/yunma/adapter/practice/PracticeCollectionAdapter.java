/*
 * Lays out favourites two per row: row p shows list entries 2p and 2p+1, each slot with its
 * "knowledge" title, its "count" inside a fixed label, and a tap that opens PracticeActivity.
 * getCount halves the list size, and getView maps the row to its two indexes. Each slot's tap
 * reads that entry's "url" and adds the user token from PhoneBaseUtil's shared data. Row views are
 * recycled through a ListHolder stored as the view tag.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.practice.PracticeActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.util.HashMap;
import java.util.List;

public class PracticeCollectionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mData;
    private Activity mActivity;
    public PracticeCollectionAdapter(Activity activity,List<HashMap<String,String>> data){
        mActivity = activity;
        mData = data;
        mInflater=LayoutInflater.from(mActivity);
    }
    @Override
    public int getCount() {
        // Halves the size and rounds half up: 4 entries give 2 rows, 5 give Math.round(2.5) = 3,
        // and 0 gives 0.
        return (int) Math.round(mData.size()/2.0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry's map.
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
            convertView=mInflater.inflate(R.layout.practice_collection_item,null);
            listHolder.first_knowledge_layout = (RelativeLayout)convertView.findViewById(R.id.first_knowledge_layout);
            listHolder.first_knowledge_textview = (TextView)convertView.findViewById(R.id.first_knowledge_textview);
            listHolder.first_knowledge_num_textview = (TextView)convertView.findViewById(R.id.first_knowledge_num_textview);
            listHolder.second_knowledge_layout = (RelativeLayout)convertView.findViewById(R.id.second_knowledge_layout);
            listHolder.second_knowledge_textview = (TextView)convertView.findViewById(R.id.second_knowledge_textview);
            listHolder.second_knowledge_num_textview = (TextView)convertView.findViewById(R.id.second_knowledge_num_textview);
            convertView.setTag(listHolder);
        }else{
            listHolder = (ListHolder)convertView.getTag();
        }
        // Row 2 covers entries 4 and 5. An entry must exist at secondPosition for every row
        // because it is read below without a bounds check. The list is therefore expected to have
        // even length, with a final entry whose knowledge is empty when only one slot of the last
        // row is real.
        final int firstPosition = position*2;
        final int secondPosition = position*2+1;
        listHolder.first_knowledge_textview.setText(String.valueOf(mData.get(firstPosition).get("knowledge")));
        listHolder.first_knowledge_num_textview.setText("共"+String.valueOf(mData.get(firstPosition).get("count"))+"题");
        // A new listener is set on each bind and captures this call's final indexes, so a recycled
        // row opens its current entry, not the one it showed before.
        listHolder.first_knowledge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity,PracticeActivity.class);
                // The token is appended with "&", so the stored url is expected to carry a query
                // string already. The token is read from shared data when the tap happens, not at
                // bind time.
                intent.putExtra("url",mData.get(firstPosition).get("url")+"&userToken="+PhoneBaseUtil.getShareData(mActivity,"user_token"));
                mActivity.startActivity(intent);
            }
        });
        // An empty "knowledge" marks an unused second slot: it is hidden, so that a reused row
        // shows and opens no earlier favourite there.
        boolean secondEmpty = "".equals(String.valueOf(mData.get(secondPosition).get("knowledge")));
        listHolder.second_knowledge_layout.setVisibility(secondEmpty ? View.INVISIBLE : View.VISIBLE);
        if(!secondEmpty){
            listHolder.second_knowledge_textview.setText(String.valueOf(mData.get(secondPosition).get("knowledge")));
            listHolder.second_knowledge_num_textview.setText("共"+String.valueOf(mData.get(secondPosition).get("count"))+"题");
            listHolder.second_knowledge_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mActivity,PracticeActivity.class);
                    intent.putExtra("url",mData.get(secondPosition).get("url")+"&userToken="+PhoneBaseUtil.getShareData(mActivity,"user_token"));
                    mActivity.startActivity(intent);
                }
            });
        }
        return convertView;
    }
    private class ListHolder{
        private RelativeLayout first_knowledge_layout;
        private TextView first_knowledge_textview;
        private TextView first_knowledge_num_textview;
        private RelativeLayout second_knowledge_layout;
        private TextView second_knowledge_textview;
        private TextView second_knowledge_num_textview;
    }
}
