/*
 * Report requests run in the background, so the caller is never blocked on the network.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 上报任务:execute(url, 参数),参数后加上应用key.
 */
final class ReportTask extends AsyncTask<String, Void, Void> {

	private final Context context;

	ReportTask(Context context) {
		this.context = context.getApplicationContext();
	}

	protected Void doInBackground(String... args) {
		// "&" is appended only when missing, so both "ps=101" and "ps=101&" end up as
		// "ps=101&key=kaisi".
		String params = args[1].endsWith("&") ? args[1] : args[1] + "&";
		try {
			// Opening the URL is the whole report: the body is not read, the stream is closed at
			// once, and errors are only printed.
			Utils.open(args[0] + "?" + params + "key=" + SpotManager.getAppKey(context)).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
