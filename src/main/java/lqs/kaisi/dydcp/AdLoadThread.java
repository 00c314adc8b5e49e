/*
 * Fetches the ad list for the app key from the ad server. It stores the list under "curad" and
 * then runs the parent's image prefetch only when the body parses as a JSON array. Any failure is
 * printed and leaves the stored list as it was.
 */
package lqs.kaisi.dydcp;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;

/**
 * 从广告服务器取广告列表,存入curad并缓存其图片.
 */
final class AdLoadThread extends AdPrefetchThread {

	AdLoadThread(Context context) {
		super(context);
	}

	public void run() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.copy(Utils.open("http://api.spot.example/is/spot.jsp?key=" + SpotManager.getAppKey(context)), out);
			String ads = out.toString("UTF-8");
			// Parsed only as a check: a body that is not a JSON array throws before anything is
			// stored.
			new JSONArray(ads);
			Prefs.putString(context, "curad", ads);
			super.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
