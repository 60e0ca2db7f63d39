/*
 * Walks the forgotten-password flow from the login screen to a reset against the stub server.
 * fillIn opens the reset screen through the login screen's link, requests an SMS code for the
 * seeded phone, waits until the server holds that code and the sent toast appears, then fills in
 * the code and new password. One test submits a correct code and proves the new password signs in;
 * the other submits a wrong one and checks nothing changed.
 */
package com.lanmeto.anysharecloud.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;

/** Resetting a forgotten password, reached from the login screen. */
public class PasswordResetTest extends CloudTestBase {
	private static final String PHONE = CloudServer.SEED_PHONE;

	private FindPasswordActivtiy reset;

	private void type(int id, String text) {
		((TextView) reset.findViewById(id)).setText(text);
	}

	/** From the login screen to the filled-in form, with a code requested for the seeded account. */
	private void fillIn(String newPassword) {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.tv_find_pwd).performClick();
		Intent next = nextStarted();
		assertEquals(FindPasswordActivtiy.class.getName(), next.getComponent().getClassName());
		reset = start(FindPasswordActivtiy.class, next);
		type(R.id.tv_register_phone_num, PHONE);
		reset.findViewById(R.id.findPwd_btn_send_sms_invalided_code).performClick();
		await("the code", () -> server.smsCode(PHONE) != null);
		await("the toast", () -> (context.getString(R.string.toast_findpwd_sendvercode_message) + "|").equals(latestToast()));
		type(R.id.tv_findPwd_invalided_code, server.smsCode(PHONE));
		type(R.id.tv_findPwd_user_pwd, newPassword);
	}

	@Test
	public void resetPasswordSignsIn() {
		// The stored account is cleared first, so the later check proves the reset wrote it.
		SharedPreference.putString("account", "", context);
		fillIn("newpass1");
		reset.findViewById(R.id.btn_find_pwd_commit).performClick();
		await("the success dialog", () -> latestDialog() != null);
		assertTrue(allText(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.dialog_title_success)));
		assertEquals(PHONE, SharedPreference.getString("account", "", context));
		// back to the login screen by itself after three seconds
		await("the return to login", reset::isFinishing);
		// Signing in with the new password proves the server's password was changed.
		signIn(PHONE, "newpass1");
	}

	@Test
	public void wrongCodeIsReported() {
		fillIn("newpass1");
		// Picks whichever of two codes differs from the one the server sent, so the code is always
		// wrong.
		type(R.id.tv_findPwd_invalided_code, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
		reset.findViewById(R.id.btn_find_pwd_commit).performClick();
		await("the error", () -> (context.getString(R.string.NRJ_ERROR_CODE_401004) + "|").equals(latestToast()));
		assertFalse(reset.isFinishing());
		// After a rejected code the server still holds the seeded password.
		assertEquals(CloudServer.SEED_PASSWORD, server.user(PHONE).password);
	}
}
