/*
 * Runs the parent's load-and-cache step, then sends the resulting bitmap, possibly null, as obj of
 * message 0 to the handler, whose looper decides the thread it is delivered on.
 */
package lqs.kaisi.dydcp;

import android.os.Handler;

/**
 * 加载图片,完成后经handler回调.
 */
final class DownloadTask extends PreloadTask {

	private final Handler handler;

	DownloadTask(AsyncImageLoader loader, String url, AsyncImageLoader.ImageCallback callback, Handler handler) {
		super(loader, url);
		this.handler = handler;
	}

	public void run() {
		super.run();
		handler.obtainMessage(0, bitmap).sendToTarget();
	}
}
