/*
 * Static helpers: request signing over the ordered parameter list, MD5 hex encoding, a digits-only
 * test, and readable file sizes.
 */
package com.zalrelia.yunma.util;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 公共工具：接口签名、数字判断、文件大小格式化。
 */
public class Util {

	/**
	 * 接口签名：按加入顺序把参数拼成 name=value&name=value，取其 UTF-8 字节的 MD5（32 位小写十六进制）。
	 * 服务端用同样的方法校验 signature。
	 */
	public static String getSign(List<NameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		for (NameValuePair pair : params) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Values are not encoded here, and a null value is appended as the text "null".
			builder.append(pair.getName()).append('=').append(pair.getValue());
		}
		return md5(builder.toString());
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The platform always provides MD5 and UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** 是否全部为数字 */
	public static boolean isNumeric(String str) {
		// Null and empty strings give false. Only ASCII digits count, so a sign or a decimal point
		// fails.
		return str != null && str.matches("[0-9]+");
	}

	/** 字节数转为 B/KB/MB/GB */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Sizes below 1024 are shown as whole bytes. Larger ones get two decimals, so 1536 gives
		// 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
