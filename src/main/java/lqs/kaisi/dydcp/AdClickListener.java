/*
 * Click handler for an ad's button: each click passes the activity, this ad and the value 2 to
 * MainActivity.handleAdAction, the same call AdTouchListener makes on a tap.
 */
package lqs.kaisi.dydcp;

import android.view.View;

/**
 * 广告按钮点击:上报并处理广告.
 */
final class AdClickListener implements View.OnClickListener {

	private final MainActivity activity;
	private final AdInfo adInfo;

	AdClickListener(MainActivity activity, AdInfo adInfo) {
		this.activity = activity;
		this.adInfo = adInfo;
	}

	public void onClick(View v) {
		MainActivity.handleAdAction(activity, adInfo, 2);
	}
}
