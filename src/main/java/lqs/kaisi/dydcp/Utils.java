/*
 * Static helpers shared across the package: app key storage, manifest lookups, device and network
 * checks, HTTP open, copy and download, APK file placement and install, and per-package report
 * parameters. setup must have stored the application context before apkFile, and through it
 * isDownloaded and AdInfo.getFilePath, runs with no SD card mounted.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 精灵的工具方法.
 */
final class Utils {

	private static Context appContext;

	static void setup(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * 记录调用处.
	 */
	static void debugLog() {
		// Index 1 of a fresh stack trace is the caller of debugLog, so the log names where it was
		// called from.
		Log.d("spot", new Throwable().getStackTrace()[1].toString());
	}

	static void saveAppKey(String key, Context context) {
		Prefs.putString(context, "appkey", key);
	}

	static String readAppKey(Context context) {
		return Prefs.getString(context, "appkey", "");
	}

	static Class findActivityClass(Context context, Class base) {
		return findClass(context, base, PackageManager.GET_ACTIVITIES);
	}

	static Class findReceiverClass(Context context, Class base) {
		return findClass(context, base, PackageManager.GET_RECEIVERS);
	}

	/**
	 * 在清单声明的组件中找base或其子类.
	 */
	private static Class findClass(Context context, Class base, int flag) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
			// Walks the manifest's activities or receivers, depending on the flag, and returns the
			// first class assignable to base. A missing array, an unknown class or any other
			// exception ends the search with null.
			for (ActivityInfo a : flag == PackageManager.GET_ACTIVITIES ? info.activities : info.receivers) {
				Class c = Class.forName(a.name);
				if (base.isAssignableFrom(c)) return c;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	static Drawable loadDrawable(Context context, String name) {
		try {
			// Reads a drawable from the app's assets by file name; a missing asset gives null.
			return Drawable.createFromStream(context.getAssets().open(name), name);
		} catch (IOException e) {
			return null;
		}
	}

	static int dipToPx(Context context, float dip) {
		// Rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5 = 18.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// True only for an active, connected Wi-Fi network; no active network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static void launchApp(Context context, String packageName) {
		// A package without a launch intent gives null, and then nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	static int getAdv(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// versionCode of an installed package; an absent package throws NameNotFoundException.
		return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
	}

	static void addShortcut(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// Asks the launcher to add a shortcut named with the target app's label; a package that is
		// not installed throws before anything is sent.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pm.getLaunchIntentForPackage(packageName));
		context.sendBroadcast(intent);
	}

	/**
	 * 打开url,非200时抛出异常.
	 */
	static InputStream open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 throws, with the URL and the status in the message.
		if (con.getResponseCode() != 200) throw new IOException(url + " " + con.getResponseCode());
		return con.getInputStream();
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// The loop stops when read returns -1 (or 0); both streams are closed afterwards, so
		// callers hand them over.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		out.close();
	}

	static void downloadFile(Context context, String url, File file) throws IOException {
		// Failures propagate to the caller, which in AppDownloader deletes the partial file.
		copy(open(url), new FileOutputStream(file));
	}

	/**
	 * SD卡剩余空间(MB).
	 */
	static long getSdFreeSize() {
		// Shifting by 20 turns bytes into whole MB: 1,572,864 bytes give 1.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() >> 20;
	}

	/**
	 * 下载的安装包文件:SD卡dydad/download下,无SD卡时在应用目录.
	 */
	static File apkFile(String packageName) {
		// Uses the SD folder only when external storage is mounted, otherwise the app's files
		// folder from the context stored by setup.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "dydad/download") : appContext.getFilesDir();
		dir.mkdirs();
		// For example, com.example.reader becomes com.example.reader.apk in that folder.
		return new File(dir, packageName + ".apk");
	}

	static boolean isDownloaded(String packageName) {
		return apkFile(packageName).exists();
	}

	static void installApk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type opens the system installer.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 保存下载应用的上报参数,安装、卸载时上报.
	 */
	static void saveAdInfo(AdInfo adInfo, Context context) {
		// Stored under the package name itself, for example "ps=103&from=download";
		// getReportParams reads it and clearDownloadInfo removes it.
		Prefs.putString(context, adInfo.getPackageName(), "ps=" + adInfo.getPlaylistId() + "&from=download");
	}

	static String getReportParams(String packageName, Context context) {
		// Empty string when nothing was saved for the package.
		return Prefs.getString(context, packageName, "");
	}

	static void clearDownloadInfo(String packageName, Context context) {
		Prefs.get(context).edit().remove(packageName).commit();
	}
}
