package com.tellaza.caicai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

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

	private Intent update(String apkname) throws InterruptedException {
		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)
				.putExtra("apkname", apkname).putExtra("url", "http://update.example/file/" + apkname))
				.create().startCommand(0, 1);
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getNotification(0));
		Intent installer = null;
		for (int i = 0; i < 1000 && installer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			installer = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(UpdateService.ROOT_FILE, apkname)), installer.getData());
		return installer;
	}

	@Test
	public void downloadsTheUpdateThenOpensTheInstaller() throws Exception {
		update("GuessWord1.0.5.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/file/GuessWord1.0.5.apk").toPath()),
				Files.readAllBytes(new File(UpdateService.ROOT_FILE, "GuessWord1.0.5.apk").toPath()));
	}

	@Test
	public void aFailedDownloadEndsTheSameWay() throws Exception {
		update("GuessWord9.9.9.apk");
	}

	@Test
	public void readsTheServerVersionTextAndInstalledVersions() {
		assertEquals("1.0.5,http://update.example/file/GuessWord1.0.5.apk,修复已知问题", UpdateService.checkNetVersion());
		assertEquals("1.0.4", UpdateService.checkVersion(app, app.getPackageName()));
		assertEquals("", UpdateService.checkVersion(app, "com.example.none"));
	}
}
