/*
 * Loads a bitmap for the URL through AsyncImageLoader's cached loader. When the result is not
 * null, it stores it in the loader's bitmapCache inside a SoftReference, which lets the memory
 * cache be reclaimed under pressure. The bitmap stays in a field for subclasses such as
 * DownloadTask.
 */
package lqs.kaisi.dydcp;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * 加载图片并放入加载器的缓存.
 */
class PreloadTask implements Runnable {

	final AsyncImageLoader loader;
	final String url;
	Bitmap bitmap;

	PreloadTask(AsyncImageLoader loader, String url) {
		this.loader = loader;
		this.url = url;
	}

	public void run() {
		bitmap = AsyncImageLoader.loadCachedBitmap(AsyncImageLoader.appContext, url);
		if (bitmap != null) loader.bitmapCache.put(url, new SoftReference(bitmap));
	}
}
