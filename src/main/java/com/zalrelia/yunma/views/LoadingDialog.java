/*
 * Shows a loading spinner as a dialog that plays a 15-frame bitmap animation. onCreate builds the
 * frames from drawable resources through ImageManager, onStart starts the animation, and the
 * dialog's own dismiss listener stops it. onCreate runs before the first onStart, so the animation
 * exists by the time it is started. A touch outside does not close the dialog; cancelable is left
 * at its default.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.util.ImageManager;

public class LoadingDialog extends AlertDialog implements DialogInterface.OnDismissListener{
	
	private ImageView loading;
	private AnimationDrawable animation;
	/**
	 * Kept because the frames are loaded through ImageManager with this context and its resources.
	 */
	private Context mContext;
	public LoadingDialog(Context context) {
		super(context);
		mContext=context;
		// The dialog registers itself so that every dismiss path stops the animation; calling
		// setOnDismissListener again elsewhere would replace it and leave the animation running.
		setOnDismissListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();  
        // A dim amount of zero on the window attributes keeps the screen behind from being
        // darkened.
        lp.dimAmount =0f;  
		
		loading=(ImageView)findViewById(R.id.loading);
		
		// Fifteen frames of 100 ms each make one 1.5-second cycle; the drawable is not set to
		// one-shot, so it repeats.
		animation=new AnimationDrawable();  
		   
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image1)), 100);
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image2)), 100); 
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image3)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image4)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image5)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image6)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image7)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image8)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image9)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image10)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image11)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image12)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image13)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image14)), 100);
	    animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResoureImageBitmap(mContext.getResources(), R.drawable.loading_image15)), 100);
       
		// Set as the background, so it is the background that shows the animation frames.
		loading.setBackgroundDrawable(animation);  
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every show, so a dialog that is dismissed and shown again restarts the
		// animation.
		animation.start();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		animation.stop();
	}
}
