/*
 * Exercises the personal tab of MainActivity against the replacement server. It covers what the
 * tab shows after sign-in, the quota parser, changing the avatar through pick and crop results,
 * the Wi-Fi only switch with its database row and its effect on a running download, clearing the
 * caches, and signing out. signedIn must run before openTab, because the tab reads the stored
 * session. openTab sets main and tab, which text and showsBitmap depend on. Results from other
 * activities are delivered by hand through the activity shadow.
 */
package com.lanmeto.anysharecloud.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.lanmeto.anysharecloud.AppStartActivity;
import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.personal.QuotaInfo;
import com.lanmeto.anysharecloud.db.CustomSqliteUtil;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;
import com.lanmeto.anysharecloud.util.AudioCacheUtil;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.CloudServer;
import stubserver.State;

/** The personal tab of the main screen: account, quota and cache size, the avatar, Wi-Fi only, clearing the cache, signing out. */
public class PersonalTest extends CloudTestBase {
	private static final String PHONE = CloudServer.SEED_PHONE;
	/**
	 * Set by openTab and null before it.
	 */
	private MainActivity main;
	/**
	 * The personal fragment's root view, read once the tab has been tapped.
	 */
	private View tab;

	/** Signs in as the sign-in does (it also stores the user's name) and starts the services. */
	private void signedIn() {
		// signIn stores the session. The user name is then copied from the server's record, as the
		// app's own sign-in does.
		signIn(PHONE, CloudServer.SEED_PASSWORD);
		SharedPreference.putString("username", server.user(PHONE).name, context);
		connectServices();
	}

	/** Starts the main screen and taps the personal tab. */
	private void openTab() {
		main = start(MainActivity.class, new Intent(context, MainActivity.class));
		((ViewGroup) main.findViewById(R.id.ll_navigationbar)).getChildAt(1).performClick();
		// Gives the fragment's posted work time to run before its view is read.
		idleFor(100);
		tab = main.getPersonalFragment().getView();
	}

	private String text(int id) {
		// Needs openTab first, and the id must name a TextView inside the tab.
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int button) {
		// The 100 ms idle lets the click's posted follow-up run before the caller checks anything.
		d.findViewById(button).performClick();
		idleFor(100);
	}

