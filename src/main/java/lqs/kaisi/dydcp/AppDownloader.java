/*
 * Downloads an APK on a new thread, posting a notification before the download, after success and
 * on failure. On success it opens the installer; on failure it deletes the partial file.
 */
package lqs.kaisi.dydcp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;

/**
 * 应用下载器:后台下载安装包,通知栏显示进度,完成后安装.
 */
final class AppDownloader {

	private final Context context;

	AppDownloader(Context context) {
		// Keeps the application context, which outlives any activity that the worker thread may
		// outlive.
		this.context = context.getApplicationContext();
	}

	void download(final String packageName, final String url, final String filePath) {
		notice(packageName, "正在下载");
		new Thread() {
			public void run() {
				try {
					Utils.downloadFile(context, url, new File(filePath));
					notice(packageName, "下载完成");
					Utils.installApk(context, filePath);
				} catch (Exception e) {
					new File(filePath).delete();
					notice(packageName, "下载失败");
				}
			}
		}.start();
	}

	private void notice(String packageName, String text) {
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(packageName).setContentText(text).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(packageName.hashCode(), n);
	}
}
