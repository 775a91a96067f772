/*
 * Downloads a file in the background and reports the outcome by broadcast. onStartCommand names
 * the target file after the URL's last path segment and hands the work to a new thread. That
 * thread calls the static download helper, which streams the body to disk and updates a custom
 * progress notification keyed by the start id; UpdataService reuses both static helpers.
 * Afterwards the thread broadcasts finish or failed with the URL and absolute path, then stops
 * only this start request.
 */
package com.zalrelia.yunma.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;

/**
 * 视频下载：把 "downurl" 下载到 <外部存储>/yunma/videos/，通知栏显示进度，
 * 结束时发出 action_download_finish（成功）或 action_download_failed（失败）广播，带 "downurl" 与 "path"。
 */
public class DownloadService extends Service {

	/**
	 * One channel id is shared by every download. The channel is created again on each call, and
	 * creating it with an existing id leaves that channel in place.
	 */
	private static final String CHANNEL_ID = "download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downurl = intent.getStringExtra("downurl");
		final String name = intent.getStringExtra("videoName");
		final File file = new File(Environment.getExternalStorageDirectory()
				+ Constants.PublicConstants.VIDEO_SAVE_PATH, fileName(downurl));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing name, or the literal text "null", falls back to the file name as the
				// notification title.
				boolean success = download(DownloadService.this, startId, downurl,
						name == null || "null".equals(name) ? file.getName() : name, file);
				Intent result = new Intent(success
						? Constants.BroadcastReceiverActions.ACTION_DOWNLOAD_FINISH
						: Constants.BroadcastReceiverActions.ACTION_DOWNLOAD_FAILED);
				result.putExtra("downurl", downurl);
				result.putExtra("path", file.getAbsolutePath());
				sendBroadcast(result);
				// Passing the start id stops the service only if no later start request has
				// arrived, so downloads running in parallel are not cut short.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 地址最后一段作文件名 */
	static String fileName(String url) {
		// The query is dropped first, so a/b/clip.mp4?x=1 gives clip.mp4.
		String path = url.split("\\?")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 下载 url 到 file，通知栏（notification_download）显示名称与进度，完成后移除通知。
	 */
	static boolean download(Context context, int notificationId, String url, String name, File file) {
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		views.setTextViewText(R.id.noti_view_download_name_text, name);
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.download_select_icon).setCustomContentView(views)
				.setOngoing(true);
		HttpURLConnection connection = null;
		try {
			// If the file has no parent folder this throws, and the catch returns false.
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200, redirects included, counts as failure. The finally block
			// still removes the notification.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The length is -1 when the server sends none, and progress then stays at 0%.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The notification is rebuilt only when the whole percent changes, which caps the
				// updates at about 101. For example, 4096 of 81920 bytes gives 5%.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					views.setProgressBar(R.id.noti_view_progress, 100, percent, false);
					views.setTextViewText(R.id.noti_view_download_progress_text, percent + "%");
					manager.notify(notificationId, builder.build());
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partial file is removed, so nothing truncated is left under the
			// final name.
			file.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// The notification is cancelled on success too, so completion shows only through the
			// caller's broadcast or follow-up action.
			manager.cancel(notificationId);
		}
	}
}
