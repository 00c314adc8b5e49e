/*
 * Puts a loaded ad image on its view. A null bitmap is ignored, an ad whose imageUrl ends in
 * ".gif" is replayed as an animation from the cached file, and any other bitmap is shown as it is.
 */
package lqs.kaisi.dydcp;

import android.graphics.Bitmap;

/**
 * 广告图片加载完成后显示,GIF图片播放动画.
 */
final class AdImageCallback implements AsyncImageLoader.ImageCallback {

	private final MainActivity activity;
	private final AdInfo adInfo;
	private final AdImageView view;

	AdImageCallback(MainActivity activity, AdInfo adInfo, AdImageView view) {
		this.activity = activity;
		this.adInfo = adInfo;
		this.view = view;
	}

	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		if (bitmap == null) return;
		// The choice goes by the ad's own imageUrl, and endsWith is case-sensitive, so a name
		// ending in ".GIF" is shown as a still bitmap.
		if (adInfo.getImageUrl().endsWith(".gif")) {
			view.setGifStream(AsyncImageLoader.openCachedStream(activity.getApplicationContext(), imageUrl));
		} else {
			view.setImageBitmap(bitmap);
		}
	}
}
