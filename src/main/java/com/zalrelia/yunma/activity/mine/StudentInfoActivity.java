/*
 * Shows one student's profile, fetched from the server by the member id passed in the launching
 * intent. onCreate sizes the background banner, shows a loading dialog and starts infoRunnable on
 * a new thread. The runnable signs and posts the request, copies the parsed fields into activity
 * fields, then sends a result code to infoHandler. The handler runs on the thread that created the
 * activity. It fills the views on success, shows a toast on a server error, or offers a retry
 * dialog on failure, and dismisses the loading dialog except when it restarts the request.
 */
package com.zalrelia.yunma.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StudentInfoActivity extends Activity {
	//用来标识id
	private String member_id="";
	//界面控件
	private ImageView bg_imageview,title_sex_imageview,pandent_imageview;
	private RoundImageView user_head_imageview;
	private TextView title_nickname_textview,signature_textview,nickname_textview,sex_textview,school_textview,grade_textview;
	
	//界面接口的数据
	private String bgImage,nickName,header,signature,school,grade,pandent;
	private int sex;
	//等待框
		private LoadingDialog dialog;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because requesting a window feature after the
			// content is set throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.student_info_activity);
			member_id=getIntent().getStringExtra("member_id");
			
			initCompent();
			
			//获取屏幕宽度
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			// Keeps the banner at a 9:5 ratio; the integer division runs first, so a width of 1080
			// gives 1080/9=120, then 120*5=600.
			int height=width/9*5;
			//设置图片显示区域大小
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, height);
			bg_imageview.setLayoutParams(params);
			
			dialog=new LoadingDialog(this);
			// Stays visible until the handler receives a result and dismisses it at the end of
			// handleMessage.
			dialog.show();
			//请求学生信息
			new Thread(infoRunnable).start();
		}
		private void initCompent() {
			//界面控件初始化
			bg_imageview=(ImageView) findViewById(R.id.bg_imageview);
			title_nickname_textview=(TextView) findViewById(R.id.title_nickname_textview);
			user_head_imageview=(RoundImageView) findViewById(R.id.user_head_imageview);
			title_sex_imageview=(ImageView) findViewById(R.id.title_sex_imageview);
			pandent_imageview=(ImageView) findViewById(R.id.pandent_imageview);
			signature_textview=(TextView) findViewById(R.id.signature_textview);
			nickname_textview=(TextView) findViewById(R.id.nickname_textview);
			sex_textview=(TextView) findViewById(R.id.sex_textview);
			school_textview=(TextView) findViewById(R.id.school_textview);
			grade_textview=(TextView) findViewById(R.id.grade_textview);
		}
		//返回
		public void onBack(View v){
			finish();
		}
		//学生信息请求
		private Runnable infoRunnable=new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("member_id", member_id));
				params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(StudentInfoActivity.this, "user_token")));
				// The signature is computed over the first two pairs only and then appended, so it
				// does not cover itself.
				String signStr=Util.getSign(params);
				params.add(new BasicNameValuePair("signature", signStr));
				HttpUtil httpUtil=new HttpUtil();
				String requestStr=httpUtil.postMsg("https://www.api-host.example/api/member/account_info", params);
				JSONTokener jsonTokener=new JSONTokener(requestStr);
				JSONObject jsonObject;
				try {
					// The cast throws if the body is not a JSON object; that case, a missing key
					// or a null body all land in the catch and become HTTP_FAIL.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					int status=jsonObject.getInt("status");
					if (status==1) {
						bgImage=jsonObject.getJSONObject("content").getString("bg_img");
						nickName=jsonObject.getJSONObject("content").getString("nickname");
						// The photo value is treated as a path relative to the host and gets a
						// prefix; the other image values are used as given.
						header="http://www.api-host.example/"+jsonObject.getJSONObject("content").getString("photo");
						sex=jsonObject.getJSONObject("content").getInt("sex");
						pandent=jsonObject.getJSONObject("content").getString("widgets");
						signature=jsonObject.getJSONObject("content").getString("signature");
						school=jsonObject.getJSONObject("content").getString("school");
						grade=jsonObject.getJSONObject("content").getString("grade");
						infoHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
					}else {
						Message msg=new Message();
						msg.what=Constants.HandlerWhat.HTTP_ERROR;
						// The server-supplied text is later shown as a toast by the HTTP_ERROR
						// case.
						msg.obj=jsonObject.getString("errorTopic");
						infoHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					infoHandler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
				}
			}
		};
		/**
		 * Created without a looper argument, so it binds to the thread constructing the activity,
		 * which lets handleMessage update views.
		 */
		private Handler infoHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS:
					//背景
					if ("".equals(bgImage)) {
						bg_imageview.setImageResource(R.drawable.header_bg);
					}else {
						// The current sizes of the laid-out views are passed as the target
						// dimensions.
						ImageManager.from(StudentInfoActivity.this).displayImage(bg_imageview, bgImage, R.drawable.main_no_head, bg_imageview.getWidth(), bg_imageview.getHeight());
					}
					//头像
					ImageManager.from(StudentInfoActivity.this).displayImage(user_head_imageview, header, R.drawable.main_no_head, user_head_imageview.getWidth(), user_head_imageview.getHeight());
					
					//是否有挂饰
					if (!"".equals(pandent)) {
						ImageManager.from(StudentInfoActivity.this).displayImage(pandent_imageview, pandent, R.drawable.main_no_head, pandent_imageview.getWidth(), pandent_imageview.getHeight());
					}
					//性别
					if (sex==1) {
						title_sex_imageview.setImageResource(R.drawable.cicle_boy);
						sex_textview.setText("男");
					}else {
						title_sex_imageview.setImageResource(R.drawable.cicle_girl);
						sex_textview.setText("女");
					}
					
					//昵称等
					title_nickname_textview.setText(nickName);
					signature_textview.setText(signature);
					nickname_textview.setText(nickName);
					school_textview.setText(school);
					grade_textview.setText(grade);
					break;
				case Constants.HandlerWhat.HTTP_FAIL:
					//提示网络连接失败
					TwoButtonAlertDialog alertDialog=new TwoButtonAlertDialog(StudentInfoActivity.this, "网络连接失败，重新连接？", infoHandler, Constants.HandlerWhat.CONNECTION_AGAIN, 0, "确定", "取消");
							alertDialog.show();
					break;
				case Constants.HandlerWhat.HTTP_ERROR:
					Toast.makeText(StudentInfoActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
					break;
				case Constants.HandlerWhat.CONNECTION_AGAIN:
					if (!dialog.isShowing()) {
						dialog.show();
					}
					//重新请求学生信息
					new Thread(infoRunnable).start();
					// Returns before the dismiss below, so the loading dialog stays up while the
					// repeated request runs.
					return;
				}
				// Reached after the success, error and failure cases alike.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			};
			};
}
