/*
 * Loads ad images by URL through a disk cache and an in-memory map of soft references. The static
 * helpers share one static cacheDir and turn each URL into a file name inside it. That directory
 * is external storage under "dydad/spot" when mounted, otherwise the app's internal cache dir.
 * Missing files are fetched through downloadToFile, which deletes partial files when a download
 * fails. The singleton from getInstance owns a 50-thread pool that runs download and preload
 * tasks. getInstance must run before any download, because downloadToFile uses the static
 * appContext that only getInstance sets.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载及缓存器.
 * 
 * 
 */
public final class AsyncImageLoader {
	// 异步加载执行线程池.核心及最大线程数：50，最长空闲时间：180秒
    private ThreadPoolExecutor executor;
    
    // 图片缓存.key:url,value:bitmap的软引用.
    HashMap bitmapCache;
    /**
     * 上下文.
     */
    static Context appContext;
    /**
     * 单例对象.
     */
	private static AsyncImageLoader instance = null;

	public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }

	private static File cacheDir = null;
	
    /**
     * Synchronous load: picks the cache dir, downloads the file if it is absent, then decodes it.
     * It returns null on a null or empty URL, on a failed decode or on any exception. The
     * appContext parameter hides the static field, and only the static field reaches the download.
     */
    static public Bitmap loadCachedBitmap(Context appContext, String url) {
    	Bitmap bitmap = null;
    	
    	try{
    	
    	if (url == null || "".equals(url)) return bitmap;
    	
    	String cacheFileName = toCacheFileName(url);
    	
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			if (cacheDir == null) {
				// Replaced only when null, so a directory chosen on an earlier call is kept,
				// including the internal cache dir chosen while storage was unmounted.
				cacheDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/dydad/spot");
			}
			
			if (!cacheDir.exists()) {
				// 目录不存在则自动创建目录
				cacheDir.mkdirs();
			}
		} else {
			// When storage is unmounted, every call overwrites the shared cacheDir with the
			// internal cache dir.
			cacheDir = appContext.getCacheDir();
		}

		File file = new File(cacheDir, cacheFileName);
		// 如果文件不存在，则下载文件
		if (!file.exists()&&!file.isDirectory()) {
			downloadToFile(url, file);
		} else {
			Utils.debugLog();
		}
		// Runs even after a failed download; decodeFile then finds no file and yields null.
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return bitmap;
	}
    
    /**
     * 获取单例对象.
     * 
     * @param context
     *            运行时上下文对象.
     * @return 单例对象.
     */
	static public AsyncImageLoader getInstance(Context context) {
		// Not synchronized, and appContext is stored only on first creation, so contexts passed to
		// later calls are ignored.
		if (instance == null) {
			instance = new AsyncImageLoader(context);
			appContext=context;
		}
		return instance;
	}

    // 私有构造器.
	private AsyncImageLoader(Context c) {
    	
		// Unlike the static helpers, the constructor always resets cacheDir, whatever it held
		// before.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			cacheDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/dydad/spot");
			
			if (!cacheDir.exists()) {
				// 目录不存在则自动创建目录
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = c.getCacheDir();
		}
    	
        bitmapCache = new HashMap();
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // 创建线程池，执行下载任务.
        executor = new ThreadPoolExecutor(50, 50, 180, TimeUnit.SECONDS,
                taskQueue);
        // Core and maximum are both 50 and the queue is unbounded, so at most 50 tasks run at
        // once. Idle threads, core ones included, exit after 180 seconds.
        executor.allowCoreThreadTimeOut(true);
    }
	
    private static void downloadToFile(String url,File saveFile) {

        try {
        	// Relies on the static appContext, which stays null until getInstance has run.
        	Utils.downloadFile(appContext, url, saveFile);
        	Utils.debugLog();
		} catch (Exception e) {
			// 下载失败删除文件
			if (saveFile.exists()) {
				// Removing the partial file makes the next call retry the download instead of
				// decoding a truncated image.
				saveFile.delete();
			}
			Log.i(AsyncImageLoader.class.getSimpleName(),e.toString()+"img download error");
		}
    }
    
    private static String toCacheFileName(String url) {
        if (url == null)
            throw new RuntimeException("Null url passed in");
        url = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
        return url;
    }
    
    /**
     * Same directory and download steps as loadCachedBitmap, but it only fills the disk cache and
     * decodes nothing.
     */
    static public void cacheImage(Context appContext,String url) {
    	
	File file=null; 
	try{
	
		if (url == null || "".equals(url)) return;
		
		String cacheFileName = toCacheFileName(url);
		
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			if (cacheDir == null) {
				cacheDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/dydad/spot");
			}
			
			if (!cacheDir.exists()) {
				// 目录不存在则自动创建目录
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = appContext.getCacheDir();
		}

		file = new File(cacheDir, cacheFileName);
		// 如果文件不存在，则下载文件
		if (!file.exists()&&!file.isDirectory()) {
			downloadToFile(url, file);
		} else {
			Utils.debugLog();
		}
		
	}catch(Exception e){
		e.printStackTrace();
	}
}

    /**
     * Never downloads. It returns null when the file is missing or the URL is null, because the
     * thrown exception is caught here. The caller owns any stream returned.
     */
    static public InputStream openCachedStream(Context c, String url) {
    	
    	InputStream is=null;
    	try{
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			// 取得sdcard文件路径
    			if (cacheDir == null) {
    				cacheDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/dydad/spot");
    			}
    			
    			if (!cacheDir.exists()) {
    				// 目录不存在则自动创建目录
    				cacheDir.mkdirs();
    			}
    		} else {
    			cacheDir = c.getCacheDir();
    		}
        	
        	
			String cacheFileName = toCacheFileName(url);
			File file = new File(cacheDir,cacheFileName);
			is = new FileInputStream(file);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
			return is;
		}


    
    
    /**
     * 异步加载图片,优先从cache中加载,无则从url中加载.
     * 
     * @param imageUrl
     *            图片路径.
     * @param callback
     *            加载完成后的异步回调.
     * @return 加载图片bitmap,无则为null.
     */
    public final Bitmap loadImageAsync(final String imageUrl,
            final ImageCallback callback) {
        // 先从缓存中判断是否已存在
    	Bitmap bitmap = null;
        // A key whose reference was cleared, or whose bitmap was recycled, falls through to a
        // fresh download.
        if ( (bitmapCache != null) && bitmapCache.containsKey(imageUrl)) {
            SoftReference reference = (SoftReference) bitmapCache
                    .get(imageUrl);
            // If this bitmap is non-null but recycled, it is still what the method returns after
            // queuing the download, so callers check isRecycled.
            bitmap = (Bitmap) reference.get();
            if(bitmap!=null&&!bitmap.isRecycled()){
      	      return bitmap;
      	    }
        }
 
        // The handler is given the main looper, so messages it handles run on the UI thread.
        ImageHandler handler = new ImageHandler(this,appContext.getMainLooper(),callback,imageUrl);
        DownloadTask task = new DownloadTask(this,imageUrl, callback, handler);
        // Returns at once; the image arrives later through the callback, not through the return
        // value.
        executor.execute(task);
        return bitmap;
    }

    /**
     * 清空图片缓存.
     */
    public final void clearCache() {
        // Recycles every live bitmap before dropping the map. Views still showing these bitmaps
        // must be detached first, which MainActivity.finish does.
        try {
        	if(this.bitmapCache!=null&&!this.bitmapCache.isEmpty()){
        		Iterator it = bitmapCache.entrySet().iterator();
        		while(it.hasNext()){
        			Map.Entry entry = (Map.Entry)it.next();
        			SoftReference reference = (SoftReference) entry.getValue();
        	            Bitmap bitmap = (Bitmap) reference.get();
        	            if(bitmap!=null&&!bitmap.isRecycled()){
        	            	Utils.debugLog();
        	            	bitmap.recycle();
        	            }
        	            it.remove();
        		}
        		bitmapCache.clear();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预加载图片,缓存中已有可用图片时不再加载.
     * 
     * @param imageUrl
     *            图片路径.
     */
    public final void preloadImage(String imageUrl) {
        // Same freshness check as loadImageAsync. A live cached bitmap skips the work, and
        // otherwise a PreloadTask is queued with no callback.
        if ( (bitmapCache != null) && bitmapCache.containsKey(imageUrl)) {
            Bitmap bitmap = (Bitmap) ((SoftReference) bitmapCache
                    .get(imageUrl)).get();
            if(bitmap!=null&&!bitmap.isRecycled()){
      	      return;
      	    }
        }
        executor.execute(new PreloadTask(this, imageUrl));
    }
}
