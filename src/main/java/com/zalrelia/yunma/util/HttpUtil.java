/*
 * Sends form-encoded POST requests and turns the replies into JSON. post appends the stored user
 * token, then a signature computed by Util.getSign over every parameter before it, and sends
 * through postMsg. postMsg returns the body, or an empty string on any failure; parsing an empty
 * string then throws, so callers see a single exception path. request wraps post on a new thread
 * and routes the outcome to a Handler: what for status 1, HTTP_ERROR for other statuses, and the
 * caller's failure message for exceptions.
 */
package com.zalrelia.yunma.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrelia.yunma.constant.Constants;

/**
 * 表单 POST：参数按 UTF-8 编码提交，返回响应内容；失败时返回 ""。
 */
public class HttpUtil {

	/**
	 * 提交成对的参数（名、值交替），加上会员的 userToken 与签名，返回回复的 JSON；取不到或读不懂
	 * 回复时抛出异常。在工作线程中调用。
	 */
	public static JSONObject post(Context context, String url, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Parameters alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
		// before any request is sent.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(context,
				"user_token")));
		// The signature covers the token as well, so it must be added after the token and nothing
		// may be added after it.
		params.add(new BasicNameValuePair("signature", Util.getSign(params)));
		// An empty reply makes nextValue throw, and a reply whose top level is not a JSON object
		// throws ClassCastException.
		return (JSONObject) new JSONTokener(new HttpUtil().postMsg(url, params)).nextValue();
	}

	/**
	 * 在新线程中 post：status 为 1 时把整个回复交给 handler 的 what，否则 what 3 带错误文字；
	 * 取不到回复时发出 failure。
	 */
	public static void request(final Handler handler, final Context context, final int what,
			final Message failure, final String url, final String... pairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = post(context, url, pairs);
					if (jsonObject.getInt("status") == 1) {
						handler.sendMessage(handler.obtainMessage(what, jsonObject));
					} else {
						handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, jsonObject.getString("errorTopic")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The failure Message is sent as given, so each call needs a fresh one,
					// because a Message cannot be queued twice.
					handler.sendMessage(failure);
				}
			}
		}).start();
	}

	private static final int TIMEOUT = 15000;

	public String postMsg(String url, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty strings.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return NetUtil.readString(connection.getInputStream());
		} catch (Exception e) {
			Log.e("HttpUtil", "post " + url + " failed", e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
