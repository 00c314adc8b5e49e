/*
 * Touch handler for an ad image. Every event goes first to the activity's gesture detector, so
 * flings still turn pages. A short press-and-release counts as a tap on the ad.
 */
package lqs.kaisi.dydcp;

import android.view.MotionEvent;
import android.view.View;

/**
 * 广告图片触摸:滑动交给手势控制器,轻点处理广告.
 */
final class AdTouchListener implements View.OnTouchListener {

	private final MainActivity activity;
	private final AdInfo adInfo;

	AdTouchListener(MainActivity activity, AdInfo adInfo) {
		this.activity = activity;
		this.adInfo = adInfo;
	}

	/**
	 * ACTION_DOWN records the start point in the activity. An ACTION_UP less than 10 px from it on
	 * both axes is a tap, so down at (50,50) and up at (52,50) is a tap. Returning true keeps the
	 * rest of the gesture coming to this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.lastX = event.getX();
			activity.lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - activity.lastX) < 10
				&& Math.abs(event.getY() - activity.lastY) < 10) {
			MainActivity.handleAdAction(activity, adInfo, 2);
		}
		return true;
	}
}
