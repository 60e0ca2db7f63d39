/*
 * Tests the upload pickers for storage files, images, video, audio and the camera, and that what
 * they return is queued and uploaded into the folder open in the personal list. Media is a small
 * ContentProvider registered at the MediaStore authority: media() writes a file to storage and
 * inserts a matching row, and the pickers' queries read those rows back as MatrixCursors, each
 * kept so a test can check it was closed. SlowMedia stalls a cursor after its first row, so a test
 * can destroy a screen while its scan runs. Requests and results pass between the main screen and
 * each picker through the base class's pick and returnFrom.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.db.UploadFileHistoryManager;
import com.lanmeto.anysharecloud.service.TransferTestBase;

import stubserver.State;

/** Files chosen in each picker are uploaded into the open folder. */
public class UploadPickerTest extends TransferTestBase {

	/** The phone's media store: rows put in with the ContentResolver, read back by query. */
	public static class Media extends ContentProvider {
		/**
		 * Rows per content URI in insertion order; images, video and audio each have their own URI
		 * and list.
		 */
		private final Map<Uri, List<ContentValues>> rows = new HashMap<>();
		/** Every cursor handed out. */
		final List<Cursor> cursors = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// computeIfAbsent creates the list on the first insert for a URI.
			rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(values);
			// The id returned is the list size after adding: the first row under a URI gets id 1,
			// the second 2; the _ID in the values is not used here.
			return ContentUris.withAppendedId(uri, rows.get(uri).size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are exactly the caller's projection; a projected column the row
			// lacks comes back as null from ContentValues.get. Selection, arguments and order are
			// ignored, so every row under the URI is returned in insert order.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows.getOrDefault(uri, new ArrayList<>())) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = v.get(projection[i]);
				c.addRow(row);
			}
			// Every cursor handed out is kept, so a test can check afterwards that each one was
			// closed.
			cursors.add(c);
			return c;
		}

