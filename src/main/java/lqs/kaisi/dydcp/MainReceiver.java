/*
 * Reacts to package install and removal broadcasts. On install, it records the package in
 * MainActivity.ads. When the stored report params contain "download", it also cancels the
 * package's notification, launches the app, reports the install with the adv value appended,
 * clears the download info and adds a shortcut if permitted. On removal, it drops the package from
 * ads and reports the uninstall whenever stored params exist.
 */
package lqs.kaisi.dydcp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 精灵的各种广播的接收器.
 * 
 * 
 */
public class MainReceiver extends BroadcastReceiver {

	/**
	 * 处理应用安装以及卸载的广播
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			// The data string has the form "package:com.x.y"; skipping the 8 characters of
			// "package:" leaves "com.x.y".
			String pkgname = intent.getData().toString().substring(8);
			String params = Utils.getReportParams(pkgname, context);

			Utils.debugLog();

			// Added only to a list that already has entries, so an empty list stays empty.
			if (MainActivity.ads != null && !MainActivity.ads.isEmpty()) {
				MainActivity.ads.add(pkgname);
			}

			if (!"".equals(params) && params.contains("download")) {
				try {
					NotificationManager notifyMgr = (NotificationManager) context
							.getApplicationContext().getSystemService(
									Context.NOTIFICATION_SERVICE);
					// The notification id used here is the package name's hashCode.
					notifyMgr.cancel(pkgname.hashCode());
					Utils.launchApp(context, pkgname);
					StringBuilder newParam = new StringBuilder();
					newParam.append(params);
					newParam.append("&adv=")
							.append(Utils.getAdv(context, pkgname));
					ReportTask task = new ReportTask(context);
					task.execute(new String[] { "http://api.spot.example/app/install.jsp",
							newParam.toString() });
					// 清除下载应用信息，因为已经安装成功
					Utils.clearDownloadInfo(pkgname, context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 安装应用后如果有安装桌面快捷方式权限则添加快捷方式
				try {
					// Kept in its own try block, so a failure in the reporting block above does
					// not prevent the shortcut.
					if (Utils.hasPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT")) {
						Utils.addShortcut(context, pkgname);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			// 获得应用卸载后的包名，并且通知服务器相应的包已经卸载
			String pkgname = intent.getData().toString().substring(8);

			try {
				// Removes the package before reporting, so the activity stops treating it as
				// installed even if the report fails.
				if (MainActivity.ads.contains(pkgname)) {
					MainActivity.ads.remove(pkgname);
				}
				// 从Prefence里面获取该安装包包名以及相应的上报信息，
				String params = Utils.getReportParams(pkgname, context);

				Utils.debugLog();

				if (!"".equals(params)) {
					ReportTask task = new ReportTask(context);
					task.execute(new String[] { "http://api.spot.example/app/uninstall.jsp", params });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
