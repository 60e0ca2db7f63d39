/*
 * Wraps a server's account, company and version endpoints in asynchronous xUtils POST requests.
 * Each method builds form parameters, formats a URL from the inherited mDomain and hands a
 * RequestCallBack to the inherited mHttpUtils. Each callback parses the body with org.json, Gson
 * or a bean constructor, then calls a listener interface declared here; failures become an
 * ErrorInfo through ErrorAndExceptionManager. Several calls read the inherited tokenid and userid
 * fields, so these must hold the signed-in session first, and changePwd writes userid. The
 * returned or stored HttpHandler lets callers or the stop methods cancel a request in flight.
 */
package com.lanmeto.anysharecloud.client;

import android.content.Context;

import com.lanmeto.anysharecloud.bean.AuthInfoNew;
import com.lanmeto.anysharecloud.bean.UserInfo;
import com.lanmeto.anysharecloud.bean.company.CompanyAllInfo;
import com.lanmeto.anysharecloud.client.base.BaseClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.manager.ErrorAndExceptionManager;
import com.lanmeto.libcommon.util.SystemUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:EACP client para todas las operaciones del modo EACP
 */
public class EACPClient extends BaseClient {

    /**
     * Holds the handle of the latest updateUserName request. It is overwritten on every call, so
     * stopUpdateName can only reach the most recent request: after two quick renames only the
     * second handle is kept here.
     */
    private HttpHandler<String> updateNameHandler;//用户名更新句柄
    /**
     * Latest updateEmail handle, replaced on each call and read by stopUpdateEmail; null until the
     * first update.
     */
    private HttpHandler<String> updateEmailHandler;//用户邮箱更新句柄
    /**
     * Latest updatePassword handle, replaced on each call and read by stopUpdatePassWord.
     */
    private HttpHandler<String> updatePasswordHandler;//用户密码更新句柄
    /**
     * Latest uploadHeadIcon handle, replaced on each call and read by stopUploadHeadIcon.
     */
    private HttpHandler<String> uploadHeadIconHandler;//上传用户头像句柄
    /**
     * Latest getCompanyInfoById handle, replaced on each call and read by stopGetCompanyInfo.
     */
    private HttpHandler<String> getCompanyInfoHandler;//获取公司信息句柄
    /**
     * Shared by login and LoginFromThirdParty, so only one sign-in request of either kind is
     * tracked at a time, and starting one cancels a pending other.
     */
    private HttpHandler<String> loginHandler;


    /**
     * All setup is delegated to BaseClient; the methods below rely on the mDomain, mHttpUtils,
     * mContext, tokenid and userid members they inherit from it.
     */
    public EACPClient(Context context) {
        super(context);
    }

    /**
     * 实现获取验证码回调
     */
   public interface IGetPhoneCodeCallBack {
        public void getPhoneCodeSuccess();

        public void getPhoneCodeFailure(ErrorInfo error);
    }

    /**
     * 实现发送注册成功回调
     */
    public interface IRegisterCallBack {
        /**
         * Receives the token and uuid strings read from the registration response, in that order.
         */
        public void registerSuccess(String tokenid, String userid);

        public void registerFailure(ErrorInfo error);
    }

    /**
     * 实现注册改变密码回调
     */
    public interface IFindPwdCallBack {
        /**
         * Receives the uuid read from the reset response, the same value changePwd also stores in
         * userid.
         */
        public void changePwdSuccess(String userid);

        public void changePwdFailure(ErrorInfo error);
    }

    /**
     * 登录
     */
   public interface EACPAuthCallBack {
        public void authSuccess(AuthInfoNew authInfo);

        public void authFailure(ErrorInfo error);
    }

    /**
     * 修改用户名
     */
   public interface IUpdateUserNameCallBack {
        public void updateUserNameSuccess(String uuid);

        public void updateUserNameFailure(ErrorInfo error);
    }

    /**
     * 修改邮箱
     */
   public interface IUpdateEmailCallBack {
        public void updateEmailSuccess(String uuid);

