/*
 * Opens the comment list of one existing mark by tapping it in the preview page, then reads, adds,
 * plays, records and deletes comments against the stub server. setUp makes every MediaPlayer
 * report a fixed duration and records each player's shadow in creation order, so the last entry in
 * players is always the newest player. openMark reaches TextMarkActivity through the preview's
 * NativeBridge and keeps the intent it was started with, so the final result can be passed back to
 * the preview. rows, voice and cacheFile find what a test needs on the screen and on disk, and
 * delete taps a row's delete and confirms the dialog.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview.textmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomWebView;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.view.AudioRecordView;
import com.lanmeto.anysharecloud.appwidght.listview.XSwipeRefreshListView;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.TextPreviewActivity;

import stubserver.CloudServer;
import stubserver.State;

/** The comments of a mark, opened by tapping the mark in the document preview. A tall screen shows all rows. */
@Config(qualifiers = "h900dp")
public class TextMarkTest extends CloudTestBase {
	/**
	 * OTHER is registered in setUp, so comments can come from a second user and show that user's
	 * phone as the name.
	 */
	private static final String ME = CloudServer.SEED_PHONE, OTHER = "13900139000";
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private State.Doc doc;
	private State.Mark mark;
	private TextPreviewActivity preview;
	private ShadowActivity.IntentForResult opened;

	@Before
	public void setUp() {
		// Every data source reports a length of 3000 ms, so players do not finish on their own
		// while a test runs.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Shadows are added as players are created, so the list's last entry belongs to the most
		// recently created player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		server.addUser(OTHER, "pw1234");
		signIn(ME, CloudServer.SEED_PASSWORD);
		doc = server.put(ME, "userdoc", "plan.txt", "Hello cloud world".getBytes(StandardCharsets.UTF_8));
		// The mark covers the same text and position the preview test selects.
		mark = server.addMark(ME, doc.docid, "cloud", "6,11");
	}

