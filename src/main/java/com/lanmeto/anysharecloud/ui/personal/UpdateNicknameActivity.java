/*
 * Lets the user change the stored nickname. The layout, injection and hidden loading overlay are
 * set up in initView. initData reads the token id, user id and current "username" preference and
 * wires the clear icon to the text. updateUserName validates the trimmed input and sends it
 * through EACPClient.updateUserName with the token and user id; success stores the new name and
 * finishes with isChange true, and failure shows the mapped error in tv_hint. Every other exit
 * goes through setResultIntentData(false), and onDestroy stops the client's rename request.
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
 * 修改昵称
 */

public class UpdateNicknameActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.iv_delete_icon)
    private ImageView iv_delete_icon;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;

    @ViewInject(R.id.et_update_nickname)
    private EditText et_update_nickname;

    /**
     * Session values read once in initData and passed unchanged with every rename request.
     */
    private String tokenId;
    private String userid;
    /**
     * Created in initData and set to null in onDestroy.
     */
    private EACPClient eaClient;
    /**
     * Nickname stored when the screen opened, or "" if none; updateUserName compares against it to
     * detect an unchanged name.
     */
    private String userName;

    private LoadingPage mLoadingPage;

    /**
     * Bound by ViewUtils.inject in initView to the three listed ids; it dispatches back, submit
     * and clear.
     */
    @OnClick({R.id.ll_left_icon, R.id.ll_right_icon, R.id.iv_delete_icon})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_left_icon:
                setResultIntentData(false);
                break;
            case R.id.ll_right_icon:
                updateUserName();
                break;
            case R.id.iv_delete_icon:
                // Clearing the field triggers the watcher, which hides the clear icon.
                et_update_nickname.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.activity_updatenickname,
                null);
        // Must run before initLoadingPage and initData, which use the injected fl_content,
        // tv_title and edit field.
        ViewUtils.inject(this, view);
        initLoadingPage();
        return view;
    }

    /**
     * Attaches the overlay root to fl_content and closes it straight away, so it is hidden until a
     * request starts.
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
        tv_title.setText(ValuesUtil.getString(R.string.personal_ui_update_name, mContext));
        tokenId = SharedPreference.getTokenId(mContext);
        userid = SharedPreference.getUserId(mContext);
        eaClient = new EACPClient(mContext);
        // The empty default makes a missing preference start with an empty field and a hidden
        // clear icon.
        userName = SharedPreference.getString("username", "", mContext);

        if (!TextUtils.isEmpty(userName)) {
            et_update_nickname.setText(userName);
            // Places the cursor at the end of the prefilled name.
            et_update_nickname.setSelection(userName.length());
            iv_delete_icon.setVisibility(View.VISIBLE);
        } else {
            iv_delete_icon.setVisibility(View.INVISIBLE);
        }

        et_update_nickname.addTextChangedListener(new TextWatcher() {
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
                // Shows the clear icon only while the field has text, and avoids setting a
                // visibility the icon already has.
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
        // The null check covers onDestroy running before initData has created the client.
        if (eaClient != null) {
            eaClient.stopUpdateName();
        }
        eaClient = null;
        userName = null;
    }

    @Override
    public void onBackPressed() {
        setResultIntentData(false);
    }

    /**
     * 修改昵称
     */
    public void updateUserName() {
        // The "" prefix converts the Editable to a String, and trim drops leading and trailing
        // spaces before any check.
        final String newUserName = ("" + et_update_nickname.getText()).trim();
        // The unchanged check comes first. With no stored name and an empty field, both are "", so
        // the screen shows the success toast and closes instead of showing the empty-name hint.
        if (userName.equals(newUserName)) {
            Toast.makeText(mContext, ValuesUtil.getString(R.string.personal_ui_update_name_success, mContext), Toast.LENGTH_SHORT).show();
            setResultIntentData(false);
        } else if (TextUtils.isEmpty(newUserName)) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_name_not_empty, mContext));
        } else if (StringUtil.getStrBytes(newUserName) > 30) {
            tv_hint.setText(ValuesUtil.getString(R.string.personal_ui_name_error, mContext));
        } else {
            // Shows the overlay, hides the keyboard and clears the old hint before sending.
            mLoadingPage.showLoadingPage();
            SystemUtil.hideInputMethodManager(et_update_nickname,mContext);
            tv_hint.setText("");
            eaClient.updateUserName(tokenId, userid, newUserName,
                    new EACPClient.IUpdateUserNameCallBack() {

                        @Override
                        public void updateUserNameSuccess(String userName) {
                            mLoadingPage.closeLoadingPage();
                            SharedPreference.putString(
                                    "username", newUserName,
                                    mContext);
                            Toast.makeText(mContext, ValuesUtil.getString(R.string.personal_ui_update_name_success, mContext), Toast.LENGTH_SHORT).show();
                            setResultIntentData(true);
                        }

                        @Override
                        public void updateUserNameFailure(ErrorInfo errorInfo) {
                            mLoadingPage.closeLoadingPage();
                            // Maps the server code to a string resource; an errorCode of N reads
                            // "NRJ_ERROR_CODE_N".
                            String errormsg = ValuesUtil
                                    .getString(ResourceIdGetUtil.getStringId(mContext,"NRJ_ERROR_CODE_" + errorInfo.errorCode),mContext);
                            tv_hint.setText(errormsg);
                        }

                    });
        }
    }

    /**
     * Common exit: closes the loading popup, hides the keyboard, returns code 444 with the
     * isChange extra, finishes, then runs the back animation. Only a successful rename passes
     * true.
     */
    private void setResultIntentData(boolean isChange) {
        closeLoadingPopupWindow();
        SystemUtil.hideInputMethodManager(et_update_nickname,mContext);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isChange", isChange);
        setResult(444, intent);
        UpdateNicknameActivity.this.finish();
        backActivityAnimation();
    }
}
