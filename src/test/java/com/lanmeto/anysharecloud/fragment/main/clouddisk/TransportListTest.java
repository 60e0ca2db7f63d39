/*
 * Tests the transport page of the cloud-disk tab. It covers the downloading and uploading lists
 * with pause, resume and delete, the finished lists with open and delete, a full quota, a main
 * screen closed early, and taps refused without a usable network. Transfers start from the
 * personal file list and stay open while the server holds its storage, so rows can be acted on
 * mid-way. transportList opens a tab and waits past the lists' one-second fill. row searches only
 * children that are laid out, so every check depends on the list having had a frame.
 */
package com.lanmeto.anysharecloud.fragment.main.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.db.DownloadFileTaskManager;
import com.lanmeto.anysharecloud.db.UploadFileHistoryManager;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.service.TransferTestBase;
import com.lanmeto.anysharecloud.service.UploadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.FileDownloadActivity;

import stubserver.CloudServer;
import stubserver.State;

/** The transfer lists of the transport page. */
public class TransportListTest extends TransferTestBase {

	/** Opens the transport page on one of its tabs; that tab's list (downloading or uploading) once it is filled. */
	private ListView transportList(int tab, int list) {
		// The transport page opens from the title of the file-list page, and then the chosen tab
		// is tapped.
		main.getCloudDiskFragment().getmFileListPage().mRootView.findViewById(R.id.rl_title_transport).performClick();
		View page = main.getCloudDiskFragment().getmTransportPage().mRootView;
		page.findViewById(tab).performClick();
		// 1100 ms is a little over the one second the lists take to fill.
		idleFor(1100);
		return page.findViewById(list);
	}

