/*
 * Fetches the user's subject list from the server and shows it in a grid, where tapping a subject
 * opens its knowledge page. onCreate shows the loading dialog and starts a background thread
 * running runnable. That thread posts the signed user token, parses the JSON reply into mData and
 * hint_text, and reports the outcome to handler as a message code. handler runs on the main
 * thread: it binds the grid, or offers a retry that clears mData and starts the thread again.
 */
package com.zalrelia.yunma.activity.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.adapter.knowledge.GetSubjectAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的科目列表
 */
public class GetSubjectActivity extends Activity {

	private GridView subject_gridview;
	/**
	 * Each row holds a "num" and a "subject" string. The worker thread fills the list before it
	 * sends HTTP_SUCCESS, and both the adapter and the item clicks read it.
	 */
	private List<HashMap<String,String>> mData;
	private GetSubjectAdapter adapter; 
	private LoadingDialog dialog; 
	/**
	 * Keyword hint taken from the reply's "default_keyword"; it stays empty until a successful
	 * response arrives.
	 */
	private String hint_text = "";
	private TextView go_to_see_textview;
	private LinearLayout search_layout;
	private TextView getsub_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_subject_activity);
		
		search_layout = (LinearLayout)findViewById(R.id.search_layout);
		subject_gridview = (GridView)findViewById(R.id.subject_gridview);
		go_to_see_textview = (TextView)findViewById(R.id.go_to_see_textview);
		getsub_text = (TextView)findViewById(R.id.getsub_text);
		dialog = new LoadingDialog(this);
		mData = new ArrayList<HashMap<String,String>>();
		
		// The click position indexes mData directly, which works because the adapter is built over
		// this same list.
		subject_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(GetSubjectActivity.this,SubjectKnowledgeActivity.class);
				intent.putExtra("title", mData.get(position).get("subject"));
				intent.putExtra("id", mData.get(position).get("num"));
				startActivity(intent);
			}
		});
		
		go_to_see_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(GetSubjectActivity.this,Knowledge.class));
			}
		});
		
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(GetSubjectActivity.this,SearchKnowledgeVideo.class));
			}
		});
		// The loading dialog stays up until handler dismisses it in the success, fail or error
		// case.
		dialog.show();
		new Thread(runnable).start();
	}
	
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(GetSubjectActivity.this, "user_token")));
			// The signature is computed over a list that holds only userToken, and is appended
			// afterwards, so it is not one of the signed fields.
			String sign = Util.getSign(nvps);
			nvps.add(new BasicNameValuePair("signature", sign));
			String url = "https://app.example/api/subject/my_list";
			String msg = new HttpUtil().postMsg(url, nvps);
			// A reply that is not a JSON object, or one missing a key, throws inside the try below
			// and is reported as HTTP_FAIL.
			JSONTokener jsonTokener = new JSONTokener(msg);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				// Any status other than 1 is shown to the user as the server's "errorTopic" text.
				if (status == 1) {//成功
					
					hint_text = jsonObject.getString("default_keyword");//提示文字
					
					JSONArray jArray = jsonObject.getJSONArray("content");
					for(int i = 0;i<jArray.length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("num",jArray.getJSONObject(i).getString("num"));
						map.put("subject",jArray.getJSONObject(i).getString("subject"));
						// Rows are appended, so a second fetch without clearing would duplicate
						// them; the retry case clears mData first.
						mData.add(map);
					}
					handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_SUCCESS);
				}else {
					Message message = new Message();
					message.what = Constants.HandlerWhat.HTTP_ERROR;
					message.obj = jsonObject.getString("errorTopic");
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Constants.HandlerWhat.HTTP_FAIL);
			}

		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case Constants.HandlerWhat.HTTP_SUCCESS://获取成功
						
						// Each success builds a new adapter over mData and replaces the previous
						// one.
						adapter = new GetSubjectAdapter(GetSubjectActivity.this, mData);
						subject_gridview.setAdapter(adapter);
						getsub_text.setText(hint_text);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					break;
				case Constants.HandlerWhat.HTTP_FAIL://网络连接失败
					// The dialog receives this handler and CONNECTION_AGAIN, so confirming it
					// arrives back in this switch at the retry case.
					TwoButtonAlertDialog aDialog  = new TwoButtonAlertDialog(GetSubjectActivity.this, "网络连接失败，是否重新连接？", handler, Constants.HandlerWhat.CONNECTION_AGAIN, 0, "确定", "取消");
					aDialog.show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				case Constants.HandlerWhat.HTTP_ERROR://获取失败
					Toast.makeText(GetSubjectActivity.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				case Constants.HandlerWhat.CONNECTION_AGAIN://重新连接网络
					if (!dialog.isShowing()) {
						dialog.show();
					}
					// The list is emptied before the restart because runnable only appends.
					mData.clear();
					new Thread(runnable).start();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 返回按钮监听
	 */
	public void onBack(View v){
		
		// Bound to the back button, which closes this screen.
		finish();
	}

	
}
