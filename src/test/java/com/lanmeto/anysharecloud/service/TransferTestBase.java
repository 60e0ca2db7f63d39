/*
 * Holds what the transfer tests share. Before each test the external storage gets fixed free space
 * and the active network is Wi-Fi; network and networkChanges switch it later, and the second also
 * broadcasts the change. openPersonal signs in, connects the services and opens the personal entry
 * folder, storing the activity in main, which pick, chooseFile and returnFrom need afterwards. The
 * remaining helpers find rows, write local files and compute where a downloaded document lands in
 * the cache.
 */
package com.lanmeto.anysharecloud.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.listview.XSwipeRefreshListView;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.fragment.main.CloudDiskFragment;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.ANListItem;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadFileActivity;

import stubserver.CloudServer;
import stubserver.State;

/** What the transfer tests share: a phone with free storage and Wi-Fi, the opened personal folder, the file picker, cache paths. */
public abstract class TransferTestBase extends CloudTestBase {
	/**
	 * The seeded account; cacheFile puts it into the cache path.
	 */
	protected static final String ME = CloudServer.SEED_PHONE;
	protected MainActivity main;

	@Before
	public void phone() {
		// Registers 1000 total, free and available blocks for external storage, so the transfer
		// code finds room to write.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The active network from now on: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A type of -1 clears the active network so that none is reported; any other type gets a
		// connected NetworkInfo with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The network changes and the system says so. */
	@SuppressWarnings("deprecation")
	protected void networkChanges(int type) {
		network(type);
		// The broadcast lets receivers react to the change, and the 100 ms idle gives them time to
		// run.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
	}

	/** Signs in (a team member), creates the services, opens the main screen and the personal entry folder. */
	protected ListView openPersonal() {
		// The account joins a team before signing in, as in the file operation tests.
		server.addToTeam(ME, "team");
		signIn(ME, CloudServer.SEED_PASSWORD);
		connectServices();
		main = start(MainActivity.class, new Intent(context, MainActivity.class));
		CloudDiskFragment disk = main.getCloudDiskFragment();
		ListView roots = disk.getView().findViewById(R.id.lv_direct_clouddisk);
		idleFor(100);
		// Position 0 is the personal documents, whose list first shows a single entry row that is
		// tapped just below.
		roots.performItemClick(roots.getChildAt(0), 0, 0);
		ListView files = ((XSwipeRefreshListView) disk.getmFileListPage().mRootView.findViewById(R.id.lv_anyshare_file)).getListView();
		await("the entry folder", () -> files.getChildCount() > 0);
		row(files, 0).mFileContent.performClick();
		// the entry's own row has gone: the folder's rows (or its empty page) are shown
		String entry = server.find(ME, "userdoc", "").name;
		int n = server.list(ME, "userdoc", "").size();
		// Waits until the adapter count minus footers equals the server's child count, layout has
		// settled and, if there are rows, the first one is no longer the entry; for example, two
		// documents with one footer need a count of 3.
		await("the folder", () -> files.getCount() - files.getFooterViewsCount() == n && !files.isLayoutRequested()
				&& (n == 0 || !row(files, 0).mFiletitle.getText().toString().equals(entry)));
		return files;
	}

	/** Opens the folder's "+" popup and taps one of its entries; the picker it starts. */
	protected Intent pick(int entry) {
		// Needs main, so openPersonal must run first; returns the intent that the popup entry
		// started.
		main.getCloudDiskFragment().getmFileListPage().mRootView.findViewById(R.id.rb_title_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return nextStarted();
	}

	/** Taps the list row showing this title. */
	protected static void tap(AdapterView<?> list, String title) {
		// Matches on the adapter item's mTitle rather than on a view, and clicks by position with
		// a null view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((UploadFileInfo) list.getAdapter().getItem(i)).mTitle.equals(title)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Chooses files at the storage root in the file picker and returns to the folder. */
	protected void chooseFile(String... names) {
		Intent request = pick(R.id.ll_upload_file);
		// The picker is built from the very intent the popup started; each name is tapped, then
		// the next-step button finishes it with a result.
		UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, request).setup().get();
		for (String name : names)
			tap(picker.findViewById(R.id.upload_listview), name);
		picker.findViewById(R.id.upload_btn_nextstep).performClick();
		returnFrom(picker, request);
	}

	/** Hands the finished picker's result back to the main screen, as the system does. */
	protected void returnFrom(Activity picker, Intent request) {
		// The picker must already be finishing; its result code and intent are delivered to main
		// for the original request.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Queues the downloads of the folder's rows. */
	protected void download(ListView files, int... rows) {
		for (int i : rows) {
			// Each row's strip is opened before its download button is clicked.
			row(files, i).mSecletView.performClick();
			row(files, i).mFileDownload.performClick();
		}
	}

	protected static ANListItem row(ListView list, int i) {
		// The child index is relative to the first visible position; for example, with rows 3 to 8
		// on screen, row 5 is child 2.
		return (ANListItem) list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** A file on the phone's storage. */
	protected static File file(String path, byte[] data) throws IOException {
		// Parent folders are created first so nested paths such as dir/a.txt work; Files.write
		// overwrites an existing file.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** Where a downloaded document is kept: cache/<account>/<doctype>/<docid without "gns://">/<rev>/<name>. */
	protected File cacheFile(State.Doc d) {
		return new File(context.getExternalFilesDir(null), "cache/" + ME + "/" + d.doctype + "/" + d.docid.substring(6) + "/" + d.rev + "/" + d.name);
	}
}