	/** The shown row whose title is this. */
	private static View row(ListView list, String title) {
		// Only the children currently laid out are searched, so rows off screen are not found.
		// Returns null when no row has the title.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (((TextView) v.findViewById(R.id.tv_filetitle)).getText().toString().equals(title))
				return v;
		}
		return null;
	}

	private static String hint(ListView list, String title) {
		// Throws when no shown row has the title.
		return ((TextView) row(list, title).findViewById(R.id.tv_download_hint)).getText().toString();
	}

	/** Long-presses a row through the list's own listener, then taps the popup's "delete". */
	private static void deleteByLongPress(ListView list, String title) {
		View v = row(list, title);
		int pos = list.getPositionForView(v);
		// Calls the list's long-click listener directly rather than simulating a touch; the
		// position also serves as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, v, pos, pos);
		// The popup's content view itself is the delete target.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
	}

	@Test
	public void downloadingRowsPauseResumeAndDelete() throws Exception {
		byte[] data = "fetched after a pause".getBytes();
		State.Doc a = server.put(ME, "userdoc", "a.bin", data);
		State.Doc b = server.put(ME, "userdoc", "b.bin", new byte[100]);
		ListView files = openPersonal();
		server.holdStorage(true);
		download(files, 0, 1);
		ListView downloading = transportList(R.id.tv_transport_download, R.id.lv_transport_downloading);
		await("two rows under way", () -> server.heldTransfers() == 2 && downloading.getChildCount() == 2);

		// Clicking the progress area of a running row pauses it.
		row(downloading, "a.bin").findViewById(R.id.rl_download_progress).performClick();
		idleFor(100);
		assertEquals(context.getString(R.string.transport_download_stop), hint(downloading, "a.bin"));
		// b.bin had come half way in an earlier run
		File partial = cacheFile(b);
		// Creates the cache folders so the partial file sits where the download would keep it.
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), new byte[50]);
		// A long press on the row's file area opens the same delete popup as the list's listener.
		row(downloading, "b.bin").findViewById(R.id.ll_download_file).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		idleFor(100);
		assertNull(row(downloading, "b.bin"));
		// Deleting an unfinished download removes its partial file as well as its task record.
		assertFalse(partial.exists());
		assertNull(new DownloadFileTaskManager(context).getFileById(b.docid));

		server.holdStorage(false);
		// The second click resumes the download, and with storage now free it can finish.
		row(downloading, "a.bin").findViewById(R.id.rl_download_progress).performClick();
		await("the resumed download", () -> main.mDownLoadService.getmDownloadQueue().isEmpty());
		assertArrayEquals(data, Files.readAllBytes(cacheFile(a).toPath()));
		// Once finished, the row moves to the downloaded list.
		ListView downloaded = main.getCloudDiskFragment().getmTransportPage().mRootView.findViewById(R.id.lv_transport_download);
		await("the downloaded row", () -> row(downloaded, "a.bin") != null);
	}

	@Test
	public void longPressOnARowTheFinishedDownloadsLeftBehind() throws Exception {
		server.put(ME, "userdoc", "a.bin", new byte[10]);
		server.put(ME, "userdoc", "b.bin", new byte[10]);
		ListView files = openPersonal();
		server.holdStorage(true);
		download(files, 0, 1);
		ListView downloading = transportList(R.id.tv_transport_download, R.id.lv_transport_downloading);
		await("two rows under way", () -> server.heldTransfers() == 2 && downloading.getChildCount() == 2);
		// The row view is taken before the downloads end, so the long press later hits the stale
		// view.
		View second = row(downloading, "b.bin").findViewById(R.id.ll_download_file);
		// the downloads end, and the long press comes before the next frame lays the list out again
		ShadowChoreographer.setPaused(true);
		server.holdStorage(false);
		// A 20-second real-time cap. The loop ends as soon as the queue drops below two.
		long end = System.currentTimeMillis() + 20000;
		while (main.mDownLoadService.getmDownloadQueue().size() == 2 && System.currentTimeMillis() < end) {
			// idle() runs due main-looper work, while the paused choreographer keeps the list from
			// being laid out again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A long press on the stale row must open no popup.
		second.performLongClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** The lists fill themselves a second after the main screen opens; it may be closed before that. */
	@Test
	public void mainScreenClosedWithinTheFirstSecond() {
		signIn(ME, CloudServer.SEED_PASSWORD);
		connectServices();
		// setup() resumes the screen. It is destroyed after 100 ms, then idled for 1000 ms more so
		// the delayed fill runs after the screen is gone. The test passes when nothing throws.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		idleFor(100);
		c.pause().stop().destroy();
		idleFor(1000);
	}

	@Test
	public void downloadedRowsOpenAndDeleteWithOrWithoutTheFile() throws Exception {
		State.Doc a = server.put(ME, "userdoc", "a.bin", new byte[10]);
		State.Doc b = server.put(ME, "userdoc", "b.bin", new byte[20]);
		ListView files = openPersonal();
		download(files, 0, 1);
		// Storage is not held, so both downloads run to the end.
		await("the downloads", () -> cacheFile(a).exists() && cacheFile(b).exists() && main.mDownLoadService.getmDownloadQueue().isEmpty());
		ListView downloaded = transportList(R.id.tv_transport_download, R.id.lv_transport_download);
		await("the downloaded rows", () -> downloaded.getChildCount() == 2);

		View v = row(downloaded, "a.bin");
		// performItemClick goes through the list's item-click listener; 0 is passed as the id.
		downloaded.performItemClick(v, downloaded.getPositionForView(v), 0);
		Intent open = nextStarted();
		assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
		// The opened screen receives the item as the serializable extra "file".
		assertEquals(a.docid, ((ANObjectItem) open.getSerializableExtra("file")).docid);

		DownloadFileHistoryManager history = new DownloadFileHistoryManager(context);
		deleteByLongPress(downloaded, "a.bin");
		latestDialog().findViewById(R.id.positiveButton).performClick(); // local file kept
		idleFor(100);
		deleteByLongPress(downloaded, "b.bin");
		((CheckBox) latestDialog().findViewById(R.id.ck_checkbox)).setChecked(true);
		latestDialog().findViewById(R.id.positiveButton).performClick();
		idleFor(100);
		assertTrue(history.getObjects(false).isEmpty());
		// a was deleted without the box ticked, so its file and its history entry stay. b's both
		// go.
		assertTrue(cacheFile(a).exists() && history.isFileExist(a.docid));
		assertFalse(cacheFile(b).exists() || history.isFileExist(b.docid));
		View page = main.getCloudDiskFragment().getmTransportPage().mRootView;
		// With both rows gone, the empty-list view shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_download_no_data).getVisibility());
	}

	@Test
	public void uploadingRowsPauseRestartAndDelete() throws Exception {
		byte[] data = "sent after a pause".getBytes();
		file("x.txt", data);
		file("y.txt", new byte[100]);
		openPersonal();
		server.holdStorage(true);
		chooseFile("x.txt", "y.txt");
		ListView uploading = transportList(R.id.tv_transport_upload, R.id.lv_transport_uploading);
		await("two rows under way", () -> server.heldTransfers() == 2 && uploading.getChildCount() == 2);

		// The same progress area pauses an upload.
		row(uploading, "x.txt").findViewById(R.id.rl_download_progress).performClick();
		idleFor(100);
		assertEquals(context.getString(R.string.transport_pause_upload), hint(uploading, "x.txt"));
		// Deleting a held upload removes its row from the list.
		deleteByLongPress(uploading, "y.txt");
		idleFor(100);
		assertNull(row(uploading, "y.txt"));

		server.holdStorage(false);
		row(uploading, "x.txt").findViewById(R.id.rl_download_progress).performClick();
		// The paused upload restarts on click and completes now that storage is free.
		await("the restarted upload", () -> server.find(ME, "userdoc", "x.txt") != null);
		assertArrayEquals(data, server.find(ME, "userdoc", "x.txt").data);
		// Exactly one doc arrives: y.txt never did, and x.txt was not stored twice.
		assertEquals(1, server.list(ME, "userdoc", "").size());
		ListView uploaded = main.getCloudDiskFragment().getmTransportPage().mRootView.findViewById(R.id.lv_transport_upload);
		await("the uploaded row", () -> row(uploaded, "x.txt") != null);

		deleteByLongPress(uploaded, "x.txt");
		// Deleting the finished row clears the upload history.
		assertTrue(new UploadFileHistoryManager(context).getObjects().isEmpty());
	}

	@Test
	public void fullQuotaFailsTheUploadWithItsMessage() throws Exception {
		// A 10-byte quota against a 100-byte file makes the upload fail on quota.
		server.user(ME).quota = 10;
		file("big.txt", new byte[100]);
		openPersonal();
		chooseFile("big.txt");
		ListView uploading = transportList(R.id.tv_transport_upload, R.id.lv_transport_uploading);
		await("the failure", () -> row(uploading, "big.txt") != null && hint(uploading, "big.txt").equals("上传失败,配额已满"));
		// The failed upload leaves nothing stored on the server.
		assertTrue(server.list(ME, "userdoc", "").isEmpty());
	}

	@Test
	public void ringsRefuseWithoutAUsableNetwork() throws Exception {
		server.put(ME, "userdoc", "a.bin", new byte[10]);
		file("x.txt", new byte[10]);
		ListView files = openPersonal();
		server.holdStorage(true);
		download(files, 0);
		chooseFile("x.txt");
		ListView downloading = transportList(R.id.tv_transport_download, R.id.lv_transport_downloading);
		// The downloading list shows a single row because only one download was started.
		await("both under way", () -> server.heldTransfers() == 2 && downloading.getChildCount() == 1);
		networkChanges(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only, as set by default
		row(downloading, "a.bin").findViewById(R.id.rl_download_progress).performClick();
		// A tap on a waiting download is refused with a toast, and the task stays waiting.
		assertTrue(latestToast().contains(context.getString(R.string.toast_cannot_download)));
		assertEquals(DownLoadTaskInfo.WAITTING, main.mDownLoadService.getmDownloadQueue().get(0).status);

		ListView uploading = transportList(R.id.tv_transport_upload, R.id.lv_transport_uploading);
		row(uploading, "x.txt").findViewById(R.id.rl_download_progress).performClick();
		assertTrue(latestToast().contains(context.getString(R.string.toast_cannot_upload)));
		// After the refused tap, the upload keeps the UPLOADING status, unlike the download's
		// WAITTING.
		assertEquals(UploadTaskInfo.UPLOADING, main.mUploadService.getmOnUploadingQueue().get(0).status);
	}
}
