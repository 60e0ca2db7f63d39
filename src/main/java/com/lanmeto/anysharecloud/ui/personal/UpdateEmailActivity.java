/*
 * Lets the user change the stored email address. initView inflates the layout, injects the views
 * and adds a hidden loading overlay. initData fills the field from the "useremail" preference and
 * keeps the clear icon in step with the text. The right title-bar button runs updateUserEmail,
 * which sends a changed, well-formed address through EACPClient.updateEmail; on success it
 * rewrites the preference and finishes with isChange true, and on failure it shows the mapped
 * server error in tv_hint. Back, the left button and an unchanged address finish with isChange
 * false, and onDestroy stops the client's email request.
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
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.StringUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邮箱地址
 * 
 */
public class UpdateEmailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.iv_delete_icon)
    private ImageView iv_delete_icon;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;

    @ViewInject(R.id.et_update_email)
    private EditText et_update_email;

    /**
     * Created in initData and set to null in onDestroy, so it exists only between those two calls.
     */
    private EACPClient eaClient;
    /**
     * Address read from preferences when the screen opens; updateUserEmail compares new input
     * against it to tell whether anything changed.
     */
    private String useremail;
    /**
     * Overlay shown while the update request is pending; it lives inside fl_content.
     */
    private LoadingPage mLoadingPage;

    /**
     * ViewUtils.inject in initView binds this handler to the three listed view ids, so clicks
     * reach it only after initView has run.
     */
    @OnClick({R.id.ll_left_icon, R.id.ll_right_icon, R.id.iv_delete_icon})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_left_icon:
                setResultIntentData(false);
                break;
            case R.id.ll_right_icon:
                updateUserEmail();
                break;
            case R.id.iv_delete_icon:
                // Clearing the field fires the text watcher, which then hides the clear icon.
                et_update_email.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.activity_updateemail, null);
        // Injection must come before initLoadingPage, which adds to fl_content, and before
        // initData, which uses tv_title and the edit field; without it those fields stay null.
        ViewUtils.inject(this, view);
        initLoadingPage();
        return view;
    }

    /**
     * Builds the overlay and attaches its root view to fl_content, then closes it at once so it
     * stays hidden until a request starts.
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
        tv_title.setText(ValuesUtil.getString(R.string.personal_ui_update_email, mContext));
        eaClient = new EACPClient(mContext);

        // The empty default sends a missing preference down the else branch, where the clear icon
        // starts invisible.
        useremail = SharedPreference.getString("useremail", "", mContext);
        if (!TextUtils.isEmpty(useremail)) {
            et_update_email.setText(useremail);
            // Puts the cursor after the last character so the user can edit from the end.
            et_update_email.setSelection(useremail.length());
            iv_delete_icon.setVisibility(View.VISIBLE);
        } else {
            iv_delete_icon.setVisibility(View.INVISIBLE);
        }

        et_update_email.addTextChangedListener(new TextWatcher() {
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
                // Shows the clear icon only while the field has text; the visibility checks skip
                // redundant setVisibility calls on every keystroke.
                if (TextUtils.isEmpty(text.toString())) {
                    if (iv_delete_icon.getVisibility() != View.INVISIBLE) {
                        iv_delete_icon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (iv_delete_icon.getVisibility() != View.VISIBLE) {
                        iv_delete_icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs before initData has created the client.
        if (eaClient != null) {
            eaClient.stopUpdateEmail();
        }
        eaClient = null;
        useremail = null;
    }

    @Override
    public void onBackPressed() {
        setResultIntentData(false);
    }

    /**
     * 修改邮箱地址
     */
    public void updateUserEmail() {
        // Prefixing "" turns the Editable into a String, and trim makes an all-space entry count
        // as empty.
        final String newUserEmail = ("" + et_update_email.getText()).trim();
        if (newUserEmail.equals("")) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_email_not_empty, mContext));
        } else if (newUserEmail.equals(useremail)) {
            Toast.makeText(mContext, ValuesUtil.getString(R.string.personal_ui_update_eamil_success, mContext), Toast.LENGTH_SHORT).show();
            setResultIntentData(false);
        } else if (!StringUtil.isEmail(newUserEmail)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_email_error, mContext));
        } else {
            // Shows the overlay, hides the keyboard and clears any earlier hint before the request
            // is sent.
            mLoadingPage.showLoadingPage();
            SystemUtil.hideInputMethodManager(et_update_email,mContext);
            tv_hint.setText("");
            eaClient.updateEmail(newUserEmail, new EACPClient.IUpdateEmailCallBack() {
                @Override
                public void updateEmailSuccess(String uuid) {
                    mLoadingPage.closeLoadingPage();
                    // Saves the new address so the next opening of this screen starts with it.
                    SharedPreference.putString("useremail", newUserEmail, mContext);
                    Toast.makeText(mContext, ValuesUtil.getString(R.string.personal_ui_update_eamil_success, mContext), Toast.LENGTH_SHORT).show();
                    setResultIntentData(true);
                }

                @Override
                public void updateEmailFailure(ErrorInfo errorInfo) {
                    mLoadingPage.closeLoadingPage();
                    // Builds a resource name from the server code; for example, an errorCode of N
                    // looks up "NRJ_ERROR_CODE_N" and shows that string.
                    String errormsg = ValuesUtil
                            .getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_" + errorInfo.errorCode),mContext);
                    tv_hint.setText(errormsg);
                }

            });
        }
    }

    /**
     * Shared exit path: closes the loading popup, hides the keyboard, returns result code 444 with
     * the isChange flag to the caller, finishes, and plays the back animation. Only the success
     * callback passes true.
     */
    private void setResultIntentData(boolean isChange) {
        closeLoadingPopupWindow();
        SystemUtil.hideInputMethodManager(et_update_email,mContext);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isChange", isChange);
        setResult(444, intent);
        UpdateEmailActivity.this.finish();
        backActivityAnimation();
    }

}
