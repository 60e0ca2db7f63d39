/*
 * Tests the picture, audio and video preview screens, starting each with the intent a tap on a
 * personal-document row produces (rowTap) and serving files from the stub server. Playback runs
 * through Robolectric's ShadowMediaPlayer: setUp gives every source fixed media info and records
 * each new player's shadow in players, so player() is always the newest player the app created.
 * Online playback is checked against playUrl, the HLS address built from the user id, token and
 * docid. Downloaded copies are faked by cache, which writes a file at cacheFile's path and a
 * history row, so the screens must take the local file instead of the server's.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;
import stubserver.State;

/** Picture, audio and video preview, opened with what a file row's tap puts into the intent. */
public class PreviewTest extends CloudTestBase {
	/**
	 * The seeded account, used both as the server user and as the account folder in the cache
	 * path.
	 */
	private static final String ME = CloudServer.SEED_PHONE;
	/** The media players the app created, newest last (MediaPlayer plays nothing here: its shadow reports the states). */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// every source is a one-minute 320x240 clip that prepares at once
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Every player the app creates passes through this listener; the video size is set on the
		// shadow by reflection before the shadow is recorded.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
			players.add(shadow);
		});
		signIn(ME, CloudServer.SEED_PASSWORD);
	}

	/**
	 * Encodes a blank w x h PNG in memory; only its size matters to the tests.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Bitmap shown(PicturePreviewActivity a) {
		// The progress bar hiding marks the end of the load; the image view then holds Glide's
		// bitmap drawable.
		await("the picture", () -> a.findViewById(R.id.pb_progressBar).getVisibility() != View.VISIBLE);
		return ((GlideBitmapDrawable) ((ImageView) a.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
	}

	private ShadowMediaPlayer player() {
		return players.get(players.size() - 1);
	}

	/** The document's HLS playback address, as the player screens build it from the docid the play-info request returns. */
	private String playUrl(State.Doc d) {
		// The address embeds the user id, the token from preferences and a JSON query with the
		// docid, ending in .m3u8; comparing data sources with it checks the screens built the same
		// string.
		return "http://localhost:1680/api/efshttp/file?method=play&userid=" + server.user(ME).id + "&tokenid="
				+ SharedPreference.getTokenId(context) + "&q={\"docid\":\"" + d.docid + "\"}.m3u8";
	}

	@Test
	public void picture() throws Exception {
		State.Doc d = server.put(ME, "userdoc", "photos/sea.png", png(300, 200));
		PicturePreviewActivity a = start(PicturePreviewActivity.class, rowTap(PicturePreviewActivity.class, d, "个人文档"));
		// The title drops the folder path: photos/sea.png shows as sea.png.
		assertEquals("sea.png", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// the server's picture (a thumbnail over https on port 4443), fitted into the view: landscape 3:2
		Bitmap b = shown(a);
		// 300x200 gives 1.5; the 0.02 margin allows for rounding when the picture is scaled.
		assertEquals(1.5, (double) b.getWidth() / b.getHeight(), 0.02);
	}

	@Test
	public void audio() throws Exception {
		State.Doc d = server.put(ME, "userdoc", "song.mp3", new byte[32000]);
		AudioPlayActivity a = start(AudioPlayActivity.class, rowTap(AudioPlayActivity.class, d, "个人文档"));
		View control = a.findViewById(R.id.iv_play_control);
		// the play info is ready at once; the HLS playlist goes into the player, which starts
		await("playing", () -> Boolean.TRUE.equals(control.getTag()));
		// Online, the player's data source is the HLS playlist address, not a file.
		assertEquals(DataSource.toDataSource(playUrl(d)), player().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(View.VISIBLE, control.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_play_prepare).getVisibility());
		// The address also answers a plain fetch, and the body starts with the HLS playlist header
		// #EXTM3U.
		try (InputStream in = new URL(playUrl(d)).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("#EXTM3U"));
		}
		// pause, then continue (each after the button's 500 ms bounce)
		control.performClick();
		// 600 ms is past the 500 ms bounce, so the click has taken effect by the check.
		idleFor(600);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		assertEquals(false, control.getTag());
		control.performClick();
		idleFor(600);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(true, control.getTag());
	}

	/** An online track of over an hour; network changes while it is paused, and after the stream broke. */
	@Test
	public void audioOnlineAcrossNetworkChanges() throws Exception {
		// 1 h 2 min 3 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3723000, 0));
		State.Doc d = server.put(ME, "userdoc", "talk.mp3", new byte[32000]);
		AudioPlayActivity a = start(AudioPlayActivity.class, rowTap(AudioPlayActivity.class, d, "个人文档"));
		View control = a.findViewById(R.id.iv_play_control);
		TextView total = a.findViewById(R.id.tv_duration);
		await("the length", () -> !"00:00".equals(total.getText().toString()));
		// 3723000 ms is 3723 s, that is 1 h 2 min 3 s, shown with an hours field as 01:02:03.
		assertEquals("01:02:03", total.getText().toString());

		// paused by the user, it stays paused when the network changes
		control.performClick();
		idleFor(600);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		// A connectivity broadcast while the user has paused must not resume playback.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(600);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());

		// the stream breaks
		control.performClick();
		idleFor(600);
		// An I/O error from the player stands for the broken stream; the control drops to not
		// playing.
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(false, control.getTag());
		// the network is back, the stream slow: the track is asked for again and stays preparing until the test says
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3723000, -1));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(600);
		// After the broadcast the same player is preparing the track again.
		assertEquals(ShadowMediaPlayer.State.PREPARING, player().getState());
		// the progress timer ticks on meanwhile; the player answers a call out of state as a phone's does
		player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A real sleep lets the progress timer fire at least once during preparation; the player
		// must still be PREPARING afterwards, so nothing the timer did restarted or stopped it.
		Thread.sleep(1200);
		idleFor(100);
		assertEquals(ShadowMediaPlayer.State.PREPARING, player().getState());
		// Preparation completes only now, after which the screen must start playing.
		player().invokePreparedListener();
		await("playing again", () -> Boolean.TRUE.equals(control.getTag()));
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void video() throws Exception {
		State.Doc d = server.put(ME, "userdoc", "clip.mp4", new byte[32000]);
		VideoPlayActivity a = start(VideoPlayActivity.class, rowTap(VideoPlayActivity.class, d, "个人文档"));
		// both play-info requests (sd, od) answered: the standard definition plays
		await("playing", () -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		// The standard definition plays from the playUrl built from the docid.
		assertEquals(DataSource.toDataSource(playUrl(d)), player().getDataSource());
		assertTrue(a.findViewById(R.id.video_low_px).isSelected());
		assertFalse(a.findViewById(R.id.video_high_px).isSelected());
		// switch to HD: the same stream from the current position
		a.findViewById(R.id.video_high_px).performClick();
		await("HD playing", () -> player().getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(a.findViewById(R.id.video_high_px).isSelected());
		a.findViewById(R.id.puseBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		// Pausing shows the large play image over the video; tapping it resumes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_video_play).getVisibility());
		a.findViewById(R.id.img_video_play).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		// full screen and back
		a.findViewById(R.id.fullscreen).performClick();
		// The full-screen button switches the requested orientation to landscape and back to
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.fullscreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	/** Leaving the video screen, while it plays or within the second before a downloaded copy starts. */
	@Test
	public void leavingTheVideoScreen() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so the screen can register its orientation listener; it must
		// be registered while playing and gone after destroy.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		State.Doc d = server.put(ME, "userdoc", "clip.mp4", new byte[32000]);
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
				rowTap(VideoPlayActivity.class, d, "个人文档")).setup();
		await("playing", () -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// the player's timer queues progress messages meanwhile
		Thread.sleep(300);
		c.pause().stop().destroy();
		// Idling after destroy runs the queued progress messages, which must not fail on the
		// torn-down screen.
		idleFor(100);
		assertTrue("the orientation sensor is let go", shadowOf(sensors).getListeners().isEmpty());

		// A cached video is started only after a delay, so a screen destroyed at once and then
		// idled for 1000 ms must have created no player.
		ANObjectItem video = cache(server.put(ME, "userdoc", "b.mp4", new byte[100]), new byte[10]);
		int before = players.size();
		Robolectric.buildActivity(VideoPlayActivity.class, new Intent(context, VideoPlayActivity.class).putExtra("file", video))
				.setup().pause().stop().destroy();
		idleFor(1000);
		assertEquals(before, players.size());
	}

	/** A file deleted on the server meanwhile: the picture shows the error image, the players say so and close. */
	@Test
	public void fileGoneFromServer() throws Exception {
		// The intents are built while the documents still exist, so they carry real docids; the
		// documents are removed before any screen starts.
		Intent picture = rowTap(PicturePreviewActivity.class, server.put(ME, "userdoc", "a.png", png(30, 20)), "个人文档");
		Intent audio = rowTap(AudioPlayActivity.class, server.put(ME, "userdoc", "a.mp3", new byte[100]), "个人文档");
		Intent video = rowTap(VideoPlayActivity.class, server.put(ME, "userdoc", "a.mp4", new byte[100]), "个人文档");
		for (String name : new String[] {"a.png", "a.mp3", "a.mp4"})
			server.remove(ME, "userdoc", name);
		PicturePreviewActivity p = start(PicturePreviewActivity.class, picture);
		await("the error image", () -> p.findViewById(R.id.pb_progressBar).getVisibility() != View.VISIBLE);
		// The error drawable is identified by the resource id it was created from.
		assertEquals(R.drawable.img_preview_error,
				shadowOf(((ImageView) p.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());

		AudioPlayActivity au = start(AudioPlayActivity.class, audio);
		// The audio screen closes itself with a not-found toast, and the video screen does the
		// same below.
		await("closed", au::isFinishing);
		assertEquals(context.getString(R.string.toast_notfind_music), latestToast());

		VideoPlayActivity v = start(VideoPlayActivity.class, video);
		await("closed", v::isFinishing);
		assertEquals(context.getString(R.string.toast_notfind_video), latestToast());
	}

	/** A downloaded file (download history + cache file) is shown and played from the cache, not the server. */
	@Test
	public void downloadedCopies() throws Exception {
		// The server copy is landscape 300x200 while the cache holds a portrait 200x300, so the
		// shown shape tells which one was loaded.
		ANObjectItem picture = cache(server.put(ME, "userdoc", "tall.png", png(300, 200)), png(200, 300));
		// Ten bytes in the cache against 100 on the server keep the two copies apart.
		ANObjectItem audio = cache(server.put(ME, "userdoc", "a.mp3", new byte[100]), new byte[10]);
		ANObjectItem video = cache(server.put(ME, "userdoc", "a.mp4", new byte[100]), new byte[10]);

		Bitmap b = shown(start(PicturePreviewActivity.class, new Intent(context, PicturePreviewActivity.class).putExtra("file", picture)));
		assertTrue("the cached portrait picture", b.getHeight() > b.getWidth());

		start(AudioPlayActivity.class, new Intent(context, AudioPlayActivity.class).putExtra("file", audio));
		await("playing", () -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		// The audio data source is the cache file's path, not the play address.
		assertEquals(DataSource.toDataSource(cacheFile(audio).getPath()), player().getDataSource());

		int before = players.size();
		start(VideoPlayActivity.class, new Intent(context, VideoPlayActivity.class).putExtra("file", video));
		// Idling a second lets the video screen's delayed start create its player.
		idleFor(1000);
		await("playing", () -> players.size() > before && player().getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(cacheFile(video).getPath()), player().getDataSource());
	}

	/** <files>/cache/<account>/<doctype>/<docid without gns://>/<rev>/<name>. */
	private File cacheFile(ANObjectItem item) {
		return new File(context.getExternalFilesDir(null), "cache/" + ME + "/" + item.doctype + "/" + item.docid.substring(6) + "/"
				+ item.otag + "/" + item.docname);
	}

	/** What a finished download leaves: the history row and the file (with other bytes than the server's). */
	private ANObjectItem cache(State.Doc d, byte[] bytes) throws Exception {
		// The item a row tap would put under "file" is borrowed, so the cached copy has the docid,
		// doctype and otag the screens look up.
		ANObjectItem item = (ANObjectItem) rowTap(PicturePreviewActivity.class, d, "个人文档").getSerializableExtra("file");
		File f = cacheFile(item);
		// The parent folders are created before the file is written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		// The history row together with the file is what makes the screens treat the document as
		// downloaded.
		new DownloadFileHistoryManager(context).insert(item);
		return item;
	}
}