	/** The app's own toast view reads "text|". */
	private static boolean toasted(String text) {
		// The whole latest toast must match, so a toast with extra text does not count.
		return (text + "|").equals(latestToast());
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes an all-black RGB image of the given size as JPEG on the JVM side.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static boolean showsBitmap(ImageView v) {
		// A width of 120 tells the loaded avatar apart from any other drawable; both avatars in
		// these tests are 120 pixels wide.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 120;
	}

	@Test
	public void tabShowsNameAccountQuotaCacheAndAvatar() throws Exception {
		// 1 << 20 bytes is 1 MiB used. With a quota of 4 << 20, that leaves 3.0MB of 4.0MB and a
		// bar at 1/4, which is 25.
		server.put(PHONE, "userdoc", "a.txt", new byte[1 << 20]);
		server.user(PHONE).quota = 4L << 20;
		server.user(PHONE).face = jpeg(120, 120);
		signedIn();
		openTab();
		await("quota", () -> text(R.id.tv_userquota).equals("剩余3.0MB，共4.0MB"));
		assertEquals(25, ((ProgressBar) tab.findViewById(R.id.pb_userquota)).getProgress());
		assertEquals(PHONE, text(R.id.tv_personal_name));
		assertEquals("帐号：" + PHONE, text(R.id.tv_personal_account));
		// Nothing has been downloaded or cached yet, so the cache total reads 0B.
		assertEquals("0B", text(R.id.tv_cache_total));
		await("avatar", () -> showsBitmap((ImageView) tab.findViewById(R.id.iv_user)));
	}

	/** A quota entry of a document type the app does not know is left out of the sums. */
	@Test
	public void quotaSkipsAnEntryOfAnotherDocType() throws Exception {
		// Only the userdoc entry counts. Used 1 and quota 4 come from it, and the archivedoc
		// values 2 and 8 are not added.
		QuotaInfo quota = new QuotaInfo("{\"quotainfos\":[{\"doctype\":\"userdoc\",\"used\":1,\"quota\":4},"
				+ "{\"doctype\":\"archivedoc\",\"used\":2,\"quota\":8}]}");
		assertEquals(1, quota.mUsed);
		assertEquals(4, quota.mQuota);
	}

	/** Gallery → crop → avatar upload; the header shows the new avatar. A cancelled crop uploads nothing. */
	@Test
	public void changeAvatarThroughGalleryAndCrop() throws Exception {
		signedIn();
		openTab();
		// Opens the user-info page, which holds iv_page_user.
		tab.findViewById(R.id.ll_personal_userinfo).performClick();
		// Round 0 cancels the crop and round 1 returns a 120×120 bitmap. Both rounds go through
		// the same pick flow first.
		for (int crop = 0; crop < 2; crop++) {
			tab.findViewById(R.id.iv_page_user).performClick();
			// The photo chooser is a popup window, found through the application shadow.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.tv_choicePhoto).performClick();
			IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			Uri photo = Uri.parse("content://media/external/images/media/7");
			// Delivering the pick result makes the app start the crop activity for the same URI,
			// as the next assertions check.
			shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
			IntentForResult cropped = shadowOf(main).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", cropped.intent.getAction());
			assertEquals(photo, cropped.intent.getData());
			if (crop == 0) {
				shadowOf(main).receiveResult(cropped.intent, Activity.RESULT_CANCELED, null);
				assertTrue(toasted("上传失败"));
			} else {
				shadowOf(main).receiveResult(cropped.intent, Activity.RESULT_OK,
						new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
			}
		}
		await("upload", () -> toasted("上传成功"));
		// The cropped bitmap is written to myHead/head.jpg under SDPATH.
		assertTrue(new File(SdcardFileUtil.SDPATH + "myHead/head.jpg").length() > 0);
		// The server's stored face is now the 120-pixel-wide image from the crop result.
		assertEquals(120, ImageIO.read(new ByteArrayInputStream(server.user(PHONE).face)).getWidth());
		await("new avatar", () -> showsBitmap((ImageView) tab.findViewById(R.id.iv_user)));
	}

	@Test
	public void wifiOnlySwitchConfirmsAndStopsOrRestartsTransfers() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is active from the start, so only the Wi-Fi only setting decides whether a
		// download may run.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		State.Doc doc = server.put(PHONE, "userdoc", "big.bin", new byte[300000]);
		signedIn();
		openTab();
		// Read after sign-in; the wifi table row is keyed by this id.
		String uid = SharedPreference.getUserId(context);
		CheckBox box = (CheckBox) tab.findViewById(R.id.cb_personal_setting_wifi);
		assertTrue(box.isChecked());
		// unticking asks first; cancel ticks the box again
		box.performClick();
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains("关闭后，在移动网络下也会传输文件"));
		click(latestDialog(), R.id.negativeButton);
		assertTrue(box.isChecked());
		// The row holds "0" while Wi-Fi only is on. Cancelling the dialog leaves it at "0", and
		// confirming the untick changes it to "1".
		assertEquals("0", wifiRow(uid));
		box.performClick();
		click(latestDialog(), R.id.positiveButton);
		assertFalse(SharedPreference.getBoolean("wifi_only", true, context));
		assertEquals("1", wifiRow(uid));
		// a download runs on mobile data (held by the storage); ticking the box stops it until Wi-Fi
		server.holdStorage(true);
		// The task goes straight into the service queue rather than through the file list;
		// objectItem and taskId are the only fields set.
		DownLoadTaskInfo task = new DownLoadTaskInfo();
		task.objectItem = item(doc, "");
		task.taskId = doc.docid;
		main.mDownLoadService.addTaskInQueue(task);
		await("download running", () -> server.heldTransfers() == 1);
		assertEquals(DownLoadTaskInfo.DOWNLOADING, task.status);
		// Ticking the box needs no dialog. The preference and the row change at once, and the
		// running download drops to waiting.
		box.performClick();
		assertTrue(SharedPreference.getBoolean("wifi_only", false, context));
		assertEquals("0", wifiRow(uid));
		assertEquals(DownLoadTaskInfo.WAITTING, task.status);
		assertEquals("等待Wi-Fi", task.waitting_tip);
		// unticking again restarts it
		server.holdStorage(false);
		// Storage is released before unticking, so the restarted download can run on to FINISH.
		box.performClick();
		click(latestDialog(), R.id.positiveButton);
		await("download", () -> task.status == DownLoadTaskInfo.FINISH);
		assertEquals(300000, new CacheUtil(context).getCacheFile(task.objectItem).length());
	}

