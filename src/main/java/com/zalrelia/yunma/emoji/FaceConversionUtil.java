/*
 * Turns emoji codes inside text into inline images. One shared instance holds a map from code to
 * drawable id. The map is filled lazily from the emoji asset on the first conversion.
 * getExpressionString then scans the text for codes and lays an ImageSpan over each code the map
 * knows, so unknown codes stay as plain text.
 */
package com.zalrelia.yunma.emoji;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 表情转换：assets/emoji 每行 "图片名,表情码"，文字中的表情码显示为对应的表情图片。
 */
public class FaceConversionUtil {

	/**
	 * Matches codes such as [e12]. A match is replaced only if the same code is also a key in the
	 * map.
	 */
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[e\\d+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情码 -> drawable 资源 id */
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读入表情表 */
	public void getFileText(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("emoji"), "UTF-8"));
			String line;
			synchronized (emojiMap) {
				while ((line = reader.readLine()) != null) {
					// Lines without exactly one comma are skipped. Names that resolve to no
					// drawable give id 0 and are not stored, so their codes stay as text.
					String[] parts = line.trim().split(",");
					if (parts.length != 2) {
						continue;
					}
					int resId = context.getResources().getIdentifier(parts[0], "drawable",
							context.getPackageName());
					if (resId != 0) {
						emojiMap.put(parts[1], resId);
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 把文字中的表情码换成表情图片 */
	public SpannableString getExpressionString(Context context, CharSequence str) {
		synchronized (emojiMap) {
			// The emptiness check takes the same lock as the loader, so two threads converting at
			// once do not both read the asset. If the asset yields nothing, it is read again on
			// every call.
			if (emojiMap.isEmpty()) {
				getFileText(context);
			}
		}
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = EMOJI_CODE.matcher(str);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(new ImageSpan(context, resId), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
