package com.tellaza.caicai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dou.winscredit.WallTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the download until the service stops itself; returns the installer it opened, or null. */
	private Intent update(String apkname) throws InterruptedException {
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)
				.putExtra("apkname", apkname).putExtra("url", "http://update.example/file/" + apkname))
				.create().startCommand(0, 1);
		// Tries up to 1000 times, each time sleeping 10 ms and advancing the main looper by 100 ms
		// so delayed posts run, until the service records that it stopped.
		for (int i = 0; i < 1000 && shadowOf(app).getNextStoppedService() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Returns null when the service finished without starting an activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private String status() {
		// Reads notification id 0 and inflates its RemoteViews to get the status text in tv1.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getNotification(0);
		return ((TextView) notification.contentView.apply(app, null).findViewById(R.id.tv1)).getText().toString();
	}

	@Test
	public void downloadsTheUpdateThenOpensTheInstaller() throws Exception {
		Intent installer = update("GuessWord1.0.5.apk");
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(UpdateService.ROOT_FILE, "GuessWord1.0.5.apk")), installer.getData());
		assertEquals("下载完成", status());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/file/GuessWord1.0.5.apk").toPath()),
				Files.readAllBytes(new File(UpdateService.ROOT_FILE, "GuessWord1.0.5.apk").toPath()));
	}

	@Test
	public void aFailedDownloadSaysSoAndOpensNoInstaller() throws Exception {
		assertNull(update("GuessWord9.9.9.apk"));
		assertEquals("下载失败", status());
	}

	@Test
	public void aConnectionDroppedPartwayIsAFailedDownload() throws Exception {
		// Answers 200 with length 0, which HttpServer sends as chunked with no set size, writes
		// 5000 zero bytes, then throws so the body ends early.
		HttpServer dropping = WallTest.serve(exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[5000]);
			exchange.getResponseBody().flush();
			throw new IOException("dropped");
		});
		assertNull(update("GuessWord1.0.5.apk"));
		// Stops at once, with no grace delay.
		dropping.stop(0);
	}

	@Test
	public void aRestartWithoutItsIntentIsIgnored() {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent, as when the system restarts a killed service, must be declined without
		// starting a download.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
	}

	@Test
	public void readsTheServerVersionTextAndInstalledVersions() {
		// The version text is comma-separated: version, download URL, release notes.
		assertEquals("1.0.5,http://update.example/file/GuessWord1.0.5.apk,修复已知问题", UpdateService.checkNetVersion());
		assertEquals("1.0.4", UpdateService.checkVersion(app, app.getPackageName()));
		// An uninstalled package gives an empty string rather than null.
		assertEquals("", UpdateService.checkVersion(app, "com.example.none"));
	}
}
