/*
 * Covers registering a new phone number from the login screen and the RSAEncrypt helper used by
 * the code requests. open reaches the register screen through the login screen's link, and
 * requestCode sends the phone and waits until the stub server holds a code and the sent toast is
 * shown. The tests register successfully into the main screen, report missing or wrong input,
 * check that a quick second tap sends no second request and that leaving stops the count-down
 * thread, and check that RSAEncrypt's output decrypts with the matching private key.
 */
package com.lanmeto.anysharecloud.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.RSAEncrypt;
import com.lanmeto.anysharecloud.util.SharedPreference;

/** Registering an account with an SMS code, reached from the login screen. */
public class RegisterTest extends CloudTestBase {
	private static final String PHONE = "13900139000";

	private RegisterActivity register;

	private RegisterActivity open() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.tv_register).performClick();
		Intent next = nextStarted();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return start(RegisterActivity.class, next);
	}

	private void type(int id, String text) {
		((TextView) register.findViewById(id)).setText(text);
	}

	private void requestCode() {
		type(R.id.tv_phone_num, PHONE);
		register.findViewById(R.id.btn_send_sms_invalided_code).performClick();
		await("the code", () -> server.smsCode(PHONE) != null);
		await("the toast", () -> (context.getString(R.string.toast_findpwd_sendvercode_message) + "|").equals(latestToast()));
	}

	@Test
	public void registerOpensMain() {
		register = open();
		requestCode();
		TextView send = (TextView) register.findViewById(R.id.btn_send_sms_invalided_code);
		// After a code is sent, the button shows a count-down whose text ends with the send-again
		// label.
		await("the countdown", () -> send.getText().toString().endsWith(context.getString(R.string.findpwd_sendagain)));
		type(R.id.tv_invalided_code, server.smsCode(PHONE));
		type(R.id.tv_user_pwd, "secret7");
		register.findViewById(R.id.btn_register_account).performClick();
		await("the main screen", register::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A successful registration stores the server's user id for the new account.
		assertEquals(server.user(PHONE).id, SharedPreference.getUserId(context));
		assertEquals("secret7", server.user(PHONE).password);
		assertEquals(PHONE, SharedPreference.getString("account", "", context));
		assertEquals(PHONE, SharedPreference.getString("phone", "", context));
	}

	@Test
	public void mistakesAreReported() {
		register = open();
		register.findViewById(R.id.btn_send_sms_invalided_code).performClick();
		// Without a phone number the screen refuses at once with a toast, so it is checked without
		// waiting.
		assertEquals(context.getString(R.string.toast_findpwd_nophone) + "|", latestToast());
		requestCode();
		type(R.id.tv_user_pwd, "secret7");
		register.findViewById(R.id.btn_register_account).performClick();
		// A missing code is also refused locally, before any request.
		assertEquals(context.getString(R.string.toast_findpwd_inputvercode) + "|", latestToast());

		// Picks whichever of two codes differs from the one the server sent.
		type(R.id.tv_invalided_code, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
		register.findViewById(R.id.btn_register_account).performClick();
		await("the error dialog", () -> latestDialog() != null);
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.NRJ_ERROR_CODE_401004)));
		assertFalse(register.isFinishing());
		// A failed registration leaves no token stored.
		assertTrue(SharedPreference.getTokenId(context).isEmpty());
	}

	/** A quick second tap asks for no second code (which would void the first); leaving ends the count-down's thread. */
	@Test
	public void secondTapAndLeaving() throws Exception {
		// Threads alive before the screen opens are recorded, so the count-down's thread can be
		// told apart afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The screen is built directly instead of through the login screen, so the controller can
		// later take it through pause, stop and destroy.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		register = c.get();
		type(R.id.tv_phone_num, PHONE);
		View send = register.findViewById(R.id.btn_send_sms_invalided_code);
		send.performClick();
		// A short real-time pause puts the second tap while the first request is still under way.
		Thread.sleep(200);
		send.performClick();
		await("the code", () -> server.smsCode(PHONE) != null);
		long end = System.currentTimeMillis() + 1000;
		await("a second more", () -> System.currentTimeMillis() > end);
		// Only one sent toast was shown, so the second tap sent no request.
		assertEquals(1, ShadowToast.shownToastCount());

		// java.util.Timer threads are named "Timer-" by default; only ones started after the
		// snapshot count.
		List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
		assertEquals(1, timers.size());
		c.pause().stop().destroy();
		// Joining for up to 2 s gives the timer thread time to end after the activity is
		// destroyed.
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}

	/** The rsacode sent with the registration and password-reset code requests: what RSAEncrypt makes from a key given as the screens give theirs is readable with the private key. */
	@Test
	public void rsaEncryptOutputDecryptsWithThePrivateKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair pair = g.generateKeyPair();
		RSAEncrypt rsa = new RSAEncrypt(context);
		// Base64.DEFAULT wraps lines with '\n'; swapping them for '\r' gives the key text the form
		// the screens pass in, as the test's comment says.
		rsa.loadPublicKey(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT).replace('\n', '\r'));
		byte[] sent = rsa.encrypt(rsa.getPublicKey(), PHONE.getBytes());
		// Decrypting with PKCS#1 v1.5 padding only matches the phone's bytes if RSAEncrypt
		// encrypts with that same padding.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(PHONE.getBytes(), c.doFinal(sent));
	}
}
