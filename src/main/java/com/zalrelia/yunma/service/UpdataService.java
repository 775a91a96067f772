/*
 * Downloads an app update through DownloadService's static helpers. When the saved file's length
 * equals the apkSize extra, it opens the system package installer on that file. The work runs on
 * its own thread, and the service stops this start request whether or not the installer was shown.
 */
package com.zalrelia.yunma.service;

import java.io.File;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.zalrelia.yunma.constant.Constants;

/**
 * 版本更新：按 "downLoadUrl" 把新版 apk 下载到 <外部存储>/yunma/files/，通知栏显示进度（标题为 "titleId"），
 * 下载完整（大小等于 "apkSize"）后打开安装界面。
 */
public class UpdataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downLoadUrl = intent.getStringExtra("downLoadUrl");
		// Callers must pass titleId, because the default 0 is not a valid string resource id and
		// getString would throw.
		final String title = getString(intent.getIntExtra("titleId", 0));
		final long apkSize = intent.getLongExtra("apkSize", 0);
		final File file = new File(Environment.getExternalStorageDirectory()
				+ Constants.PublicConstants.FILE_SAVE_PATH, DownloadService.fileName(downLoadUrl));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing apkSize extra defaults to 0, so a non-empty download never matches and
				// the installer is not opened.
				if (DownloadService.download(UpdataService.this, startId, downLoadUrl, title, file)
						&& file.length() == apkSize) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
