/*
 * Shows a list of books two to a row, each slot holding a square cover image and the book's name.
 * The row count is half the book count rounded up, and getView maps row p to books 2p and 2p+1,
 * hiding the second slot when there is no book for it. The constructor works out the square size
 * once from the screen width, and every cover uses it. Tapping a slot shows a short toast for a
 * book whose image URL contains "uping.jpg"; for any other book it posts a message with what 1000
 * and the book's id to the handler passed in, which decides what happens next.
 */
package com.zalrelia.yunma.adapter.synchronousproject;

import android.app.Activity;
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
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.List;

/** 
 * @ClassName: SynchronousProjectAdapter
 * @Description: 课本列表适配器
 */
public class SynchronousProjectAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Receives a message with what 1000 and the tapped book's id as obj, for each tap on a slot
	 * that passes the "uping.jpg" check.
	 */
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so getCount and getView always read the list's current
	 * contents.
	 */
	private List<BookBean> mData;
	/**
	 * Side in pixels of each square cover, set once in the constructor.
	 */
	private int imageViewWidth = 0;
	/**
	 * One LayoutParams object applied to every cover view, fixing each to imageViewWidth by
	 * imageViewWidth.
	 */
	private LinearLayout.LayoutParams imageviewParams;
	/** 
	* @Description 课本列表适配器构造函数
	* @param activity
	* @param list
	* @param handler
	 */
	public SynchronousProjectAdapter(Activity activity, List<BookBean> list,
			Handler handler) {
		mActivity = activity;
		mData = list;
		mHandler = handler;
		mInflater = LayoutInflater.from(mActivity);
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		// Half of the screen width after taking off the pixel value DensityUtil returns for 15,
		// using integer division; e.g. a 1080 px screen with 45 px taken off gives (1080 - 45) / 2
		// = 517.
		imageViewWidth = (width - DensityUtil.dipToPx(mActivity, 15)) / 2;
		imageviewParams = new LinearLayout.LayoutParams(imageViewWidth,imageViewWidth);
	}
	// 每行显示两本书
	@Override
	public int getCount() {
		// Rounds half the book count up: 5 books give 2.5, which rounds to 3 rows, 4 books give
		// exactly 2, and an empty list gives 0.
		return Math.round((float) (mData.size() / 2.0));
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListHodler listHodler = null;
		
		if (null == convertView){

			listHodler=new ListHodler();
			convertView = mInflater.inflate(R.layout.synchronous_project_item, null);
			listHodler.synchronous_project_item_shadow_imageview=(ImageView) convertView.findViewById(R.id.synchronous_project_item_shadow_imageview);
			listHodler.synchronous_project_item1_linearlayout=(LinearLayout) convertView.findViewById(R.id.synchronous_project_item1_linearlayout);
			listHodler.synchronous_project_item1_textview=(TextView) convertView.findViewById(R.id.synchronous_project_item1_textview);
			listHodler.synchronous_project_item1_imageview=(ImageView) convertView.findViewById(R.id.synchronous_project_item1_imageview);
			listHodler.synchronous_project_item2_linearlayout=(LinearLayout) convertView.findViewById(R.id.synchronous_project_item2_linearlayout);
			listHodler.synchronous_project_item2_textview=(TextView) convertView.findViewById(R.id.synchronous_project_item2_textview);
			listHodler.synchronous_project_item2_imageview=(ImageView) convertView.findViewById(R.id.synchronous_project_item2_imageview);

			convertView.setTag(listHodler);

		}else {
			// A recycled row keeps the holder from its first inflation, along with the visibility
			// and listeners its last binding left.
			listHodler=(ListHodler) convertView.getTag();
		}
		ImageManager.from(mActivity).displayResoureImage(listHodler.synchronous_project_item_shadow_imageview,
				R.drawable.synchronous_shadow);
		// Row p covers books 2p and 2p+1; because getCount rounds up, firstIndex is always inside
		// the list, but in a five-book list row 2 gives secIndex 5, which does not exist and is
		// handled below.
		final int firstIndex = position*2;
		final int secIndex = position*2+1;

		listHodler.synchronous_project_item1_textview.setText(mData.get(firstIndex).getName());
		listHodler.synchronous_project_item1_imageview.setLayoutParams(imageviewParams);	
		ImageManager.from(mActivity).displayImage(listHodler.synchronous_project_item1_imageview,
				mData.get(firstIndex).getImageUrl(), R.drawable.loading_image, imageViewWidth, imageViewWidth);
		// The listener is replaced on every bind so a recycled row never keeps the previous book's
		// index.
		listHodler.synchronous_project_item1_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The URL is read at tap time; entries containing "uping.jpg" are not opened and
				// only show a toast.
				if (mData.get(firstIndex).getImageUrl().indexOf("uping.jpg")>=0) {
					Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
				} else {
					Message msg=new Message();
					msg.what=1000;
					msg.obj=mData.get(firstIndex).getId();
					mHandler.sendMessage(msg);
				}

				
			}
		});
		// Visibility is set back to VISIBLE because a recycled row may have had its second slot
		// hidden by an earlier binding of an odd-length final row.
		if (secIndex<mData.size()) {
			listHodler.synchronous_project_item2_textview.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_imageview.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_linearlayout.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_textview.setText(mData.get(secIndex).getName());
			listHodler.synchronous_project_item2_imageview.setLayoutParams(imageviewParams);
			ImageManager.from(mActivity).displayImage(listHodler.synchronous_project_item2_imageview,
					mData.get(secIndex).getImageUrl(), R.drawable.loading_image,imageViewWidth, imageViewWidth );
			listHodler.synchronous_project_item2_linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (mData.get(secIndex).getImageUrl().indexOf("uping.jpg")>=0) {
						Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
					} else {

						Message msg=new Message();
						msg.what=1000;
						msg.obj=mData.get(secIndex).getId();
						mHandler.sendMessage(msg);
					}
				}
			});
		}else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a lone first book keeps
			// its place and width.
			listHodler.synchronous_project_item2_textview.setVisibility(View.INVISIBLE);
			listHodler.synchronous_project_item2_imageview.setVisibility(View.INVISIBLE);
			listHodler.synchronous_project_item2_linearlayout.setVisibility(View.INVISIBLE);
			// Swaps in a do-nothing listener so the hidden slot of a recycled row cannot still
			// open the book it showed before.
			listHodler.synchronous_project_item2_linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		return convertView;
	}
	/**
	 * Stored as the row view's tag so the seven child views are looked up only once per inflation.
	 */
	class ListHodler {
		private ImageView synchronous_project_item_shadow_imageview;
		private LinearLayout synchronous_project_item1_linearlayout;
		private TextView synchronous_project_item1_textview;
		private ImageView synchronous_project_item1_imageview;
		private LinearLayout synchronous_project_item2_linearlayout;
		private TextView synchronous_project_item2_textview;
		private ImageView synchronous_project_item2_imageview;
	}

}
