/*
 * Checks the update offer that a newly started LoginActivity gets from the server. With version
 * 3.1.0 offered, the dialog must name it and show the notes. Accepting it shows a progress dialog
 * and then starts an installer Intent; with no file to serve, the failure text appears instead.
 * setNewVersion must come before offer(), because the check runs when the screen starts; with no
 * offer, no dialog may appear.
 */
package com.lanmeto.anysharecloud.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;
import com.lidroid.xutils.http.HttpHandler;

/** The update check over the login screen: the offer, the APK download with progress, the installer. */
public class UpdateTest extends CloudTestBase {

	private static String text(Dialog d) {
		return allText(d.getWindow().getDecorView());
	}

	/** The update offer of a newly opened login screen. */
	private Dialog offer() {
		start(LoginActivity.class, null);
		await("the update dialog", () -> latestDialog() != null);
		Dialog d = latestDialog();
		assertTrue(text(d), text(d).contains(String.format(context.getString(R.string.app_update), "3.1.0")));
		assertTrue(text(d).contains("faster"));
		return d;
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		File apk = File.createTempFile("new", ".apk");
		apk.deleteOnExit();
		// All zeros except one byte, so the byte compare below proves that these exact bytes
		// arrived, not just a blank file of the right size.
		byte[] bytes = new byte[300000];
		bytes[7] = 7;
		Files.write(apk.toPath(), bytes);
		server.setNewVersion("3.1.0", 2, "faster", false, apk);
		offer().findViewById(R.id.positiveButton).performClick();
		Dialog download = latestDialog();
		assertTrue(text(download).contains(context.getString(R.string.version_update_downloading)));
		// peek leaves the intent in place, so nextStarted() can still take it.
		await("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void failedDownloadIsReported() {
		server.setNewVersion("3.1.0", 2, "faster", false, null);
		offer().findViewById(R.id.positiveButton).performClick();
		await("the failure dialog", () -> text(latestDialog()).contains(context.getString(R.string.version_update_download_failure)));
	}

	@Test
	public void noDialogWithoutNewerVersion() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// The private handler of the version check is read by reflection so the test can wait for
		// that exact request instead of a guessed delay; renaming the field breaks this test.
		Field f = LoginActivity.class.getDeclaredField("mGetNewVersionHandler");
		f.setAccessible(true);
		HttpHandler<?> check = (HttpHandler<?>) f.get(login);
		await("the answer", () -> check.getState() == HttpHandler.State.SUCCESS);
		// Lets the success callback run on the main thread before asserting that it showed
		// nothing.
		idleFor(100);
		assertNull(latestDialog());
	}
}
