/*
 * Splash screen that decides where each launch goes. initData reads the stored token and user id
 * and loads the start image with Glide, and once the image is ready a one-second zoom-and-fade
 * animation runs whose end starts the routing. With no token the user goes to login; otherwise
 * checkToken validates the token, saves the returned profile, sets the push alias and fetches the
 * service switch before opening the main screen, and a failure at any step falls back to login.
 * When the installed version is newer than the stored version code, both routes go to the guide
 * screen instead, with type 3002 for the main route or 3001 for login.
 */
package com.lanmeto.anysharecloud;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.UserInfo;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.function.guide.GuideActivity;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lidroid.xutils.http.HttpHandler;

public class AppStartActivity extends BaseActivity {

	/**
	 * Created in initData and used by both chained requests.
	 */
	private EACPClient eacpClient;
	/**
	 * Read from preferences in initData; an empty token skips the server check and goes to login.
	 */
	private String userId;
	private String tokenId;

	private AnimatorSet animatorSet;
	private ImageView iv_startup;
	/**
	 * Kept so onDestroy can cancel the token check and the follow-up service-switch request if
	 * they are still running.
	 */
	private HttpHandler<String> mTokenHandler;
	private HttpHandler<String> mGetServiceSwitchHandler;

	@Override
	public View initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = View.inflate(this, R.layout.activity_appstart, null);
		iv_startup = (ImageView) view.findViewById(R.id.iv_startup);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tokenId = SharedPreference.getTokenId(mContext);
		userId = SharedPreference.getUserId(mContext);
		eacpClient = new EACPClient(mContext);

