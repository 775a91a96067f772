/*
 * Stand-in for the zxing capture screen (no registry serves it). The camera is a device and is
 * not rebuilt: the picture it would see is the file <external storage>/DCIM/capture.png. The
 * screen decodes the QR code in that picture with com.google.zxing:core and returns its text as
 * extra "result" (RESULT_OK); with no picture or no code in it, the result is "".
 */
package com.zxing.activity;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

	public static File pictureFile() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/capture.png");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = "";
		Bitmap bitmap = BitmapFactory.decodeFile(pictureFile().getAbsolutePath());
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText();
			} catch (Exception e) {
				text = "";
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