		/** The media scanner (for the camera's file: URI): the file gets a content URI. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever the method or arguments, the answer is the same content URI, id 1 under the
			// external files URI.
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// getType, delete and update change nothing and report nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A media store whose cursors wait after their first row until the test lets them go on. */
	public static class SlowMedia extends Media {
		/**
		 * reading opens when a cursor, having read its first row, asks for the next; go is opened
		 * by the test to let it continue. Both are one-shot latches, so once go is open no later
		 * cursor waits.
		 */
		final CountDownLatch reading = new CountDownLatch(1), go = new CountDownLatch(1);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
				@Override
				public boolean moveToNext() {
					// Position 0 means the caller has just read the first row; the wait happens on
					// whatever thread runs the scan, leaving the test thread free to destroy the
					// screen.
					if (getPosition() == 0) {
						reading.countDown();
						try {
							go.await();
						} catch (InterruptedException e) {
							// moveToNext cannot throw a checked exception, so an interruption is
							// rethrown unchecked.
							throw new RuntimeException(e);
						}
					}
					return super.moveToNext();
				}
			};
		}
	}

	/** A file on storage, listed in the media store under uri. */
	private File media(Uri uri, String path, byte[] data) throws IOException {
		File f = file(path, data);
		ContentValues v = new ContentValues();
		// _ID is always 1, whatever the URI and however many rows it already has.
		v.put(MediaStore.MediaColumns._ID, 1);
		v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
		// SIZE is the file's length in bytes; mediaFromEachPickerIsUploaded checks that this
		// reaches the upload history as each item's size.
		v.put(MediaStore.MediaColumns.SIZE, f.length());
		// The same generic MIME type is stored for every file, whatever its extension.
		v.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
		context.getContentResolver().insert(uri, v);
		return f;
	}

	private byte[] uploaded(String name) {
		// Null while the server has no document of that name in the user's userdoc area, so a test
		// can poll until the upload arrives.
		State.Doc d = server.find(ME, "userdoc", name);
		return d == null ? null : d.data;
	}

	@Test
	public void fileFromStorageIsUploadedIntoTheOpenFolder() throws Exception {
		// A document already on the server keeps the list from being empty, so the new file has to
		// appear at row 0 ahead of it.
		server.put(ME, "userdoc", "old.txt", new byte[3]);
		byte[] data = "notes of the day".getBytes();
		file("notes.txt", data);
		ListView files = openPersonal();
		chooseFile("notes.txt");
		// The toast that the file was added to the transfer queue shows straight after the choice,
		// before any upload.
		assertEquals(context.getString(R.string.toast_file_add_transport), latestToast());
		await("the upload", () -> uploaded("notes.txt") != null);
		assertArrayEquals(data, uploaded("notes.txt"));
		// isLayoutRequested() being false means the list has laid out its new data before the row
		// is read.
		await("the new row", () -> !files.isLayoutRequested() && row(files, 0).mFiletitle.getText().toString().equals("notes.txt"));
		// The newest upload history entry must carry the docid the server gave the new document.
		ANObjectItem history = new UploadFileHistoryManager(context).getObjects().get(0);
		assertEquals(server.find(ME, "userdoc", "notes.txt").docid, history.docid);
	}

	@Test
	public void mediaFromEachPickerIsUploaded() throws Exception {
		// Registering Media at the MediaStore authority routes the app's media queries to it; the
		// instance is kept for the closed-cursor check at the end.
		Media store = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		byte[] pic = "a picture".getBytes(), clip = "a clip".getBytes(), song = "a song".getBytes();
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/pic.jpg", pic);
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", clip);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", song);
		openPersonal();

		Intent request = pick(R.id.ll_upload_pic);
		UploadImageActivity images = Robolectric.buildActivity(UploadImageActivity.class, request).setup().get();
		GridView albums = images.findViewById(R.id.upload_image_floder_gridview);
		// One picture means exactly one album.
		await("the albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		// Album 0 is opened, then pic.jpg is chosen in the image grid.
		albums.performItemClick(null, 0, 0);
		tap(images.findViewById(R.id.upload_image_gridview), "pic.jpg");
		images.findViewById(R.id.upload_image_btn_nextstep).performClick();
		returnFrom(images, request);

		request = pick(R.id.ll_upload_video);
		UploadVideoActivity videos = Robolectric.buildActivity(UploadVideoActivity.class, request).setup().get();
		ListView videoList = videos.findViewById(R.id.upload_listview);
		await("the videos", () -> videoList.getAdapter() != null);
		tap(videoList, "clip.mp4");
		videos.findViewById(R.id.upload_btn_nextstep).performClick();
		returnFrom(videos, request);

		request = pick(R.id.ll_upload_audio);
		UploadMusicActivity songs = Robolectric.buildActivity(UploadMusicActivity.class, request).setup().get();
		tap(songs.findViewById(R.id.upload_listview), "song.mp3");
		songs.findViewById(R.id.upload_btn_nextstep).performClick();
		returnFrom(songs, request);

		request = pick(R.id.ll_upload_for_camero);
		UploadCameraActivity camera = Robolectric.buildActivity(UploadCameraActivity.class, request).setup().get();
		// At setup the camera screen asks for an image capture for a result; the only file in DCIM
		// at that point is the one it prepared for the shot.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app takes the shot into the file it was given
		File shot = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles()[0];
		// A real 40x30 JPEG is written into that file, since the capture result below carries no
		// data at all.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// The camera button confirms the shot; its result goes back through the main screen like
		// the other pickers'.
		camera.findViewById(R.id.camera_btn).performClick();
		returnFrom(camera, request);

		// Four documents in userdoc, one per picker, mean every upload arrived.
		await("the uploads", () -> server.list(ME, "userdoc", "").size() == 4);
		assertArrayEquals(pic, uploaded("pic.jpg"));
		assertArrayEquals(clip, uploaded("clip.mp4"));
		assertArrayEquals(song, uploaded("song.mp3"));
		// The camera shot is compared with the bytes on disk, under the file's own name.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), uploaded(shot.getName()));
		// each picker hands on the size in bytes
		await("the upload history", () -> new UploadFileHistoryManager(context).getObjects().size() == 4);
		for (ANObjectItem item : new UploadFileHistoryManager(context).getObjects())
			assertEquals(item.docname, uploaded(item.docname).length, item.size);
		// and each has closed what it read the media store with
		assertTrue(store.cursors.size() >= 3 && store.cursors.stream().allMatch(Cursor::isClosed));
	}

	@Test
	public void pictureScanOutlivingItsScreen() throws Exception {
		SlowMedia store = Robolectric.setupContentProvider(SlowMedia.class, MediaStore.AUTHORITY);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/a.jpg", new byte[1]);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/b.jpg", new byte[1]);
		// A one-element array lets the handler lambda record an exception thrown on the scan
		// thread.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is swapped so an uncaught exception on the background scan thread is
		// recorded rather than lost; finally puts the old one back for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// No intent is needed; the scan starts at setup and stalls in SlowMedia after its
			// first row.
			ActivityController<UploadImageActivity> c = Robolectric.buildActivity(UploadImageActivity.class).setup();
			// Waits up to ten seconds for the scan to reach that point, so the screen is destroyed
			// only while the scan is mid-read.
			assertTrue(store.reading.await(10, TimeUnit.SECONDS));
			// the phone is turned while the scan reads the media store
			c.pause().stop().destroy();
			// The scan is let go only after its screen is gone.
			store.go.countDown();
			// The scan is over once a crash was recorded or the first cursor was closed.
			await("the scan's end", () -> crash[0] != null || store.cursors.get(0).isClosed());
			// A short idle runs whatever the scan posted to the main looper, which would reach the
			// destroyed screen.
			idleFor(100);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// A recorded crash is rethrown on the test thread, so the test fails with it.
		if (crash[0] != null)
			throw new AssertionError(crash[0]);
	}

	/** The pickers' selection belongs to the folder shown: another folder starts with none, and the button says so. */
	@Test
	public void selectionGoesWithTheFolderLeft() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/pic.jpg", new byte[1]);
		// Two pictures in different folders give two albums.
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/shot.jpg", new byte[1]);
		UploadImageActivity images = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
		GridView albums = images.findViewById(R.id.upload_image_floder_gridview);
		await("the albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
		Button send = images.findViewById(R.id.upload_image_btn_nextstep);
		albums.performItemClick(null, 0, 0);
		((GridView) images.findViewById(R.id.upload_image_gridview)).performItemClick(null, 0, 0);
		// One picture chosen in the first album enables the send button.
		assertTrue(send.isEnabled());
		// Back leaves the first album; opening the second must show no selection, a disabled
		// button and the plain upload label.
		images.onBackPressed();
		albums.performItemClick(null, 1, 1);
		assertFalse(send.isEnabled());
		assertEquals(context.getString(R.string.upload), send.getText().toString());

		// A file inside a subfolder and one at the top: the choice made inside sub must be dropped
		// once Back leaves it.
		file("sub/deep.txt", new byte[1]);
		file("top.txt", new byte[2]);
		UploadFileActivity files = Robolectric.buildActivity(UploadFileActivity.class).setup().get();
		ListView list = files.findViewById(R.id.upload_listview);
		send = files.findViewById(R.id.upload_btn_nextstep);
		tap(list, "sub");
		tap(list, "deep.txt");
		files.onBackPressed();
		// Back left sub, and the choice of deep.txt went with it, so nothing is chosen.
		assertFalse(send.isEnabled());
		tap(list, "top.txt");
		send.performClick();
		// The result carries the choices as UploadFileInfo under "selectdata"; only top.txt is
		// left.
		List<UploadFileInfo> chosen = shadowOf(files).getResultIntent().getParcelableArrayListExtra("selectdata");
		assertEquals(1, chosen.size());
		assertEquals("top.txt", chosen.get(0).mTitle);
	}

	@Test
	public void cameraAppAnsweringWithAnEmptyIntent() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		UploadCameraActivity camera = Robolectric.buildActivity(UploadCameraActivity.class).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		File shot = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles()[0];
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// some camera apps write the file and hand back an intent with nothing in it
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
		camera.findViewById(R.id.camera_btn).performClick();
		// Even with an empty result intent, the picker returns the file it had the camera write,
		// with its absolute path and its size in bytes.
		List<UploadFileInfo> chosen = shadowOf(camera).getResultIntent().getParcelableArrayListExtra("selectdata");
		assertEquals(shot.getAbsolutePath(), chosen.get(0).mFilePath);
		assertEquals(shot.length(), chosen.get(0).mSize);
	}

	@Test
	public void emptyDirectoryAndEmptyMediaListsSaySo() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// An empty directory at the top of external storage, which the file picker lists.
		new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();
		openPersonal();
		// The request the main screen sends for the file picker is used as the picker's start
		// intent.
		UploadFileActivity files = Robolectric.buildActivity(UploadFileActivity.class, pick(R.id.ll_upload_file)).setup().get();
		tap(files.findViewById(R.id.upload_listview), "Empty");
		// Tapping an empty directory shows a toast instead of opening it.
		assertEquals(context.getString(R.string.toast_dir_empty), latestToast());
		Robolectric.buildActivity(UploadVideoActivity.class, pick(R.id.ll_upload_video)).setup();
		// The video list is scanned in the background, so the test waits for its toast; the music
		// toast is already there when setup returns.
		await("the video scan", () -> context.getString(R.string.toast_video_empty).equals(latestToast()));
		Robolectric.buildActivity(UploadMusicActivity.class, pick(R.id.ll_upload_audio)).setup();
		assertEquals(context.getString(R.string.toast_music_empty), latestToast());
	}

	@Test
	public void nothingIsUploadedOfflineNorOnMobileDataWithWifiOnly() throws Exception {
		file("notes.txt", new byte[5]);
		openPersonal();
		// network(-1) gives the offline case the test name refers to.
		network(-1);
		chooseFile("notes.txt");
		assertEquals(context.getString(R.string.toast_check_network1), latestToast());
		network(ConnectivityManager.TYPE_MOBILE);
		chooseFile("notes.txt");
		// On mobile data a dialog carrying the Wi-Fi setting message is shown instead of the
		// offline toast.
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.dialog_message_setnetwork_wifi)));
		// Neither the waiting queue nor the active queue of the main screen's upload service holds
		// anything.
		assertTrue(main.mUploadService.getmUploadQueue().isEmpty() && main.mUploadService.getmOnUploadingQueue().isEmpty());
	}
}
