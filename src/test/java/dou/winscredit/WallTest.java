/*
 * Exercises the credit wall end to end under Robolectric: the credit balance, the encrypted
 * preference store, the offer list and its tabs, downloads, install rewards, the second-day reward
 * and the server queries. Every test starts from StandInServer.start(), which answers the wall's
 * HTTP calls from stubs/data through the JVM proxy settings. Tests needing other replies use
 * serve() to point the proxy port at a one-off server, and they re-run StandInServer.start() to
 * point it back. openWall() builds the list activity and waits for its adapter; list(), names(),
 * offer() and row() then read that adapter.
 */
package dou.winscredit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.caicai.R;

import dou.winscredit.entity.AppInfo;
import dou.winscredit.tools.CryptTools;
import dou.winscredit.tools.DownloadThread;
import dou.winscredit.tools.NotificationManagerTool;
import dou.winscredit.tools.SharedPreferencesTools;
import dou.winscredit.tools.ThreadTools;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
	/**
	 * The application that Robolectric gives each test; preferences, package manager and started
	 * activities are all read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Passed both as the activity's "appKey" extra and to WinsCredit, so that every instance in a
	 * test reads and writes the same stored balance.
	 */
	private static final String KEY = "appkey";

	@Before
	public void server() throws Exception {
		// Creates the server only on the first call, but resets http.proxyPort on every call,
		// which undoes any port that serve() set in an earlier test.
		StandInServer.start();
	}

	/**
	 * Runs the main looper between checks, so work posted back from worker threads can finish. It
	 * gives up after 1000 rounds of 10 ms (about 10 s) and then fails through the final assert.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Registers the package with a launcher activity named packageName + ".Main", so the app under
	 * test both sees it as installed and can start it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Points the HTTP proxy at a server answering with handler, until StandInServer.start() points it back. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		// Only the port changes; http.proxyHost stays at the loopback address that
		// StandInServer.start() set before each test.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Waits until the wall's worker pool has run all it was given; then starts a new one. */
	private static void drainWorkers() throws InterruptedException {
		ExecutorService pool = ReflectionHelpers.getStaticField(ThreadTools.class, "mService");
		// A shut-down executor accepts no new tasks, so the field is cleared and rebuilt here for
		// later clicks that queue work.
		pool.shutdown();
		assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
		ReflectionHelpers.setStaticField(ThreadTools.class, "mService", null);
		ThreadTools.getInit();
	}

	/**
	 * Writes into the activity's files directory with callbacks that do nothing; tests call run()
	 * on the same thread, so the download has finished when run() returns.
	 */
	private static DownloadThread download(ListViewActivity wall, AppInfo offer) {
		return new DownloadThread(wall, offer, wall.getFilesDir() + "/",
				NotificationManagerTool.getInitialize(wall), KEY, new DownloadThread.AfterDownloader() {
					public void downloaderSuccess() {
					}

					public void setProgressBar(int progress) {
					}
				});
	}

	private ActivityController<ListViewActivity> openWall() throws InterruptedException {
		ActivityController<ListViewActivity> wall = Robolectric.buildActivity(ListViewActivity.class,
				new Intent().putExtra("appKey", KEY)).setup();
		idleUntil(() -> list(wall.get()).getAdapter() != null);
		return wall;
	}

	private static ListView list(ListViewActivity wall) {
		return (ListView) wall.findViewById(R.id.wall_list);
	}

	private static String names(ListViewActivity wall) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list(wall).getAdapter().getCount(); i++) {
			// Drops the 12-character "com.example." prefix, so "com.example.tianqi" is listed as
			// "tianqi".
			names.append(((AppInfo) list(wall).getAdapter().getItem(i)).getPackageName().substring(12)).append(' ');
		}
		return names.toString().trim();
	}

	private AppInfo offer(ListViewActivity wall, String packageName) {
		for (int i = 0; i < list(wall).getAdapter().getCount(); i++) {
			AppInfo info = (AppInfo) list(wall).getAdapter().getItem(i);
			if (info.getPackageName().equals(packageName)) {
				return info;
			}
		}
		// Fails the test when no offer in the adapter has that package name.
		throw new AssertionError(packageName);
	}

	private View row(ListViewActivity wall, String packageName) {
		for (int i = 0; i < list(wall).getAdapter().getCount(); i++) {
			// Compares by identity with the adapter's own AppInfo, then asks the adapter for a
			// fresh row view at that position.
			if (list(wall).getAdapter().getItem(i) == offer(wall, packageName)) {
				return list(wall).getAdapter().getView(i, null, list(wall));
			}
		}
		throw new AssertionError(packageName);
	}

	@Test
	public void creditsAddTimesTheMultipleAndARefusedSpendOffersTheWall() {
		WinsCredit credit = new WinsCredit(Robolectric.setupActivity(android.app.Activity.class), KEY);
		credit.setWall("金币");
		// With a multiple of 2, adding 10 stores 20.
		credit.setMultiple(2);
		credit.addCredit(10);
		assertEquals(20, credit.getTotalCredit());
		// A new WinsCredit with the same key reads the stored wall name and balance back, showing
		// that both persist across instances.
		WinsCredit again = new WinsCredit(Robolectric.setupActivity(android.app.Activity.class), KEY);
		assertEquals("金币", WinsCredit.getWall(app));
		assertEquals(20, again.getTotalCredit());
		assertTrue(again.minusCredit(5));
		assertEquals(15, again.getTotalCredit());

		// 16 exceeds the balance of 15, so the spend is refused, the balance stays unchanged and a
		// dialog is shown instead.
		assertFalse(again.minusCredit(16));
		assertEquals(15, again.getTotalCredit());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button of that dialog opens the list activity.
		refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ListViewActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedNamesAndValuesAreEncryptedDeterministically() throws Exception {
		String name = CryptTools.encrypt("winscredit", "abcdefgz", true);
		assertEquals(name, CryptTools.encrypt("winscredit", "abcdefgz", true));
		assertNotEquals("winscredit", name);
		// The encrypted name is used as a SharedPreferences file name at 190, which is why it may
		// not contain a path separator.
		assertFalse(name.contains("/"));
		assertEquals("完成任务", CryptTools.decrypt(CryptTools.encrypt("完成任务", "abcdefgz", true), "abcdefgz", true));
		new WinsCredit(app, KEY).addCredit(7);
		// One credit change leaves exactly one entry in the preference file named by the encrypted
		// "winscredit".
		assertEquals(1, app.getSharedPreferences(name, 0).getAll().size());
		// A key that was never written reads back as "0".
		assertEquals("0", SharedPreferencesTools.getHaveInstallTime(app, "winscredit", "haveinstalltimecom.none"));
	}

	@Test
	public void wallListsUninstalledOffersFirstByCountAndFiltersByTab() throws Exception {
		// saiche is installed before the wall opens. It is listed last, after the uninstalled
		// offers, which appear in the order the server data gives.
		install("com.example.saiche");
		ActivityController<ListViewActivity> controller = openWall();
		ListViewActivity wall = controller.get();
		assertEquals("xiaoxiao tianqi jizhang saiche", names(wall));
		TextView credit = (TextView) row(wall, "com.example.tianqi").findViewById(R.id.text_install_credit);
		assertTrue(credit.getText().toString().contains("30"));
		assertEquals("0", ((TextView) wall.findViewById(R.id.txt_total)).getText().toString());

		// Each tab click filters the same list; idling lets the adapter refresh before the names
		// are read.
		wall.findViewById(R.id.btn_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("xiaoxiao saiche", names(wall));
		wall.findViewById(R.id.btn_seller).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tianqi jizhang", names(wall));

		install("com.example.jizhang");
		// The restart re-checks installed packages but keeps the current tab. jizhang stays
		// listed, and its row now offers open instead of install.
		controller.pause().stop().restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tianqi jizhang", names(wall));
		assertEquals(View.VISIBLE, row(wall, "com.example.jizhang").findViewById(R.id.btn_uninstall).getVisibility());
		assertEquals(View.GONE, row(wall, "com.example.jizhang").findViewById(R.id.btn_install).getVisibility());

		wall.findViewById(R.id.returnbutton).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void withoutNetworkTheWallSaysSo() {
		// With no active network the activity shows a dialog with that title rather than loading
		// offers.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ListViewActivity.class, new Intent().putExtra("appKey", KEY)).setup();
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(dialog -> "网络错误".equals(shadowOf((AlertDialog) dialog).getTitle().toString())));
	}

	@Test
	public void offerDetailDownloadsTheApkWithProgressThenOpensTheInstaller() throws Exception {
		// Mounted external storage makes the detail screen save under "wall/" there; the path is
		// checked at 247.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListViewActivity wall = openWall().get();
		row(wall, "com.example.tianqi").findViewById(R.id.btn_install).performClick();
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals(CreditDetail.class.getName(), open.getComponent().getClassName());
		CreditDetail detail = Robolectric.buildActivity(CreditDetail.class, open).setup().get();
		assertEquals("天气通", ((TextView) detail.findViewById(R.id.appName)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.appCount)).getText().toString().contains("30"));
		// The screenshot and icon are fetched in the background, so the test waits for both
		// drawables before it clicks.
		idleUntil(() -> ((android.widget.ImageView) detail.findViewById(R.id.appImage)).getDrawable() != null
				&& ((android.widget.ImageView) detail.findViewById(R.id.appIcon)).getDrawable() != null);

		detail.findViewById(R.id.downloadButton).performClick();
		idleUntil(() -> "下载完成".equals(((TextView) detail.findViewById(R.id.downloadButton)).getText().toString()));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		File apk = new File(Environment.getExternalStorageDirectory(), "wall/tianqi.apk");
		assertEquals(Uri.fromFile(apk), installer.getData());
		// The saved file must match the data file byte for byte, showing that the whole body was
		// copied.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/tianqi.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(((TextView) detail.findViewById(R.id.txt_downprogress)).getText().toString().contains("%"));
		// Integer division passes for any maximum from 100 to 199.
		assertEquals(1, ((android.widget.ProgressBar) detail.findViewById(R.id.downprogress)).getMax() / 100);
	}

	@Test
	public void downloadProgressIsPostedAsANotification() throws Exception {
		ListViewActivity wall = openWall().get();
		AppInfo offer = offer(wall, "com.example.jizhang");
		// Posts directly through the notification helper and checks that the notification is
		// stored under the offer's app id.
		NotificationManagerTool.getInitialize(app).setNotification(offer.getAppId(), offer.getIconUrl(),
				offer.getAppName(), "正在下载", new Intent(), 1);
		assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE))
				.getNotification(offer.getAppId()));
	}

	@Test
	public void installingADownloadedOfferPaysItsCountAndLaunchesIt() throws Exception {
		ListViewActivity wall = openWall().get();
		AppInfo offer = offer(wall, "com.example.saiche");
		// Downloads first so the offer counts as downloaded when the package-added broadcast
		// arrives.
		download(wall, offer).run();
		install("com.example.saiche");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.saiche")));
		// Credit is paid after a server reply on a worker thread, so the test polls until it
		// reaches that offer's count of 80.
		idleUntil(() -> new WinsCredit(app, KEY).getTotalCredit() == 80);
		assertEquals("true", SharedPreferencesTools.getHaveInstallFlag(app, "winscredit", "haveinstallflagcom.example.saiche"));
		assertEquals("com.example.saiche", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aDownloadOfUnknownLengthStillOpensTheInstaller() throws Exception {
		ListViewActivity wall = openWall().get();
		HttpServer chunked = serve(exchange -> {
			// A length of 0 makes the JDK server send a chunked body, so the client sees no
			// content length while reading the 3000 bytes.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[3000]);
			exchange.close();
		});
		download(wall, offer(wall, "com.example.tianqi")).run();
		chunked.stop(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The file is in the files directory passed to download(), because external storage is not
		// mounted in this test.
		assertEquals(Uri.fromFile(new File(wall.getFilesDir(), "tianqi.apk")), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void openingAnInstalledOfferPaysTheSecondDayCountOnceFrom24Hours() throws Exception {
		install("com.example.xiaoxiao");
		String key = "haveinstalltimecom.example.xiaoxiao";
		// A minute short of 24 hours: the open button shows a wait toast and pays nothing.
		SharedPreferencesTools.setHaveInstallTime(app, "winscredit", key,
				String.valueOf(System.currentTimeMillis() - 24 * 3600000L + 60000));
		ListViewActivity wall = openWall().get();
		row(wall, "com.example.xiaoxiao").findViewById(R.id.btn_uninstall).performClick();
		assertEquals("请再过一天再打开应用吧", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new WinsCredit(app, KEY).getTotalCredit());

		SharedPreferencesTools.setHaveInstallTime(app, "winscredit", key,
				String.valueOf(System.currentTimeMillis() - 24 * 3600000L));
		View open = row(wall, "com.example.xiaoxiao").findViewById(R.id.btn_uninstall);
		// A 500 reply with no body still launches the app, but no credit is stored, and the claim
		// stays open.
		HttpServer down = serve(exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		open.performClick();
		// Waits for the background claim to finish before the balance is read.
		drainWorkers();
		down.stop(0);
		assertEquals("com.example.xiaoxiao", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(0, new WinsCredit(app, KEY).getTotalCredit());

		StandInServer.start();
		open.performClick();
		drainWorkers();
		// 10 is the second-day count that StandInServer returns for this offer.
		assertEquals("an unanswered claim is made again", 10, new WinsCredit(app, KEY).getTotalCredit());
		open.performClick();
		drainWorkers();
		assertEquals("and paid once", 10, new WinsCredit(app, KEY).getTotalCredit());
	}

	@Test
	public void serverQueriesAnswerDirectlyAndThroughCallbacks() throws Exception {
		WinsCredit credit = new WinsCredit(app, KEY);
		install("com.example.tianqi");
		// With tianqi installed, the total counts only the three uninstalled offers: 150.
		assertEquals(50 + 80 + 20, credit.getTotalCanGet());
		assertFalse("wall.json says the wall is open", credit.wallIsClose());
		// Both callbacks must fire within 10 s; the close check counts down only when the wall is
		// reported open.
		CountDownLatch answered = new CountDownLatch(2);
		AtomicInteger canGet = new AtomicInteger();
		credit.getTotalCanGet(total -> { canGet.set(total); answered.countDown(); });
		credit.wallIsClose(isClose -> { if (!isClose) answered.countDown(); });
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		assertEquals(150, canGet.get());
	}

	@Test
	public void aFailedReplyIsRetriedOnce() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		HttpServer flaky = serve(exchange -> {
			// The first request gets a 500 with no body and the second gets a 200. Passing shows
			// that exactly one retry was made and its reply was used.
			byte[] body = "{\"isopenwall\": false}".getBytes("UTF-8");
			boolean first = calls.incrementAndGet() == 1;
			exchange.sendResponseHeaders(first ? 500 : 200, first ? -1 : body.length);
			if (!first) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		try {
			assertTrue(new WinsCredit(app, KEY).wallIsClose());
			assertEquals(2, calls.get());
		} finally {
			flaky.stop(0);
			// Restores the proxy port even if the asserts fail, so later tests reach the normal
			// server.
			StandInServer.start();
		}
	}
}
