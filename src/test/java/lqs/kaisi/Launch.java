/*
 * Robolectric harness that drives the app from a launcher-style start while keeping the main
 * looper and real time in step. launch() starts the stub AdServer, opens the package's launch
 * activity and pumps the looper until the app starts another activity, then returns that Intent.
 * open() builds the named activity fully, and the start test then inspects the ad screen it opens.
 */
package lqs.kaisi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 启动应用(mvn -q test -Dtest=Launch):主机点击图标,显示弹屏,打印页面与替身服务器收到的请求,截图到target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** 运行主线程消息,时钟随之前进,直到ms毫秒过去 */
	public static void run(long ms) throws InterruptedException {
		// Each step idles the paused main looper for 20 ms of its clock and sleeps 20 ms of wall
		// time, so background threads such as downloads and GIF decoding progress while posted and
		// delayed messages run.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** 运行主线程消息直到done成立,最多10秒 */
	public static boolean until(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// 500 rounds of 20 ms make the 10 seconds; done is checked before each round, so a
		// condition that is already true returns without running the looper.
		for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) run(20);
		return ok;
	}

	/** 像点击图标一样启动,运行到应用要求启动弹屏为止,返回该Intent */
	public static Intent launch() throws Exception {
		AdServer.start();
		// Resolved through the package manager the way a launcher tap is, so the manifest's
		// launcher activity is what starts.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("lqs.kaisi");
		open(intent);
		Intent[] spot = new Intent[1];
		// getNextStartedActivity pops one recorded start; the one-element array lets the lambda
		// hand that Intent out.
		until(() -> (spot[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return spot[0];
	}

	/** 按intent启动其Activity */
	public static Activity open(Intent intent) throws Exception {
		// setup() runs create, start, postCreate, resume and visible, so the activity's views
		// exist when it returns.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Intent spot = launch();
		System.out.println("started: " + spot);
		Activity activity = open(spot);
		// 1.5 s of looper time lets the page images arrive before they are read.
		run(1500);
		System.out.println("shown: " + activity.getClass().getName());
		ViewFlipper flipper = activity.findViewById(141972480);
		for (int i = 0; i < flipper.getChildCount(); i++) {
			// Reads the bitmap behind each page's image and button background and samples pixel
			// (0,0) of each as its color.
			Bitmap image = ((BitmapDrawable) ((ImageView) flipper.getChildAt(i).findViewById(141972483)).getDrawable()).getBitmap();
			Button button = flipper.getChildAt(i).findViewById(141972485);
			System.out.printf("page %d: image %dx%d #%06X, button \"%s\" #%06X%n", i, image.getWidth(), image.getHeight(),
					image.getPixel(0, 0) & 0xFFFFFF, button.getText(), ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0) & 0xFFFFFF);
		}
		for (String request : AdServer.requests) System.out.println("server got: " + request);
		View decor = activity.getWindow().getDecorView();
		// Draws the decor view into a bitmap of its size; native graphics mode is what makes these
		// real pixels.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// try-with-resources closes the file even if compress throws; the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
