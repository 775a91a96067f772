/*
 * Shows a popup that lists the available download qualities as rows, lets the user tick one, and
 * starts the download on confirm. The constructor builds everything: it inflates the layout, adds
 * one row per map in downloadMessage and wires the listeners. Row clicks record the chosen
 * position in selectIndex, and the confirm button reads it. A choice whose downloadPotency is
 * "question" starts DownloadService directly. Any other choice is announced as a broadcast for a
 * receiver to handle.
 */
package com.zalrelia.yunma.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.service.DownloadService;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadChooseWindow extends PopupWindow {

	private View mMenuView;
	/**
	 * Position in downloadMessage of the ticked row; -1 means nothing is chosen yet, and the
	 * confirm button refuses to proceed in that state.
	 */
	private int  selectIndex=-1;
	/**
	 * One tick image per row, in row order, so a click can clear every other row's mark.
	 */
	private List<ImageView> imageviews;
	
	
	@SuppressLint("InflateParams")
	public DownloadChooseWindow(final Context context,final List<Map<String,Object>> downloadMessage,String imageurl,final String downloadName) {
		super(context);
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView =inflater.inflate(R.layout.layout_dialog_downloadchoose, null);
		
		ImageView layout_dialog_downloadchoose_imageview=(ImageView)mMenuView.findViewById(R.id.layout_dialog_downloadchoose_imageview);
		TextView layout_dialog_downloadchoose_bookname_textview=(TextView)mMenuView.findViewById(R.id.layout_dialog_downloadchoose_bookname_textview);
		LinearLayout layout_dialog_download_definition_linearlayout=(LinearLayout)mMenuView.findViewById(R.id.layout_dialog_download_definition_linearlayout);
		TextView layout_dialog_download_textview=(TextView)mMenuView.findViewById(R.id.layout_dialog_download_textview);
		
		
		// Only an empty url hides the cover; a null url fails this equals check and still goes to
		// displayImage.
		if(!"".equals(imageurl))
		   ImageManager.from(context).displayImage(layout_dialog_downloadchoose_imageview, imageurl, R.drawable.loading_image,layout_dialog_downloadchoose_imageview.getWidth(),layout_dialog_downloadchoose_imageview.getHeight());
		else
		   layout_dialog_downloadchoose_imageview.setVisibility(View.GONE);
		
		layout_dialog_downloadchoose_bookname_textview.setText(downloadName);
		

		// With a null or empty list no rows are added, so selectIndex stays -1 and confirm only
		// ever shows the prompt toast.
		if(downloadMessage!=null&&downloadMessage.size()>0){
			imageviews=new ArrayList<ImageView>();
			for(int i=0,m=downloadMessage.size();i<m;i++){
				
				// Copied into a final local so each row's listener keeps its own position.
				final int index=i;
				View choose_definition_item =inflater.inflate(R.layout.choose_definition_item, null);
				RelativeLayout layout_dialog_download_definition_relativelayout=(RelativeLayout)choose_definition_item.findViewById(R.id.layout_dialog_download_definition_relativelayout);
				
				TextView layout_dialog_download_definition_textview=(TextView)choose_definition_item.findViewById(R.id.layout_dialog_download_definition_textview);
				final ImageView layout_dialog_download_definition_imageview=(ImageView)choose_definition_item.findViewById(R.id.layout_dialog_download_definition_imageview);
				
				imageviews.add(layout_dialog_download_definition_imageview);
				
				try{
				    // Builds the label as definition, left bracket, formatted size, right bracket;
				    // videoSize goes through String.valueOf, so a missing size becomes "null" and
				    // fails to parse.
				    layout_dialog_download_definition_textview.setText(downloadMessage.get(i).get("definition")+""+context.getString(R.string.brackets_left)+Util.formatFileSize(Long.valueOf(String.valueOf(downloadMessage.get(i).get("videoSize"))))+context.getString(R.string.brackets_right));
				}catch(NumberFormatException e){
					e.printStackTrace();
					// When the size can't be parsed, the row shows just the definition without a
					// size.
					layout_dialog_download_definition_textview.setText(String.valueOf(downloadMessage.get(i).get("definition")));
				}
				layout_dialog_download_definition_relativelayout.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
					public void onClick(View v) {
	    				
	    				// Clearing every row before marking this one keeps at most one row ticked
	    				// at a time.
	    				for(int j=0;j<imageviews.size();j++){
	    					imageviews.get(j).setBackgroundColor(Color.TRANSPARENT);
	    				}
	    				layout_dialog_download_definition_imageview.setBackgroundResource(R.drawable.download_select_icon);
	    				selectIndex=index;
					}
				});
				layout_dialog_download_definition_linearlayout.addView(choose_definition_item);
			}
		}
	
		layout_dialog_download_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(selectIndex==-1){
					Toast.makeText(context,context.getString(R.string.please_choose_definition),Toast.LENGTH_SHORT).show();
				}
				else{
					Bundle bundle=new Bundle();
					// The service reads these extras by key, so a renamed key here must be renamed
					// there too, including "quesitionId" as spelled.
					if("question".equals(String.valueOf(downloadMessage.get(selectIndex).get("downloadPotency")))){
						  bundle.putString("quesitionId", String.valueOf(downloadMessage.get(selectIndex).get("quesitionId")));  
						  bundle.putString("videoSize", String.valueOf(downloadMessage.get(selectIndex).get("videoSize")));
						  bundle.putString("videoName",String.valueOf(downloadMessage.get(selectIndex).get("videoName")));
						  bundle.putString("downurl", String.valueOf(downloadMessage.get(selectIndex).get("downurl")));
						  bundle.putString("bookName", downloadName);
						  bundle.putString("definition", String.valueOf(downloadMessage.get(selectIndex).get("definition")));
						  bundle.putString("downloadPotency", String.valueOf(downloadMessage.get(selectIndex).get("downloadPotency")));
						  bundle.putString("questionContent", String.valueOf(downloadMessage.get(selectIndex).get("questionContent")));
						  bundle.putString("bookId", String.valueOf(downloadMessage.get(selectIndex).get("bookId")));
						  
						  Intent intent=new Intent(context,DownloadService.class);
						  intent.putExtras(bundle);
						  context.startService(intent);
					}
					else{
						// Non-question downloads pass only the definition and its value, leaving
						// the actual download to whoever listens for this action.
						Intent intent = new Intent("action_video_download");
						intent.putExtra("definition", String.valueOf(downloadMessage.get(selectIndex).get("definition")));
						intent.putExtra("definitionValue", String.valueOf(downloadMessage.get(selectIndex).get("definitionValue")));
						context.sendBroadcast(intent);
					}
					// Reached only after a choice, so the no-choice toast leaves the popup open.
					dismiss();
				}
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives input such as the back key instead of the window behind
		// it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				
				// Top edge of the visible panel, in the same coordinates as event.getY() on the
				// root view.
				int height = mMenuView.findViewById(R.id.downloadchoose_linearlayout).getTop();
				
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing above the panel closes it; with the panel top at 400 px, a release
					// at y=250 dismisses and one at y=600 does nothing.
					if (y < height) {
						dismiss();
					}
				}
				
				// Consumes every touch that reaches the root, so touches are not passed on to
				// anything under the popup; clicks that the rows and button handle themselves do
				// not arrive here.
				return true;
			}
		});
	}
}
