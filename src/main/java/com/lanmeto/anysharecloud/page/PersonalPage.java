/*
 * Personal-info page shown over its fragment. It fills the account, nickname and email rows from
 * SharedPreference, shows the user's head icon through ImageLoader and opens editor activities for
 * the nickname, email and password. Tapping the head icon opens a bottom popup for picking a
 * gallery image or taking a photo; each activity is started through the PersonalFragment, and
 * getActivityResultData takes the results. It chains a pick or a capture into a crop, then saves
 * the cropped bitmap and uploads it with EACPClient while an embedded LoadingPage covers the page.
 * initView has to run before initData, which writes into the row views that initView finds.
 */
package com.lanmeto.anysharecloud.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CircleImageView;
import com.lanmeto.anysharecloud.appwidght.customView.SettingItemView;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BasePage;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.fragment.main.PersonalFragment;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.personal.UpdateEmailActivity;
import com.lanmeto.anysharecloud.ui.personal.UpdateNicknameActivity;
import com.lanmeto.anysharecloud.ui.personal.UpdatePasswordActivity;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人信息界面
 */
public class PersonalPage extends BasePage<BasePresenter<BaseView>, BaseView> implements View.OnClickListener {

    private LinearLayout ll_personal_back; //返回Fragment主界面
    private CircleImageView iv_page_user; //大图头像按钮

    private SettingItemView siv_setting_account; // 个人账号栏
    private SettingItemView siv_setting_nickname; //昵称栏
    private SettingItemView siv_setting_email;  //电子邮箱
    private SettingItemView siv_setting_changepwd; //修改密码

    /**
     * Built on the first tap on the head icon and reused for every later tap.
     */
    private PopupWindow mPopupWindow; //弹出选取图片popupwindow
    private FrameLayout fl_content; //加载动画容器
    private EACPClient mEACPClient;
    private ImageLoader mImageLoader;
    private SdcardFileUtil mSdCardUtil;            //SD文件操作工具类

    private String userid;
    /**
     * Set on the first initData and kept afterwards, so later calls reuse the same URL even if the
     * stored userid changes.
     */
    private String getHeadIconUrl = null;

    /**
     * Image chosen from the gallery or taken by the camera, handed to cropPhoto.
     */
    private Uri imageUri = null;

    /**
     * Both paths are resolved through SdcardFileUtil: head.jpg holds the cropped image that gets
     * uploaded, and takepicture.jpg is where the camera is told to write.
     */
    private static final String PHOTO_PATH = "/myHead/head.jpg"; //头像
    private static final String TAKEPHOTO_PATH = "/myHead/takepicture.jpg"; //自定义拍照头像位置

    /**
     * Overlay added over fl_content and shown while the head icon uploads.
     */
    private LoadingPage mLoadingPage;

    public PersonalPage(Activity activity, BaseFragment<BasePresenter<BaseView>, BaseView> fragment) {
        super(activity, fragment);
    }

    /**
     * 显示隐藏个人中心界面
     */
    public void showPersonalPage(boolean isShowPage) {
        mRootView.setVisibility(isShowPage ? View.VISIBLE : View.INVISIBLE);
    }