        public void updateEmailFailure(ErrorInfo error);
    }


    /**
     * 修改密码
     */
   public interface OnUpdatePasswordListener {
        public void updatePasswordSuccess(String uuid);

        public void updatePasswordFailure(ErrorInfo error);
    }

    /**
     * 获取用户信息
     */
    public interface EACPUserInfoCallBack {
        /**
         * The UserInfo delivered here has mUserid copied from the caller's argument rather than
         * parsed from the response.
         */
        public void UserInfoSuccess(UserInfo userInfo);

        public void UserInfoFailure(ErrorInfo error);
    }

    /**
     * 获取验证码
     *
     * @param phoneNum                发送信息的手机号码
     * @param getPhoneCodeCallback    发送信息成功的回调
     */


    public HttpHandler<String> getPhoneValidatedCode(String phoneNum, String encryptStr, final IGetPhoneCodeCallBack getPhoneCodeCallback) {
        // Sends the phone number and the caller-prepared encryptStr under rsacode exactly as
        // given; no encryption happens in this method.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneNum);
        params.addBodyParameter("rsacode", encryptStr);
        // Every URL is the domain, a path group and an endpoint joined by slashes over plain HTTP,
        // so mDomain must hold a host, optionally with a port, and no scheme.
        String url = String.format("http://%s/%s/%s", mDomain, "user", "sendsmsv2");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // Success needs only a JSON object with a Message key; the callback carries no
                    // data, and a body that is not JSON or lacks Message is reported as failure
                    // instead.
                    JSONObject object = new JSONObject(t);
                    String Message = object.getString("Message");
                    if (getPhoneCodeCallback != null) {
                        getPhoneCodeCallback.getPhoneCodeSuccess();
                    }
                } catch (JSONException e) {
                    if (getPhoneCodeCallback != null) {
                        // A parse failure has no server JSON or exception to analyze, so both are
                        // passed as null and the manager builds the ErrorInfo from the context
                        // alone.
                        getPhoneCodeCallback.getPhoneCodeFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getPhoneCodeCallback != null) {
                    // Transport or HTTP errors pass both the exception and its getErrorJSON()
                    // result, so the manager has the most detail available for the ErrorInfo.
                    getPhoneCodeCallback.getPhoneCodeFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
    }

    /**
     * 获取找回密码验证码
     *
     * @param phoneNum                发送信息的手机号码
     * @param getPhoneCodeCallback    发送信息成功的回调
     */

    public HttpHandler<String> getFindPwdPhoneValidatedCode(String phoneNum, String encryptStr, final IGetPhoneCodeCallBack getPhoneCodeCallback) {
        // Same request and callback flow as getPhoneValidatedCode; only the findpasswordsmsv2
        // endpoint differs, so the two must be kept in step when either changes.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneNum);
        params.addBodyParameter("rsacode", encryptStr);
        String url = String.format("http://%s/%s/%s", mDomain, "user", "findpasswordsmsv2");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // As above, only the presence of Message decides success; its text is never
                    // surfaced to the listener.
                    JSONObject object = new JSONObject(t);
                    String Message = object.getString("Message");
                    if (getPhoneCodeCallback != null) {
                        getPhoneCodeCallback.getPhoneCodeSuccess();
                    }
                } catch (JSONException e) {
                    if (getPhoneCodeCallback != null) {
                        getPhoneCodeCallback.getPhoneCodeFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getPhoneCodeCallback != null) {
                    getPhoneCodeCallback.getPhoneCodeFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
    }


    /**
     * 注册
     *
     * @param phoneNum         注册手机号码
     * @param validedCode      验证码
     * @param pwd              注册密码
     * @param registerCallback
     */
    public HttpHandler<String> register(String phoneNum, String validedCode, String userName, String pwd, final IRegisterCallBack registerCallback) {
        // Registration posts phone, SMS code, name and password together. The code from
        // getPhoneValidatedCode must already have been sent to this number.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneNum);
        params.addBodyParameter("SMS", validedCode);
        params.addBodyParameter("name", userName);
        params.addBodyParameter("password", pwd);
        // Fixed values sent on every registration; loginLog and LoginFromThirdParty send the same
        // source value.
        params.addBodyParameter("source", "2");
        params.addBodyParameter("type", "1");

        String url = String.format("http://%s/%s/%s", mDomain, "user", "registed");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // Both token and uuid must be present. If either getString throws, the whole
                    // response counts as a failure, so registerSuccess never sees a partial
                    // result.
                    JSONObject datas = new JSONObject(t);
                    String token = datas.getString("token");
                    String userid = datas.getString("uuid");

                    if (registerCallback != null) {
                        registerCallback.registerSuccess(token, userid);
                    }
                } catch (JSONException e) {
                    if (registerCallback != null) {
                        registerCallback.registerFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (registerCallback != null) {
                    registerCallback.registerFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param phoneNum         修改密码手机号码
     * @param validedCode      验证码
     * @param pwd              更改密码
     * @param findPwdCallBack
     */
    public HttpHandler<String> changePwd(String phoneNum, String validedCode, String pwd, final IFindPwdCallBack findPwdCallBack) {
        // String.valueOf on a null String yields the text "null", so a null phone or code is
        // posted as that literal rather than left out.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", String.valueOf(phoneNum));
        params.addBodyParameter("SMS", String.valueOf(validedCode));
        params.addBodyParameter("password", pwd);

        String url = String.format("http://%s/%s/%s", mDomain, "user", "findpassword");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {

                    JSONObject datas = new JSONObject(t);
                    // Assigns the inherited userid field rather than a local, so every later call
                    // that reads userid, such as updateEmail or loginLog, uses the account whose
                    // password was just reset.
                    userid = datas.getString("uuid");
                    if (findPwdCallBack != null) {
                        findPwdCallBack.changePwdSuccess(userid);
                    }
                } catch (JSONException e) {
                    if (findPwdCallBack != null) {
                        findPwdCallBack.changePwdFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (findPwdCallBack != null) {
                    findPwdCallBack.changePwdFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param phone     验证号
     * @param pwd          密码
     * @param mAuthCallBack 回调
     */
    public HttpHandler<String> login(String phone, String pwd, final EACPAuthCallBack mAuthCallBack) {
        // Unlike the SMS calls, mobile and password go through String.valueOf, so a null argument
        // is posted as the text "null".
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", String.valueOf(phone));
        params.addBodyParameter("password", String.valueOf(pwd));
        // The value 1000 travels to the server as an ordinary form field named timeout.
        params.addBodyParameter("timeout", String.valueOf(1000));
        String url = String.format("http://%s/%s/%s", mDomain, "user", "login");

        // Cancels an earlier sign-in that has not finished. A handler in SUCCESS or CANCELLED is
        // left alone, while any other state, including a failed one, gets cancel(). For example, a
        // second tap while the first request is loading aborts the first, so only the newer
        // callback fires.
        if (loginHandler != null && loginHandler.getState() != HttpHandler.State.SUCCESS && loginHandler.getState() != HttpHandler.State.CANCELLED) {
            loginHandler.cancel();
        }

        loginHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // AuthInfoNew parses the raw body itself; any JSONException it throws turns
                    // the reply into authFailure, so a malformed success body is never passed on.
                    AuthInfoNew authInfo = new AuthInfoNew(t);
                    if (mAuthCallBack != null) {
                        mAuthCallBack.authSuccess(authInfo);
                    }
                } catch (JSONException e) {
                    if (mAuthCallBack != null) {
                        mAuthCallBack.authFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mAuthCallBack != null) {
                    mAuthCallBack.authFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
        // The same handle is kept in loginHandler, so stopLogin can cancel this request later.
        return loginHandler;
    }

    /**
     * Records a login on the server using the inherited tokenid and userid, so those fields must
     * already hold the session obtained from login or registration before this runs.
     */
    public void loginLog() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);
        params.addBodyParameter("source", "2");
        String url = String.format("http://%s/%s/%s", mDomain, "user", "loginlog");

        // The reply is discarded and no handle is stored or returned, so this request cannot be
        // cancelled through this class and its outcome never reaches a caller.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }


    /**
     * 更新用户名
     * @param tokenid
     * @param uuid
     * @param newname
     * @param updateUserNameCallback
     */
    public HttpHandler<String> updateUserName(String tokenid, String uuid, String newname, final IUpdateUserNameCallBack updateUserNameCallback){
        // Takes the token and uuid as arguments instead of reading the inherited fields, so
        // callers must supply the current session themselves.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", uuid);
        params.addBodyParameter("newname", newname);
        String url = String.format("http://%s/%s/%s", mDomain, "user", "editusername");
        updateNameHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // This local uuid shadows the parameter; the listener receives the uuid echoed
                    // in the response, not the one that was sent.
                    String uuid = new JSONObject(t).getString("uuid");
                    if (updateUserNameCallback != null) {
                        updateUserNameCallback.updateUserNameSuccess(uuid);
                    }
                } catch (JSONException e) {
                    if (updateUserNameCallback != null) {
                        // The profile-editing calls use the three-argument overload, while
                        // registration, login and company lookup pass an extra false to the
                        // four-argument one.
                        updateUserNameCallback.updateUserNameFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (updateUserNameCallback != null) {
                    updateUserNameCallback.updateUserNameFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext));
                }
            }
        });

        return updateNameHandler;
    }

    /**
     * 更改用户邮箱
     * @param mail
     * @param updateEmailCallBack
     */
    public HttpHandler<String> updateEmail(String mail, final IUpdateEmailCallBack updateEmailCallBack){
        // Reads tokenid and userid from the inherited fields, unlike updateUserName, so an earlier
        // login or registration must have filled them.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);
        params.addBodyParameter("mail", mail);
        String url = String.format("http://%s/%s/%s", mDomain, "user", "editusermail");
        updateEmailHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                try {
                    // Success is decided only by a uuid key in the response; the new mail address
                    // itself is not checked in the reply.
                    String uuid = new JSONObject(t).getString("uuid");
                    if (updateEmailCallBack != null) {
                        updateEmailCallBack.updateEmailSuccess(uuid);
                    }
                } catch (JSONException e) {
                    if (updateEmailCallBack != null) {
                        updateEmailCallBack.updateEmailFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (updateEmailCallBack != null) {
                    updateEmailCallBack.updateEmailFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext));
                }
            }
        });
        // Stored in updateEmailHandler as well, so either the caller or stopUpdateEmail can cancel
        // it.
        return updateEmailHandler;
    }

    /**
     * 更新密码
     * @param oldPassWord
     * @param newPassWord
     * @param onUpdatePasswordListener
     * @return
     */
    public HttpHandler<String> updatePassword(String oldPassWord, String newPassWord, final OnUpdatePasswordListener onUpdatePasswordListener) {
        // The keys oldPassWord and newPassWord keep this mixed casing, unlike the lowercase
        // password used by register and changePwd; the request uses the inherited session fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);
        params.addBodyParameter("oldPassWord", oldPassWord);
        params.addBodyParameter("newPassWord", newPassWord);
        String url = String.format("http://%s/%s/%s", mDomain, "user", "repassword");
        updatePasswordHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // As with the other profile edits, only the presence of uuid in the reply
                    // marks success.
                    String uuid = new JSONObject(result).getString("uuid");
                    if(onUpdatePasswordListener != null){
                        onUpdatePasswordListener.updatePasswordSuccess(uuid);
                    }
                } catch (JSONException e) {
                    if(onUpdatePasswordListener != null){
                        onUpdatePasswordListener.updatePasswordFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(onUpdatePasswordListener != null){
                    onUpdatePasswordListener.updatePasswordFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext));
                }
            }
        });
        return updatePasswordHandler;
    }

    /**
     * 登录成功后验证Token
     */
    public HttpHandler<String> getUserInfoByToken(final String userid, String tokenid, final EACPUserInfoCallBack mUserInfoCallBack) {
        // Parameter order is user id then token, the reverse of updateUserName and
        // getServiceSwitch, so callers must pass arguments with care; the method does not touch
        // the inherited fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);

        String url = String.format("http://%s/%s/%s", mDomain, "user", "checktoken");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // UserInfo parses the body in its constructor, and a JSONException from it
                    // turns the reply into UserInfoFailure.
                    UserInfo userInfo = new UserInfo(result);
                    // The user id is set from the argument after parsing, so the result carries
                    // the id the caller checked even if the reply omits it.
                    userInfo.mUserid = userid;
                    if (mUserInfoCallBack != null) {
                        mUserInfoCallBack.UserInfoSuccess(userInfo);
                    }
                } catch (JSONException e) {
                    if (mUserInfoCallBack != null) {
                        // A parse failure here uses the three-argument overload, while the network
                        // failure below passes false to the four-argument one.
                        mUserInfoCallBack.UserInfoFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mUserInfoCallBack != null) {
                    mUserInfoCallBack.UserInfoFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
    }


    /**
     * 更新软件
     * @return
     */

    public interface IUpdateVersionListener {
        /**
         * forceupdate is the integer read verbatim from the response; this class does not
         * interpret it.
         */
        void hasNewVersion(String versionName, String commit, int forceupdate);

        void noneNewVersion();
    }

    /**
     * Shows no dialog itself; it only reports through the listener. It sends the installed version
     * code from SystemUtil and lets the server decide whether a newer build exists.
     */
    public HttpHandler<String> getApkDownDialog(Context context, final IUpdateVersionListener updateVersionListener){
        int currenrVersion = SystemUtil.getVersion(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("versionCode",String.valueOf(currenrVersion));
        String url = String.format("http://%s/%s/%s", mDomain, "user", "version");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    // versionName, commit and an integer forceupdate must all be present. Any
                    // missing or non-integer field lands in noneNewVersion, so a reply without
                    // them reads as no update.
                    JSONObject array = new JSONObject(result);
                    String versionName = array.getString("versionName");
                    String commit = array.getString("commit");
                    int forceupdate = array.getInt("forceupdate");
                    if (updateVersionListener != null) {
                        updateVersionListener.hasNewVersion(versionName, commit, forceupdate);
                    }

                } catch (JSONException e) {
                    if (updateVersionListener != null) {
                        updateVersionListener.noneNewVersion();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network or HTTP failure is also reported as noneNewVersion, so callers cannot
                // tell an outage from being up to date.
                if (updateVersionListener != null) {
                    updateVersionListener.noneNewVersion();
                }
            }
        });

    }

    /**
     * 第三方登录
     *
     * @param openid                      用户的标识
     * @param username                    用户昵称
     * @param type                        用户来源
     * @param onLoginFromThirdPartyListener
     * @return
     */

    public interface OnLoginFromThirdPartyListener {
        void OnLoginFromThirdPartySuccess(AuthInfoNew mAuth);

        void OnLoginFromThirdPartyFailure(ErrorInfo error);
    }

    /**
     * Signs in with an external account's openid, name and source type, and shares loginHandler
     * with login.
     */
    public HttpHandler<String> LoginFromThirdParty(String openid, String username, String type, final OnLoginFromThirdPartyListener onLoginFromThirdPartyListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("name", username);
        params.addBodyParameter("type", type);
        params.addBodyParameter("source", "2");
        String url = String.format("http://%s/%s/%s", mDomain, "user", "appotherloginv2");
        // Same cancellation rule as login, on the shared handle. For example, a password login
        // still in flight is cancelled when this starts, and only this request's callback fires.
        if (loginHandler != null && loginHandler.getState() != HttpHandler.State.SUCCESS && loginHandler.getState() != HttpHandler.State.CANCELLED) {
            loginHandler.cancel();
        }
        loginHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // AuthInfoNew builds the result from the raw body, and a JSONException from it
                    // becomes OnLoginFromThirdPartyFailure.
                    AuthInfoNew mAuthInfo = new AuthInfoNew(result);
                    if (onLoginFromThirdPartyListener != null) {
                        onLoginFromThirdPartyListener.OnLoginFromThirdPartySuccess(mAuthInfo);
                    }
                } catch (JSONException e) {
                    if (onLoginFromThirdPartyListener != null) {
                        onLoginFromThirdPartyListener.OnLoginFromThirdPartyFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (onLoginFromThirdPartyListener != null) {
                    onLoginFromThirdPartyListener.OnLoginFromThirdPartyFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
        // The handle returned is also the one stopLogin cancels.
        return loginHandler;
    }


    public interface GetCompanyInfo {
        /**
         * Receives the Gson-mapped object, whose fields come directly from the JSON names in the
         * reply.
         */
        void CompanyInfoSuccess(CompanyAllInfo companyInfo);

        void companyInfoFailure(ErrorInfo errorInfo);
    }


    /**
     * 获取公司信息ByID
     *
     * @param cid      公司id
     * @param listner
     * @return
     */
    public HttpHandler<String> getCompanyInfoById(String cid, final GetCompanyInfo listner) {
        // Queries the company path group rather than user, with the inherited session fields plus
        // the company id.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);
        params.addBodyParameter("cid", cid);
        String url = String.format("http://%s/%s/%s", mDomain, "company", "getcompanyinfo");
        getCompanyInfoHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A new Gson is built for each reply; mapping follows CompanyAllInfo's field
                // names.
                Gson gson = new Gson();
                try {
                    // Only JsonSyntaxException is caught here, so a body Gson cannot parse is
                    // reported as companyInfoFailure with no server JSON.
                    CompanyAllInfo info = gson.fromJson(result, CompanyAllInfo.class);
                    if (listner != null) {
                        listner.CompanyInfoSuccess(info);
                    }
                } catch (JsonSyntaxException e) {
                    if (listner != null) {
                        listner.companyInfoFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext,false));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listner != null) {
                    listner.companyInfoFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext,false));
                }
            }
        });
        return getCompanyInfoHandler;
    }


    /**
     * 上传用户头像
     *
     * @param file                     用户头像文件
     * @param onUpdateHeadIconListener
     * @return
     */

    public interface OnUpdateHeadIconListener {
        /**
         * Receives the path string read from the imageNewPath key of the upload reply.
         */
        void OnUpdateHeadIconSuccess(String imgPath);

        void OnUpdateHeadIconFailure(ErrorInfo error);
    }

    /**
     * Uploads the avatar as a multipart POST with the file and the inherited session fields.
     */
    public HttpHandler<String> uploadHeadIcon(File file, final OnUpdateHeadIconListener onUpdateHeadIconListener) {
        RequestParams params = new RequestParams();
        // The file is labelled image/jpeg whatever its real content is, so callers should supply a
        // JPEG.
        params.addBodyParameter("file", file, "image/jpeg");
        // This endpoint takes the session under tokenid and userid, not the token and uuid keys
        // every other call uses.
        params.addBodyParameter("tokenid", tokenid);
        params.addBodyParameter("userid", userid);
        // Requested image size of 350 by 350, posted as strings.
        params.addBodyParameter("width", String.valueOf(350));
        params.addBodyParameter("height", String.valueOf(350));
        // The value 30000 is posted as an ordinary form field with this name, alongside the file.
        params.addBodyParameter("http.socket.timeout", String.valueOf(30000));
        String url = String.format("http://%s/%s/%s", mDomain, "user", "upuserface");
        uploadHeadIconHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // Success requires imageNewPath in the reply; without it the upload is
                    // reported as a failure with no server JSON.
                    String imgPath = new JSONObject(result).getString("imageNewPath");

                    if (onUpdateHeadIconListener != null) {
                        onUpdateHeadIconListener.OnUpdateHeadIconSuccess(imgPath);
                    }
                } catch (JSONException e) {
                    if (onUpdateHeadIconListener != null) {
                        onUpdateHeadIconListener.OnUpdateHeadIconFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null,null,mContext));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (onUpdateHeadIconListener != null) {
                    onUpdateHeadIconListener.OnUpdateHeadIconFailure(ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(error.getErrorJSON(),error,mContext));
                }
            }
        });
        return uploadHeadIconHandler;
    }

    /**
     * 获取服务开关的情况
     *
     * @param tokenid
     * @param userid
     * @param onGetserviceswitchListener
     * @return
     */
    public interface OnGetserviceswitchListener {
        /**
         * The arguments arrive as the reply's cid and yfb_switch values, in that order.
         */
        void OnGetserviceswitchSuccess(String company_id, String server_flag);

        /**
         * exception is null when the server sent errorMessage or the request itself failed; only a
         * parse failure passes a JSONException.
         */
        void OnGetserviceswitchFailure(Exception exception, String msg);
    }

    /**
     * Takes the token and user id as arguments, shadowing the inherited fields of the same names.
     */
    public HttpHandler<String> getServiceSwitch(String tokenid, String userid, final OnGetserviceswitchListener onGetserviceswitchListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", tokenid);
        params.addBodyParameter("uuid", userid);
        String url = String.format("http://%s/%s/%s", mDomain, "user", "getserviceswitch");
        return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // The check is inverted: a reply containing errorMessage is a failure. Only
                    // when that key is missing does the JSONException branch below try the success
                    // fields.
                    String errormsg = new JSONObject(result).getString("errorMessage");
                    if (onGetserviceswitchListener != null) {
                        onGetserviceswitchListener.OnGetserviceswitchFailure(null, errormsg);
                    }
                } catch (JSONException e) {
                    try {
                        // Parses the body again and needs both yfb_switch and cid. A body that is
                        // not JSON at all also ends here after failing twice.
                        JSONObject datas = new JSONObject(result);
                        String yfb_switch = datas.getString("yfb_switch");
                        String cid = datas.getString("cid");
                        if (onGetserviceswitchListener != null) {
                            onGetserviceswitchListener.OnGetserviceswitchSuccess(cid, yfb_switch);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (onGetserviceswitchListener != null) {
                            // Here the listener gets the JSONException and its message, the only
                            // path with a non-null exception.
                            onGetserviceswitchListener.OnGetserviceswitchFailure(e1, e1.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (onGetserviceswitchListener != null) {
                    // Network failures pass null with xUtils' msg text, so the exception argument
                    // alone cannot tell a server error from a transport error.
                    onGetserviceswitchListener.OnGetserviceswitchFailure(null, msg);
                }
            }
        });
    }

    /**
     * 取消登录请求
     */
    public void stopLogin() {
        // Cancels whichever sign-in, password or third-party, last stored its handle. Unlike the
        // pre-check in login, this does not look at the handler's state.
        if (loginHandler != null) {
            loginHandler.cancel();
        }
    }

    /**
     * 取消更新邮箱请求
     */
    public void stopUpdateEmail() {
        // Passes the stored handle even if no email update has run yet, in which case it is null.
        stopRequest(updateEmailHandler);
    }

    /**
     * 取消修改密码请求
     */
    public void stopUpdatePassWord() {
        // Hands stopRequest only the most recent updatePassword handle.
        stopRequest(updatePasswordHandler);
    }

    /**
     * 取消修改用户名请求
     */
    public void stopUpdateName() {
        // Hands stopRequest only the most recent updateUserName handle.
        stopRequest(updateNameHandler);
    }

    /**
     * 取消修改用户头像请求
     */
    public void stopUploadHeadIcon() {
        // Hands stopRequest only the most recent upload handle, so an earlier upload still in
        // flight is not reached.
        stopRequest(uploadHeadIconHandler);
    }


    /**
     * 取消获取公司信息请求
     */
    public void stopGetCompanyInfo() {
        // Hands stopRequest only the most recent company-info handle.
        stopRequest(getCompanyInfoHandler);
    }

}
