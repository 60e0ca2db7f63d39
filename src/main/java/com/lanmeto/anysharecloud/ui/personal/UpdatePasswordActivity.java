/*
 * Lets the user change the password using an old-password field and a new-password field, each
 * with its own clear icon. initView inflates the layout, injects the views and adds a hidden
 * loading overlay. initData creates the client and attaches one text watcher per field. rePassword
 * checks both entries locally in a fixed order, then calls EACPClient.updatePassword. Success
 * finishes with isChange true, and failure shows the mapped server error in tv_hint. No password
 * is stored on the device. The back and left buttons finish with isChange false, and onDestroy
 * stops the password request.
 */
package com.lanmeto.anysharecloud.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.page.LoadingPage;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 * 
 */
public class UpdatePasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.iv_old_delete_icon)
    private ImageView iv_old_delete_icon;
    @ViewInject(R.id.iv_new_delete_icon)
    private ImageView iv_new_delete_icon;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;

    @ViewInject(R.id.et_update_old_pwd)
    private EditText et_update_old_pwd;
    @ViewInject(R.id.et_update_new_pwd)
    private EditText et_update_new_pwd;

    /**
     * Created in initData and set to null in onDestroy.
     */
    private EACPClient eaClient;
    /**
     * Overlay shown while the password request is pending, placed inside fl_content.
     */
    private LoadingPage mLoadingPage;

    /**
     * ViewUtils.inject in initView binds these four ids; each clear icon empties only its own
     * field.
     */
    @OnClick({R.id.ll_left_icon, R.id.ll_right_icon, R.id.iv_old_delete_icon,
            R.id.iv_new_delete_icon})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_left_icon:
                setResultIntentData(false);
                break;
            case R.id.ll_right_icon:
                rePassword();
                break;
            case R.id.iv_old_delete_icon:
                // Emptying a field fires its watcher, which hides that field's clear icon.
                et_update_old_pwd.setText("");
                break;
            case R.id.iv_new_delete_icon:
                et_update_new_pwd.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.activity_updatepassword,
                null);
        // Injection must precede initLoadingPage and initData, which use fl_content, tv_title and
        // both edit fields.
        ViewUtils.inject(this, view);
        initLoadingPage();
        return view;
    }

    /**
     * The overlay is attached to fl_content and closed immediately, so it stays hidden until
     * rePassword submits.
     */
    private void initLoadingPage() {
        mLoadingPage = new LoadingPage(this);
        mLoadingPage.initData();
        mLoadingPage.setLoadingText(ValuesUtil.getString(R.string.personal_ui_commit_data, mContext));
        fl_content.addView(mLoadingPage.mRootView);
        mLoadingPage.closeLoadingPage();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(ValuesUtil.getString(R.string.personal_ui_update_pwd, mContext));
        eaClient = new EACPClient(mContext);

        // Nothing is prefilled, so each icon keeps the layout's initial visibility until its
        // field's text first changes.
        et_update_old_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Shows the old-field icon only while that field has text, skipping calls when the
                // visibility already matches.
                if (TextUtils.isEmpty(text.toString())) {
                    if (iv_old_delete_icon.getVisibility() != View.INVISIBLE) {
                        iv_old_delete_icon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (iv_old_delete_icon.getVisibility() != View.VISIBLE) {
                        iv_old_delete_icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        et_update_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Same toggle for the new-password field and its icon.
                if (TextUtils.isEmpty(text.toString())) {
                    if (iv_new_delete_icon.getVisibility() != View.INVISIBLE) {
                        iv_new_delete_icon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (iv_new_delete_icon.getVisibility() != View.VISIBLE) {
                        iv_new_delete_icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running before initData has created the client.
        if (eaClient != null) {

            eaClient.stopUpdatePassWord();
        }
        eaClient = null;
    }

    @Override
    public void onBackPressed() {
        setResultIntentData(false);
    }

    private void rePassword() {
        // Both values are trimmed, so surrounding spaces never count toward the length limits or
        // the equality checks.
        String oldPwd = ("" + et_update_old_pwd.getText()).trim();
        String newPwd = ("" + et_update_new_pwd.getText()).trim();

        // The checks run in order and the first failure sets its hint. For example, "abc12" has
        // length 5 and hits too-short. "123456" passes both length checks at 6 and is then
        // rejected as too simple. Any new value equal to the old one is refused last.
        if (TextUtils.isEmpty(oldPwd)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_old_pwd_not_empty, mContext));
        } else if (TextUtils.isEmpty(newPwd)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_new_pwd_not_empty, mContext));
        } else if (newPwd.length() < 6) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_new_pwd_too_short, mContext));
        } else if (newPwd.length() > 20) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_new_pwd_too_long, mContext));
        } else if ("123456".equals(newPwd)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_new_pwd_too_simple, mContext));
        } else if (oldPwd.equals(newPwd)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_newpwd_not_equals_oldpwd, mContext));
        } else {
            // Shows the overlay, clears the hint and hides the keyboard via the old-password field
            // before sending both values.
            mLoadingPage.showLoadingPage();
            tv_hint.setText("");
            SystemUtil.hideInputMethodManager(et_update_old_pwd,mContext);

            eaClient.updatePassword(oldPwd, newPwd,
                    new EACPClient.OnUpdatePasswordListener() {
                        @Override
                        public void updatePasswordSuccess(String uuid) {
                            // Closes the overlay and confirms; unlike the email and nickname
                            // screens, nothing is written to preferences.
                            mLoadingPage.closeLoadingPage();
                            Toast.makeText(mContext, ValuesUtil.getString(R.string.personal_ui_update_pwd_success, mContext), Toast.LENGTH_SHORT).show();
                            setResultIntentData(true);
                        }

                        @Override
                        public void updatePasswordFailure(ErrorInfo errorInfo) {
                            mLoadingPage.closeLoadingPage();
                            // Turns the server code into a resource name; an errorCode of N looks
                            // up "NRJ_ERROR_CODE_N".
                            String errormsg = ValuesUtil
                                    .getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_" + errorInfo.errorCode),mContext);
                            tv_hint.setText(errormsg);
                        }

                    });
        }
    }

    /**
     * Common exit: closes the loading popup, hides the keyboard, sends result code 444 with the
     * isChange flag, finishes, and plays the back animation. Only the success callback passes
     * true.
     */
    private void setResultIntentData(boolean isChange) {
        closeLoadingPopupWindow();
        SystemUtil.hideInputMethodManager(et_update_old_pwd,mContext);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isChange", isChange);
        setResult(444, intent);
        UpdatePasswordActivity.this.finish();
        backActivityAnimation();
    }
}
