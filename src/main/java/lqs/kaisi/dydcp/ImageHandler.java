/*
 * Delivers a load result on the given looper: the message's obj is cast to Bitmap (null is
 * allowed) and passed to the callback with the stored URL, and what and arg are ignored.
 */
package lqs.kaisi.dydcp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程回调图片加载结果.
 */
final class ImageHandler extends Handler {

	private final AsyncImageLoader.ImageCallback callback;
	private final String url;

	ImageHandler(AsyncImageLoader loader, Looper looper, AsyncImageLoader.ImageCallback callback, String url) {
		super(looper);
		this.callback = callback;
		this.url = url;
	}

	public void handleMessage(Message msg) {
		callback.imageLoaded((Bitmap) msg.obj, url);
	}
}
