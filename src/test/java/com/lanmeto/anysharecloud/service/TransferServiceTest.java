/*
 * Runs DownLoadService and UploadService directly under Robolectric while the server holds storage
 * transfers, so each transfer is caught midway when its service is unbound and destroyed. The
 * unfinished task must then be in its task table, marked CANCEL for a download and PAUSE for an
 * upload. A newly created service reads it back into its queue, still paused, and for uploads the
 * table is emptied. Once holdStorage is lifted, a resume by the user lets the transfer complete.
 * The helpers at the end build tasks the way the file list does.
 */
package com.lanmeto.anysharecloud.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.upload.ANDocInfo;
import com.lanmeto.anysharecloud.db.DownloadFileTaskManager;
import com.lanmeto.anysharecloud.db.UploadFileHistoryManager;
import com.lanmeto.anysharecloud.db.UploadFileTaskManager;

import stubserver.CloudServer;
import stubserver.State;

/** The services keep unfinished transfers when the last client unbinds and bring them back paused. */
public class TransferServiceTest extends TransferTestBase {

	@Test
	public void downloadsAreSavedOnUnbindAndComeBackPaused() throws Exception {
		byte[] data = "half way there".getBytes();
		State.Doc doc = server.put(ME, "userdoc", "a.bin", data);
		signIn(ME, CloudServer.SEED_PASSWORD);
		// The service is only created, not bound; unbind then destroy below acts as the last
		// client leaving.
		ServiceController<DownLoadService> first = Robolectric.buildService(DownLoadService.class).create();
		server.holdStorage(true);
		first.get().addTaskInQueue(downloadTask(doc));
		// Held storage keeps the transfer open on the server, so it is under way when the service
		// goes.
		await("the transfer under way", () -> server.heldTransfers() == 1);
		first.unbind().destroy();
		assertEquals(DownLoadTaskInfo.CANCEL, new DownloadFileTaskManager(context).getFileById(doc.docid).status);

		server.holdStorage(false);
		// The hold is lifted first so the resumed download can finish; the new service is given a
		// second to load its saved task.
		DownLoadService again = Robolectric.buildService(DownLoadService.class).create().get();
		idleFor(1000);
		DownLoadTaskInfo back = again.getmDownloadQueue().get(0);
		assertEquals(DownLoadTaskInfo.CANCEL, back.status);
		// Nothing reached the cache while the transfer was held.
		assertFalse(cacheFile(doc).exists());
		// resumed by the user, it finishes and leaves the table
		back.status = DownLoadTaskInfo.WAITTING;
		// Setting WAITTING and then calling HandleDownloadStateClick(false) resumes the task; once
		// it finishes, its row is gone from the task table.
		again.HandleDownloadStateClick(false);
		await("the download", () -> again.getmDownloadQueue().isEmpty());
		assertArrayEquals(data, Files.readAllBytes(cacheFile(doc).toPath()));
		assertEquals(null, new DownloadFileTaskManager(context).getFileById(doc.docid));
	}

	@Test
	public void uploadsAreSavedOnUnbindAndComeBackPaused() throws Exception {
		byte[] data = "to the cloud".getBytes();
		signIn(ME, CloudServer.SEED_PASSWORD);
		ServiceController<UploadService> first = Robolectric.buildService(UploadService.class).create();
		server.holdStorage(true);
		UploadTaskInfo task = uploadTask("up.txt", data);
		first.get().addTaskInQueue(task);
		await("the transfer under way", () -> server.heldTransfers() == 1);
		// added again while it uploads, it is not queued a second time
		first.get().addTaskInQueue(task);
		assertTrue(first.get().getmUploadQueue().isEmpty());
		first.unbind().destroy();
		// Destroying the service mid-upload saves the task with status PAUSE.
		assertEquals(UploadTaskInfo.PAUSE, new UploadFileTaskManager(context).getObjects().get(0).status);

		server.holdStorage(false);
		UploadService again = Robolectric.buildService(UploadService.class).create().get();
		idleFor(1000);
		UploadTaskInfo back = again.getmUploadQueue().get(0);
		assertEquals(UploadTaskInfo.PAUSE, back.status);
		// Reloading moves the saved task into the queue and clears the table, and the server
		// folder is still empty.
		assertTrue(new UploadFileTaskManager(context).getObjects().isEmpty());
		assertTrue(server.list(ME, "userdoc", "").isEmpty());
		// restarted by the user, it reaches the folder and the history
		again.startPauseUploadTask(back);
		await("the upload", () -> !server.list(ME, "userdoc", "").isEmpty());
		State.Doc up = server.list(ME, "userdoc", "").get(0);
		assertEquals("up.txt", up.name);
		assertArrayEquals(data, up.data);
		await("the history row", () -> !new UploadFileHistoryManager(context).getObjects().isEmpty());
		assertEquals(up.docid, new UploadFileHistoryManager(context).getObjects().get(0).docid);
	}

	/** A queued download of the document, as the file list makes it. */
	private static DownLoadTaskInfo downloadTask(State.Doc d) {
		// The task id is the docid, which the task table lookups by docid above depend on.
		DownLoadTaskInfo t = new DownLoadTaskInfo();
		t.objectItem = item(d, "");
		t.taskId = d.docid;
		return t;
	}

	/** An upload of a file made on the phone's storage into the personal entry folder, as the file list makes it. */
	private UploadTaskInfo uploadTask(String name, byte[] data) throws IOException {
		// The file is written under the external storage root, its parent is the personal entry
		// folder found on the server by the empty path, and the task id is the plain file name.
		File f = file(name, data);
		ANDocInfo file = new ANDocInfo();
		file.mFilePath = f.getAbsolutePath();
		file.mTitle = name;
		file.mSize = data.length;
		ANObjectItem parent = new ANObjectItem();
		State.Doc entry = server.find(ME, "userdoc", "");
		parent.docid = entry.docid;
		parent.doctype = entry.doctype;
		parent.docname = entry.name;
		UploadTaskInfo t = new UploadTaskInfo();
		t.setParentItem(parent);
		t.setUploadItem(file);
		t.setTaskId(name);
		return t;
	}
}
