/*
 * Gathers the ads in the background and starts the ad screen on the main thread. doInBackground
 * fetches the list first when none is stored, then keeps at most spotNum stored ads, or all of
 * them when spotNum is 0 or negative. onPostExecute clears SpotManager.spotTask for an empty list;
 * otherwise it starts the activity class SpotManager resolves, with the list as the "ads" extra.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取广告并启动弹屏.
 */
final class SpotTask extends AsyncTask<Void, Void, List> {

	private final Context context;

	SpotTask(Context context) {
		this.context = context;
	}

	protected List doInBackground(Void... params) {
		List list = new ArrayList();
		try {
			if ("".equals(Prefs.getString(context, "curad", ""))) {
				// run(), not start(), so the fetch completes on this background thread before the
				// list is read.
				new AdLoadThread(context).run();
			}
			// If the fetch stored nothing, the empty default makes JSONArray throw, and the empty
			// list is returned.
			JSONArray ads = new JSONArray(Prefs.getString(context, "curad", ""));
			int num = SpotCounter.getInstance().spotNum;
			// With spotNum 1 and three stored ads, only the first is kept; an error partway
			// returns the ads collected so far.
			for (int i = 0; i < ads.length() && (num <= 0 || i < num); i++) {
				list.add(new AdInfo(ads.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	protected void onPostExecute(List list) {
		if (list.isEmpty()) {
			Log.i("spot", "no spot ads");
			SpotManager.spotTask = null;
			return;
		}
		Intent intent = new Intent(context, SpotManager.getActivityClass(context));
		intent.putExtra("ads", new AdPayload(list));
		// NEW_TASK is required because the context here may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
