/*
 * Launches AppStartActivity from the launcher intent and checks where it leads for different
 * stored state: a first start, an upgrade with a session, a stored token the server accepts or
 * rejects, no network, and Back during the splash. State carries between steps through
 * SharedPreference and the replacement server from CloudTestBase. signIn stores a session before a
 * launch that needs one. launch is called several times within one test, and each call sees the
 * preferences that the earlier steps left behind.
 */
package com.lanmeto.anysharecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.lanmeto.anysharecloud.function.guide.GuideActivity;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;
import com.lanmeto.anysharecloud.util.SharedPreference;

import cn.jpush.android.api.JPushInterface;
import stubserver.CloudServer;

/** The guide, the start-up and the forced sign-out, from the launcher. */
public class StartUpTest extends CloudTestBase {

	/** Launches the app and runs the splash (picture, then the one-second animation) until it opens the next screen. */
	private Intent launch() {
		AppStartActivity a = start(AppStartActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// The helper waits for the splash to finish rather than for a fixed time, then returns the
		// intent it started.
		await("the splash to end", a::isFinishing);
		return nextStarted();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		Intent next = launch();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// 3001 marks the first-start guide. The upgrade path below gets 3002.
		assertEquals(3001, next.getIntExtra("activityType", 0));
		GuideActivity guide = start(GuideActivity.class, next);
		View leave = guide.findViewById(R.id.tv_guide);
		// The leave button stays gone until the last page.
		assertEquals(View.GONE, leave.getVisibility());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// The count minus one is the last index; turning to it makes the button visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, leave.getVisibility());
		leave.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// after an upgrade with a valid session the guide leads to the main screen
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		// Setting the stored version code back to 0 makes the next launch take the upgrade path,
		// which shows the guide with activity type 3002.
		SharedPreference.putInt("version_code", 0, context);
		next = launch();
		assertEquals(3002, next.getIntExtra("activityType", 0));
		guide = start(GuideActivity.class, next);
		((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(1);
		guide.findViewById(R.id.tv_guide).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		// frames come with the looper's clock, so the one-second animation takes its second
		ShadowChoreographer.setPaused(true);
		ActivityController<AppStartActivity> c = Robolectric.buildActivity(AppStartActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		ImageView picture = c.get().findViewById(R.id.iv_startup);
		// Waits until the picture's alpha has dropped below 1, which means the fade has begun but
		// the one-second animation has not ended.
		await("the splash animation", () -> picture.getAlpha() < 1f);
		// Back in the middle of it: the screen stops, then goes
		c.get().onBackPressed();
		// The lifecycle is driven by hand, with an idle gap after stop, so any callbacks the
		// splash posted get their chance to run between the steps.
		c.pause().stop();
		idleFor(100);
		c.destroy();
		// 1500 ms of looper time outlasts the rest of the one-second animation, so anything it
		// would start has had time to start.
		idleFor(1500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rejectedTokenSignsOut() {
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		connectServices();
		// Swaps in a token the server will reject and leaves the stored user id in place.
		SharedPreference.setTokenId(context, "expired");
		MainActivity main = start(MainActivity.class, null);
		await("the sign-out", main::isFinishing);
		assertEquals(AppStartActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The app's toast view adds a trailing bar, so each expected text gets "|" appended.
		assertEquals(context.getString(R.string.error_msg_accountinvalid) + "|", latestToast());
		// An empty last alias shows that the sign-out cleared the push alias.
		assertEquals("", JPushInterface.getLastAlias());
	}

	@Test
	public void storedTokenIsCheckedAtStart() {
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		// The team t1 is what the start-up check must copy into companyid below.
		server.addToTeam(CloudServer.SEED_PHONE, "t1");
		String uid = SharedPreference.getUserId(context);
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// With an accepted token, start-up fills the phone, user name, service switch and team
		// from the server.
		assertEquals(CloudServer.SEED_PHONE, SharedPreference.getString("phone", "", context));
		assertEquals(CloudServer.SEED_PHONE, SharedPreference.getString("username", "", context));
		assertTrue(SharedPreference.getBoolean("service_switch", false, context));
		assertEquals("t1", SharedPreference.getString("companyid", "", context));
		// The push alias is the user id with its dashes turned into underscores.
		assertEquals(uid.replace('-', '_'), JPushInterface.getLastAlias());

		// a token the server no longer knows: its error, then the login screen
		SharedPreference.setTokenId(context, "expired");
		next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(context.getString(R.string.NRJ_ERROR_CODE_401001) + "|", latestToast());

		// offline: no check, straight to login
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no active network, the splash skips the token check and goes to login with the
		// offline toast.
		next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(context.getString(R.string.toast_appstart_nonetwork) + "|", latestToast());
	}
}
