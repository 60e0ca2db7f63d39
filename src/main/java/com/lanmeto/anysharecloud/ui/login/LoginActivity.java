/*
 * Drives the login screen: it builds the form, pre-fills the last stored account, checks for an
 * app update, and signs the user in either with account and password or through WeChat, QQ or Sina
 * via Umeng OAuth. Both sign-in paths end in checkToken, which fetches the profile using the
 * tokenId and userId fields, saves it to SharedPreference, and then goToMainActivity reads the
 * service switch before opening MainActivity and finishing. A LoadingPage overlay inside
 * fl_content is shown while requests run and closed when they complete. Pending HTTP handlers and
 * the client are stopped in onDestroy.
 */
package com.lanmeto.anysharecloud.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.AnContentEditText;
import com.lanmeto.anysharecloud.appwidght.AnContentEditTextPwd;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.AuthInfoNew;
import com.lanmeto.anysharecloud.bean.UserInfo;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.page.LoadingPage;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.anysharecloud.util.UpdateManager;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录页面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout fl_content;
    private AnContentEditText accountEdt;
    private AnContentEditTextPwd pwdEdt;
    private Button loginBtn;
    private TextView tv_register;
    private TextView tv_find_Pwd;
    private UMShareAPI mShareAPI;

    /**
     * Account last saved under the "account" key; it is written into the account field at startup
     * and again on every pause.
     */
    private String  accountOld;

    private String account;
    private String pwd;
    /**
     * Loaded from SharedPreference in initData, then overwritten by whichever login path succeeds,
     * before checkToken reads it together with userId.
     */
    private String tokenId;// 登录之后得到的表示
    private String userId;// 登录之后得到的表示
    private EACPClient eacpClient;
    /**
     * These handlers are kept only so onDestroy can cancel requests that are still running when
     * the screen goes away.
     */
    private HttpHandler<String> mGetNewVersionHandler;// 获取版本号
    private HttpHandler<String> mTokenHandler;
    private HttpHandler<String> mGetServiceSwitchHandler;
    private LoadingPage mLoadingPage;
    /**
     * 跳转意图
     */
    private Intent intents;
    private RelativeLayout rl_login_weixin;
    private RelativeLayout rl_login_QQ;
    private RelativeLayout rl_login_sina;

    /**
     * Hands the result to UMShareAPI so the OAuth flow started in ThirdPartyLogin can deliver its
     * callbacks; mShareAPI is null before initData and after onDestroy, hence the check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 第三方登录回调
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View initView() {
        View view = View.inflate(getContext(), R.layout.activity_login, null);
        fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
        accountEdt = (AnContentEditText) view.findViewById(R.id.accountEdt);
        pwdEdt = (AnContentEditTextPwd) view.findViewById(R.id.pwdEdt);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_find_Pwd = (TextView) view.findViewById(R.id.tv_find_pwd);
        rl_login_weixin = (RelativeLayout) view.findViewById(R.id.rl_login_weixin);
        rl_login_QQ = (RelativeLayout) view.findViewById(R.id.rl_login_QQ);
        rl_login_sina = (RelativeLayout) view.findViewById(R.id.rl_login_sina);
        // Must run after fl_content is looked up, because the overlay is added into that
        // container.
        initLoadingPage();

        loginBtn.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_find_Pwd.setOnClickListener(this);
        rl_login_weixin.setOnClickListener(this);
        rl_login_QQ.setOnClickListener(this);
        rl_login_sina.setOnClickListener(this);
        accountEdt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//登录是输入帐户名全屏显示问题

        closeOptionsMenu();

        return view;
    }

     /**
      * Creates the overlay without loading text, attaches its root view to fl_content and hides it
      * at once, so it stays invisible until a login request calls showLoadingPage.
      */
     private void initLoadingPage() {
         mLoadingPage = new LoadingPage(LoginActivity.this);
         mLoadingPage.initData();
         mLoadingPage.showLoadingText(false);
         fl_content.addView(mLoadingPage.mRootView);
         mLoadingPage.closeLoadingPage();
     }

    @Override
    public void initData(Bundle savedInstanceState) {
        intents = getIntent();
        eacpClient = new EACPClient(mContext);
        mShareAPI = UMShareAPI.get(LoginActivity.this);// 友盟第三方登录
        // Stored credentials from an earlier session; neither login path reads them before
        // replacing them.
        userId = SharedPreference.getUserId(mContext);
        tokenId = SharedPreference.getTokenId(mContext);

        accountOld = SharedPreference.getString("account", "", mContext);
        if(accountOld != null){
            accountEdt.setText(accountOld);
        }

		/*
         * 若有新版本，更新apk
		 */
        mGetNewVersionHandler = eacpClient.getApkDownDialog(mContext, new EACPClient.IUpdateVersionListener() {
            @Override
            public void hasNewVersion(final String versionName, final String commit, final int forceupdate) {
                // forceupdate is passed through to UpdateManager unchanged; the dialog text is the
                // app_update format string filled with versionName.
                UpdateManager mUpdateManager = new UpdateManager(mContext, versionName, forceupdate);
                mUpdateManager.checkUpdateInfo(String.format(ValuesUtil.getString(R.string.app_update,mContext),versionName), commit);
            }

            @Override
            public void noneNewVersion() {
            }
        });
    }


    // 退出的时候，退出程序
    @Override
    public void onBackPressed() {
        // Tells Umeng analytics the process is ending before the activity is finished, so leaving
        // this screen by Back exits the app instead of returning elsewhere.
        MobclickAgent.onKillProcess(this);
        // 结束activity
        finish();

    }

    @Override
    protected void onPause() {
        // Re-reads the stored account and puts it back into the field, so text the user typed but
        // did not log in with is replaced each time the screen pauses.
        accountOld = SharedPreference.getString("account", "", mContext);
          if (accountEdt != null && accountOld != null) {
            accountEdt.setText(accountOld);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // 取消获取新版本的handler
        if (mGetNewVersionHandler != null) {
            mGetNewVersionHandler.cancel();
        }

        // 取消重新获取token
        if (mTokenHandler != null) {
            mTokenHandler.cancel();
        }

        // 取消获服务后台开关的handler
        if (mGetServiceSwitchHandler != null) {
            mGetServiceSwitchHandler.cancel();
        }

        // stopLogin runs before the reference is dropped, so a login started from this screen is
        // stopped together with the cancelled handlers.
        if (eacpClient != null) {
            eacpClient.stopLogin();
            eacpClient = null;
        }

        mShareAPI = null;

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn: // 登录
                // Connectivity is checked first; with no network the fields are not read or
                // validated at all.
                if (!SystemUtil.hasInternetConnected(mContext)) {
                    String str = mContext.getString(R.string.error_NO_newWork);
                    validateInternet(str);
                } else {

                    // Both values are trimmed, so input made only of spaces counts as empty and is
                    // rejected by the checks below.
                    account = (accountEdt.getText() + "").trim();
                    pwd = (pwdEdt.getText() + "").trim();

                    // The account is checked before the password, so with both empty only the
                    // account prompt is shown.
                    if (account.equals("")) {
                        CustomToast.makeText(mContext, mContext.getString(R.string.login_account_commit), CustomToast.LENGTH_SHORT);
                    } else if (pwd.equals("")) {
                        CustomToast.makeText(mContext, mContext.getString(R.string.login_pwd_commit), CustomToast.LENGTH_SHORT);
                    } else {
                        //登录的时候，关闭软键盘
                        SystemUtil.hideInputMethodManager(accountEdt, mContext);
                        userLogin(account, pwd);
                    }
                }
                break;
            case R.id.tv_register: // 注册
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                openActivityAnimation();
                break;
            case R.id.tv_find_pwd:
                Intent intentFindPwd = new Intent(this, FindPasswordActivtiy.class);
                startActivity(intentFindPwd);
                openActivityAnimation();
                break;
            case R.id.rl_login_weixin:
                ThirdPartyLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_login_QQ:
                ThirdPartyLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.rl_login_sina:
                ThirdPartyLogin(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    /**
     * 用户登录
     *
     * @param account  用户账号
     * @param password 用户密码
     */
    private void userLogin(String account, String password) {

        mLoadingPage.showLoadingPage();
        // Only the Base64 form of the password's bytes (platform default charset, DEFAULT flags)
        // is sent; the plain value is not stored.
        String passwordEncrypt = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

        eacpClient.login(account, passwordEncrypt,
                new EACPClient.EACPAuthCallBack() {
                    public void authSuccess(AuthInfoNew authInfo) {
                        tokenId = authInfo.mTokenid;
                        userId = authInfo.mUserid;
                        SharedPreference.putString("login_mode", "normalMode", mContext);

                        // The loading overlay stays open here; checkToken or goToMainActivity
                        // closes it once the profile and switch requests finish.
                        checkToken();
                    }

                    public void authFailure(ErrorInfo errorInfo) {
                        mLoadingPage.closeLoadingPage();
                        // The message comes from a string resource named from the error code, e.g.
                        // errorCode 401 looks up "NRJ_ERROR_CODE_401".
                        validateInternet(ValuesUtil.getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_"+errorInfo.errorCode), mContext));
                    }
                });
    }


    /**
     * 检查token
     */
    private void checkToken() {

        // Common second step for both login paths: validates the token held in the fields by
        // fetching the user profile; only on success are the credentials saved.
        mTokenHandler = eacpClient.getUserInfoByToken(userId, tokenId,
                new EACPClient.EACPUserInfoCallBack() {

                    @Override
                    public void UserInfoSuccess(UserInfo userInfo) {
                        // Saves the token, the profile's user id and contact fields, then sets the
                        // JPush alias to the user id with hyphens turned into underscores ("a1-b2"
                        // becomes "a1_b2", an empty id gives ""), before moving on.
                        SharedPreference.setTokenId(mContext, tokenId);
                        SharedPreference.setUserId(mContext, userInfo.mUserid);
                        // The saved account is the profile's phone, so the next pre-filled account
                        // is the phone number, not necessarily what was typed.
                        SharedPreference.putString("account", userInfo.phone, mContext);
                        SharedPreference.putString("phone", userInfo.phone, mContext);
                        SharedPreference.putString("useremail", userInfo.mEmail, mContext);
                        SharedPreference.putString("username", userInfo.mName, mContext);
                        //为jpush设置别名：userid
                        JPushInterface.setAlias(mContext,TextUtils.isEmpty(userInfo.mUserid)?"":userInfo.mUserid.replaceAll("-", "_"),null);
                        goToMainActivity();

                    }

                    public void UserInfoFailure(ErrorInfo errorInfo) {
                        mLoadingPage.closeLoadingPage();
                        validateInternet(ValuesUtil.getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_"+errorInfo.errorCode), mContext));
                    }
                });
    }

    /**
     * 前往main
     */
    private void goToMainActivity() {
        // Token and user id are read back from SharedPreference, which depends on UserInfoSuccess
        // having written them just before this call.
        mGetServiceSwitchHandler = eacpClient.getServiceSwitch(SharedPreference.getTokenId(mContext), SharedPreference.getUserId(mContext), new EACPClient.OnGetserviceswitchListener() {
            @Override
            public void OnGetserviceswitchSuccess(String cid,String YFBSwitch) {
                mLoadingPage.closeLoadingPage();
                // Stored as true only when YFBSwitch is exactly "1"; "0", null or an empty string
                // all give false.
                SharedPreference.putBoolean("service_switch", TextUtils.isEmpty(YFBSwitch) ? false : "1".equals(YFBSwitch), mContext);
                SharedPreference.putString("companyid", cid, mContext);
                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
                finish();
                openActivityAnimation();
            }

            @Override
            public void OnGetserviceswitchFailure(Exception error, String msg) {
                mLoadingPage.closeLoadingPage();
                // On failure the switch defaults to false and companyid is left as it was; the
                // user still reaches MainActivity.
                SharedPreference.putBoolean("service_switch", false, mContext);
                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
                finish();
                openActivityAnimation();
            }
        });
    }

    /**
     * 各个平台的登录入口
     *
     * @param media
     */
    private void ThirdPartyLogin(final SHARE_MEDIA media) {
        // Two steps: OAuth authorisation first, then a profile fetch for the same platform; cancel
        // and error on either step end silently.
        mShareAPI.doOauthVerify(LoginActivity.this, media, new UMAuthListener() {

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
                    @Override
                    public void onCancel(SHARE_MEDIA arg0, int arg1) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA arg0, int arg1,
                                           Map<String, String> info) {
                        String username, userid;
                        if (info != null) {
                            // Chooses on the media requested, not on the platform returned; each
                            // platform supplies its id and name under different keys, and WeChat
                            // uses unionid as the id.
                            switch (media) {
                                case SINA:// 新浪微博
                                    username = info.get("screen_name").toString();
                                    userid = info.get("uid").toString();
                                    checkLogin(userid, username, "sina");
                                    break;
                                case QQ:
                                    username = info.get("screen_name").toString();
                                    userid = info.get("openid").toString();
                                    checkLogin(userid, username, "qq");
                                    break;
                                case WEIXIN:
                                    username = info.get("nickname").toString();
                                    String unionid = info.get("unionid").toString();
                                    checkLogin(unionid, username, "weixin");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A null profile map shows the bind-failed toast and stops the flow
                            // before any server login.
                            Toast.makeText(mContext, R.string.toast_login_bindfailed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }


    /**
     * 第三方平台登录
     *
     * @param type     第三方平台的类型
     * @param openid   第三方平台的用户id
     * @param username 第三方平台的昵称
     */
    private void checkLogin(final String openid, final String username, final String type) {
        // For Sina no overlay is shown, and the matching close calls below are skipped as well.
        if (!"sina".equals(type)) {// 新浪微博不显示加载
            mLoadingPage.showLoadingPage();
        }

        eacpClient.LoginFromThirdParty(openid, username, type, new EACPClient.OnLoginFromThirdPartyListener() {

            @Override
            public void OnLoginFromThirdPartySuccess(AuthInfoNew authInfo) {
                tokenId = authInfo.mTokenid;
                userId = authInfo.mUserid;
                // Third-party logins save the token at once and clear account, phone and email;
                // checkToken then refills account and phone from the profile.
                SharedPreference.setTokenId(mContext, tokenId);
                SharedPreference.setUserId(mContext, userId);
                SharedPreference.putString("account", "", mContext);
                SharedPreference.putString("phone", "", mContext);
                SharedPreference.putString("useremail", "", mContext);
                SharedPreference.putString("username", username, mContext);
                SharedPreference.putString("login_mode", type, mContext);
                if (!"sina".equals(type)) {// 新浪微博不显示加载
                    // For QQ and WeChat the overlay is closed before checkToken runs, so the token
                    // check and switch request run without it.
                    mLoadingPage.closeLoadingPage();
                }

                checkToken();
            }

            @Override
            public void OnLoginFromThirdPartyFailure(ErrorInfo errorInfo) {
                if (!"sina".equals(type)) {// 新浪微博不显示加载
                    mLoadingPage.closeLoadingPage();
                }
                // Same code-to-resource lookup as the password login, e.g. "NRJ_ERROR_CODE_"
                // followed by the code.
                validateInternet(ValuesUtil.getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_"+errorInfo.errorCode), mContext));
            }
        });
    }
}
