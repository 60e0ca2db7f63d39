/*
 * Base class for Robolectric tests of the app against the in-process stub server. A test typically
 * signs in with signIn, registers the services with connectServices, and opens screens with start
 * or rowTap. It then drives the main looper with await or idleFor and reads the outcome through
 * nextStarted, latestToast, latestDialog and allText.
 */
package com.lanmeto.anysharecloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.AuthInfoNew;
import com.lanmeto.anysharecloud.bean.DocInfo;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.service.DownLoadService;
import com.lanmeto.anysharecloud.service.UploadService;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;
import stubserver.State;

/**
 * What the tests share: the replacement server in-process (emptied before each test), a way to
 * run the main looper until the server's answer has arrived, and readers for toasts, dialogs and
 * started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {
	protected CloudServer server;
	protected Context context;

	@Before
	public void startServer() {
		// CloudServer.get returns a shared server, so reset clears whatever the previous test left
		// before any screen starts.
		server = CloudServer.get();
		server.reset();
		context = RuntimeEnvironment.getApplication();
		// a phone with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
	protected static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass advances the looper's clock by 10 ms and runs whatever became due, then
			// checks the condition. It then sleeps 10 ms of real time so other threads, such as
			// network calls, can progress. The 20 s limit is measured in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			// The limit is checked after the condition, so a condition met on the last pass still
			// succeeds; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for this long of its own clock (animations, count-downs, delays). */
	protected static void idleFor(long millis) {
		// Only the looper's clock moves and no real time passes, so work running on other threads
		// is not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Keeps a held record button down for a second and a bit more of real time (the recorder and its
	 * clock run on their own threads), then lifts the finger.
	 */
	protected static void liftAfterASecond(View record) {
		long t = System.currentTimeMillis();
		// Waiting through await keeps the main looper running during the 1.5 s, so UI updates
		// posted while recording are handled.
		await("a second and a bit", () -> System.currentTimeMillis() - t > 1500);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Signs the account in through the app's own client and stores what a sign-in stores. */
	protected void signIn(String account, String password) {
		// A one-element array holds the result because the anonymous callback can only write
		// through an effectively final local.
		final AuthInfoNew[] auth = new AuthInfoNew[1];
		// The password is passed to login Base64-encoded.
		new EACPClient(context).login(account, Base64.encodeToString(password.getBytes(), Base64.DEFAULT),
				new EACPClient.EACPAuthCallBack() {
					public void authSuccess(AuthInfoNew authInfo) {
						auth[0] = authInfo;
					}

					public void authFailure(ErrorInfo error) {
						fail("sign-in refused: " + error.errorCode);
					}
				});
		await("sign-in", () -> auth[0] != null);
		// The token and user id come from the server's answer and go into the same preferences
		// file the app reads them from.
		SharedPreference.setTokenId(context, auth[0].mTokenid);
		SharedPreference.setUserId(context, auth[0].mUserid);
		SharedPreference.putString("account", account, context);
		// the guide has been seen
		SharedPreference.putInt("version_code", BuildConfig.VERSION_CODE, context);
	}

	/**
	 * Robolectric binds no real service by itself: this creates the two services the app binds, as
	 * the phone would on the first bind. Call it after signIn, since they open the account's files.
	 */
	protected void connectServices() {
		for (Class<? extends Service> c : Arrays.asList(DownLoadService.class, UploadService.class)) {
			Intent intent = new Intent(context, c);
			// create runs the service's onCreate now. The binder from onBind is then registered,
			// so a later bindService with this intent is handed that binder and component name.
			Service service = Robolectric.buildService(c, intent).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(context, c), service.onBind(intent));
		}
	}

	/** The document as the file list holds it (FileListPage: an entry of the folder listing as ANObjectItem). */
	protected static ANObjectItem item(State.Doc d, String parentPath) {
		// Copies the stub document's fields into a DocInfo so the app's own conversion builds the
		// item, just as it would for a real listing.
		DocInfo info = new DocInfo();
		info.mDocid = d.docid;
		info.mName = d.name;
		info.mReversion = d.rev;
		info.mSize = d.size();
		info.mModified = d.modified;
		info.attr = d.attr;
		return info.toANObjectItem(d.doctype, parentPath);
	}

	/** The intent of a tap on the file's row in the list (extra "file"). */
	protected Intent rowTap(Class<?> screen, State.Doc d, String parentPath) {
		return new Intent(context, screen).putExtra("file", item(d, parentPath));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume until it is visible, so its
		// views are ready for input when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, failing when it started none. */
	protected Intent nextStarted() {
		// Each call takes the next intent off the recorded queue, so successive calls walk through
		// the started activities in order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", next);
		return next;
	}

	/** The text of the latest toast, plain or with the app's own view. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		// A toast built with the app's own view has no plain text, so the texts of its view are
		// gathered instead. null means no toast was shown.
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : allText(toast.getView());
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Every text under the view, joined by "|". */
	protected static String allText(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Views that are GONE or INVISIBLE are skipped along with their children, so hidden text
		// never appears in the result.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		// Children are visited depth first in child order, so texts appear in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}
}
