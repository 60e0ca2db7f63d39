/*
 * Drives a password-reset screen where the user enters a phone number or email, requests a
 * verification code, then submits that code with a new password through EACPClient. Requesting a
 * code starts a one-second TimerTask that decrements the shared time counter and posts messages to
 * the handler, which rewrites the button label. A successful reset stores the account, shows a
 * dialog and schedules a second task that posts a message closing the screen after three seconds.
 * Both tasks share timer, timerTask and time, so starting either one cancels the other first;
 * onDestroy cancels requests, the timer and pending messages.
 */
package com.lanmeto.anysharecloud.ui.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennorix.any_exception.AnyShareException;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.AnContentEditText;
import com.lanmeto.anysharecloud.appwidght.AnContentEditTextPwd;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.RSAEncrypt;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.StringUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:找回密码页面
 */
@SuppressLint("HandlerLeak")
public class FindPasswordActivtiy extends BaseActivity {

	// 获取验证码
	@ViewInject(R.id.findPwd_btn_send_sms_invalided_code)
	private Button btn_send_sms_code;

	// 个人账号
	@ViewInject(R.id.tv_register_phone_num)
	private AnContentEditText tv_phone_num;

	// 验证码
	@ViewInject(R.id.tv_findPwd_invalided_code)
	private AnContentEditText tv_invalided_code;

	// 密码
	@ViewInject(R.id.tv_findPwd_user_pwd)
	private AnContentEditTextPwd tv_pwd;

	private EACPClient eaClient;
	private HttpHandler<String> mChangePwdHandler;

	private HttpHandler<String> mFindPwdPhoneValidatedCodeHandler;

	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Seconds left in the resend countdown; 60 means idle, and stopTimerTask puts it back to 60.
	 * It is decremented on the Timer thread and read on the main thread.
	 */
	private int time = 60;

	private static final int CHANGE_SEND_SMS_TIME = 1;
	private static final int TIAOZHUAN_LOGIN = 2;

	/**
	 * Timer tasks run on the Timer's own thread, so they only post messages here and this handler
	 * does the view updates.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CHANGE_SEND_SMS_TIME:

				// Trace: the first tick runs at once and takes time from 60 to 59, so the label
				// shows 59 with the resend text; on the sixtieth tick time reaches 0, the label
				// reverts and the task is cancelled.
				if (time <= 0) {
					btn_send_sms_code.setText(ValuesUtil.getString(R.string.findpwd_getvercode, mContext));
					stopTimerTask();
				} else {
					btn_send_sms_code.setText(time + ValuesUtil.getString(R.string.findpwd_sendagain, mContext));
				}

				break;

			// The three-second task repeats every second, so it is cancelled here on its first
			// message before the screen closes.
			case TIAOZHUAN_LOGIN:
				stopTimerTask();
				gotoLogin();
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 点击事件监听
	 * 
	 * @param view
	 */
	@OnClick({ R.id.findPwd_btn_send_sms_invalided_code, R.id.btn_find_pwd_commit, R.id.tv_go_to_login, R.id.tv_goTo_register })
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.findPwd_btn_send_sms_invalided_code:
			// Prefixing an empty string turns the field's text into a String before trimming.
			String pn = ("" + tv_phone_num.getText()).trim();
			boolean isPhoneNumber = StringUtil.isPhoneNumber(pn);
			boolean isEmail = StringUtil.isEmail(pn);

			// The empty branch lets a valid phone number or email fall through to the countdown
			// check; any other input shows a toast and breaks out.
			if (isPhoneNumber || isEmail) {
			} else {
				if (pn.length() == 0) {
					CustomToast.makeText(mContext, R.string.toast_findpwd_nophone, CustomToast.LENGTH_SHORT);
				} else {
					CustomToast.makeText(mContext, R.string.toast_findpwd_errorphone, CustomToast.LENGTH_SHORT);
				}
				break;
			}
			// 倒计时进行中时不重复发送
			if (time > 0 && time < 60) {
			} else {
				// Reached only when time is 60 (idle) or not above 0; while it is between 1 and 59
				// a tap does nothing.
				setTimerTask();
				senSmsCode(pn);
			}
			break;
		case R.id.btn_find_pwd_commit:// 修改密码
			changePwd();
			break;
		case R.id.tv_go_to_login:// 跳转到登录页面
			gotoLogin();

