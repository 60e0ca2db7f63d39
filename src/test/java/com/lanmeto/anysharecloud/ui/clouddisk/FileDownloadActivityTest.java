/*
 * Tests FileDownloadActivity, the screen a tap on this file's row in the personal list starts,
 * with the bytes served by the stub server. Each test puts one document on the server, opens the
 * screen from the row tap, and checks the button label, the progress views, the cache file and the
 * download history record. holdStorage and heldTransfers let a test stall the server's transfer,
 * so cancel and Back can be tried while bytes are still pending. idleFor runs the main looper for
 * a while and await polls until a condition holds.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.service.TransferTestBase;

import stubserver.State;

/** A file no viewer opens is fetched on its own screen, then opened with another app. */
public class FileDownloadActivityTest extends TransferTestBase {

	/** Taps the file's row; the screen it opens. */
	private ActivityController<FileDownloadActivity> openFileScreen() {
		// Row 0 is the only document each test put on the server.
		row(openPersonal(), 0).mFileContent.performClick();
		// Robolectric records the started intent but does not launch it; after checking that it
		// targets FileDownloadActivity, the test builds the screen from it.
		Intent shown = nextStarted();
		assertEquals(FileDownloadActivity.class.getName(), shown.getComponent().getClassName());
		return Robolectric.buildActivity(FileDownloadActivity.class, shown).setup();
	}

	@Test
	public void fetchesWithProgressThenOpensWithAnotherApp() throws Exception {
		// 300000 bytes is shown as 293KB: 300000 / 1024 = 292.97, rounded to 293 for both the done
		// and the total part.
		byte[] data = new byte[300000];
		// One non-zero byte means the byte comparison with the cache file does not compare only
		// zeros.
		data[7] = 7;
		State.Doc doc = server.put(ME, "userdoc", "pack.zip", data);
		FileDownloadActivity screen = openFileScreen().get();
		TextView button = screen.findViewById(R.id.tv_btn);
		// While the download runs, the button offers cancel; once it is done, it switches to the
		// open-with-another-app label.
		assertEquals(context.getString(R.string.cancel_download), button.getText().toString());
		await("the download", () -> button.getText().toString().equals(context.getString(R.string.file_open_third)));
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb_download)).getProgress());
		assertEquals("293KB / 293KB", ((TextView) screen.findViewById(R.id.tv_filesize)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_downloaded).getVisibility());
		assertArrayEquals(data, Files.readAllBytes(cacheFile(doc).toPath()));
		// A finished download is recorded in the history under the document's docid.
		assertTrue(new DownloadFileHistoryManager(context).isFileExist(doc.docid));

		// a zip viewer is installed
		ComponentName viewer = new ComponentName("org.example.unzip", "org.example.unzip.Open");
		// An activity with an intent filter for ACTION_VIEW, the zip MIME type and the default
		// category is what lets an implicit view intent resolve to it.
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/zip");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(viewer, filter);
		// With the file downloaded, the button starts a view intent whose data is the cache file
		// as a file URI and whose type is the zip MIME type.
		button.performClick();
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/zip", open.getType());
		assertEquals(Uri.fromFile(cacheFile(doc)), open.getData());
	}

	@Test
	public void aDownloadWhoseFileWasRemovedIsFetchedAgain() throws Exception {
		byte[] data = "kept for later".getBytes();
		State.Doc doc = server.put(ME, "userdoc", "pack.zip", data);
		ActivityController<FileDownloadActivity> c = openFileScreen();
		TextView button = c.get().findViewById(R.id.tv_btn);
		await("the download", () -> button.getText().toString().equals(context.getString(R.string.file_open_third)));
		// The first screen is torn down completely before the file goes, so the second screen
		// starts from the history record alone.
		c.pause().stop().destroy();
		// the record stays, the file goes (a file manager, another app)
		assertTrue(cacheFile(doc).delete());
		// Same intent as before: the history record exists but its file does not, so the screen
		// must download again, shown by the cancel label.
		FileDownloadActivity again = Robolectric.buildActivity(FileDownloadActivity.class, c.getIntent()).setup().get();
		TextView button2 = again.findViewById(R.id.tv_btn);
		assertEquals(context.getString(R.string.cancel_download), button2.getText().toString());
		await("the new download", () -> button2.getText().toString().equals(context.getString(R.string.file_open_third)));
		assertArrayEquals(data, Files.readAllBytes(cacheFile(doc).toPath()));
	}

	@Test
	public void cancelStopsTheDownloadAndDropsThePartialFile() {
		State.Doc doc = server.put(ME, "userdoc", "pack.zip", new byte[1000]);
		// The server holds the transfer, so the cancel click lands while it is still under way.
		server.holdStorage(true);
		ActivityController<FileDownloadActivity> c = openFileScreen();
		await("the transfer under way", () -> server.heldTransfers() == 1);
		c.get().findViewById(R.id.tv_btn).performClick();
		// Cancel finishes the screen at once, without waiting for the transfer.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// The server lets go only after the screen is gone; the following second of idling gives
		// the transfer time to end before the checks that neither a partial file nor a history row
		// was left.
		server.holdStorage(false);
		idleFor(1000);
		File cached = cacheFile(doc);
		assertFalse(cached.exists());
		assertFalse(new DownloadFileHistoryManager(context).isFileExist(doc.docid));
	}

	@Test
	public void leavingByBackStopsTheScreensOwnDownload() {
		State.Doc doc = server.put(ME, "userdoc", "pack.zip", new byte[1000]);
		row(openPersonal(), 0).mFileContent.performClick();
		Intent shown = nextStarted();
		// Back within the first second: the delayed start never runs
		ActivityController<FileDownloadActivity> c = Robolectric.buildActivity(FileDownloadActivity.class, shown).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// 1500 ms is past the delayed start, so a download that had still been scheduled would
		// have run by now.
		idleFor(1500);
		assertFalse(cacheFile(doc).exists());
		// Back during the transfer: it stops and nothing is recorded
		server.holdStorage(true);
		// Built from the same intent again, this time with the transfer held so Back arrives in
		// the middle of it.
		c = Robolectric.buildActivity(FileDownloadActivity.class, shown).setup();
		await("the transfer under way", () -> server.heldTransfers() == 1);
		c.get().onBackPressed();
		c.pause().stop().destroy();
		server.holdStorage(false);
		// Real time is waited out with await rather than idleFor, so background threads get a full
		// second after the server lets go before the history is checked.
		long end = System.currentTimeMillis() + 1000;
		await("a second after the server lets go", () -> System.currentTimeMillis() > end);
		assertFalse(new DownloadFileHistoryManager(context).isFileExist(doc.docid));
	}

	@Test
	public void noDownloadOnMobileDataWithWifiOnly() {
		State.Doc doc = server.put(ME, "userdoc", "pack.zip", new byte[10]);
		// On a mobile connection the screen must refuse the download with a toast and record
		// nothing.
		network(android.net.ConnectivityManager.TYPE_MOBILE);
		openFileScreen();
		// 1100 ms is past the screen's one-second delayed start, when it tries to start the
		// download and shows the toast.
		idleFor(1100);
		assertTrue(latestToast().contains(context.getString(R.string.toast_cannot_transport)));
		// Another 500 ms, so a download that did begin would have had time to record itself.
		idleFor(500);
		assertFalse(new DownloadFileHistoryManager(context).isFileExist(doc.docid));
	}
}
