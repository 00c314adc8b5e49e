/*
 * Builds the animations used by the ad screen, each lasting 500 ms because every factory passes
 * through timed(). slide() moves horizontally in units of the parent's width, the alpha pair fades
 * in and out, and bottomToTopAnimation rises by the view's own height.
 */
package lqs.kaisi.dydcp;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 弹屏用的动画.
 */
final class AdAnimations {

	/**
	 * Enters from one parent width to the right (fromX 1) and stops in place; it pairs with
	 * nextOutAnimation, which leaves one width to the left.
	 */
	static Animation nextInAnimation() {
		return slide(1, 0);
	}

	static Animation nextOutAnimation() {
		return slide(0, -1);
	}

	/**
	 * Mirror of the "next" pair: the new page comes in from the left while previousOutAnimation
	 * pushes the old one to the right.
	 */
	static Animation previousInAnimation() {
		return slide(-1, 0);
	}

	static Animation previousOutAnimation() {
		return slide(0, 1);
	}

	static Animation inAnimation() {
		return timed(new AlphaAnimation(0, 1));
	}

	static Animation outAnimation() {
		return timed(new AlphaAnimation(1, 0));
	}

	/**
	 * Starts one own height below its final place and moves up into it.
	 */
	static Animation bottomToTopAnimation() {
		return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
	}

	/** 水平滑动,以父组件宽度为单位 */
	private static Animation slide(float fromX, float toX) {
		return timed(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));
	}

	private static Animation timed(Animation animation) {
		animation.setDuration(500);
		return animation;
	}
}