	/** The t_wifiSetup_base value of the user, read through the app's open connection. */
	private String wifiRow(String uid) {
		// Reads through the app's own CustomSqliteUtil connection, so the query sees the app's
		// writes. Returns null when the user has no row.
		Cursor c = CustomSqliteUtil.getInstance(context, null).rawQuery("SELECT wifi FROM t_wifiSetup_base WHERE userid = ?",
				new String[] {uid});
		try {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			// The cursor is closed in finally, so it is closed even when the read throws.
			c.close();
		}
	}

	@Test
	public void clearCacheDeletesDownloadsVoicesAndImageCaches() throws Exception {
		signedIn();
		// a downloaded file with its history row, a cached voice comment, a cached image
		ANObjectItem downloaded = item(server.put(PHONE, "userdoc", "a.txt", "hello".getBytes()), "");
		File file = new CacheUtil(context).createCacheFile(downloaded);
		Files.write(file.toPath(), "hello".getBytes());
		new DownloadFileHistoryManager(context).insert(downloaded);
		TextMarkInfo comment = new TextMarkInfo();
		comment.markid = "3";
		comment.id = "4";
		comment.audioName = "v.mp3";
		File voice = new AudioCacheUtil(context).createCacheFile(comment);
		Files.write(voice.toPath(), new byte[2048]);
		// Stores a small JPEG in the image loader's disk cache under a URL key, so the clear can
		// be checked by looking that key up again.
		ImageLoader.getInstance().getDiskCache().save("http://localhost/x.jpg", new ByteArrayInputStream(jpeg(8, 8)), null);
		openTab();
		assertEquals("2.0KB", text(R.id.tv_cache_total));
		tab.findViewById(R.id.ll_clear_cache).performClick();
		click(latestDialog(), R.id.positiveButton);
		await("cleared", () -> text(R.id.tv_cache_total).equals("0B") && toasted("缓存已清除"));
		assertFalse(file.exists());
		assertFalse(voice.exists());
		// The download history rows are emptied along with the files.
		assertTrue(new DownloadFileHistoryManager(context).getObjects(true).isEmpty());
		assertNull(ImageLoader.getInstance().getDiskCache().get("http://localhost/x.jpg"));
	}

	@Test
	public void signOutClearsTheSessionButKeepsTheAccount() {
		signedIn();
		String uid = SharedPreference.getUserId(context);
		// Seeds values that the sign-out must wipe, so their clearing can be seen.
		SharedPreference.putString("login_mode", "weixin", context);
		SharedPreference.putString("useremail", "a@example.com", context);
		// Sets a push alias so that its clearing shows in getLastAlias.
		JPushInterface.setAlias(context, uid.replace('-', '_'), null);
		openTab();
		tab.findViewById(R.id.tv_outapp).performClick();
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains("确定要退出当前帐号吗？"));
		click(latestDialog(), R.id.positiveButton);
		// Each key must read as the empty string, not as the "?" default.
		for (String key : new String[] {"login_mode", "phone", "useremail", "username", "companyid"})
			assertEquals(key, "", SharedPreference.getString(key, "?", context));
		assertEquals("", SharedPreference.getTokenId(context));
		assertEquals("", SharedPreference.getUserId(context));
		// The account stays while the session keys are cleared.
		assertEquals(PHONE, SharedPreference.getString("account", "", context));
		assertEquals("", JPushInterface.getLastAlias());
		assertTrue(main.isFinishing());
		Intent next = nextStarted();
		assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
		// without a token the start screen goes to sign-in
		Activity start = start(AppStartActivity.class, next);
		// peekNextStartedActivity leaves the intent in place, so polling does not consume it.
		await("login screen", () -> {
			Intent i = shadowOf(start).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}
}
