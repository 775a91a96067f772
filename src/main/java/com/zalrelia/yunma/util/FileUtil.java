/*
 * Saves a bitmap as a JPEG at quality 90 into the app's image folder on external storage, creating
 * the folder first if it is absent.
 */
package com.zalrelia.yunma.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zalrelia.yunma.constant.Constants;

/**
 * 图片文件保存。
 */
public class FileUtil {

	/** 把图片以 JPEG 存入 <外部存储>/yunma/images/，返回文件的绝对路径 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ Constants.PublicConstants.IMAGE_SAVE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded, and a failure shows only in the
		// log.
		return file.getAbsolutePath();
	}
}
