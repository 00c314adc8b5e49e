/*
 * Reads the stored "curad" list, with an empty array when it is absent, and asks AsyncImageLoader
 * to cache each ad's image. A parse error or failed download stops the loop and is only printed.
 */
package lqs.kaisi.dydcp;

import android.content.Context;

import org.json.JSONArray;

/**
 * 缓存已保存广告的图片.
 */
class AdPrefetchThread extends Thread {

	final Context context;

	AdPrefetchThread(Context context) {
		this.context = context;
	}

	public void run() {
		try {
			JSONArray list = new JSONArray(Prefs.getString(context, "curad", "[]"));
			for (int i = 0; i < list.length(); i++) {
				AsyncImageLoader.cacheImage(context, new AdInfo(list.getJSONObject(i)).getImageUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
