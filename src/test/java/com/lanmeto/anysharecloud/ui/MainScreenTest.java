/*
 * Drives MainActivity under Robolectric against the stub cloud server, after the base class's
 * signIn and connectServices have set up a signed-in session and the transfer services. mainScreen
 * checks what starting the screen triggers on the server and in local storage, then drives the
 * navigation bar, recreation and the two-step Back. teamGate starts the screen twice, before and
 * after the server puts the account in a team, and compares what the content containers show. Both
 * tests call signIn before the activity is built.
 */
package com.lanmeto.anysharecloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.NoScrollViewPager;
import com.lanmeto.anysharecloud.db.WifiSetupManager;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;

/** The main screen and the team-membership gate, reached as after a sign-in. */
public class MainScreenTest extends CloudTestBase {

	/** Services, sign-in log, update check, Wi-Fi row, tabs (kept when the screen is recreated) and Back. */
	@Test
	public void mainScreen() {
		// The server advertises a version the app must treat as newer, so starting the screen
		// raises the update dialog showing "9.9.9".
		server.setNewVersion("9.9.9", 999, "更快", false, null);
		// The server's sign-in records are counted first, so the later wait looks for exactly one
		// new entry rather than an absolute number.
		int logins = server.user(CloudServer.SEED_PHONE).logins.size();
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		connectServices();
		// setup() runs create, start and resume; the controller is kept so this same activity can
		// be recreated later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		MainActivity a = c.get();
		await("the update dialog", () -> latestDialog() != null && latestDialog().isShowing());
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains("9.9.9"));
		// The dialog is dismissed so it does not sit over the screen during the later clicks and
		// dialog lookups.
		latestDialog().dismiss();
		await("the sign-in log", () -> server.user(CloudServer.SEED_PHONE).logins.size() == logins + 1);
		assertNotNull(a.mDownLoadService);
		assertNotNull(a.mUploadService);
		// After startup, the user id stored in preferences must have a row in the Wi-Fi setup
		// table.
		assertTrue(new WifiSetupManager(context).isUserExist(SharedPreference.getUserId(context)));

		NoScrollViewPager pager = a.findViewById(R.id.vp_main_onelevel);
		ViewGroup bar = a.findViewById(R.id.ll_navigationbar);
		assertEquals(0, pager.getCurrentItem());
		// Navigation bar children map to pager pages by index: child 1 selects page 1, child 0
		// page 0.
		bar.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// the personal tab loads once it is shown
		String account = context.getString(R.string.fragment_personal_account, CloudServer.SEED_PHONE);
		await("the personal tab", () -> allText(pager).contains(account));
		bar.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Page 1 is left selected so the recreation below shows whether the selection survives.
		bar.getChildAt(1).performClick();

		// recreate() destroys the activity and builds a new one from its saved state; the new
		// instance must come back on page 1 and load the personal tab again.
		MainActivity b = c.recreate().get();
		NoScrollViewPager pager2 = b.findViewById(R.id.vp_main_onelevel);
		assertEquals(1, pager2.getCurrentItem());
		await("the personal tab again", () -> allText(pager2).contains(account));

		// The first Back only shows the confirmation toast and the screen stays; the second Back
		// finishes it.
		b.onBackPressed();
		assertEquals(context.getString(R.string.out_login_commit), latestToast());
		assertFalse(b.isFinishing());
		b.onBackPressed();
		assertTrue(b.isFinishing());
	}

	/** A user in no team sees the upgrade page over the categories; a team member does not. */
	@Test
	public void teamGate() {
		signIn(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		connectServices();
		// start() from the base class is enough here, since this activity is never recreated.
		MainActivity a = start(MainActivity.class, new Intent(context, MainActivity.class));
		await("the upgrade page", () -> allText(a.findViewById(R.id.fl_clouddisk_content)).contains(context.getString(R.string.upgrade_message)));

		// Membership changes only on the server, so only a newly started screen, which checks
		// again, can see it.
		server.addToTeam(CloudServer.SEED_PHONE, "研发部");
		MainActivity b = start(MainActivity.class, new Intent(context, MainActivity.class));
		// An empty second-level container marks the finished membership check; the cloud-disk
		// container must then hold no text either, so no upgrade page.
		await("the membership check", () -> allText(b.findViewById(R.id.fl_second_content)).isEmpty());
		assertEquals("", allText(b.findViewById(R.id.fl_clouddisk_content)));
	}
}
