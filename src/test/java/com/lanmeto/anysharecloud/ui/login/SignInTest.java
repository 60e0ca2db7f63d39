/*
 * Drives LoginActivity under Robolectric against the server object inherited from CloudTestBase.
 * It covers a good sign-in, mistakes that must keep the login screen open, and the three
 * third-party buttons. Each test starts a new login screen and goes through submit(), then checks
 * the preferences, the next started activity, toasts, dialogs and the push alias.
 */
package com.lanmeto.anysharecloud.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.SharedPreference;

import cn.jpush.android.api.JPushInterface;
import stubserver.CloudServer;

/** Signing in with account and password, and third-party sign-in (refused by the Umeng stand-in). */
public class SignInTest extends CloudTestBase {

	private LoginActivity login;

	/**
	 * Both fields are always overwritten, so each call replaces the previous input; the click runs
	 * the activity's own checks and request.
	 */
	private void submit(String account, String password) {
		((EditText) login.findViewById(R.id.accountEdt)).setText(account);
		((EditText) login.findViewById(R.id.pwdEdt)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	private String dialogText() {
		return allText(latestDialog().getWindow().getDecorView());
	}

	@Test
	public void signInOpensMain() {
		// The seeded user is put in team t1 first, since membership is what passes the server's
		// team check; companyid must then come back as t1.
		server.addToTeam(CloudServer.SEED_PHONE, "t1");
		login = start(LoginActivity.class, null);
		submit(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		// The answer arrives off the main thread, so the test waits for the screen to finish
		// itself instead of checking at once.
		await("the main screen", login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		String uid = server.user(CloudServer.SEED_PHONE).id;
		assertEquals(uid, SharedPreference.getUserId(context));
		assertFalse(SharedPreference.getTokenId(context).isEmpty());
		assertEquals(CloudServer.SEED_PHONE, SharedPreference.getString("account", "", context));
		assertEquals(CloudServer.SEED_PHONE, SharedPreference.getString("username", "", context));
		assertEquals("normalMode", SharedPreference.getString("login_mode", "", context));
		assertTrue(SharedPreference.getBoolean("service_switch", false, context));
		assertEquals("t1", SharedPreference.getString("companyid", "", context));
		// The push alias is the user id with hyphens turned into underscores, so an id a-b would
		// give a_b.
		assertEquals(uid.replace('-', '_'), JPushInterface.getLastAlias());
	}

	@Test
	public void mistakesKeepTheLoginScreen() {
		login = start(LoginActivity.class, null);
		// The first two cases fail local checks and show a toast at once, with no waiting; a
		// password of one space counts as missing.
		submit("", "x");
		assertEquals(context.getString(R.string.login_account_commit) + "|", latestToast());
		submit(CloudServer.SEED_PHONE, " ");
		assertEquals(context.getString(R.string.login_pwd_commit) + "|", latestToast());

		submit(CloudServer.SEED_PHONE, "wrong1");
		await("the error dialog", () -> latestDialog() != null);
		assertTrue(dialogText(), dialogText().contains(context.getString(R.string.NRJ_ERROR_CODE_401002)));
		assertTrue(SharedPreference.getTokenId(context).isEmpty());

		// From here Robolectric reports no active network, so the next submit must stop at the
		// app's connectivity check.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(CloudServer.SEED_PHONE, CloudServer.SEED_PASSWORD);
		// No await: the no-network dialog must already be showing when the click returns.
		assertTrue(dialogText().contains(context.getString(R.string.error_NO_newWork)));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void thirdPartySignInIsRefused() {
		login = start(LoginActivity.class, null);
		for (int id : new int[] { R.id.rl_login_weixin, R.id.rl_login_QQ, R.id.rl_login_sina }) {
			login.findViewById(id).performClick();
		}
		// One second of virtual time lets any posted work run before checking that no button
		// signed in.
		idleFor(1000);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(SharedPreference.getTokenId(context).isEmpty());
	}
}
