/*
 * Shows the signed-in member's profile from shared preferences and lets the user edit the
 * nickname, sex, phone binding, school, grade, signature, avatar and header background. Row edits
 * only change the on-screen labels. Leaving through the back arrow or the Back key starts
 * commitRunnable, or uploadImageRunnable first when a new avatar was cropped, and that upload's
 * handler then starts commitRunnable. Network work runs on new threads and reports through
 * per-task Handlers, which finish the screen, show toasts or close the loading dialog on the main
 * thread. Pictures go from camera or gallery to a crop activity to onActivityResult, and request
 * codes tell the avatar and background flows apart; the signature and background are saved at once
 * instead of on leaving.
 */
package com.zalrelia.yunma.activity.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.activity.setting.BindPhoneNumber;
import com.zalrelia.yunma.activity.setting.ChangeBindPhone;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.FileUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.NetUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.SelectGradePopWindow;
import com.zalrelia.yunma.views.SelectPicPopupWindow;
import com.zalrelia.yunma.views.SelectSexPopWindow;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State shared between callbacks: headImg decides whether leaving uploads an avatar first, and
 * imagePath and imageBgPath carry the saved crop files to the upload threads.
 */
public class UserInfoActivity extends Activity {
	private ImageView back_imageview;
	private RoundImageView user_head_imageview;
	private LinearLayout nickname_linearlayout, sex_linearlayout,
			telephone_linearlayout, school_linearlayout, grade_linearlayout;
	private TextView nickname_textview, sex_textview, telephone_textview,
			school_textview, grade_textview, title_nickname_textview;
	private SelectSexPopWindow sexPopWindow;
	private SelectGradePopWindow gradePopWindow;
	private SelectPicPopupWindow photoPopupWindow, photoBgPopupWindow;
	/**
	 * Cropped avatar bitmap, null until setPicToView gets one; once it is non-null, back
	 * navigation runs uploadImageRunnable before the profile commit.
	 */
	private Bitmap headImg = null;
	/**
	 * Local path of the saved avatar crop, opened by uploadImageRunnable as the multipart file
	 * part.
	 */
	private String imagePath = "";
	/**
	 * Relative path returned by the avatar upload; the stored header preference is this value with
	 * the site prefix put in front.
	 */
	private String headImageUrl = "";
	private LoadingDialog dialog;
	private ImageView title_sex_imageview, pandent_imageview;
	private ImageView header_bg_imageview;
	private EditText signature_edittext;
	private TextView signature_textview;
	/**
	 * Screen width in pixels and the header height derived from it at 9:5 in onCreate; both are
	 * halved to size the background crop output.
	 */
	private int width, height;
	/**
	 * Cropped background bitmap set by setBgPicToView; imageBgPath below is where FileUtil saved
	 * it.
	 */
	private Bitmap headBgImg = null;
	private String imageBgPath = "";
	private String headImageBgUrl = "";
	private boolean isSetBg = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);

		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		user_head_imageview = (RoundImageView) findViewById(R.id.user_head_imageview);
		nickname_linearlayout = (LinearLayout) findViewById(R.id.nickname_linearlayout);
		sex_linearlayout = (LinearLayout) findViewById(R.id.sex_linearlayout);
		telephone_linearlayout = (LinearLayout) findViewById(R.id.telephone_linearlayout);
		school_linearlayout = (LinearLayout) findViewById(R.id.school_linearlayout);
		grade_linearlayout = (LinearLayout) findViewById(R.id.grade_linearlayout);
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		sex_textview = (TextView) findViewById(R.id.sex_textview);
		telephone_textview = (TextView) findViewById(R.id.telephone_textview);
		school_textview = (TextView) findViewById(R.id.school_textview);
		grade_textview = (TextView) findViewById(R.id.grade_textview);
		title_nickname_textview = (TextView) findViewById(R.id.title_nickname_textview);
		title_sex_imageview = (ImageView) findViewById(R.id.title_sex_imageview);
		pandent_imageview = (ImageView) findViewById(R.id.pandent_imageview);
		header_bg_imageview = (ImageView) findViewById(R.id.header_bg_imageview);//头像背景
		signature_edittext = (EditText) findViewById(R.id.signature_edittext);//签名输入框
		signature_textview = (TextView) findViewById(R.id.signature_textview);//签名展示
		// Dismissed by the commit, upload-failure and signature handlers, each checking isShowing
		// or isFinishing first.
		dialog = new LoadingDialog(this);
		
		title_nickname_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// member_id is read from preferences at tap time, not cached at creation.
				startActivity(new Intent(UserInfoActivity.this,TeacherInfoActivity.class).putExtra(
						"member_id", PhoneBaseUtil.getShareData(UserInfoActivity.this, "member_id")));
			}
		});
		
		WindowManager wm = this.getWindowManager();
		// Raw display width in pixels, used both for the header layout and for the background crop
		// size.
		width = wm.getDefaultDisplay().getWidth();
		// Integer division runs first: a 1080-pixel width gives 1080 / 9 = 120, then 120 * 5 =
		// 600; a width of 1078 gives 119 * 5 = 595, so up to 8 pixels of width are dropped before
		// scaling.
		height = (width / 9) * 5 ;
		 RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				 width, height);
		// Forces the header background to full width at 9:5, the same ratio startBgPhotoZoom asks
		// the crop activity for, so a cropped background fills it without distortion.
		header_bg_imageview.setLayoutParams(params);
		// 设置数据
		nickname_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "nickname"));
		title_nickname_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "nickname"));
		sex_textview.setText(PhoneBaseUtil.getShareData(UserInfoActivity.this,
				"sex"));
		// Only an exact match with the sex_man string shows the boy badge; any other stored value,
		// including an empty one, falls through to the girl badge.
		if (getResources().getString(R.string.sex_man).equals(
				PhoneBaseUtil.getShareData(UserInfoActivity.this, "sex"))) {
			ImageManager.from(UserInfoActivity.this)
					.displayResoureImage(title_sex_imageview,
							R.drawable.cicle_boy);
		} else {
			ImageManager.from(UserInfoActivity.this).displayResoureImage(
					title_sex_imageview, R.drawable.cicle_girl);
		}
		telephone_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "phone_number"));
		school_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "school"));
		grade_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "grade"));
		signature_textview.setText(PhoneBaseUtil.getShareData(
				UserInfoActivity.this, "signature"));
		// The sizes passed are whatever the views report during onCreate, before the first layout
		// pass; main_no_face is the placeholder when the stored header URL cannot be shown.
		ImageManager.from(this).displayImage(user_head_imageview,
				PhoneBaseUtil.getShareData(UserInfoActivity.this, "header"),
				R.drawable.main_no_face, user_head_imageview.getWidth(),
				user_head_imageview.getHeight());
		// An empty header_bg preference means no background has been uploaded yet, so the bundled
		// drawable is shown instead of loading a URL.
		if("".equals(PhoneBaseUtil.getShareData(UserInfoActivity.this,
				"header_bg"))){
			header_bg_imageview.setImageResource(R.drawable.header_bg);
			}else{
				ImageManager.from(this).displayImage(header_bg_imageview,
						PhoneBaseUtil.getShareData(UserInfoActivity.this,
								"header_bg"), R.drawable.main_no_face,
						header_bg_imageview.getWidth(),
						header_bg_imageview.getHeight());
			}
		// The pendant badge is shown only for a non-empty stored value; otherwise the view is set
		// to GONE so it takes no layout space.
		if (!PhoneBaseUtil.getShareData(UserInfoActivity.this, "pendant").equals("") && PhoneBaseUtil.getShareData(UserInfoActivity.this, "pendant") != null) {
			ImageManager.from(this).displayImage(pandent_imageview,
					PhoneBaseUtil.getShareData(UserInfoActivity.this, "pendant"),
					R.drawable.main_no_face, pandent_imageview.getWidth(),
					pandent_imageview.getHeight());
		}else {
			pandent_imageview.setVisibility(View.GONE);
		}
		// 注册广播接收者，监听是否换绑手机成功
		IntentFilter filter = new IntentFilter();
		// The receiver refreshes the phone row after the bind-change screens report success; it
		// stays registered until onDestroy, so it also fires while those screens are in front.
		filter.addAction("action_change_phone_success");
		registerReceiver(receiver, filter);
		
		//注册广播,监听是否退出应用
		IntentFilter exitFilter = new IntentFilter();
		// The exit receiver closes this screen when the app-wide exit broadcast arrives, without
		// committing any edits.
		exitFilter.addAction("exit_app_action");
		registerReceiver(exitReceiver, exitFilter);
		// 返回
		back_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null headImg means a new avatar was cropped during this visit, so the
				// image is uploaded first and its success handler starts the profile commit;
				// otherwise the labels are committed directly. The screen is closed by those
				// handlers, not here.
				if (headImg == null) {
					new Thread(commitRunnable).start();
				} else {
					new Thread(uploadImageRunnable).start();
				}
			}
		});
		// 设置头像
		user_head_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on each tap, and photoClickListener dismisses it through
				// this field, so the field must point at the popup being shown.
				photoPopupWindow = new SelectPicPopupWindow(UserInfoActivity.this,
						photoClickListener);
				photoPopupWindow.showAtLocation(user_head_imageview,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// 修改昵称
		nickname_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						InfoEditActivity.class);
				// InfoEditActivity receives a title and the current text and returns the edited
				// value under content; the request code sends the result to the nickname labels in
				// onActivityResult.
				intent.putExtra("title", getResources().getString(
						R.string.nick_name));
				intent.putExtra("content",
						String.valueOf(nickname_textview.getText()));
				startActivityForResult(intent, Constants.RequestCode.CHOOSE_NICKNAME);
			}
		});
		// 修改性别
		sex_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sexClickListener dismisses the popup through sexPopWindow, so this field is
				// reassigned before showing.
				sexPopWindow = new SelectSexPopWindow(UserInfoActivity.this,
						sexClickListener);
				sexPopWindow.showAtLocation(sex_linearlayout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// 修改手机号
		telephone_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored phone number opens the binding screen; otherwise the change
				// screen starts with the current number. Neither is awaited for a result; the row
				// is refreshed by the change-success broadcast.
				if ("".equals(PhoneBaseUtil.getShareData(
						UserInfoActivity.this, "phone_number"))) {
					Intent intent = new Intent(UserInfoActivity.this,
							BindPhoneNumber.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(UserInfoActivity.this,
							ChangeBindPhone.class);
					intent.putExtra("phone", PhoneBaseUtil.getShareData(
							UserInfoActivity.this, "phone_number"));
					startActivity(intent);
				}
			}
		});
		// 修改学校
		school_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						InfoEditActivity.class);
				intent.putExtra("title", getResources().getString(
						R.string.at_school));
				intent.putExtra("content",
						String.valueOf(school_textview.getText()));
				// CHOOSE_SCHOOL routes the returned text to the school label only; nothing is sent
				// until the screen is left.
				startActivityForResult(intent, Constants.RequestCode.CHOOSE_SCHOOL);
			}
		});
		// 修改年级
		grade_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the current grade label so it can show the present choice;
				// gradeClickListener writes the new label back.
				gradePopWindow = new SelectGradePopWindow(UserInfoActivity.this,
						String.valueOf(grade_textview.getText()),
						gradeClickListener);
				gradePopWindow.showAtLocation(sex_linearlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
			}
		});
		// 设置头像背景
		header_bg_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses photoBgClickListener, whose request codes 100 and 101 route the picture to
				// the 9:5 background crop instead of the square avatar crop.
				photoBgPopupWindow = new SelectPicPopupWindow(UserInfoActivity.this,
						photoBgClickListener);
				photoBgPopupWindow.showAtLocation(header_bg_imageview,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		//修改签名
		signature_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the signature label for the edit box, using the current signature as a
				// hint so the box starts empty, then requests focus, which fires the focus
				// listener below.
				signature_textview.setVisibility(View.GONE);
				signature_edittext.setVisibility(View.VISIBLE);
				signature_edittext.setHint(String.valueOf(signature_textview.getText()));
				signature_edittext.setFocusable(true);
				signature_edittext.setFocusableInTouchMode(true);
				signature_edittext.requestFocus();
			}
		});
		//监听焦点的改变
		signature_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			// While the edit box holds focus, every other row's click handler is replaced by one
			// that closes the editor and saves the signature; losing focus installs the normal
			// handlers again. Each replacement hides the box, shows the label and, only for
			// non-empty input, copies the text to the label, stores it under the signature
			// preference and starts signatureRunnable.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//如果获取到焦点，监听点击事件 当点击时，提交信息并且对EditText获取焦点丢弃
				if(hasFocus){
					header_bg_imageview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Making the box unfocusable drops its focus, so the listener runs
							// again with hasFocus false and restores the normal row handlers.
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							// Empty input is ignored, so the previous signature stays both on
							// screen and in preferences.
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								// signatureRunnable reads the label, not the edit box, so the
								// label has to be updated before the thread starts.
								new Thread(signatureRunnable).start();
							}
						}
					});
					// Same close-and-save behaviour as the background handler above, bound to the
					// avatar so a tap there ends editing instead of opening the photo picker.
					user_head_imageview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}
					});
					nickname_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}
					});
					sex_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}
					});
					telephone_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}
					});
					school_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}	
					});
					grade_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							signature_edittext.setFocusable(false);
							signature_edittext.setVisibility(View.GONE);
							signature_textview.setVisibility(View.VISIBLE);
							if("".equals(String.valueOf(signature_edittext.getText()))){
								
							}else{
								signature_textview.setText(String.valueOf(signature_edittext.getText()));
								PhoneBaseUtil.setShareData(UserInfoActivity.this, "signature", String.valueOf(signature_textview.getText()));
								new Thread(signatureRunnable).start();
							}
						}	
					});
				}else{
					//如果没有获取到焦点，恢复原来的点击事件。
					header_bg_imageview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// These handlers repeat the ones set up in onCreate; a change to any
							// row's normal click behaviour has to be made in both places, or it is
							// lost after the first signature edit.
							photoBgPopupWindow = new SelectPicPopupWindow(UserInfoActivity.this,
									photoBgClickListener);
							photoBgPopupWindow.showAtLocation(header_bg_imageview,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
					
					user_head_imageview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							photoPopupWindow = new SelectPicPopupWindow(UserInfoActivity.this,
									photoClickListener);
							photoPopupWindow.showAtLocation(user_head_imageview,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
					
					nickname_linearlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserInfoActivity.this,
									InfoEditActivity.class);
							intent.putExtra("title", getResources().getString(
									R.string.nick_name));
							intent.putExtra("content",
									String.valueOf(nickname_textview.getText()));
							startActivityForResult(intent, Constants.RequestCode.CHOOSE_NICKNAME);
						}
					});
					// 修改性别
					sex_linearlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							sexPopWindow = new SelectSexPopWindow(UserInfoActivity.this,
									sexClickListener);
							sexPopWindow.showAtLocation(sex_linearlayout,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
					// 修改手机号
					telephone_linearlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("".equals(PhoneBaseUtil.getShareData(
									UserInfoActivity.this, "phone_number"))) {
								Intent intent = new Intent(UserInfoActivity.this,
										BindPhoneNumber.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(UserInfoActivity.this,
										ChangeBindPhone.class);
								intent.putExtra("phone", PhoneBaseUtil.getShareData(
										UserInfoActivity.this, "phone_number"));
								startActivity(intent);
							}
						}
					});
					// 修改学校
					school_linearlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserInfoActivity.this,
									InfoEditActivity.class);
							intent.putExtra("title", getResources().getString(
									R.string.at_school));
							intent.putExtra("content",
									String.valueOf(school_textview.getText()));
							startActivityForResult(intent, Constants.RequestCode.CHOOSE_SCHOOL);
						}
					});
					// 修改年级
					grade_linearlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							gradePopWindow = new SelectGradePopWindow(UserInfoActivity.this,
									String.valueOf(grade_textview.getText()),
									gradeClickListener);
							gradePopWindow.showAtLocation(sex_linearlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
						}
					});
				}
			}
		});
		
		//监听Edittext输入文本的变化
		signature_edittext.addTextChangedListener(watcher);
		
	}
	
	//监听EditText输入文字的变化（限制签名输入的个数）
	private TextWatcher watcher = new TextWatcher() {
		
		// Latest text passed to onTextChanged; afterTextChanged reads its length to apply the
		// 15-character limit.
		private CharSequence temp;//监听前的文本  
	    private int editStart;//光标开始位置  
	    private int editEnd;//光标结束位置  
	
	    
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Selection offsets are read before trimming; when the text is too long, the character
			// just before the cursor, normally the one just typed, is deleted, the text is set
			// back into the box and the saved start offset is reapplied as the cursor.
			editStart = signature_edittext.getSelectionStart();  
            editEnd = signature_edittext.getSelectionEnd();  
            if (temp.length() > 15) {      //最大长度为15
                s.delete(editStart - 1, editEnd);  
                int tempSelection = editStart;  
                signature_edittext.setText(s);  
                signature_edittext.setSelection(tempSelection);  
            }  
		}
	};
		

	/***
	 * 上传背景图片
	 */
	@SuppressWarnings("rawtypes")
	private Runnable uploadImageBgRunnable = new Runnable() {
		// Started by setBgPicToView on a worker thread: posts a multipart form with the token, its
		// signature and the cropped file under bgphoto, then parses the JSON reply.
		@Override
		public void run() {
			// NetUtil.BOUNDARY is a static shared by both upload threads; it is set fresh here so
			// the Content-Type header and the parts NetUtil writes use the same separator, and it
			// must be set before either of them.
			NetUtil.BOUNDARY = UUID.randomUUID().toString(); 
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Integer> integerParams = new HashMap<String, Integer>();
			String resultStr = "";
			try {
				// 把一个普通参数和文件上传给下面这个地址
				URL url = new URL("https://www.learning-app.example/api/member/editbgphoto");

				Map<String, String> textparams = new HashMap<String, String>();

				Map<String, File> fileparams = new HashMap<String, File>();

				// The signature is computed from the token alone, so only userToken goes into
				// keyValues; the file is not part of the signed data.
				List<NameValuePair> keyValues = new ArrayList<NameValuePair>();
				keyValues.add(new BasicNameValuePair("userToken", PhoneBaseUtil
						.getShareData(UserInfoActivity.this, "user_token")));
				textparams.put("userToken", PhoneBaseUtil.getShareData(UserInfoActivity.this, "user_token"));
				String sign = Util.getSign(keyValues);
				textparams.put("signature", sign);

				// 创建一个文件
				File file = new File(imageBgPath);
				// The file part is read from imageBgPath, which setBgPicToView filled in just
				// before starting this thread.
				fileparams.put("bgphoto", file);

				// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				// setDoOutput enables a request body; without it getOutputStream below throws
				// instead of returning a stream.
				conn.setDoOutput(true);
				// 设置请求类型为POST类型
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				// 设置请求的头信息
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + NetUtil.BOUNDARY);

				OutputStream os = conn.getOutputStream();

				DataOutputStream ds = new DataOutputStream(os);

				// Text parts, then file parts, then the closing boundary: NetUtil's writers are
				// called in this order to form one complete multipart body.
				NetUtil.writeStringParams(textparams, ds);

				NetUtil.writeFileParams(fileparams, ds);

				NetUtil.paramsEnd(ds);

				// Closing the stream ends the body before getResponseCode waits for the server's
				// reply.
				os.close();
				// 从服务器获得回应的内容
				int code = conn.getResponseCode();
				// Only a 200 reply is read; any other code or an exception leaves resultStr empty,
				// and parsing an empty string throws, which lands in the HTTP_FAIL branch below.
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				// status 1 with a non-empty content path stores the full background URL in
				// preferences; there is no success message because the local bitmap is already on
				// screen.
				if (status == 1) {
					headImageBgUrl = jsonObject.getString("content");
					if (!"".equals(headImageBgUrl)) {
						// 保存背景图片地址
						PhoneBaseUtil.setShareData(UserInfoActivity.this,
								"header_bg",
								"http://www.learning-app.example/"
										+ jsonObject.getString("content"));
					} else {
						bgHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
					}
				} else {
					bgHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
				}

			} catch (Exception e) {
				bgHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}

		}
	};
	/**
	 * Only failures reach this handler, and they only show a toast; the local background stays
	 * displayed either way.
	 */
	private Handler bgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_FAIL://失败
				Toast.makeText(UserInfoActivity.this, "上传背景图片失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	/***
	 * 上传图片
	 */
	@SuppressWarnings("rawtypes")
	private Runnable uploadImageRunnable = new Runnable() {
		// Same multipart upload as the background one but with imagePath under userPhoto; it
		// reports to uploadImageHandler so that success leads on to the profile commit.
		@Override
		public void run() {
			NetUtil.BOUNDARY = UUID.randomUUID().toString(); 
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Integer> integerParams = new HashMap<String, Integer>();
			String resultStr = "";
			try {
				// 把一个普通参数和文件上传给下面这个地址
				URL url = new URL("https://www.learning-app.example/api/member/editphoto");

				Map<String, String> textparams = new HashMap<String, String>();

				Map<String, File> fileparams = new HashMap<String, File>();

				List<NameValuePair> keyValues = new ArrayList<NameValuePair>();
				keyValues.add(new BasicNameValuePair("userToken", PhoneBaseUtil
						.getShareData(UserInfoActivity.this, "user_token")));
				textparams.put("userToken", PhoneBaseUtil.getShareData(UserInfoActivity.this, "user_token"));
				String sign = Util.getSign(keyValues);
				textparams.put("signature", sign);

				// 创建一个文件
				File file = new File(imagePath);
				fileparams.put("userPhoto", file);

				// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				// 设置请求类型为POST类型
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				// 设置请求的头信息
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + NetUtil.BOUNDARY);

				OutputStream os = conn.getOutputStream();

				DataOutputStream ds = new DataOutputStream(os);

				NetUtil.writeStringParams(textparams, ds);

				NetUtil.writeFileParams(fileparams, ds);

				NetUtil.paramsEnd(ds);

				os.close();
				// 从服务器获得回应的内容
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					headImageUrl = jsonObject.getString("content");
					if (!"".equals(headImageUrl)) {
						// 保存头像地址
						PhoneBaseUtil.setShareData(UserInfoActivity.this,
								"header",
								"http://www.learning-app.example/"
										+ jsonObject.getString("content"));
						// The header preference now holds the new URL; the success message makes
						// the handler start commitRunnable for the text fields.
						uploadImageHandler.sendEmptyMessage(Constants.HandlerWhat.HEADIMAGE_UPLOAD_SUCCESS);
					} else {
						uploadImageHandler.sendEmptyMessage(Constants.HandlerWhat.HEADIMAGE_UPLOAD_FAILD);
					}
				} else {
					uploadImageHandler.sendEmptyMessage(Constants.HandlerWhat.HEADIMAGE_UPLOAD_FAILD);
				}

			} catch (Exception e) {
				// Parsing failures, including the empty result left by a non-200 reply, are
				// reported as an upload failure so the user is asked whether to leave.
				uploadImageHandler.sendEmptyMessage(Constants.HandlerWhat.HEADIMAGE_UPLOAD_FAILD);
			}

		}
	};
	/**
	 * Runs on the main thread: success starts the text commit on a new thread, failure asks
	 * whether to leave, and 1001 is the code handed to TwoButtonAlertDialog together with this
	 * handler, which closes the screen with the slide transition.
	 */
	private Handler uploadImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HandlerWhat.HEADIMAGE_UPLOAD_SUCCESS:// 设置成功
				new Thread(commitRunnable).start();
				break;
			case Constants.HandlerWhat.HEADIMAGE_UPLOAD_FAILD:
				// The dialog is only built while the screen is not finishing, since showing a
				// dialog on a closing activity is not possible.
				if (!UserInfoActivity.this.isFinishing()) {
					dialog.dismiss();
					TwoButtonAlertDialog alertDialog = new TwoButtonAlertDialog(
							UserInfoActivity.this, "信息保存失败，是否退出编辑？",
							uploadImageHandler, 1001, 0, "确定", "取消");
					alertDialog.show();
				}
				break;
			case 1001:
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
				break;
			}
		};
	};

	/**
	 * Runs on a worker thread and reads the labels to build the edit request: the grade label
	 * becomes a fixed code string, nickname, phone and school are sent as shown, and sex becomes 1
	 * or 2.
	 */
	private Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each grade label that gradeClickListener can set has exactly one code here; a label
			// matching none of them, such as an empty grade, sends no grade parameter at all.
			if (getResources().getString(R.string.primary_grade_one).equals(
					String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:2:"));
			} else if (getResources().getString(R.string.primary_grade_two)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:5:"));
			} else if (getResources().getString(R.string.primary_grade_three)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:8:"));
			} else if (getResources().getString(R.string.primary_grade_fore)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:11:"));
			} else if (getResources().getString(R.string.primary_grade_five)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:14:"));
			} else if (getResources().getString(R.string.primary_grade_six)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:1:17:"));
			} else if (getResources().getString(R.string.junior_grade_one)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:20:21:"));
			} else if (getResources().getString(R.string.junior_grade_two)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:20:24:"));
			} else if (getResources().getString(R.string.junior_grade_three)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:20:27:"));
			} else if (getResources().getString(R.string.senior_grade_one)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:33:34:"));
			} else if (getResources().getString(R.string.senior_grade_two)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:33:37:"));
			} else if (getResources().getString(R.string.senior_grade_three)
					.equals(String.valueOf(grade_textview.getText()))) {
				params.add(new BasicNameValuePair("grade", "0:33:40:"));
			}
			params.add(new BasicNameValuePair("nickname",
					String.valueOf(nickname_textview.getText())));
			params.add(new BasicNameValuePair("phone",
					String.valueOf(telephone_textview.getText())));
			params.add(new BasicNameValuePair("school",
					String.valueOf(school_textview.getText())));
			// Sex is sent only when the trimmed label equals one of the two literals; any other
			// text leaves the parameter out.
			if (sex_textview.getText().toString().trim().equals("男生")) {
				params.add(new BasicNameValuePair("sex", "1"));
			} else if (sex_textview.getText().toString().trim().equals("女生")) {
				params.add(new BasicNameValuePair("sex", "2"));
			}
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserInfoActivity.this, "user_token")));
			// The signature covers every parameter added so far, so it must follow the last field
			// and be appended after them; a field added below this line would go out unsigned.
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg(
					"https://www.learning-app.example/api/member/editinfo", params);
			// On status 1 the shown values are written back to preferences so other screens read
			// them; other statuses pass errorTopic as msg.obj, and any exception, including an
			// unparsable reply, sends HTTP_FAIL.
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					// 修改个人信息
					PhoneBaseUtil.setShareData(UserInfoActivity.this,
							"nickname",
							String.valueOf(nickname_textview.getText()));
					PhoneBaseUtil.setShareData(UserInfoActivity.this, "sex",
							String.valueOf(sex_textview.getText()));
					PhoneBaseUtil.setShareData(UserInfoActivity.this,
							"phone_number",
							String.valueOf(telephone_textview.getText()));
					PhoneBaseUtil.setShareData(UserInfoActivity.this, "school",
							String.valueOf(school_textview.getText()));
					PhoneBaseUtil.setShareData(UserInfoActivity.this, "grade",
							String.valueOf(grade_textview.getText()));
					commitHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);

				} else {
					Message msg = new Message();
					msg.what = Constants.HandlerWhat.HTTP_ERROR;
					// If errorTopic is absent, getString throws and the catch sends HTTP_FAIL
					// instead of HTTP_ERROR.
					msg.obj = jsonObject.getString("errorTopic");
					commitHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				commitHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};

	// 修改个人信息
	private Handler commitHandler = new Handler() {
		// Each handled code closes the screen with the slide transition; only success also
		// broadcasts action_change_info_success, the two failure codes add a toast, and 1000
		// closes without either.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:// 退出当前Activity
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
				break;
			case Constants.HandlerWhat.HTTP_SUCCESS:// 保存成功
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
				//发送广播，更新个人信息
				Intent intent = new Intent("action_change_info_success");
				sendBroadcast(intent);
				break;
			case Constants.HandlerWhat.HTTP_FAIL:// 保存失败
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
				Toast.makeText(UserInfoActivity.this, "信息保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
				Toast.makeText(UserInfoActivity.this, "信息保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after the switch for any code, so the loading dialog is closed whatever the
			// outcome.
			if (dialog.isShowing()) {

				dialog.dismiss();
			}
		};
	};
	
	/**
	 * Sends the label text as mysignature plus the token, signed the same way as the profile
	 * commit; the preference was already updated before this thread started, so a failure only
	 * shows a toast.
	 */
	private Runnable signatureRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mysignature", String.valueOf(signature_textview.getText())));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(UserInfoActivity.this, "user_token")));
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg(
					"https://www.learning-app.example/api/member/editsignature", params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					signatureHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				} else {
					signatureHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				signatureHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}
		}
	};
	// 修改个性签名
	private Handler signatureHandler = new Handler() {
		// HTTP_SUCCESS has no case here and shows nothing; fail and error share one toast, and the
		// dialog check below runs for every code.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HandlerWhat.HTTP_FAIL:// 保存失败
				Toast.makeText(UserInfoActivity.this, "个性签名保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.HandlerWhat.HTTP_ERROR:
				Toast.makeText(UserInfoActivity.this, "个性签名保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (dialog.isShowing()) {

				dialog.dismiss();
			}
		};
	};

	// 按键点击事件
	private OnClickListener sexClickListener = new OnClickListener() {
		// Handles taps inside SelectSexPopWindow: the popup closes first, then the label and title
		// badge change; the new value is stored only when commitRunnable runs on leaving.
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			sexPopWindow.dismiss();
			switch (v.getId()) {
			case R.id.boy_layout:
				sex_textview.setText(getResources().getString(R.string.sex_man));
				ImageManager.from(UserInfoActivity.this)
						.displayResoureImage(title_sex_imageview,
								R.drawable.cicle_boy);
				break;
			case R.id.girl_layout:
				sex_textview.setText(getResources().getString(
						R.string.sex_woman));
				ImageManager.from(UserInfoActivity.this).displayResoureImage(
						title_sex_imageview, R.drawable.cicle_girl);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Maps each popup row id to a grade label; these strings must stay in step with the label
	 * checks in commitRunnable, which turn them into grade codes.
	 */
	private OnClickListener gradeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			gradePopWindow.dismiss();
			switch (v.getId()) {
			case R.id.grade_one_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_one));
				break;
			case R.id.grade_two_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_two));
				break;
			case R.id.grade_three_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_three));
				break;
			case R.id.grade_four_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_fore));
				break;
			case R.id.grade_five_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_five));
				break;
			case R.id.grade_six_textview:
				grade_textview.setText(getResources().getString(
						R.string.primary_grade_six));
				break;
			case R.id.grade_seven_textview:
				grade_textview.setText(getResources().getString(
						R.string.junior_grade_one));
				break;
			case R.id.grade_eight_textview:
				grade_textview.setText(getResources().getString(
						R.string.junior_grade_two));
				break;
			case R.id.grade_nine_textview:
				grade_textview.setText(getResources().getString(
						R.string.junior_grade_three));
				break;
			case R.id.senior_one_textview:
				grade_textview.setText(getResources().getString(
						R.string.senior_grade_one));
				break;
			case R.id.senior_two_textview:
				grade_textview.setText(getResources().getString(
						R.string.senior_grade_two));
				break;
			case R.id.senior_three_textview:
				grade_textview.setText(getResources().getString(
						R.string.senior_grade_three));
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The camera writes the full picture to headImage.jpg in the yunma/images folder of external
	 * storage, which onActivityResult reopens for cropping; the gallery path returns a content Uri
	 * instead.
	 */
	private OnClickListener photoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			photoPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/yunma/images/", "headImage.jpg")));
				startActivityForResult(intentFromCapture, Constants.RequestCode.TAKE_PICTURE);
				break;
			case R.id.pickPhotoBtn:
				// 激活系统图库，选择一张图片
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, Constants.RequestCode.CHOOSE_PICTURE);
				break;
			default:
				break;
			}

		}
	};
	
	//设置头像背景
	private OnClickListener photoBgClickListener = new OnClickListener() {
		// Same choices as the avatar picker but with request codes 100 and 101, which
		// onActivityResult sends to the background crop; both flows write the camera picture to
		// the same file name.
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			photoBgPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/yunma/images/", "headImage.jpg")));
				startActivityForResult(intentFromCapture,
						100);
				break;
			case R.id.pickPhotoBtn:
				// 激活系统图库，选择一张图片
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 101);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picture goes through two results: capture or pick first, then the crop. Camera
		// cases check RESULT_OK and reopen the fixed file; pick cases read data.getData() and
		// swallow the NullPointerException thrown when no data Intent comes back.
		switch (requestCode) {
		case Constants.RequestCode.TAKE_PICTURE:// 相机拍照返回的截取信息
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/yunma/images/", "headImage.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case Constants.RequestCode.CHOOSE_PICTURE:// 获得头像
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// The crop result is used only when an Intent came back; setPicToView then looks for the
		// bitmap under the data extra.
		case Constants.RequestCode.CUT_PICTURE:
			if (data != null) {
				setPicToView(data);
			}
			break;
		// Text edits from InfoEditActivity only update the labels; nothing is sent to the server
		// until commitRunnable runs on leaving.
		case Constants.RequestCode.CHOOSE_SCHOOL:
			if (resultCode == Activity.RESULT_OK) {
				school_textview.setText(data.getStringExtra("content"));
			}
			break;
		case Constants.RequestCode.CHOOSE_NICKNAME:
			if (resultCode == Activity.RESULT_OK) {
				nickname_textview.setText(data.getStringExtra("content"));
				title_nickname_textview.setText(data.getStringExtra("content"));
			}
			break;
		// 100 to 102 form the background crop chain, kept apart from the avatar's Constants
		// request codes; a new request code must not reuse these numbers.
		case 100:// 相机拍照返回的截取信息
			if (resultCode == Activity.RESULT_OK) {
				File bgTemp = new File(Environment.getExternalStorageDirectory()
						+ "/yunma/images/", "headImage.jpg");
				startBgPhotoZoom(Uri.fromFile(bgTemp));
			}
			break;
		case 101:// 获得背景图片
			try {
				startBgPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case 102:
			if (data != null) {
				setBgPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片方法实现
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square crop whose sides are 80 dp converted to pixels by
		// DensityUtil, returned as a bitmap in the result extras because return-data is true; the
		// result comes back as CUT_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", DensityUtil.dipToPx(UserInfoActivity.this, 80));
		intent.putExtra("outputY", DensityUtil.dipToPx(UserInfoActivity.this, 80));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.RequestCode.CUT_PICTURE);
	}

	// 保存裁剪之后的图片数据
	private void setPicToView(Intent picdata) {
		// Takes the cropped bitmap from the data extra, saves it as a JPEG named by the current
		// time in milliseconds, keeps the returned path in imagePath for the upload and shows it
		// at once; setting headImg is what makes leaving upload the avatar.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			headImg = extras.getParcelable("data");
			if (headImg != null) {
				imagePath = FileUtil.saveFile(UserInfoActivity.this,
						System.currentTimeMillis() + ".jpg", headImg);
				user_head_imageview.setImageBitmap(headImg);
			}
		}
	}
	
	
	
	//设置头像背景裁剪
	public void startBgPhotoZoom(Uri uri) {
		// The 9:5 crop ratio matches the header view, and the output is half the header size: a
		// 1080-pixel-wide screen gives 540 by 300 pixels. The result returns under request code
		// 102.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 5);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", width/2);
		intent.putExtra("outputY", height/2);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 102);
	}

	// 保存裁剪之后的图片数据
	private void setBgPicToView(Intent picdata) {
		// Unlike the avatar, the background is uploaded right away on its own thread once saved,
		// and a failure only shows a toast through bgHandler.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			headBgImg = extras.getParcelable("data");
			if (headBgImg != null) {
				imageBgPath = FileUtil.saveFile(UserInfoActivity.this,
						System.currentTimeMillis() + ".jpg", headBgImg);
				header_bg_imageview.setImageBitmap(headBgImg);
				new Thread(uploadImageBgRunnable).start();
			}
			
		}
	}
	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity does not close here; the same branch
		// as the back arrow picks avatar upload or direct commit, and their handlers finish the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (headImg == null) {
				new Thread(commitRunnable).start();
			} else {
				new Thread(uploadImageRunnable).start();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 广播接收者，监听是否更换绑定手机成功
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new number is read from preferences, not from the broadcast Intent.
			if ("action_change_phone_success".equals(intent.getAction())) {
				telephone_textview.setText(PhoneBaseUtil.getShareData(UserInfoActivity.this, "phone_number"));
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the statistics service sees when this screen
		// starts and stops being shown.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate; exceptions from unregistering are swallowed,
		// so an unregister failure cannot crash onDestroy.
		try {
			unregisterReceiver(receiver);
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Finishes this screen without saving any edits when the app-wide exit broadcast arrives.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("exit_app_action".equals(intent.getAction())){
				UserInfoActivity.this.finish();
			}
		}};
}
