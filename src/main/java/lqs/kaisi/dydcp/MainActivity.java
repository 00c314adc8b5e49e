/*
 * Full-screen ad carousel. onCreate reads an AdPayload from the "ads" extra, builds the AdLayout
 * and calls populateAds. populateAds adds one item view per ad to the ViewFlipper, in list order,
 * so child index equals ad index. With more than one ad, a Timer sends message 0 to the handler
 * every 3 seconds. Flings move forward or back and keep the dot indicator in step. Clicks go
 * through handleAdAction, which opens a URL, launches an installed app, downloads an APK or
 * reports a click. The static ads list of package names is shared with MainReceiver. finish tears
 * everything down and clears SpotManager.spotTask.
 */
package lqs.kaisi.dydcp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹屏对应的Activity
 * 
 * 
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener {

	/**
	 * 已安装应用的包名列表.
	 */
	public static List ads = new ArrayList();

	/**
	 * 准备开始状态标志
	 */
	boolean loaded= false;
	
	/**
	 * 手势控制器，控制图片的滑动
	 */
	GestureDetector gestureDetector;
	/**
	 * 轮播父组件.
	 */
	private ViewFlipper flipper;
	/**
	 * 本页面内部轮播的View组件类，用一个类把ViewFlipper、图片集、关闭按钮、指示器都放这.
	 */
	AdLayout contentView;
	
	/**
	 * Root panel that gets the translucent black background and the entry animation in onCreate.
	 */
	LinearLayout container;
	
	/**
	 * 关闭按钮.
	 */
	CloseButton closeButton;
	/**
	 * 第一张图片.
	 */
	AdImageView firstImage;
	
	/**
	 * 轮播时的圆点指示器.
	 */
	AdIndicator indicator;
	
	/**
	 * 轮播时使用的定时器.
	 */
	private Timer timer;

	/**
	 * 异步图片加载器.
	 */
	private AsyncImageLoader imageLoader;
	/**
	 * 默认背景.
	 */
	private Drawable defaultBackground;

	/**
	 * 广告信息列表.
	 */
	private List adList = new ArrayList();
	
	/**
	 * App下载器.
	 */
	private AppDownloader downloader;
/**
	 * 图片列表
	 */
	
	private List imageViews = new ArrayList();

	/**
	 * 轮播时使用的handler.
	 */
	private Handler handler = new AdHandler(this);

	/**
	 * 上次操作时间.
	 */
	private long lastFlingTime = 0;

	/**
	 * 用于统计滑动方向.
	 */
	float lastX = 0;
	float lastY = 0;

	/**
	 * populate ads view to flipper.
	 */
	private void populateAds() {
		// An empty or null list adds nothing and leaves the flipper and the indicator untouched.
		if (adList != null && adList.size() > 0) {
			AdInfo adInfo = null;
			
			AdImageView itemImage ;
			// 遍历广告信息，将广告图片集添加到轮播的ViewFlipper容器中
			for (int i = 0; i < adList.size(); i++) {
				adInfo = (AdInfo) adList.get(i);
                
				View view = new AdItemView(getApplicationContext());
				// 广告图片
				itemImage = (AdImageView)view.findViewById(141972483);
				imageViews.add(itemImage);
				// 广告按钮
				Button button = (Button)view.findViewById(141972485);
				// A bitmap comes back only when it is already cached. Otherwise the default
				// background is shown, and AdImageCallback receives the image when it loads.
				Bitmap bitmap = imageLoader.loadImageAsync(adInfo.getImageUrl(), new AdImageCallback(this,adInfo,itemImage));
				if(bitmap!=null&&!bitmap.isRecycled()){
					// For GIFs the bitmap only shows that the file is cached. The view is fed a
					// stream read from the disk cache instead, and that stream may be null.
					if(adInfo.getImageUrl().endsWith(".gif")){
						itemImage.setGifStream(AsyncImageLoader.openCachedStream(this.getApplicationContext(), adInfo.getImageUrl()));
					}else{
				       itemImage.setImageBitmap(bitmap);
					}
				}else{
					itemImage.setImageDrawable(defaultBackground);
				}
				// The image reacts to touch only in click mode 1 or on Wi-Fi; otherwise only the
				// button triggers the ad.
				if(adInfo.getClickMode()==1||Utils.isWifiConnected(getApplicationContext())){
					itemImage.setOnTouchListener(new AdTouchListener(this,adInfo));
				}
				
				int adType = adInfo.getColorType();
				// Starts as blue, so color type 1 and any unknown type both end up blue; type 3,
				// for example, gives orange.
				Drawable adBackground = Utils.loadDrawable(getApplicationContext(),"btnbg_blue.png");
				switch(adType){
				case 1:adBackground=Utils.loadDrawable(getApplicationContext(),"btnbg_blue.png");break;
				case 2:adBackground=Utils.loadDrawable(getApplicationContext(),"btnbg_green.png");break;
				case 3:adBackground=Utils.loadDrawable(getApplicationContext(),"btnbg_orange.png");break;
				case 4:adBackground=Utils.loadDrawable(getApplicationContext(),"btnbg_yellow.png");break;
				default:;
				}
				button.setBackgroundDrawable(adBackground);
				button.setOnClickListener(new AdClickListener(this,adInfo));
				
				// Assumes the button sits in a RelativeLayout. Position 1 aligns it left with a
				// 10dp margin, 2 centers it, 3 aligns it right with a 10dp margin, and any other
				// value leaves the layout unchanged.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
				
				switch(adInfo.getButtonPosition()){
				case 1:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.leftMargin=Utils.dipToPx(getApplicationContext(), 10.0F);break;
				case 2:
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);break;
				case 3:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.rightMargin=Utils.dipToPx(getApplicationContext(), 10.0F);break;
				default:
					break;
				}
				
				
				flipper.addView(view);
			}
			// Dots appear only for two or more ads and start on the first ad's color.
			if (adList.size() > 1) {
				indicator.setCount(adList.size());
				indicator.setColorType(((AdInfo) adList.get(0)).getColorType());
				indicator.setCurrent(0);
			} else {
				indicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 处理广告操作:非下载类广告用浏览器打开,已安装的应用直接启动,
	 * 否则按mode下载(1)、上报并下载(2)或只上报(3).
	 */
	static void handleAdAction(MainActivity activity, AdInfo adInfo, int mode) {
		// Types other than 1 open the URL, first in the named browser component, then, if that is
		// not found, in any VIEW handler after the component is cleared; a click is reported. For
		// type 1, an installed package is launched with no report. Otherwise mode 1 downloads, 2
		// reports and downloads, 3 only reports, and any other mode does nothing.
		if (adInfo.getAdType() != 1) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(adInfo.getUrl()));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				activity.startActivity(intent.setComponent(null));
			}
			activity.reportClick(adInfo);
		} else if (ads.contains(adInfo.getPackageName())) {
			Utils.launchApp(activity.getApplicationContext(), adInfo.getPackageName());
		} else if (mode == 1) {
			activity.downloadApp(adInfo);
		} else if (mode == 2) {
			activity.reportClick(adInfo);
			activity.downloadApp(adInfo);
		} else if (mode == 3) {
			activity.reportClick(adInfo);
		}
	}

    /**
     * 轮播ViewFlipper点击上报.
     * 
     */
    final void reportClick(AdInfo info) {
    	
		ReportTask task = new ReportTask(getApplicationContext());
		// Sends the playlist id as the parameter string; playlist id 7 gives "ps=7&".
		task.execute(new String[] { "http://api.spot.example/is/click.jsp", "ps=" + info.getPlaylistId() + "&" });
	}

    /**
     * 切换到下一个广告.
     */
	final void showNextAd() {
		// The animations are set before showNext so this transition uses them. The indicator wraps
		// the same way the flipper does: with 3 ads, curIdx 2 moves the dots to 0.
		if (flipper != null) {
			AnimationSet leftInAs = new AnimationSet(true);
			leftInAs.addAnimation(AdAnimations.nextInAnimation());
			leftInAs.addAnimation(AdAnimations.inAnimation());
			AnimationSet rightOutAs = new AnimationSet(true);
			rightOutAs.addAnimation(AdAnimations.nextOutAnimation());
			rightOutAs.addAnimation(AdAnimations.outAnimation());
			flipper.setInAnimation(leftInAs);
			flipper.setOutAnimation(rightOutAs);

			int curIdx = flipper.getDisplayedChild();
			if (curIdx >= adList.size() - 1) {
				indicator.setColorType(((AdInfo) adList.get(0)).getColorType());
				indicator.setCurrent(0);
			} else {
				indicator.setColorType(((AdInfo) adList.get(curIdx + 1)).getColorType());
				indicator.setCurrent(curIdx + 1);
			}
			flipper.showNext();
		}
	}

	/**
	 * 下载应用.
	 */
	final void downloadApp(AdInfo adInfo) {
		double fileSize = 0;
		try {
			// A size such as "12.5MB" parses to 12.5. A failed parse leaves 0 and is only logged.
			fileSize = Double.valueOf(adInfo.getFileSize().replaceAll("MB", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		long sdRemainSize = 0;
		String sdStatus = Environment.getExternalStorageState();
		boolean enoughSpace = true;
		// Space is checked only when external storage is mounted. When it is unmounted,
		// enoughSpace stays true and the download goes ahead.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			sdRemainSize = Utils.getSdFreeSize();
			if (sdRemainSize <= fileSize) {
				enoughSpace = false;
				Log.i("spot", "filesize = "+fileSize+" sdcard size = "+sdRemainSize);
			}
		}

		String filePath = "";

		if (enoughSpace) {// sd卡空间足够
			// The ad info is saved before either branch runs, so it is stored whether the APK is
			// installed or downloaded.
			Utils.saveAdInfo(adInfo,getApplicationContext());
			filePath = adInfo.getFilePath();
			// 当文件存在的时候直接启动安装
			if (Utils.isDownloaded(adInfo.getPackageName())) {// 已经下载完成
				Utils.installApk(getApplicationContext(), filePath);
			} else {// 开始下载文件
				downloader.download(adInfo.getPackageName(), adInfo.getDownloadUrl(), filePath);
			}
		} else {
			Utils.showToast(this.getApplicationContext(), "sd卡存储空间不够,无法下载...");
		}

	}

	/**
	 * 完成并退出Activity.
	 */
	public void finish() {
		// Views are removed before clearCache recycles their bitmaps, and the timer is cancelled
		// so no more carousel messages arrive.
		if (flipper != null) {
			flipper.removeAllViews();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader = null;
		}
		
		// Clearing spotTask lets SpotManager.showSpotAds start a new carousel.
		SpotManager.spotTask = null;
		
		for(int i=0;i<imageViews.size();i++){
			AdImageView view = (AdImageView) imageViews.get(i);
			if(view!=null&&view.isGif()){
				// Swaps in an empty drawable before the GIF is recycled.
				view.setImageDrawable(new ColorDrawable());
				view.recycleGif();
			}
		}
		super.finish();
	}
	
	/**
	 * 监听键盘事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing. Every other key returns false, so the close button is
		// the only way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * 监听按钮点击事件
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// 关闭按钮
		case 141972481:
			// The close button id leads to finish and its cleanup.
			finish();
			break;
		default:break;
		}
	}

	/*
	 * 左右滑动切换广告
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
	 * , android.view.MotionEvent, float, float)
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With fewer than two ads there is nothing to swipe, so the event is not consumed.
		if(flipper==null||flipper.getChildCount()<2) return false;
		boolean result = false; 
		long now = System.currentTimeMillis();
		// Flings within 600 ms of the last accepted one are consumed but ignored, which stops
		// rapid double flips.
		if(now-lastFlingTime>600){             
			lastFlingTime = now;
		// A leftward drag of more than 20 px goes forward and a rightward drag of more than 20 px
		// goes back. Anything in between returns false.
		if (e1.getX() - e2.getX() > 20) {
			showNextAd();
			result = true;
		} else if (e1.getX() - e2.getX() < -20) {
			
			int curIdx = flipper.getDisplayedChild();

			
			AnimationSet rightInAs = new AnimationSet(true);
			rightInAs.addAnimation(AdAnimations.previousInAnimation());
			rightInAs.addAnimation(AdAnimations.inAnimation());
			AnimationSet leftOutAs = new AnimationSet(true);
			leftOutAs.addAnimation(AdAnimations.previousOutAnimation());
			leftOutAs.addAnimation(AdAnimations.outAnimation());
			flipper.setInAnimation(rightInAs);
			flipper.setOutAnimation(leftOutAs);

			// Going back from the first ad wraps to the last: with 3 ads, curIdx 0 moves the dots
			// to 2.
			if (curIdx <= 0) {
				indicator.setColorType(((AdInfo) adList.get(adList.size() - 1)).getColorType());
				indicator.setCurrent(adList.size() - 1);
			} else {
				indicator.setColorType(((AdInfo) adList.get(curIdx - 1)).getColorType());
				indicator.setCurrent(curIdx - 1);
			}
			flipper.showPrevious();
			result = true;
		}
		}else{
			result = true;
		}
		return result;
	}

	public boolean onDown(MotionEvent e) {
		// do nothing
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// do nothing
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// do nothing
		return false;
	}

	public void onLongPress(MotionEvent e) {
		// do nothing
	}

	public void onShowPress(MotionEvent e) {
		// do nothing
	}

	/**
	 * 触屏事件交给手势控制器处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector; of its callbacks, only onFling acts.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 页面恢复
	 */
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 保存页面状态
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing spotTask here lets a later showSpotAds call start the carousel again.
		SpotManager.spotTask = null;
	}

	/**
	 * 页面停止
	 */
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 配置发生改变
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 页面创建
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// With no payload, adList stays empty, populateAds does nothing and no timer starts.
		AdPayload payload = (AdPayload) getIntent().getSerializableExtra(
				"ads");
		
		if (payload != null) {
			adList = payload.getAds();
		}

		gestureDetector = new GestureDetector(this);



		downloader = new AppDownloader(this);

		// 默认的图片背景
		defaultBackground = Utils.loadDrawable(getApplicationContext(),"default_bg.png");

		// 异步图片加载器
		imageLoader = AsyncImageLoader.getInstance(this
				.getApplicationContext());

		// 加载View层次
		if (contentView == null) {
			contentView = new AdLayout(this.getApplicationContext());
			container = (LinearLayout) contentView.findViewById(141972486);
			flipper = (ViewFlipper) contentView
					.findViewById(141972480);
			firstImage = (AdImageView) contentView.findViewById(141972483);
			closeButton = (CloseButton) contentView
					.findViewById(141972481);
			closeButton.setOnClickListener(this);
			indicator = (AdIndicator) contentView
					.findViewById(141972482);
		}
		
		
		this.setContentView(contentView);
		
		
		container.setBackgroundColor(Color.argb(200, 0, 0, 0));
		container.startAnimation(AdAnimations.bottomToTopAnimation());
		
		// 下面是轮播执行的内容
		populateAds();
		// The first tick comes after 3 seconds, then one every 3 seconds. It runs on the timer's
		// thread, so it only posts to the handler.
		if (adList.size() > 1) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 3000, 3000);
		}
		new AdLoadThread(getApplicationContext()).start();
	}

	protected void onDestroy() {
		
		super.onDestroy();
	}
	


}
