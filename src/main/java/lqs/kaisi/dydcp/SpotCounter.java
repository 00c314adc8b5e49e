/*
 * Process-wide singleton holding the per-screen ad limit that SpotTask reads; setSpotNum stores
 * the number and does not use the context.
 */
package lqs.kaisi.dydcp;

import android.content.Context;

/**
 * 一次弹屏最多显示的广告数,0为不限.
 */
final class SpotCounter {

	private static final SpotCounter instance = new SpotCounter();

	int spotNum = 0;

	static SpotCounter getInstance() {
		return instance;
	}

	void setSpotNum(Context context, int num) {
		spotNum = num;
	}
}
