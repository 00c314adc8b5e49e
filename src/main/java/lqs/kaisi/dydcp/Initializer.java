/*
 * Guarded by SpotManager.initialized: the first call adds the package name of every installed
 * package to MainActivity.ads and sets the flag, and later calls return at once while it stays
 * true.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 精灵初始化:记录已安装应用的包名.
 */
final class Initializer {

	static void init(Context context) {
		if (SpotManager.initialized) return;
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			MainActivity.ads.add(info.packageName);
		}
		SpotManager.initialized = true;
	}
}
