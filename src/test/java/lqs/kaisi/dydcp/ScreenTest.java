/*
 * Robolectric tests of the ad screen against the stub server, covering the pages and indicator,
 * paging by fling and by timer, closing, the three ad actions, image loading and GIF playback.
 * Each test starts from SdkTest.setUp(). Most open the screen through Launch, so they cover the
 * whole path from app start to displayed pages.
 */
package lqs.kaisi.dydcp;

import static lqs.kaisi.Launch.until;
import static lqs.kaisi.dydcp.SdkTest.app;
import static lqs.kaisi.dydcp.SdkTest.got;
import static lqs.kaisi.dydcp.SdkTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lqs.kaisi.Launch;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	MainActivity activity;
	ViewFlipper flipper;

	@Before
	public void reset() throws Exception {
		SdkTest.setUp();
	}

	void spot() throws Exception {
		// Runs the full launch and opens the screen it requests; the cast holds because the spot
		// Intent names MainActivity.
		activity = (MainActivity) Launch.open(Launch.launch());
		flipper = activity.findViewById(141972480);
	}

	View page(int i, int id) {
		// Finds a view by id inside page i of the flipper, for example page(0, button id) for the
		// first ad's button.
		return flipper.getChildAt(i).findViewById(id);
	}

	@Test
	public void pagesButtonsAndIndicator() throws Exception {
		spot();
		// Three pages are expected from the stub list, and page 1's button must carry
		// ALIGN_PARENT_RIGHT.
		assertEquals(3, flipper.getChildCount());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) page(1, 141972485).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		AdIndicator indicator = activity.findViewById(141972482);
		// The indicator is visible with one dot per page, the first page current and colorType 1
		// from the first ad.
		assertEquals(Arrays.asList(View.VISIBLE, 3, 0, 1), Arrays.asList(indicator.getVisibility(), indicator.count, indicator.current, indicator.colorType));
		activity.finish();
		// A limit of one ad before relaunching gives a single page and hides the indicator.
		SpotManager.setSpotNum(app, 1);
		spot();
		assertEquals(1, flipper.getChildCount());
		assertEquals(View.GONE, activity.findViewById(141972482).getVisibility());
	}

	@Test
	public void flingsTurnPagesAndTheTimerToo() throws Exception {
		spot();
		AdIndicator indicator = activity.findViewById(141972482);
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 100, 0);
		// A leftward fling (x from 200 to 50, velocity -1000) moves to page 1, and the indicator
		// follows with that ad's colorType 2.
		assertTrue(activity.onFling(right, left, -1000, 0));
		assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(flipper.getDisplayedChild(), indicator.current, indicator.colorType));
		Thread.sleep(650);
		// Two rightward flings in a row move back only one page, from 1 to 0.
		activity.onFling(left, right, 1000, 0);
		activity.onFling(left, right, 1000, 0);
		assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(flipper.getDisplayedChild(), indicator.current, indicator.colorType));
		// With no input, the carousel timer moves to page 1 again within 10 seconds.
		assertTrue(until(() -> flipper.getDisplayedChild() == 1));
	}

	@Test
	public void closeButtonClosesAndBackIsHeld() throws Exception {
		spot();
		// Back is consumed (onKeyDown returns true) and does not finish the screen; only the close
		// button does, and it also clears SpotManager.spotTask.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		activity.findViewById(141972481).performClick();
		assertTrue(activity.isFinishing());
		assertNull(SpotManager.spotTask);
	}

	@Test
	public void adActions() throws Exception {
		spot();
		// checkActivities(true) makes a start fail when nothing resolves the intent, so the VIEW
		// intent for the ad page is registered first.
		shadowOf(app).checkActivities(true);
		Intent view = new Intent("android.intent.action.VIEW", Uri.parse("http://api.spot.example/page/101.html"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		// Clicking page 0's button opens the ad URL and reports a click with ps=101 and the app
		// key.
		page(0, 141972485).performClick();
		shadowOf(app).checkActivities(false);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals("http://api.spot.example/page/101.html", browser.getDataString());
		assertTrue(got("/is/click.jsp?ps=101&key=kaisi"));

		install("com.example.game");
		MainActivity.ads.add("com.example.game");
		// With com.example.game installed and listed in MainActivity.ads, a tap on page 1's image
		// moving 2 px, under the 10 px limit, launches that app.
		page(1, 141972483).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		page(1, 141972483).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 52, 50, 0));
		assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// Page 2's button starts a download: the notification keyed by the package hash appears at
		// once, the installer intent follows once the file is saved, and a click with ps=103 is
		// reported.
		page(2, 141972485).performClick();
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification("com.example.reader".hashCode()));
		Intent[] installer = new Intent[1];
		assertTrue(until(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertTrue(installer[0].getDataString().endsWith("com.example.reader.apk"));
		assertTrue(got("/is/click.jsp?ps=103&key=kaisi"));
	}

	@Test
	public void imagesLoadOnTheMainThreadAndCache() throws Exception {
		AsyncImageLoader loader = AsyncImageLoader.getInstance(app);
		Object[] loaded = new Object[2];
		String url = "http://api.spot.example/res/ad1.png";
		loader.clearCache();
		// The first async load returns null and calls back later on the main thread; the second
		// returns the cached bitmap directly, and clearCache empties bitmapCache.
		assertNull(loader.loadImageAsync(url, (bitmap, u) -> {
			loaded[0] = bitmap;
			loaded[1] = Thread.currentThread();
		}));
		assertTrue(until(() -> loaded[0] != null));
		assertSame(Looper.getMainLooper().getThread(), loaded[1]);
		assertSame(loaded[0], loader.loadImageAsync(url, null));
		loader.clearCache();
		assertTrue(loader.bitmapCache.isEmpty());
	}

	@Test
	public void gifFramesDecodeAndPlay() throws Exception {
		List<String> reports = new ArrayList<String>();
		GifDecoder decoder = new GifDecoder(new FileInputStream("stubs/server/ad2.gif"), (ok, i) -> reports.add(ok + " " + i));
		// run() decodes synchronously on this thread: two frame reports and then the final one,
		// delays of 500 and 1000 ms, and a known pixel color in each frame.
		decoder.run();
		assertEquals(Arrays.asList("true 0", "true 1", "true -1"), reports);
		assertEquals(Arrays.asList(500, 1000), decoder.delays);
		assertEquals(0xFFE53935, decoder.frames.get(0).getPixel(10, 10));
		assertEquals(0xFFFDD835, decoder.frames.get(1).getPixel(300, 200));

		AdImageView view = new AdImageView(app);
		view.setGifStream(new FileInputStream("stubs/server/ad2.gif"));
		// Played through AdImageView, the first frame appears once decoding ends and the second
		// after its delay.
		assertTrue(until(view::isGif));
		assertEquals(0xFFE53935, pixel(view));
		assertTrue(until(() -> pixel(view) == 0xFFFDD835));

		reports.clear();
		// The input ends while the screen height is being read, so only a failure report arrives.
		new GifDecoder(new ByteArrayInputStream("GIF89a\1\0\1".getBytes()), (ok, i) -> reports.add(ok + " " + i)).run();
		assertEquals(Arrays.asList("false -1"), reports);
	}

	static int pixel(AdImageView view) {
		// Samples pixel (0,0) of whichever frame the view is showing.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}
}
