/*
 * Starts a download and an upload from the personal file list while the server holds its storage,
 * so both stay open mid-way. It then feeds network changes and reads each task's state: on mobile
 * data with Wi-Fi only set, both wait; offline, a toast appears and they keep waiting; on Wi-Fi,
 * they finish once the storage is released. The task objects are taken from the service queues
 * once, then read again after every change.
 */
package com.lanmeto.anysharecloud.fragment.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.widget.ListView;

import java.nio.file.Files;

import org.junit.Test;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.service.TransferTestBase;
import com.lanmeto.anysharecloud.service.UploadTaskInfo;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.State;

/** The cloud-disk tab stops and restarts the transfers as the network changes. */
public class NetworkChangeTest extends TransferTestBase {

	@Test
	public void transfersStopOnMobileDataAndOfflineAndGoOnOverWifi() throws Exception {
		byte[] down = "down the line".getBytes(), up = "up the line".getBytes();
		State.Doc doc = server.put(ME, "userdoc", "a.bin", down);
		file("up.txt", up);
		ListView files = openPersonal();
		// Storage is held before either transfer starts, so the await below sees both of them
		// open.
		server.holdStorage(true);
		download(files, 0);
		chooseFile("up.txt");
		await("both transfers under way", () -> server.heldTransfers() == 2);
		// These are the same task objects the services keep working on, so their fields reflect
		// each later network change.
		DownLoadTaskInfo download = main.mDownLoadService.getmDownloadQueue().get(0);
		UploadTaskInfo upload = main.mUploadService.getmOnUploadingQueue().get(0);

		networkChanges(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only, as set by default
		assertEquals(DownLoadTaskInfo.WAITTING, download.status);
		assertEquals(context.getString(R.string.transport_wait_wifi), download.waitting_tip);
		assertFalse(upload.netWorkIsConnect);
		assertTrue(upload.isWIFTOnly);

		// -1 is passed as no network type; the network-off toast confirms that the app saw the
		// connection go.
		networkChanges(-1);
		assertTrue(latestToast().contains(context.getString(R.string.error_msg_network_off)));
		assertEquals(DownLoadTaskInfo.WAITTING, download.status);
		assertFalse(upload.netWorkIsConnect);

		networkChanges(ConnectivityManager.TYPE_WIFI);
		// Storage is released only after Wi-Fi returns, so the completed transfers can only come
		// from the restarted ones.
		server.holdStorage(false);
		// The download is done only when its cache file exists and its queue has emptied; the
		// upload is done when the server can find up.txt.
		await("both transfers", () -> cacheFile(doc).exists() && server.find(ME, "userdoc", "up.txt") != null
				&& main.mDownLoadService.getmDownloadQueue().isEmpty());
		assertArrayEquals(down, Files.readAllBytes(cacheFile(doc).toPath()));
		assertArrayEquals(up, server.find(ME, "userdoc", "up.txt").data);
	}

	@Test
	public void onMobileDataWithoutWifiOnlyTransfersGoOnAndTheDialogSaysSo() throws Exception {
		byte[] down = "down the line".getBytes();
		State.Doc doc = server.put(ME, "userdoc", "a.bin", down);
		ListView files = openPersonal();
		// With Wi-Fi only turned off before the download, mobile data must not stop it.
		SharedPreference.putBoolean("wifi_only", false, context);
		server.holdStorage(true);
		download(files, 0);
		await("the download under way", () -> server.heldTransfers() == 1);

		networkChanges(ConnectivityManager.TYPE_MOBILE);
		String message = allText(latestDialog().getWindow().getDecorView());
		// The dialog text is passed as the assertion message, so a failure shows what the dialog
		// said.
		assertTrue(message, message.contains("移动网络") && !message.contains("不可用"));
		server.holdStorage(false);
		await("the download", () -> main.mDownLoadService.getmDownloadQueue().isEmpty());
		assertArrayEquals(down, Files.readAllBytes(cacheFile(doc).toPath()));
	}
}