	/** Opens the document as a row tap does, then taps the mark in the page (the page calls NativeBridge.clickMark). */
	private TextMarkActivity openMark() throws Exception {
		preview = start(TextPreviewActivity.class, rowTap(TextPreviewActivity.class, doc, ""));
		Object bridge = shadowOf((CustomWebView) preview.findViewById(R.id.wv_textcontent)).getJavascriptInterface("NativeBridge");
		// Every declared method named clickMark is invoked with the mark's id and text; the others
		// are only made accessible.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			m.setAccessible(true);
			if (m.getName().equals("clickMark"))
				m.invoke(bridge, mark.id, "cloud");
		}
		idleFor(10);
		// The preview opens the comment screen for a result, and that captured request is checked
		// and reused to start the activity.
		opened = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(2206, opened.requestCode);
		// The started activity gets the very intent the preview sent, so its result can later be
		// fed back through receiveResult.
		return start(TextMarkActivity.class, opened.intent);
	}

	/** The comment rows on the screen, top first. */
	private static List<View> rows(TextMarkActivity a) {
		ListView lv = ((XSwipeRefreshListView) a.findViewById(R.id.lv_mark)).getListView();
		List<View> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only children holding a name view are comment rows, which leaves out the list's
			// other children, such as the one showing the marked passage.
			if (lv.getChildAt(i).findViewById(R.id.tv_name) != null)
				l.add(lv.getChildAt(i));
		}
		return l;
	}

	/** Where a voice comment is kept once downloaded. */
	private File cacheFile(State.Comment c) {
		// The path is built from the signed-in phone, the mark id, the comment id and the
		// comment's audio file name.
		return new File(context.getExternalFilesDir(null), "cache/" + ME + "/audio/" + mark.id + "/" + c.id + "/" + c.audioName);
	}

	/** The voice bubble of the row whose comment lasts this many seconds. */
	private static View voice(TextMarkActivity a, int seconds) {
		// Matching is by substring on the seconds followed by a space and a quote, so the first
		// row whose text contains that wins; 3 s looks for `3 "`.
		for (View row : rows(a))
			if (allText(row).contains(seconds + " \""))
				return row.findViewById(R.id.tv_voice_mark);
		throw new AssertionError("no voice comment of " + seconds + " s");
	}

	private static void delete(View row) {
		row.findViewById(R.id.rl_delete).performClick();
		// Deleting always goes through a confirmation dialog, whose positive button is tapped
		// here.
		latestDialog().findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void readAddPlayAndDeleteComments() throws Exception {
		State.Comment text = server.addComment(OTHER, mark, "Looks right", null, 0);
		// Moving the comment's time back by 7200 makes its row show a time two hours old instead
		// of a just-posted one.
		text.time -= 2 * 3600;
		State.Comment voice = server.addComment(ME, mark, null, new byte[] {1, 2, 3, 4}, 3);
		TextMarkActivity a = openMark();
		await("the passage", () -> allText(a.findViewById(R.id.lv_mark)).contains("cloud|"));
		// the comments, newest first, with names, times, text or voice bubble
		await("the comments", () -> rows(a).size() == 2);
		// Rows come newest first, so the voice comment added last is on top; the delete label is
		// removed because not every row shows it.
		assertEquals(ME + "|刚刚|3 \"|", allText(rows(a).get(0)).replace(context.getString(R.string.file_delete) + "|", ""));
		assertEquals(OTHER + "|2小时前|Looks right|", allText(rows(a).get(1)).replace(context.getString(R.string.file_delete) + "|", ""));

		// play the voice comment: its address is asked for and the file downloaded into the cache, then the player
		File cached = cacheFile(voice);
		// The file must not exist before the tap, so the later byte comparison proves it was
		// downloaded.
		assertFalse(cached.exists());
		rows(a).get(0).findViewById(R.id.tv_voice_mark).performClick();
		await("playing", () -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		// The downloaded file must hold exactly the bytes the server stored for the comment.
		assertArrayEquals(voice.audio, Files.readAllBytes(cached.toPath()));
		// The player must play the cached file, not a remote address.
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), players.get(players.size() - 1).getDataSource());

		// a text comment goes to the server and on top of the list
		((EditText) a.findViewById(R.id.et_inputmark)).setText("Agreed");
		a.findViewById(R.id.tv_sendmark).performClick();
		await("sent", () -> rows(a).size() == 3);
		assertEquals(context.getString(R.string.toast_send_success) + "|", latestToast()); // the app's own toast view
		assertTrue(allText(rows(a).get(0)).contains(context.getString(R.string.textmark_list_myself) + "|刚刚|Agreed|"));
		// The server keeps comments in the order they were added, so the new one is third.
		assertEquals("Agreed", mark.comments.get(2).content);

		// delete: the voice comment (its cached file too), then the text comments
		delete(rows(a).get(1));
		await("deleted", () -> rows(a).size() == 2);
		assertEquals(context.getString(R.string.toast_delete_success) + "|", latestToast());
		// Deleting a voice comment also removes its downloaded audio from the cache.
		assertFalse(cached.exists());
		assertEquals(2, mark.comments.size());
		delete(rows(a).get(0));
		await("deleted", () -> rows(a).size() == 1);
		// the last one closes the screen with the result that removes the mark from the page
		delete(rows(a).get(0));
		await("closed", a::isFinishing);
		assertTrue(server.marks(doc.docid).isEmpty());
		// The screen's result code and the zero comment count in its intent are what the preview
		// acts on once the result is passed back.
		assertEquals(8888, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(0, result.getIntExtra("markCommentCount", -1));
		shadowOf(preview).receiveResult(opened.intent, 8888, result);
		// On that result the preview asks the page to remove the formal highlight of the mark.
		assertEquals("javascript:removeFormal('" + mark.id + "')", shadowOf((CustomWebView) preview.findViewById(R.id.wv_textcontent)).getLastLoadedUrl());
	}

	/** A voice comment tapped while another one is still being fetched plays on, whatever becomes of the other. */
	@Test
	public void tappingAnotherVoiceWhileOneIsFetched() throws Exception {
		// A 60 s length keeps every player started until the test stops it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		State.Comment first = server.addComment(OTHER, mark, null, new byte[] {1, 2}, 1);
		State.Comment second = server.addComment(OTHER, mark, null, new byte[] {3, 4}, 2);
		State.Comment third = server.addComment(OTHER, mark, null, new byte[] {5, 6}, 3);
		// Only the second comment is cached ahead of time, so tapping it plays at once while the
		// first one still has to be fetched.
		cacheFile(second).getParentFile().mkdirs();
		Files.write(cacheFile(second).toPath(), second.audio);
		TextMarkActivity a = openMark();
		await("the comments", () -> rows(a).size() == 3);

		// the first is being fetched when the second, already on the phone, is tapped
		voice(a, 1).performClick();
		voice(a, 2).performClick();
		// Waiting for the first download and a further half second of real time gives the finished
		// fetch its chance to take over the player.
		await("the first fetched", () -> cacheFile(first).exists());
		long t = System.currentTimeMillis();
		await("a moment", () -> System.currentTimeMillis() - t > 500);
		// The newest player still plays the second comment, so the first one's download did not
		// start over it.
		assertEquals(DataSource.toDataSource(cacheFile(second).getAbsolutePath()), players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

		// the third was deleted meanwhile: fetching it fails while the first plays
		mark.comments.remove(third);
		voice(a, 3).performClick();
		// The first comment's audio is cached by now, so this tap plays it straight away while the
		// third one's fetch is still failing.
		voice(a, 1).performClick();
		await("the failure", () -> (context.getString(R.string.toast_audio_getfail) + "|").equals(latestToast()));
		idleFor(100);
		assertEquals(DataSource.toDataSource(cacheFile(first).getAbsolutePath()), players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		// and its row still counts as playing: a tap on it stops it
		voice(a, 1).performClick();
		// A second tap on the playing row stops the player rather than starting a new one.
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
	}

	/** The storage is full while recording: the recording ends with a toast, and the next one counts from naught. */
	@Test
	public void recordingOnFullStorage() throws Exception {
		server.addComment(OTHER, mark, "Looks right", null, 0);
		TextMarkActivity a = openMark();
		await("the comments", () -> rows(a).size() == 1);
		a.findViewById(R.id.ll_audio_input).performClick();
		View record = a.findViewById(R.id.fm_audio_record);
		View v = record;
		// Climbs from the record button through its parents to the AudioRecordView that owns the
		// recorder.
		while (!(v instanceof AudioRecordView))
			v = (View) v.getParent();
		File file = ((AudioRecordView) v).mAudioRecordManger.getFile();
		file.delete();
		// Writes to /dev/full fail with a no-space error, so linking the recorder's output file
		// there makes recording fail the way a full storage does.
		Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));

		record.performLongClick();
		await("the failure", () -> context.getString(R.string.clouddisk_record_failure).equals(latestToast()));
		liftAfterASecond(record);
		idleFor(500);
		// The failed recording sends nothing, so only the seeded comment remains.
		assertEquals(1, mark.comments.size());

		// the failed file is gone, the next recording has room
		record.performLongClick();
		// This second recording succeeds, which can only happen if the symbolic link no longer
		// stands in the output file's place.
		liftAfterASecond(record);
		await("sent", () -> mark.comments.size() == 2);
		// The length counts from zero again, so a hold of about a second is recorded as 1 s.
		assertEquals(1, mark.comments.get(1).audioTime);
	}

	/** Holding the record button for less than a second sends nothing; holding it longer sends a voice comment. */
	@Test
	public void recordingUnderASecond() throws Exception {
		server.addComment(OTHER, mark, "Looks right", null, 0);
		TextMarkActivity a = openMark();
		await("the comments", () -> rows(a).size() == 1);
		a.findViewById(R.id.ll_audio_input).performClick();
		View record = a.findViewById(R.id.fm_audio_record);
		record.performLongClick();
		// Lifting at once with an up event stamped with the current uptime makes the hold far
		// shorter than a second.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		await("too short", () -> context.getString(R.string.clouddisk_record_time_too_short).equals(latestToast()));
		// The idle gives a wrongly sent comment time to reach the server before both the server
		// and the list are checked.
		idleFor(500);
		assertEquals(1, mark.comments.size());
		assertEquals(1, rows(a).size());

		record.performLongClick();
		liftAfterASecond(record);
		await("sent", () -> rows(a).size() == 2);
		// Type "2" marks a voice comment.
		assertEquals("2", mark.comments.get(1).type);
		assertEquals(1, mark.comments.get(1).audioTime);
		assertTrue(allText(rows(a).get(0)).contains("1 \""));
	}
}
