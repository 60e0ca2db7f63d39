/*
 * Turns a failed request's error body, an optional throwable and the device's connectivity into an
 * ErrorInfo. analsyzeError reads the errmsg and errcode keys and fills both the message and the
 * code. analsyzeErrorJSON reads only errorCode, falls back to 100000 or 100001, and leaves the
 * text to getStringByErrorCode. Both call outApp on code 401001 (the JSON variant only when its
 * flag is true), which shows a toast, closes open activities and opens AppStartActivity. Apart
 * from the shared instance, no state is kept between calls.
 */
package com.lanmeto.anysharecloud.error.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanmeto.anysharecloud.AppStartActivity;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseMyApplication;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorAndExceptionManager {

    /**
     * Created on the first getInstance call and reused afterwards. Because the field is public,
     * any code can also read or replace it.
     */
    public static ErrorAndExceptionManager mErrorAndExceptionManager;

    //懒汉模式
    public static ErrorAndExceptionManager getInstance() {
        if (mErrorAndExceptionManager == null) {
            mErrorAndExceptionManager = new ErrorAndExceptionManager();
        }
        return mErrorAndExceptionManager;
    }

    /**
     * A body such as {"errmsg":"x","errcode":401001} gives message x and code 401001, and triggers
     * sign-out. With an empty body, only the message is chosen by connectivity: errorCode stays at
     * its default 0 when online and becomes -1001 offline.
     */
    public ErrorInfo analsyzeError(String erJson, Throwable throwable, Context context) {
        ErrorInfo errorinfo = new ErrorInfo();
        if (TextUtils.isEmpty(erJson)) {//判断条件：空或null
            if (SystemUtil.hasInternetConnected(context)) {
                errorinfo.errorMsg = ValuesUtil.getString(R.string.error_request_failure, context);
            } else {
                errorinfo.errorMsg = ValuesUtil.getString(R.string.error_msg_network_off, context);
                errorinfo.errorCode = -1001;
            }
        } else {
            try {
                JSONObject json = new JSONObject(erJson);
                // errmsg is read before errcode. If errcode is missing or not numeric, getInt
                // throws after the message was already set, and the catch block then replaces that
                // message.
                errorinfo.errorMsg = json.getString("errmsg");
                errorinfo.errorCode = json.getInt("errcode");
                if (errorinfo.errorCode == HttpErrorCode.ERROR_CODE_401001) {
                    outApp(context);
                }
            } catch (JSONException e) {// 判断条件：JSONObject解析失败
                // A non-null throwable's message takes priority over the connectivity text and may
                // itself be null. On this branch errorCode keeps its default 0.
                if (throwable != null) {
                    errorinfo.errorMsg = throwable.getMessage();
                } else if (SystemUtil.hasInternetConnected(context)) {
                    errorinfo.errorMsg = ValuesUtil.getString(R.string.error_request_failure, context);
                } else {
                    errorinfo.errorMsg = ValuesUtil.getString(R.string.error_msg_network_off, context);
                    errorinfo.errorCode = -1001;
                }
            }
        }
        return errorinfo;
    }

    /**
     * 解析错误json,返回errorCode
     *
     * @param errorJson
     * @param error
     * @param context
     * @return
     */
    public ErrorInfo analsyzeErrorJSON(String errorJson, Throwable error, Context context) {
        // Delegates with sign-out on 401001 turned on.
        return analsyzeErrorJSON(errorJson, error, context, true);
    }

    /**
     * 解析错误json,返回errorCode
     *
     * @param errorJson
     * @param error
     * @param context
     * @return
     */
    public ErrorInfo analsyzeErrorJSON(String errorJson, Throwable error, Context context, boolean outAppWhenTokenInvalid) {
        // Only the errorCode key is read, so errorMsg stays null on every path. Callers get text
        // through getStringByErrorCode.
        ErrorInfo errorinfo = new ErrorInfo();
        if (TextUtils.isEmpty(errorJson)) {//判断条件：空或null
            if (SystemUtil.hasInternetConnected(context)) {
                errorinfo.errorCode = HttpErrorCode.ERROR_CODE_100000;
            } else {
                errorinfo.errorCode = HttpErrorCode.ERROR_CODE_100001;
            }
        } else {
            try {
                JSONObject json = new JSONObject(errorJson);
                errorinfo.errorCode = json.getInt("errorCode");
                // Passing false lets a caller see 401001 in the result without triggering outApp.
                if (outAppWhenTokenInvalid) {
                    if (errorinfo.errorCode == HttpErrorCode.ERROR_CODE_401001) {
                        outApp(context);
                    }
                }
            } catch (JSONException e) {// 判断条件：JSONObject解析失败
                // A malformed body, or one without errorCode, is treated like an empty one. For
                // example, "{}" while online yields 100000.
                if (SystemUtil.hasInternetConnected(context)) {
                    errorinfo.errorCode = HttpErrorCode.ERROR_CODE_100000;
                } else {
                    errorinfo.errorCode = HttpErrorCode.ERROR_CODE_100001;
                }
            }
        }
        return errorinfo;
    }


    /**
     * 根据错误码获取字符串
     *
     * @param errorinfo
     * @param context
     * @return
     */
    public String getStringByErrorCode(ErrorInfo errorinfo, Context context) {
        // Any other code falls through to the empty string, including 0 and -1001 from
        // analsyzeError. A null errorinfo throws NullPointerException at the switch.
        String resultString = "";
        switch (errorinfo.errorCode) {
            case HttpErrorCode.ERROR_CODE_100000:
                resultString = ValuesUtil.getString(R.string.error_request_failure, context);
                break;
            case HttpErrorCode.ERROR_CODE_100001:
                resultString = ValuesUtil.getString(R.string.error_msg_network_off, context);
                break;
        }
        return resultString;
    }

    /**
     * Steps run in this order: toast, then a JPush setAlias call with an empty alias and a null
     * callback, then closing open activities, and starting AppStartActivity last.
     */
    public void outApp(Context maincontext) {
        CustomToast.makeText(maincontext, R.string.error_msg_accountinvalid, CustomToast.LENGTH_SHORT);
        JPushInterface.setAlias(maincontext, "", null);
        BaseMyApplication.getInstance().finishActivtys();//清除所有已打开的Activity
        Intent intent = new Intent(maincontext, AppStartActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is set, so maincontext should be an Activity. Android expects
        // that flag when an activity is started from other kinds of Context.
        maincontext.startActivity(intent);
    }
}
