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

/**
 * 启动应用(mvn -q test -Dtest=Launch):主机点击图标,显示弹屏,打印页面与替身服务器收到的请求,截图到target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** 运行主线程消息直到ms毫秒过去 */
	public static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 像点击图标一样启动,运行到应用要求启动弹屏为止,返回该Intent */
	public static Intent launch() throws Exception {
		AdServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("lqs.kaisi");
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Intent spot = null;
		for (int i = 0; i < 250 && spot == null; i++) {
			run(20);
			spot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return spot;
	}

	@Test
	public void start() throws Exception {
		Intent spot = launch();
		System.out.println("started: " + spot);
		Activity activity = Robolectric.buildActivity(Class.forName(spot.getComponent().getClassName()).asSubclass(Activity.class), spot).setup().get();
		run(1500);
		System.out.println("shown: " + activity.getClass().getName());
		ViewFlipper flipper = activity.findViewById(141972480);
		for (int i = 0; i < flipper.getChildCount(); i++) {
			ImageView image = flipper.getChildAt(i).findViewById(141972483);
			Button button = flipper.getChildAt(i).findViewById(141972485);
			Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
			System.out.printf("page %d: image %dx%d #%06X", i, bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xFFFFFF);
			System.out.println(", button \"" + button.getText() + "\" at x=" + button.getLeft());
		}
		for (String request : AdServer.requests) System.out.println("server got: " + request);
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
