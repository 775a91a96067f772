package com.zalrelia.yunma.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.content.Context;
import android.os.Handler;

import com.zalrelia.yunma.R;

/**
 * 列表请求：向 url 提交成对的参数、userToken 与签名，把 content 中每项的 keys 交给 handler，
 * what 1 带列表，what 3 带错误文字。
 */
public class ListLoader {

	public static void load(final Handler handler, final Context context, final String url,
			final String[] keys, final String... pairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < pairs.length; i += 2) {
					params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
				}
				params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(context,
						"user_token")));
				params.add(new BasicNameValuePair("signature", Util.getSign(params)));
				String str = new HttpUtil().postMsg(url, params);
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
					if (jsonObject.getInt("status") != 1) {
						handler.sendMessage(handler.obtainMessage(3, jsonObject.getString("errorTopic")));
						return;
					}
					List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					JSONArray content = jsonObject.getJSONArray("content");
					for (int i = 0; i < content.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						for (String key : keys) {
							map.put(key, content.getJSONObject(i).getString(key));
						}
						list.add(map);
					}
					handler.sendMessage(handler.obtainMessage(1, list));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, context.getString(
							R.string.connection_failed)));
				}
			}
		}).start();
	}
}
