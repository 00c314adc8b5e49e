/*
 * Thin wrapper over the private SharedPreferences file "dydcp", which holds the app key, the
 * cached ad list and the per-package report parameters; putString uses commit(), so the write is
 * synchronous.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 精灵的配置存储.
 */
final class Prefs {

	static SharedPreferences get(Context context) {
		return context.getSharedPreferences("dydcp", Context.MODE_PRIVATE);
	}

	static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
