/*
 * Fetches a list on a new thread through HttpUtil.post and hands the Handler a list of maps
 * holding only the requested keys of each item in content. Any status other than 1 sends its
 * errorTopic under HTTP_ERROR. Any exception sends the connection_failed text under the same what.
 */
package com.zalrelia.yunma.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;

/**
 * 列表请求：向 url 提交成对的参数、userToken 与签名，把 content 中每项的 keys 交给 handler，
 * what 带列表，HTTP_ERROR 带错误文字。
 */
public class ListLoader {

	public static void load(final Handler handler, final Context context, final int what,
			final String url, final String[] keys, final String... pairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = HttpUtil.post(context, url, pairs);
					if (jsonObject.getInt("status") != 1) {
						handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, jsonObject.getString("errorTopic")));
						return;
					}
					List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					JSONArray content = jsonObject.getJSONArray("content");
					for (int i = 0; i < content.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						for (String key : keys) {
							// Values are read with getString, so numbers arrive as text. A key
							// missing from any one item throws and fails the whole list.
							map.put(key, content.getJSONObject(i).getString(key));
						}
						list.add(map);
					}
					handler.sendMessage(handler.obtainMessage(what, list));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, context.getString(
							R.string.connection_failed)));
				}
			}
		}).start();
	}
}