			break;
		case R.id.tv_goTo_register://跳转到注册页面
			gotoRegister();
			break;

		default:
			break;
		}
	}

	@Override
	public View initView() {
		return View.inflate(getContext(), R.layout.activity_findpwd, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// Injection must run before any @ViewInject field or @OnClick handler is used; the Timer
		// created here is reused by both scheduling methods.
		ViewUtils.inject(this);

		eaClient = new EACPClient(mContext);
		timer = new Timer();
	}

	@Override
	public void onBackPressed() {
		finish();
		backActivityAnimation();
	}

	@Override
	public void onDestroy() {

		stopTimerTask();

		if (mChangePwdHandler != null) {
			mChangePwdHandler.cancel();
		}

		if (mFindPwdPhoneValidatedCodeHandler != null) {
			mFindPwdPhoneValidatedCodeHandler.cancel();
		}

		eaClient = null;
		timerTask = null;
		// Ends the timer's thread, which would otherwise outlive this screen.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;

		// Drops messages a tick already posted, so handleMessage does not touch views after the
		// screen is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}

	/**
	 * 
	 * 修改密码提交
	 */
	protected void changePwd() {
		final String phoneNum = ("" + tv_phone_num.getText()).trim();
		final String validedCode = ("" + tv_invalided_code.getText()).trim();
		String pwd = ("" + tv_pwd.getText()).trim();

		// Checks run in order: empty phone, empty code, empty password, then length 6 to 20
		// inclusive, then the literal 123456. Because these are else-if branches, the length check
		// only runs when all three fields are filled; for example a 5-character password shows the
		// range toast.
		if (phoneNum.equals("") || validedCode.equals("") || pwd.equals("")) {

			if (phoneNum.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputphone, CustomToast.LENGTH_SHORT);
				return;
			}

			if (validedCode.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputvercode, CustomToast.LENGTH_SHORT);
				return;
			}

			if (pwd.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputpwd, CustomToast.LENGTH_SHORT);
				return;
			}

		} else if (pwd.length() < 6 || pwd.length() > 20) {
			CustomToast.makeText(mContext, R.string.toast_findpwd_pwdrange, CustomToast.LENGTH_SHORT);
			return;
		} else if ("123456".equals(pwd)) {
			CustomToast.makeText(mContext, R.string.toast_findpwd_pwdsimple, CustomToast.LENGTH_SHORT);
			return;
		}

		// 提交修改密码

		mChangePwdHandler = eaClient.changePwd(phoneNum, validedCode, pwd, new EACPClient.IFindPwdCallBack() {

			// Saves the account that was entered under the "account" key, then shows the dialog
			// that starts the three-second return.
			@Override
			public void changePwdSuccess(String uid) {

				SharedPreference.putString("account", phoneNum, mContext);
				setTiaozhuanDialog();
			}

			@Override
			public void changePwdFailure(ErrorInfo errorInfo) {
				// The error code is turned into a string resource name, NRJ_ERROR_CODE_ followed
				// by the code, and looked up by name.
				CustomToast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errorInfo.errorCode), CustomToast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 前往登录页面
	 */
	protected void gotoLogin() {
		// Finishes this screen instead of starting a login activity, so the user lands on the
		// screen beneath it.
		finish();
		backActivityAnimation();
	}

	/**
	 * This screen is finished after RegisterActivity starts, so it is not left on the back stack.
	 */
	protected void gotoRegister() {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
		finish();
		openActivityAnimation();
	}

	/**
	 * 提示跳转到登录页面
	 */
	protected void setTiaozhuanDialog() {
		View view = View.inflate(mContext, R.layout.register_success_to_to_login, null);
		TextView tiaozhuan = (TextView) view.findViewById(R.id.tv_tiaohzhuan_login);

		tiaozhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext, 0, -1, -1, -1, view);
		builder.setMessage("");
		builder.setTitle(ValuesUtil.getString(R.string.dialog_title_success, mContext));
		builder.setSinglePositiveButton(ValuesUtil.getString(R.string.dialog_btn_jump, mContext), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only dismisses the dialog; the return to login still happens through the
				// scheduled task or the inline link.
				dialog.dismiss();
			}
		});
		builder.create().show();

		setTimerTaskForThree();
	}

	/**
	 * Cancels the current task but keeps the Timer for reuse, and resets time to 60 so the next
	 * tap on the code button is accepted.
	 */
	protected void stopTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		time = 60;
	}

	/**
	 * Encrypts the bytes of the phone number or email with a bundled RSA public key and
	 * Base64-encodes the result, which senSmsCode sends along with the plain value.
	 */
	public String getEncryptStr(String phone) {
		String str = "";
		RSAEncrypt rsaEncrypt = new RSAEncrypt(mContext);
		try {
			rsaEncrypt.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgvdJSgDGNLgJvNcH2TMC5nJTH\rBYS/8YtCpCHo+bF0OqJ+jDHNBmK2fjxqivSGfT2AsUDk/DN4+LCbjOQdqScmzArr\rzKyih+/xmmo3wNXLY72Jm2Mgbj6nN/fx7kHmIIsnAXYOr72tBCziIZeiZfOvjEW0\r5Wcn94rZua6Suv1qDwIDAQAB\r");
			// Base64.DEFAULT inserts line breaks into longer output; on an encryption error the
			// empty string is returned.
			str = Base64.encodeToString(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), phone.getBytes()), Base64.DEFAULT);
		} catch (AnyShareException e1) {
		}
		return str;
	}

	/**
	 * @param phoneNum
	 * 
	 *            发送短信验证码
	 */
	protected void senSmsCode(final String phoneNum) {

		// The countdown is already running when this request goes out; the failure callback
		// restores the label and resets the countdown so the user can ask again at once.
		mFindPwdPhoneValidatedCodeHandler = eaClient.getFindPwdPhoneValidatedCode(phoneNum, getEncryptStr(phoneNum), new EACPClient.IGetPhoneCodeCallBack() {

			@Override
			public void getPhoneCodeSuccess() {
				// Each channel gets its own success toast; input that is neither a phone number
				// nor an email gets none.
				if (StringUtil.isPhoneNumber(phoneNum))
					CustomToast.makeText(mContext, R.string.toast_findpwd_sendvercode_message, CustomToast.LENGTH_SHORT);
				else if (StringUtil.isEmail(phoneNum))
					CustomToast.makeText(mContext, R.string.toast_findpwd_sendvercode_email, CustomToast.LENGTH_SHORT);
			}

			@Override
			public void getPhoneCodeFailure(ErrorInfo errorInfo) {
				btn_send_sms_code.setText(ValuesUtil.getString(R.string.findpwd_getvercode, mContext));
				CustomToast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errorInfo.errorCode), CustomToast.LENGTH_SHORT);
				stopTimerTask();
			}
		});
	}

	protected void setTimerTask() {
		// Cancelling any earlier task first keeps two tasks from decrementing time together, which
		// would halve the countdown.
		stopTimerTask();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				time--;
				handler.sendEmptyMessage(CHANGE_SEND_SMS_TIME);
			}
		};
		// A delay of 0 makes the first tick run at once; after that the task runs every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	protected void setTimerTaskForThree() {
		stopTimerTask();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(TIAOZHUAN_LOGIN);
			}
		};
		// The first run comes after 3000 ms; the 1000 ms period would repeat it, but the handler
		// cancels the task when the first message arrives.
		timer.schedule(timerTask, 3 * 1000, 1000);
	}

}
