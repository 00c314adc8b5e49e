/*
 * Entry activity: on creation it gets the SpotManager for the key "kaisi" and, only when
 * checkClass() returns true, loads and then shows the spot ads.
 */
package lqs.kaisi;

import android.app.Activity;
import android.os.Bundle;

import lqs.kaisi.dydcp.SpotManager;

/**
 * 应用入口:初始化精灵并弹出广告.
 */
public class StartActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpotManager manager = SpotManager.getInstance(this, "kaisi");
		if (manager.checkClass()) {
			manager.loadSpotAds();
			manager.showSpotAds();
		}
	}
}
