/*
 * Runs the sign-up screen: the user enters a phone number or email address, requests a
 * verification code, then submits the code with a password. A Timer thread lowers the shared time
 * field once a second and posts messages to the main-thread handler, which relabels the send
 * button; the same field also blocks repeat code requests while it counts down. The code request
 * sends the input encrypted with a built-in RSA public key and Base64-encoded through EACPClient.
 * A successful sign-up stores the token, user id and account fields, then opens MainActivity.
 * initData must run before any click, since it creates eaClient and the timer.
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
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.ui.MainActivity;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码注册
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	/**
	 * Message codes read by handler; the countdown task sends CHANGE_SEND_SMS_TIME and
	 * setTimerTaskForThree sends TIAOZHUAN_LOGIN.
	 */
	private static final int CHANGE_SEND_SMS_TIME = 1;
	private static final int TIAOZHUAN_LOGIN = 2;
	private static final int LOGIN_FAILURE = 4;

	@ViewInject(R.id.tv_phone_num)
	private AnContentEditText tv_phone_num;
	@ViewInject(R.id.tv_invalided_code)
	private AnContentEditText tv_invalided_code;
	@ViewInject(R.id.tv_user_pwd)
	private AnContentEditTextPwd tv_pwd;
	@ViewInject(R.id.btn_send_sms_invalided_code)
	private Button btn_send_sms_code;

	private EACPClient eaClient;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before another code may be requested; 60 is the idle value, written by the
	 * timer task and by both reset paths.
	 */
	private int time = 60;

	/**
	 * Request handles are kept only so onDestroy can cancel them.
	 */
	private HttpHandler<String> mPhoneValidatedCodeHandler;
	private HttpHandler<String> mRegisterHandler;

	/**
	 * A no-argument Handler binds to the thread that builds the activity, the main thread, so view
	 * updates posted from the Timer thread are applied here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_SEND_SMS_TIME:
				// time is decremented on the Timer thread, and this branch runs on the main
				// thread. When it reaches 0 it goes back to 60 and the ticking task is cancelled,
				// so the button shows its original label and can be used again. For example, the
				// first tick, at once, shows 59, and the tick at 59 s resets the button.
				if (time <= 0) {
					time = 60;
					btn_send_sms_code.setText(ValuesUtil.getString(R.string.findpwd_getvercode, mContext));
					stopTimerTask();
				} else {
					btn_send_sms_code.setText(time + ValuesUtil.getString(R.string.findpwd_sendagain, mContext));
				}
				break;
			case TIAOZHUAN_LOGIN:
				stopTimerTask();
				gotoLogin();
				break;
			case LOGIN_FAILURE:
				// The sender must put a String in obj, or this cast throws.
				String msgs = (String) msg.obj;
				validateInternet(msgs);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@OnClick({ R.id.btn_send_sms_invalided_code, R.id.tv_register_to_login, R.id.btn_register_account })
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.btn_send_sms_invalided_code:
			// Appending "" turns the field's text into a String, so an empty field yields "" and
			// not null.
			String pn = tv_phone_num.getText() + "";
			pn = pn.trim();
			boolean isPhoneNumber = StringUtil.isPhoneNumber(pn);
			boolean isEmail = StringUtil.isEmail(pn);
			if (!isPhoneNumber && !isEmail) {
				// Empty input gets the "no phone" toast; any other input that is neither a phone
				// number nor an email gets the "wrong phone" toast.
				if (pn.length() == 0) {
					CustomToast.makeText(mContext, R.string.toast_findpwd_nophone, CustomToast.LENGTH_SHORT);
				} else {
					CustomToast.makeText(mContext, R.string.toast_findpwd_errorphone, CustomToast.LENGTH_SHORT);
				}
				break;
			}

			// 倒计时进行中时不重复发送
			if (time <= 0 || time >= 60) {
				// The countdown only counts as idle while time is 60, its value before a request
				// and after a reset, or 0 or below. Any value in between means a code was just
				// requested, so the click is ignored.
				setTimerTask();
				// The countdown starts before the request returns; the failure callback stops it
				// again.
				senSmsCode(pn);
			} else {
				return;
			}
			break;
		case R.id.tv_register_to_login:
			finish();
			backActivityAnimation();
			break;
		case R.id.btn_register_account:
			startRegister();
			break;
		default:
			break;
		}

	}

	@Override
	public View initView() {
		return View.inflate(getContext(), R.layout.activity_register, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		/** xUtils 视图注入 */
		ViewUtils.inject(this);
		// Views are injected first, so the fields above are set before any click handler reads
		// them.
		eaClient = new EACPClient(mContext);
		/** 记时 */
		timer = new Timer();

	}

	@Override
	public void onBackPressed() {
		// Tells the analytics agent the process is ending, then leaves like the login link does.
		MobclickAgent.onKillProcess(this);
		finish();
		backActivityAnimation();
	}

	@Override
	public void onDestroy() {
		// Order matters: stop the task, cancel requests, end the timer, then clear queued messages
		// so no late tick or callback message touches this screen's views.
		stopTimerTask();
		if (mPhoneValidatedCodeHandler != null) {
			mPhoneValidatedCodeHandler.cancel();
		}
		if (mRegisterHandler != null) {
			mRegisterHandler.cancel();
		}
		eaClient = null;
		timerTask = null;
		// Ends the timer's thread, which would otherwise outlive this screen.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * 调用公钥进行加密
	 */
	public String getEncryptStr(String str) {
		// Stays "" if encryption throws AnyShareException, and then the code request is sent with
		// an empty encrypted value.
		String encryptStr = "";
		RSAEncrypt rsaEncrypt = new RSAEncrypt(mContext);
		String Mobile_PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgvdJSgDGNLgJvNcH2TMC5nJTH" +
				"\rBYS/8YtCpCHo+bF0OqJ+jDHNBmK2fjxqivSGfT2AsUDk/DN4+LCbjOQdqScmzArr" +
				"\rzKyih+/xmmo3wNXLY72Jm2Mgbj6nN/fx7kHmIIsnAXYOr72tBCziIZeiZfOvjEW0" +
				"\r5Wcn94rZua6Suv1qDwIDAQAB" +
				"\r";
		try {
			rsaEncrypt.loadPublicKey(Mobile_PublicKey);
			byte[] encryptByte = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), str.getBytes());
			// Base64.DEFAULT inserts line breaks into longer output.
			encryptStr = Base64.encodeToString(encryptByte, Base64.DEFAULT);
		} catch (AnyShareException e) {
		}
		return encryptStr;

	}

	/**
	 * 发送验证码
	 */
	public void senSmsCode(final String phoneNum) {
		// 联网获取验证码
		mPhoneValidatedCodeHandler = eaClient.getPhoneValidatedCode(phoneNum, getEncryptStr(phoneNum),
				new EACPClient.IGetPhoneCodeCallBack() {

					@Override
					public void getPhoneCodeSuccess() {
						// Input reached this call only as a phone number or an email, so any
						// non-phone value gets the email wording.
						if (StringUtil.isPhoneNumber(phoneNum)) {
							CustomToast.makeText(mContext, R.string.toast_findpwd_sendvercode_message, CustomToast.LENGTH_SHORT);
						} else {
							CustomToast.makeText(mContext, R.string.toast_findpwd_sendvercode_email, CustomToast.LENGTH_SHORT);
						}

					}

					@Override
					public void getPhoneCodeFailure(ErrorInfo error) {
						// The error text is looked up by a resource name built from the code, e.g.
						// error 401032 gives "NRJ_ERROR_CODE_401032". Resetting time to 60 lets
						// the next click pass the idle check.
						btn_send_sms_code.setText(ValuesUtil.getString(R.string.findpwd_getvercode, mContext));
						CustomToast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + error.errorCode), CustomToast.LENGTH_SHORT);
						stopTimerTask();
						time = 60;
					}
				});
	}

	/**
	 * 开始注册
	 */
	public void startRegister() {
		// Checks run in order phone, code, password, and only the first empty field is reported.
		final String phoneNum = (tv_phone_num.getText() + "").trim();

		String validedCode = tv_invalided_code.getText() + "";
		validedCode = validedCode.trim();

		String pwd = tv_pwd.getText() + "";
		pwd = pwd.trim();

		if (phoneNum.equals("") || validedCode.equals("") || pwd.equals("")) {
			if (phoneNum.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputphone, CustomToast.LENGTH_SHORT);
			} else if (validedCode.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputvercode, CustomToast.LENGTH_SHORT);
			} else if (pwd.equals("")) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_inputpwd, CustomToast.LENGTH_SHORT);
			}
			return;
		} else {
			// Length is measured after trimming: "12345" gets the range toast, while "123456"
			// passes the range check but is rejected as too simple in a dialog.
			if (pwd.length() < 6 || pwd.length() > 20) {
				CustomToast.makeText(mContext, R.string.toast_findpwd_pwdrange, CustomToast.LENGTH_SHORT);
				return;
			} else if (pwd.equals("123456")) {
				alertFalureDialog(ValuesUtil.getString(R.string.toast_findpwd_pwdsimple, mContext));
				return;
			}
		}

		// The same trimmed input is passed in both the first and third positions.
		mRegisterHandler = eaClient.register(phoneNum, validedCode, phoneNum, pwd, new EACPClient.IRegisterCallBack() {

			@Override
			public void registerSuccess(String token, String userid) {
				// Both account and username hold the entered value; it is also stored under
				// "phone" or "useremail" depending on its form.
				SharedPreference.setTokenId(mContext, token);
				SharedPreference.setUserId(mContext, userid);
				SharedPreference.putString("account", phoneNum, mContext);
				SharedPreference.putString("username", phoneNum, mContext);
				if (StringUtil.isPhoneNumber(phoneNum)) {
					SharedPreference.putString("phone", phoneNum, mContext);
				} else if (StringUtil.isEmail(phoneNum)) {
					SharedPreference.putString("useremail", phoneNum, mContext);
				}
				Intent i = new Intent(RegisterActivity.this, MainActivity.class);
				startActivity(i);
				finish();
				openActivityAnimation();
			}

			@Override
			public void registerFailure(ErrorInfo error) {
				switch (error.errorCode) {
				// An account already registered returns to login instead of showing a dialog.
				case HttpErrorCode.ERROR_CODE_401032:
					gotoLogin();
					break;
				default:
					// Other codes show a dialog whose message is the string resource named after
					// the error code.
					alertFalureDialog(ValuesUtil.getString(ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + error.errorCode), mContext));
					break;
				}
			}
		});
	}

	/**
	 * Only closes this screen with the back animation, returning to the screen below.
	 */
	public void gotoLogin() {
		finish();
		backActivityAnimation();
	}

	/**
	 * The Timer itself stays alive for rescheduling; a cancelled TimerTask cannot be scheduled
	 * again, so each setTimerTask builds a new one.
	 */
	public void stopTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	public void setTimerTask() {
		stopTimerTask();
		// Any earlier task is cancelled first so two tasks never lower time at once.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				time--;
				handler.sendEmptyMessage(CHANGE_SEND_SMS_TIME);
			}
		};

		// The first tick runs at once, so time leaves 60 and a second tap is ignored; then one
		// every 1 s.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Fires TIAOZHUAN_LOGIN after 3 s; the handler stops the task on that first message, so the 1
	 * s period matters only if the main thread is slow to process it.
	 */
	public void setTimerTaskForThree() {
		stopTimerTask();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TIAOZHUAN_LOGIN);
			}
		};

		timer.schedule(timerTask, 3000, 1000);
	}

	/**
	 * The success dialog offers a tappable link to login and jumps there by itself 3 s after it is
	 * shown; its button only dismisses the dialog.
	 */
	public void setTiaozhuanDialog() {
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
				dialog.dismiss();
			}
		});

		// Showing a dialog on a finishing activity can fail with a bad window token, and the
		// auto-jump timer starts only once the dialog is shown.
		if (!isFinishing()) {
			builder.create().show();
			setTimerTaskForThree();
		}
	}

	/**
	 * Shows msg in an error dialog whose single button just dismisses it.
	 */
	public void alertFalureDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext, 0, -1, -1, -1, null);
		builder.setMessage(msg);
		builder.setTitle(ValuesUtil.getString(R.string.dialog_title_errortips, mContext));
		builder.setSinglePositiveButton(ValuesUtil.getString(R.string.dialog_btn_know, mContext), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (!isFinishing()) {
			builder.create().show();
		}
	}
}
