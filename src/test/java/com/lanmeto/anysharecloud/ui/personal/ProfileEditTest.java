/*
 * Exercises the nickname, e-mail and password screens reached from the personal tab of
 * MainActivity, against the server of CloudTestBase. Setup signs the seeded user in, opens the
 * main screen, selects the second navigation child and taps the user-info row. Each test taps a
 * row with open(), which checks and launches the requested screen and keeps its Intent. Local
 * validation errors must leave the screen open with a hint. A valid submit goes through
 * submitAndReturn(), after which the personal page's rows must show the new value.
 */
package com.lanmeto.anysharecloud.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;

/** The nickname, e-mail and password screens opened from the personal page of the main screen. */
public class ProfileEditTest extends CloudTestBase {
	private static final String PHONE = CloudServer.SEED_PHONE;
	private MainActivity main;
	/**
	 * The personal fragment's root view, taken once in setup; every row lookup and check goes
	 * through it.
	 */
	private View tab;
	/** The request that opened the edit screen, answered with its result. */
	private Intent opened;

	@Before
	public void signedInOnPersonalPage() {
		signIn(PHONE, CloudServer.SEED_PASSWORD);
		// The server names the seeded user after its phone number, so the stored username and the
		// nickname field both start as that number.
		SharedPreference.putString("username", server.user(PHONE).name, context);
		connectServices();
		main = start(MainActivity.class, new Intent(context, MainActivity.class));
		((ViewGroup) main.findViewById(R.id.ll_navigationbar)).getChildAt(1).performClick();
		idleFor(100);
		tab = main.getPersonalFragment().getView();
		tab.findViewById(R.id.ll_personal_userinfo).performClick();
	}

	/** Taps a row of the personal page and starts the screen it asks for. */
	private Activity open(int row, Class<? extends Activity> cls) {
		tab.findViewById(row).performClick();
		// Robolectric records startActivityForResult without launching anything, so the recorded
		// intent is taken off the list, checked for the expected class and started by hand.
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		opened = req.intent;
		return start(cls, req.intent);
	}

	private static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_hint)).getText().toString();
	}

	/** Submits, waits for the screen to close with 444/isChange and hands its result to the main screen. */
	private void submitAndReturn(Activity a, String toast) {
		a.findViewById(R.id.ll_right_icon).performClick();
		await("screen closed", a::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(444, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isChange", false));
		// Robolectric returns no result by itself; receiveResult delivers 444 and the result
		// intent to the main screen's onActivityResult under the request that opened the screen,
		// which lets the personal page refresh.
		shadowOf(main).receiveResult(opened, 444, shadowOf(a).getResultIntent());
	}

	private String row(int id) {
		return allText(tab.findViewById(id));
	}

	@Test
	public void changeNickname() {
		Activity a = open(R.id.siv_setting_nickname, UpdateNicknameActivity.class);
		assertEquals(PHONE, ((EditText) a.findViewById(R.id.et_update_nickname)).getText().toString());
		a.findViewById(R.id.iv_delete_icon).performClick();
		a.findViewById(R.id.ll_right_icon).performClick();
		assertEquals("昵称不能为空", hint(a));
		assertFalse(a.isFinishing());
		// Surrounding spaces must be dropped: " 小明 " has to arrive on the server, in the username
		// preference and on screen as "小明".
		type(a, R.id.et_update_nickname, " 小明 ");
		submitAndReturn(a, "昵称修改成功");
		assertEquals("小明", server.user(PHONE).name);
		assertEquals("小明", SharedPreference.getString("username", "", context));
		assertEquals("小明", ((TextView) tab.findViewById(R.id.tv_personal_name)).getText().toString());
		assertTrue(row(R.id.siv_setting_nickname).contains("小明"));
	}

	@Test
	public void changeEmail() {
		Activity a = open(R.id.siv_setting_email, UpdateEmailActivity.class);
		// The same address with ".com" added is accepted a few lines later, so only the missing
		// suffix fails here.
		type(a, R.id.et_update_email, "ming@example");
		a.findViewById(R.id.ll_right_icon).performClick();
		assertEquals("邮箱格式不正确", hint(a));
		assertFalse(a.isFinishing());
		type(a, R.id.et_update_email, "ming@example.com");
		submitAndReturn(a, "邮箱修改成功");
		assertEquals("ming@example.com", server.user(PHONE).mail);
		assertEquals("ming@example.com", SharedPreference.getString("useremail", "", context));
		assertTrue(row(R.id.siv_setting_email).contains("ming@example.com"));
	}

	@Test
	public void changePassword() {
		Activity a = open(R.id.siv_setting_changepwd, UpdatePasswordActivity.class);
		type(a, R.id.et_update_old_pwd, CloudServer.SEED_PASSWORD);
		// "abc12" has five characters, one short of the six required.
		type(a, R.id.et_update_new_pwd, "abc12");
		a.findViewById(R.id.ll_right_icon).performClick();
		assertEquals("新密码不能少于6位", hint(a));
		type(a, R.id.et_update_new_pwd, CloudServer.SEED_PASSWORD);
		a.findViewById(R.id.ll_right_icon).performClick();
		assertEquals("新密码不能与原密码相同", hint(a));
		assertFalse(a.isFinishing());
		type(a, R.id.et_update_new_pwd, "xyz789");
		submitAndReturn(a, "密码修改成功");
		assertEquals("xyz789", server.user(PHONE).password);
	}
}
