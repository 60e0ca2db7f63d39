/*
 * Checks a file row's download button end to end. A first tap queues the file, which then lands in
 * the cache, the download history and the row's downloaded mark. A later tap offers to open the
 * file; with no network the tap is refused, and on mobile data it asks about Wi-Fi.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Files;

import org.junit.Test;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.service.TransferTestBase;
import com.lanmeto.anysharecloud.ui.clouddisk.FileDownloadActivity;

import stubserver.State;

/** A file row's download button queues the file in the download service. */
public class DownloadToDeviceTest extends TransferTestBase {

	/**
	 * openPersonal signs in and opens the entry folder, whose only row is a.bin.
	 */
	@Test
	public void queuedDownloadLandsInCacheHistoryAndRow() throws Exception {
		byte[] data = "some bytes to fetch".getBytes();
		State.Doc doc = server.put(ME, "userdoc", "a.bin", data);
		ListView files = openPersonal();
		download(files, 0);
		// The toast confirms the queuing at once; the file itself arrives later, so the mark is
		// awaited.
		assertEquals(context.getString(R.string.toast_file_add_transport), latestToast());
		await("the downloaded mark", () -> row(files, 0).mDownloaded.getVisibility() == View.VISIBLE);
		assertArrayEquals(data, Files.readAllBytes(cacheFile(doc).toPath()));
		assertTrue(new DownloadFileHistoryManager(context).isFileExist(doc.docid));
		// A finished download leaves the service's queue.
		assertTrue(main.mDownLoadService.getmDownloadQueue().isEmpty());
		// a second time it is already there: asked, then opened
		row(files, 0).mFileDownload.performClick();
		// The cache already holds the file, so the button asks to read it, and the positive answer
		// starts FileDownloadActivity.
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.dialog_message_readfile)));
		latestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(FileDownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noDownloadOfflineNorOnMobileDataWithWifiOnly() {
		server.put(ME, "userdoc", "a.bin", new byte[10]);
		ListView files = openPersonal();
		// The strip is opened once; with no active network, the tap only toasts the check-network
		// message.
		row(files, 0).mSecletView.performClick();
		network(-1);
		row(files, 0).mFileDownload.performClick();
		assertEquals(context.getString(R.string.toast_check_net_first), latestToast());
		// Over mobile data the tap asks about Wi-Fi in a dialog, and neither tap queued anything.
		network(ConnectivityManager.TYPE_MOBILE);
		row(files, 0).mFileDownload.performClick();
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.dialog_message_setnetwork_wifi)));
		assertTrue(main.mDownLoadService.getmDownloadQueue().isEmpty());
	}
}
