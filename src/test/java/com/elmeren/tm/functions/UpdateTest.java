/*
 * Runs Home's update check against a local HTTP server that serves a version line and an APK from
 * a temporary folder. serve() writes the version line the check reads; a version of 2 brings the
 * offer, and 1 or an unreadable line does not. The check runs on its own thread, so the tests poll
 * with short sleeps, and idle the main looper where the result is started from it.
 */
package com.elmeren.tm.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.elmeren.tm.Home;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/** The update check of Home.onStart, against the stand-in update server (stubs/hosts points the host here). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	static final File SERVED_APK = new File("stubs/update/jdownloads/Jeux/tetrix_mania.apk");
	File folder;
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// A new folder for each test, so a deleted or rewritten file does not carry into the next
		// one.
		folder = Files.createTempDirectory("update").toFile();
		new File(folder, "apk").mkdirs();
		new File(folder, "jdownloads/Jeux").mkdirs();
		Files.copy(SERVED_APK.toPath(), new File(folder, "jdownloads/Jeux/tetrix_mania.apk").toPath());
		server = UpdateServer.start(folder);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void serve(String version) throws Exception {
		Files.write(new File(folder, "apk/tetrix.txt").toPath(), version.getBytes());
	}

	/** Waits for the dialog that Home's checking thread shows. */
	static AlertDialog offered() throws InterruptedException {
		// Up to 100 waits of 50 ms, five seconds in all; null if no dialog appears by then.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) Thread.sleep(50);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAndYesDownloadsAndInstallsIt() throws Exception {
		// Whitespace before the line end is tolerated: "2 \n" reads as 2.
		serve("2 \n");
		assertEquals(2, Update.getVersionCode());
		serve("2\n");
		// setup() runs onStart, which starts the check.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AlertDialog dialog = offered();
		assertEquals(home.getString(com.elmeren.tm.R.string.update_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The loop idles the main looper as well as sleeping, since the install only shows as
		// started after that.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(home).getNextStartedActivity();
		}
		// The APK is saved in update/ under external storage, and the install intent points at
		// that file.
		File saved = new File(Environment.getExternalStorageDirectory(), "update/tetrix_mania.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertArrayEquals(Files.readAllBytes(SERVED_APK.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFailedDownloadInstallsNothing() throws Exception {
		serve("2\n");
		// With the file gone the download fails.
		new File(folder, "jdownloads/Jeux/tetrix_mania.apk").delete();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AlertDialog offer = offered();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the offer to give way to a newer dialog, the download's progress.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == offer; i++) Thread.sleep(50);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Then waits for that progress dialog to close after the failure.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void noClosesTheOffer() throws Exception {
		serve("2\n");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AlertDialog dialog = offered();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		// No download began, so the update folder was never made.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "update").exists());
	}

	@Test
	public void versionOneOrAnEmptyLineOffersNothing() throws Exception {
		// create() without start keeps onStart's own check from running, so each startCheck below
		// is the only one.
		Home home = Robolectric.buildActivity(Home.class).create().get();
		// An old version, an empty line and two HTML first lines each read as 1.
		for (String version : new String[] { "1\n", "\n", "<html>\n", "<!DOCTYPE html>\n" }) {
			serve(version);
			assertEquals(1, Update.getVersionCode());
			Update.startCheck(home);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void offlineNoCheckIsMade() throws Exception {
		serve("2\n");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network isOnline() is false and no check is made; the one-second wait
		// leaves room for a dialog to appear.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Home.class).setup();
		Thread.sleep(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
