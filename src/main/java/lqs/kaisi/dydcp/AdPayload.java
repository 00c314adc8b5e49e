/*
 * Serializable wrapper that lets the ad list travel as one Intent extra; the constructor copies it
 * into an ArrayList, which is serializable.
 */
package lqs.kaisi.dydcp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传给弹屏的广告列表.
 */
final class AdPayload implements Serializable {

	private final ArrayList ads;

	AdPayload(List ads) {
		this.ads = new ArrayList(ads);
	}

	List getAds() {
		return ads;
	}
}
