/*
 * Shows a dialog with a remote image and a close button. Tapping the image opens one of three
 * activities chosen by jump_type, passes the target as the "url" extra, and then closes the
 * dialog. The close button or the image is the only way out, because back and outside touches are
 * disabled.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.activity.web.PointsWebActivity;
import com.zalrelia.yunma.util.ImageManager;

public class NewMsgDialog extends AlertDialog{
    
	private ImageView pop_imageview;
	private ImageView pop_dismiss;
	
	private String image_url; //图片地址
	private String jump_type; //跳转类型 zt为专题 zsd为知识点 其他跳转到webview
	private String jump_content; //跳转内容
	/**
	 * When false, onCreate sets the window's dim amount to zero so the screen behind stays
	 * undimmed.
	 */
	private boolean IsShowBg; //是否显示灰色背景
	
	public NewMsgDialog(Context context,String img_url,String url,String type,boolean IsShowBg) {
		super(context);
		this.image_url=img_url;
		this.jump_type=type;
		this.jump_content=url;
		this.IsShowBg=IsShowBg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmsg_popwindow_layout);
		
		pop_dismiss=(ImageView)findViewById(R.id.pop_dismiss);
		pop_imageview=(ImageView)findViewById(R.id.pop_imageview);
		
		if(!IsShowBg){
			Window mWindow = getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();  
	        lp.dimAmount =0f; 
		}
		
		pop_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageManager.from(getContext()).displayImage(pop_imageview, image_url, R.drawable.load_image_show, pop_imageview.getWidth(), pop_imageview.getHeight());
		pop_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // jump_type must be non-null because equals is called on it; any value other than
			    // "zt" or "zsd", including an empty string, goes to PointsWebActivity.
			    if(jump_type.equals("zt")){
			    	Intent intent=new Intent(getContext(),WebVideoPageActivity.class);
			    	intent.putExtra("url", jump_content);
			    	getContext().startActivity(intent);
			    }else if(jump_type.equals("zsd")){
			    	Intent intent=new Intent(getContext(),KnowLedgeVideoPlayerActivity.class);
			    	intent.putExtra("url", jump_content);
			    	getContext().startActivity(intent);
			    }else{
			    	Intent intent=new Intent(getContext(),PointsWebActivity.class);
			    	intent.putExtra("url", jump_content);
			    	getContext().startActivity(intent);
			    }
			    // Closes the dialog after the activity is launched, so one tap both routes and
			    // closes.
			    dismiss();
			}
		});
		
	    setCanceledOnTouchOutside(false); 
		// With back disabled too, only the two image views can close the dialog.
		setCancelable(false);
	}
}
