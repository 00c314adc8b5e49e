/*
 * Robolectric tests that drive the ad SDK against the local AdServer, which the JVM's HTTP proxy
 * settings route requests to. They cover the launch screen's ads, the push components, key
 * storage, ad list caching, the show cap, APK install and the install and uninstall reports.
 * Static SDK state and the server's request log are reset before each test, so counters and
 * recorded requests do not carry over between tests.
 */
package lqs.kaisi.dydcp;

import static lqs.kaisi.Launch.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lqs.kaisi.AdServer;
import lqs.kaisi.Launch;
import lqs.kaisi.ad.MyActivity;
import lqs.kaisi.ad.MyService;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	static Application app;

	@Before
	public void reset() throws Exception {
		setUp();
	}

	/**
	 * Clearing spotTask and spotNum lets the cap and run-once checks start fresh. AdServer.start
	 * reuses a running server but sets the proxy properties again. Clearing requests means got()
	 * only sees requests made by the current test.
	 */
	static void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SpotManager.spotTask = null;
		SpotCounter.getInstance().spotNum = 0;
		AdServer.start();
		AdServer.requests.clear();
	}

	/** 等到替身服务器收到request */
	static boolean got(String request) throws InterruptedException {
		// Matches the whole recorded "path?query" string exactly, so parameter order must match
		// what the SDK sends.
		return until(() -> AdServer.requests.contains(request));
	}

	/** 装上一个有启动界面的应用 */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The version code comes back in the install report as adv=7 (see the receiver test).
		info.versionCode = 7;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A main activity with a MAIN/LAUNCHER filter gives the package a launchable entry, which
		// the receiver test expects to be started after install.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	static AdInfo game() throws Exception {
		// playlistId 102 appears as ps=102 in the install and uninstall reports.
		return new AdInfo(new JSONObject("{playlistId:102,adType:1,packageName:'com.example.game',fileSize:'1.5MB'}"));
	}

	@Test
	public void firstStartShowsTheServersAds() throws Exception {
		Intent spot = Launch.launch();
		assertEquals(MainActivity.class.getName(), spot.getComponent().getClassName());
		AdPayload payload = (AdPayload) spot.getSerializableExtra("ads");
		assertEquals(3, payload.getAds().size());
		// Index 1 is the second of the three ads the server returns.
		assertEquals("http://api.spot.example/res/ad2.gif", ((AdInfo) payload.getAds().get(1)).getImageUrl());
		assertTrue(AdServer.requests.contains("/is/spot.jsp?key=kaisi"));
	}

	@Test
	public void pushComponentsStartFromTheManifest() throws Exception {
		Robolectric.buildActivity(MyActivity.class).setup();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// Three "push" log lines are expected from starting the activity, sending the boot
		// broadcast and starting the service.
		until(() -> ShadowLog.getLogsForTag("push").size() == 3);
		assertEquals(3, ShadowLog.getLogsForTag("push").size());
	}

	@Test
	public void getInstanceKeepsTheKeyAndInstalledApps() throws Exception {
		// Resetting initialized makes getInstance run its setup again. Clearing ads lets the
		// contains check show that getInstance filled the list itself.
		SpotManager.initialized = false;
		MainActivity.ads.clear();
		SpotManager manager = SpotManager.getInstance(app, "k1");
		assertEquals("k1", Utils.readAppKey(app));
		assertTrue(MainActivity.ads.contains("lqs.kaisi"));
		assertTrue(manager.checkClass());
	}

	@Test
	public void loadSpotAdsStoresTheListAndCachesImages() throws Exception {
		// The stored list is polled for a package name from the server's response. The image is
		// polled by its request path.
		SpotManager.getInstance(app, "kaisi").loadSpotAds();
		assertTrue(until(() -> Prefs.getString(app, "curad", "").contains("com.example.reader")));
		assertTrue(got("/res/ad3.png"));
	}

	@Test
	public void showSpotAdsIsCappedAndRunsOnce() throws Exception {
		// The cap is 2 while the server returns 3 ads (see the first test), so the started payload
		// holds only 2.
		SpotManager.setSpotNum(app, 2);
		SpotManager manager = SpotManager.getInstance(app, "kaisi");
		manager.showSpotAds();
		Intent[] spot = new Intent[1];
		assertTrue(until(() -> (spot[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(2, ((AdPayload) spot[0].getSerializableExtra("ads")).getAds().size());
		// A second call must start nothing, even after 300 more passes of Launch.run.
		manager.showSpotAds();
		Launch.run(300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadAppNeedsSpaceAndInstallsAStoredApk() throws Exception {
		SpotManager.getInstance(app, "kaisi");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With storage mounted, this setup gets the not-enough-space toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.downloadApp(game());
		assertEquals("sd卡存储空间不够,无法下载...", ShadowToast.getTextOfLatestToast());
		// The file is created only after storage is marked removed. downloadApp then finds the
		// stored APK and starts the installer on it instead of downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new File(game().getFilePath()).createNewFile();
		activity.downloadApp(game());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(game().getFilePath())), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void receiverReportsInstallOfDownloadedApps() throws Exception {
		SpotManager.getInstance(app, "kaisi");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The notification id is the package name's hashCode. The receiver is expected to cancel
		// it on install.
		nm.notify("com.example.game".hashCode(), new Notification());
		Utils.saveAdInfo(game(), app);
		install("com.example.game");
		new MainReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		assertNull(shadowOf(nm).getNotification("com.example.game".hashCode()));
		assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(got("/app/install.jsp?ps=102&from=download&adv=7&key=kaisi"));
		// Report params are empty after the install has been reported.
		assertEquals("", Utils.getReportParams("com.example.game", app));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// This package was never saved, so its install sends no report and starts no activity. The
		// game is saved again, and its removal then gives the uninstall report. The install.jsp
		// count stays at 1.
		install("com.example.other");
		new MainReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		Utils.saveAdInfo(game(), app);
		new MainReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		assertTrue(got("/app/uninstall.jsp?ps=102&from=download&key=kaisi"));
		assertEquals(1, AdServer.requests.stream().filter(r -> r.startsWith("/app/install.jsp")).count());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