		// The animation, and with it all navigation, starts only from onResourceReady; returning
		// false from both callbacks keeps Glide's default handling, so the drawable is still set
		// into iv_startup.
		Glide.with(this).load(R.drawable.app_start_img)
				.placeholder(R.color.white).dontAnimate()
				.listener(new RequestListener<Integer, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, Integer model,
							Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							Integer model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						zoomAnimation();
						return false;
					}
				}).into(iv_startup);
	}

	/**
	 * @Description: 缩放渐显动画
	 */
	private void zoomAnimation() {
		// Scales from 80% to full size on both axes while alpha goes from 0.5 to 1, all three
		// played together over 1000 ms.
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(iv_startup,
				"scaleX", new float[] { 0.8f, 1f });
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(iv_startup,
				"scaleY", new float[] { 0.8f, 1f });
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(
				iv_startup, "alpha", new float[] { 0.5f, 1f });
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(1000);
		animatorSet.play(objectAnimatorX).with(objectAnimatorY)
				.with(objectAnimatorAlpha);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// An empty or null token goes straight to login without any request; any other
				// value is checked with the server.
				if (TextUtils.isEmpty(tokenId)) {
					goToLoginActivity();
				} else {
					checkToken();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled when this activity is destroyed, and so is a running
		// splash animation, without its end listener, which would navigate from here.
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		if (mTokenHandler != null)
			mTokenHandler.cancel();
		if (mGetServiceSwitchHandler != null)
			mGetServiceSwitchHandler.cancel();
		if (eacpClient != null)
			eacpClient = null;

		super.onDestroy();
	}

	private void checkToken() {
		// Without a connection the stored token is not checked: a short toast is shown and the
		// user is sent to login.
		if (!SystemUtil.hasInternetConnected(mContext)) {
			CustomToast.makeText(mContext,
					R.string.toast_appstart_nonetwork, CustomToast.LENGTH_SHORT);
			goToLoginActivity();
		} else {
			mTokenHandler = eacpClient
					.getUserInfoByToken(userId, tokenId,
							new EACPClient.EACPUserInfoCallBack() {
								@Override
								public void UserInfoSuccess(UserInfo user) {
									// The token is kept, but the user id is replaced by the id the
									// server returned, which the service-switch request below
									// reads back from preferences.
									SharedPreference.setTokenId(mContext,
											tokenId);
									SharedPreference.setUserId(mContext,
											user.mUserid);
									// The phone number is stored under both the "account" and
									// "phone" keys.
									SharedPreference.putString("account",
											user.phone, mContext);
									SharedPreference.putString("phone",
											user.phone, mContext);
									SharedPreference.putString("useremail",
											user.mEmail, mContext);
									SharedPreference.putString("username",
											user.mName, mContext);
									// The push alias is the user id with every hyphen turned into
									// an underscore, e.g. "ab-12-cd" becomes "ab_12_cd"; an empty
									// id gives an empty alias.
									String alias = TextUtils
											.isEmpty(user.mUserid) ? ""
											: user.mUserid.replaceAll("-", "_");
									JPushInterface.setAlias(mContext, alias,
											null);
									// This second request runs only after user info succeeds, so
									// the main screen is reached only when both calls succeed.
									mGetServiceSwitchHandler = eacpClient
											.getServiceSwitch(
													SharedPreference
															.getTokenId(mContext),
													SharedPreference
															.getUserId(mContext),
													new EACPClient.OnGetserviceswitchListener() {
														@Override
														public void OnGetserviceswitchSuccess(
																String cid,
																String YFBSwitch) {
															// The switch is true only when the server returns
															// exactly "1"; null, empty or any other value stores
															// false.
															SharedPreference
																	.putBoolean(
																			"service_switch",
																			TextUtils
																					.isEmpty(YFBSwitch) ? false
																					: "1".equals(YFBSwitch),
																			mContext);
															SharedPreference
																	.putString(
																			"companyid",
																			cid,
																			mContext);
															goToMainActivity();
														}

														@Override
														public void OnGetserviceswitchFailure(
																Exception error,
																String msg) {
															// On failure the switch is reset to false and the
															// user goes to login even though the token was
															// accepted.
															SharedPreference
																	.putBoolean(
																			"service_switch",
																			false,
																			mContext);
															goToLoginActivity();
														}
													});
								}

								@Override
								public void UserInfoFailure(ErrorInfo error) {
									// The toast text is a string resource looked up by name, e.g.
									// error code 401 gives "NRJ_ERROR_CODE_401".
									CustomToast
											.makeText(
													mContext,
													ResourceIdGetUtil
															.getStringId(
																	mContext,
																	"NRJ_ERROR_CODE_"
																			+ error.errorCode), CustomToast.LENGTH_SHORT);
									goToLoginActivity();
								}
							});
		}
	}

	private void goToMainActivity() {
		// A version upgrade diverts to the guide with type 3002 instead of opening MainActivity
		// directly.
		if (isHighVersion()) {
			goToGuideActivity(3002);
		} else {
			Intent i = new Intent(mContext, MainActivity.class);
			startActivity(i);
			finish();
			openActivityAnimation();
		}
	}

	private void goToLoginActivity() {
		// A version upgrade diverts to the guide with type 3001 instead of opening LoginActivity
		// directly.
		if (isHighVersion()) {
			goToGuideActivity(3001);
		} else {
			Intent i = new Intent(mContext, LoginActivity.class);
			startActivity(i);
			finish();
			openActivityAnimation();
		}
	}

	/**
	 * finish() closes the splash screen, so pressing back from the next screen does not return
	 * here.
	 */
	private void goToGuideActivity(int type) {
		Intent i = new Intent(mContext, GuideActivity.class);
		i.putExtra("activityType", type);
		startActivity(i);
		finish();
		openActivityAnimation();
	}

	/**
	 * 判断是否是更新版本
	 */
	private boolean isHighVersion() {
		// With no stored "version_code" the default 0 is used, so any positive current version
		// counts as newer; an equal or lower version returns false.
		int currentVersion = SystemUtil.getVersion(mContext);
		int lastVersion = SharedPreference
				.getInt("version_code",0,mContext);
		if (currentVersion > lastVersion) {
			return true;
		}
		return false;
	}
}
