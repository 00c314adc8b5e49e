/*
 * Main-looper handler for the carousel timer: any message it gets, whatever its what or obj, makes
 * the activity show its next ad.
 */
package lqs.kaisi.dydcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 轮播定时切换到下一个广告.
 */
final class AdHandler extends Handler {

	private final MainActivity activity;

	AdHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		activity.showNextAd();
	}
}