    public Boolean getPersonalPageVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Request codes 5501 (gallery), 5502 (camera) and 5503 (crop) form one chain: the first two
     * lead into cropPhoto, and the crop result is saved and uploaded. Any other code, such as 5504
     * to 5506 started from onClick, does nothing here.
     */
    public void getActivityResultData(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5501: //相册

                // The gallery branch checks only data, not resultCode; a cancelled pick that
                // returns null data is skipped.
                if (data != null) {
                    imageUri = data.getData();
                    cropPhoto(imageUri);
                }
                break;

            case 5502: //拍照
                // The capture intent carried EXTRA_OUTPUT, so the photo is read from the file, not
                // from data.
                if (resultCode == Activity.RESULT_OK) {
                    // If the camera left no file at TAKEPHOTO_PATH, the crop is not started.
                    File file = mSdCardUtil.getFile(TAKEPHOTO_PATH);
                    if (file.exists()){
                        imageUri = Uri.fromFile(file);
                        cropPhoto(imageUri);
                    }

                }
                break;
            case 5503://裁剪
                // Because cropPhoto sets return-data, the cropped bitmap comes back in the "data"
                // extra rather than as a file.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras(); // 读取Bundle
                    Bitmap bitmap = (Bitmap) extras.get("data"); // 将bundle转化为bitmap
                    if (bitmap != null) {
                        mLoadingPage.showLoadingPage();//显示动画视图
                        // The bitmap is written to PHOTO_PATH first, and the upload then reads
                        // that same file.
                        setPicToSDCard(bitmap); //保存到自己的文件空间
                        File uploadFile = mSdCardUtil.getFile(PHOTO_PATH);
                        // Each callback closes the loading overlay before it shows its toast.
                        mEACPClient.uploadHeadIcon(uploadFile, new EACPClient.OnUpdateHeadIconListener() {
                            @Override
                            public void OnUpdateHeadIconSuccess(String imgPath) {
                                mLoadingPage.closeLoadingPage();//关闭动画视图
                                CustomToast.makeText(
                                        mContext,
                                        R.string.upload_file_success,
                                        1000);
                                // Only a MainActivity host has its personal fragment refreshed;
                                // with any other host the user sees only the toast.
                                if (mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).getPersonalFragment().refreshShowData(true);
                                }
                            }

                            @Override
                            public void OnUpdateHeadIconFailure(ErrorInfo error) {
                                mLoadingPage.closeLoadingPage();//关闭动画视图
                                // The message is found by building a string resource name from the
                                // error code, e.g. an errorCode of 12 looks up NRJ_ERROR_CODE_12.
                                CustomToast.makeText(
                                        mContext,
                                        ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + error.errorCode),
                                        1000);
                            }
                        });
                    }
                } else {
                    // Also reached when the crop is cancelled, whose resultCode is not RESULT_OK.
                    CustomToast.makeText(
                            mContext,
                            R.string.upload_file_failure,
                            1000);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only hides this page; nothing on it is reset.
            case R.id.ll_personal_back:
                showPersonalPage(false);
                break;

            case R.id.iv_page_user: //点击大图头像
                // The popup is anchored at the bottom of the window, with the head icon as its
                // anchor view.
                showPopWindow(iv_page_user);
                break;

            case R.id.siv_setting_nickname: //设置名字

                //打开"修改昵称"界面
                Intent updateNicknameIntent = new Intent(mContext, UpdateNicknameActivity.class);
                ((PersonalFragment) mFragment).startActivityForResult(updateNicknameIntent, 5504);
                ((MainActivity) mActivity).openActivityAnimation();
                break;

            case R.id.siv_setting_email: // 设置邮箱

                //打开"修改电子邮箱"界面
                Intent updateEmailIntent = new Intent(mContext, UpdateEmailActivity.class);
                ((PersonalFragment) mFragment).startActivityForResult(updateEmailIntent, 5505);
                ((MainActivity) mActivity).openActivityAnimation();
                break;

            case R.id.siv_setting_changepwd:
                // Each editor is started through the fragment with its own request code, 5504,
                // 5505 or 5506; the casts require the fragment to be a PersonalFragment and the
                // host a MainActivity.
                Intent updatePasswordIntent = new Intent(mContext, UpdatePasswordActivity.class);
                ((PersonalFragment) mFragment).startActivityForResult(updatePasswordIntent, 5506);
                ((MainActivity) mActivity).openActivityAnimation();
                break;

        }
    }

    @Override
    public View initView() {
        // The account row hides its direction indicator and gets no click listener; the password
        // row hides its content text and shows only a title.
        View v = View.inflate(mContext, R.layout.page_personal, null);
        fl_content = (FrameLayout) v.findViewById(R.id.fl_content);
        ll_personal_back = (LinearLayout) v.findViewById(R.id.ll_personal_back);
        ll_personal_back.setOnClickListener(this);

        iv_page_user = (CircleImageView) v.findViewById(R.id.iv_page_user);   //大图头像
        siv_setting_account = (SettingItemView) v.findViewById(R.id.siv_setting_account);  //帐号
        siv_setting_account.setDirectionVisible(false);
        siv_setting_nickname = (SettingItemView) v.findViewById(R.id.siv_setting_nickname);//昵称设置
        siv_setting_email = (SettingItemView) v.findViewById(R.id.siv_setting_email);//邮箱
        siv_setting_changepwd = (SettingItemView) v.findViewById(R.id.siv_setting_changepwd);//密码修改
        siv_setting_changepwd.setContentVisible(false);

        siv_setting_account.setTitleText(ValuesUtil.getString(R.string.personal_ui_accout,mContext));
        siv_setting_nickname.setTitleText(ValuesUtil.getString(R.string.personal_ui_name,mContext));
        siv_setting_email.setTitleText(ValuesUtil.getString(R.string.personal_ui_email,mContext));
        siv_setting_changepwd.setTitleText(ValuesUtil.getString(R.string.personal_ui_update_pwd,mContext));

        iv_page_user.setOnClickListener(this);
        siv_setting_nickname.setOnClickListener(this);
        siv_setting_email.setOnClickListener(this);
        siv_setting_changepwd.setOnClickListener(this);

        // Created after fl_content is found, because the overlay is added into that container.
        initLoadingPage();
        return v;
    }

    private void initLoadingPage() {
        // Expects LoadingPage's views to be ready once it is constructed, since initData and
        // closeLoadingPage use them straight away.
        mLoadingPage = new LoadingPage(mActivity);
        mLoadingPage.initData();
        mLoadingPage.showLoadingText(false);  //不显示文字内容
        // Added as the last child of the FrameLayout, so it draws above earlier children.
        fl_content.addView(mLoadingPage.mRootView);
        mLoadingPage.closeLoadingPage(); //默认不显示

    }

    @Override
    public void initData() {
        // On later calls the existing helpers are kept; clearData nulls mEACPClient, so the next
        // initData builds a new client.
        mEACPClient = (mEACPClient == null) ? new EACPClient(mContext) : mEACPClient;
        mSdCardUtil = (mSdCardUtil == null) ? new SdcardFileUtil(mContext) : mSdCardUtil;
        mImageLoader = (mImageLoader == null) ? ImageLoader.getInstance() : mImageLoader;
        userid = SharedPreference.getUserId(mContext);
        // Missing preferences fall back to empty strings, which leaves the rows blank.
        String account = SharedPreference.getString("account", "", mContext);
        String email = SharedPreference.getString("useremail", "", mContext);
        String userName = SharedPreference.getString("username", "", mContext);

        siv_setting_account.setContentText(account);
        siv_setting_nickname.setContentText(userName);
        siv_setting_email.setContentText(email);

        getHeadIconUrl = (getHeadIconUrl == null) ? String.format("http://%s/%s/%s", Config.mDomainIp, "userface", userid + "_thumb.jpg") : getHeadIconUrl;
        mImageLoader.displayImage(getHeadIconUrl, iv_page_user);

        // Consumes every touch, so taps do not reach the fragment views behind this page.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void showPopWindow(View v) {
        // The popup and its three click listeners are built once and reused on every later show.
        if (null == mPopupWindow) {
            View contentView = View.inflate(mContext, R.layout.popup_update_header, null);
            TextView tvchoicePhoto = (TextView) contentView.findViewById(R.id.tv_choicePhoto);
            TextView tvtakephoto = (TextView) contentView.findViewById(R.id.tv_takephoto);
            TextView canlechoice = (TextView) contentView.findViewById(R.id.tv_cancel);
            tvchoicePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection the gallery is not opened and a toast is shown
                    // instead.
                    if (SystemUtil.hasInternetConnected(mContext)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((PersonalFragment) mFragment).startActivityForResult(intent, 5501);
                    } else {
                        CustomToast.makeText(
                                mContext,
                                R.string.error_NO_newWork,
                                1000);
                    }
                    // Every option dismisses the popup, and the dismiss listener then restores the
                    // window alpha.
                    mPopupWindow.dismiss();
                }
            });
            tvtakephoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The target file is created before the camera starts, and the camera is told
                    // through EXTRA_OUTPUT to write there; an IOException skips the launch, but
                    // the popup is still dismissed.
                    try {
                        // 将拍照的位置存入SD卡
                        File headFile = mSdCardUtil.creatSDFile(TAKEPHOTO_PATH);
                        if (SdcardFileUtil.isSDCardAvailable()) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
                            ((PersonalFragment) mFragment).startActivityForResult(
                                    intent,
                                    5502);
                        } else {
                            CustomToast.makeText(
                                    mContext,
                                    R.string.personal_ui_sdcard_cant_user,
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mPopupWindow.dismiss();
                }
            });
            canlechoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            // focusable is true, and together with the non-null background set next, this lets an
            // outside touch or back dismiss the popup.
            mPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPopupWindow.setTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.ShareBoardPopupAnimation);
        }
        // Dims the activity window to half opacity while the popup is shown; the dismiss listener
        // sets it back to 1.
        backgroundAlpha(0.5f);
        // Set again on every show, replacing the previous listener.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void backgroundAlpha(float bgAlpha) {
        // Requires mContext to be an Activity; the alpha applies to its whole window.
        Activity act = ((Activity) mContext);
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        act.getWindow().setAttributes(lp);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Asks an app that handles the CROP action for a square 300x300 JPEG returned inline
        // (return-data), which case 5503 then reads from the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        ((PersonalFragment) mFragment).startActivityForResult(intent, 5503);
    }

    /**
     * 保存图片到本地
     *
     * @param mBitmap
     */
    private void setPicToSDCard(Bitmap mBitmap) {
        // When the SD card is not available, nothing is written.
        if (SdcardFileUtil.isSDCardAvailable()) {
            FileOutputStream fos = null;
            try {
                File headFile = mSdCardUtil.creatSDFile(PHOTO_PATH);
                fos = new FileOutputStream(headFile);
                // Quality 100 is the highest JPEG quality; the finally block flushes and closes
                // the stream even when an IOException was thrown.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void clearData() {
        // Stops any running upload and drops the client; a later initData creates a new one.
        if (mEACPClient != null) {
            mEACPClient.stopUploadHeadIcon();
            mEACPClient = null;
        }
    }
}
