/*
 * A share board popup that sends the content of a ShareInfo to a social platform, by mail, or to
 * the clipboard. Each constructor stores the ShareInfo and context and then runs iniView, which
 * inflates the layout, configures the popup and binds every button it finds to onClick. onClick
 * maps the pressed button to beginShare, sendMail or copyUrl and then closes the board. Showing
 * the board dims the host window to 0.3 and dismissing resets it to 1.0, so mContext must be an
 * Activity; platform sharing runs only when it is MainActivity.
 */
package com.lanmeto.anysharecloud.popupwindow.appthirdshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.popupwindow.BasePopupWindow;
import com.lanmeto.anysharecloud.popupwindow.appthirdshare.bean.ShareInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.libcommon.util.StringUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class AppSharePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private View view;
    private UMImage shareImage;
    public static final int VIEW_BOTTOM = 1006; // UI底部
    public static final int VIEW_TOP = 1007; // UI顶部
    public static final int SCREEN_CENTER = Gravity.CENTER;
    public static final int SCREEN_BOTTON = Gravity.BOTTOM;
    public static final int SCREEN_TOP = Gravity.TOP;
    private ShareInfo shareInfo = null;
    /**
     * Default layout; the three-argument constructor replaces it with the caller's layout, and
     * setClickListner tolerates buttons missing from that layout.
     */
    private int layoutId = R.layout.custom_shareboard;


    public AppSharePopupWindow(ShareInfo shareInfo, Context mContext) {
        super();
        this.shareInfo = shareInfo;
        this.mContext = mContext;
        this.iniView();
    }


    /**
     * layoutId must be assigned before iniView runs, because iniView inflates it.
     */
    public AppSharePopupWindow(ShareInfo shareInfo, Context mContext, int layoutId) {
        super();
        this.shareInfo = shareInfo;
        this.layoutId = layoutId;
        this.mContext = mContext;
        this.iniView();
    }


    @Override
    public void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(this.layoutId, null);
        this.setContentView(this.view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // Android versions.
        this.setBackgroundDrawable(new ColorDrawable());
        // Dimming happens in showAtLocation, once the board shows; the dismiss listener resets it
        // to 1.0.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                AppSharePopupWindow.this.setAlpha(1.0F);
                AppSharePopupWindow.this.setBackColor(1.0F);
            }
        });
        this.initShareContentAndOnclick();
    }

    /**
     * Returns this for chaining; with isCustomAnimation false, the animationStyle argument is
     * ignored and the built-in board animation is used.
     */
    public AppSharePopupWindow setAnimation(boolean isCustomAnimation, int animationStyle) {
        if (!isCustomAnimation) {
            this.setAnimationStyle(R.style.ShareBoardPopupAnimation);
        } else {
            this.setAnimationStyle(animationStyle);
        }

        return this;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after super so the dimming starts only once the board is shown; every show method
        // in this class goes through this override.
        setAlpha(0.3f);
        setBackColor(0.3f);
    }

    @Override
    public void showDialog(View view) {
        // A call made while the board is already visible is skipped.
        if (!this.isShowing()) {
            this.showAtLocation(view, SCREEN_CENTER, 0, 0);
        }

    }

    /**
     * Accepts any Gravity value, for example SCREEN_BOTTON to place the board at the bottom edge
     * of the screen.
     */
    public void showDialogForGrayvity(View view, int gravity) {
        if (!this.isShowing()) {
            this.showAtLocation(view, gravity, 0, 0);
        }

    }

    /**
     * Only VIEW_BOTTOM leads to a show call; any other viewPosition leaves the board hidden.
     */
    public void showDialogForView(View view, int viewPosition) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (!this.isShowing()) {
            if (viewPosition == VIEW_BOTTOM) {
                // With NO_GRAVITY the offsets are absolute screen coordinates: a 50x40 anchor at
                // (100, 200) puts the board's top-left corner at (150, 240), the anchor's
                // bottom-right corner.
                this.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] + view.getHeight());
            }
        }
    }

    @Override
    public void closeDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }

    }

    private void initShareContentAndOnclick() {
        //设置分享内容
        shareInfo.shareTitle = TextUtils.isEmpty(shareInfo.shareTitle) ? ValuesUtil.getString(R.string.collection_read_share_from_nrj, mContext) : shareInfo.shareTitle;
        // Empty titles and descriptions, on this line and the one above, are replaced by string
        // resources; the defaults are written into the caller's ShareInfo object and stay there.
        shareInfo.shareDesc = TextUtils.isEmpty(shareInfo.shareDesc) ? ValuesUtil.getString(R.string.collection_read_no_desc, mContext) : shareInfo.shareDesc;

        View view_share_circle = this.view.findViewById(R.id.view_share_circle);
        View view_share_weixin = this.view.findViewById(R.id.view_share_weixin);
        View view_share_qqkj = this.view.findViewById(R.id.view_share_qqkj);
        View view_share_qq = this.view.findViewById(R.id.view_share_qq);
        View view_share_sina = this.view.findViewById(R.id.view_share_sina);
        View view_share_email = this.view.findViewById(R.id.view_share_email);
        View view_share_copy_url = this.view.findViewById(R.id.view_share_copy_url);
        View view_cancel_share = this.view.findViewById(R.id.view_cancel_share);

        this.setClickListner(view_share_circle);
        this.setClickListner(view_share_weixin);
        this.setClickListner(view_share_qqkj);
        this.setClickListner(view_share_qq);
        this.setClickListner(view_share_sina);
        this.setClickListner(view_share_email);
        this.setClickListner(view_share_copy_url);
        this.setClickListner(view_cancel_share);

        //邮件
        this.setClickListner(view_share_email);

    }

    /**
     * Null views are skipped, so a custom layout may leave out any button.
     */
    private void setClickListner(View v) {
        if (null != v) {
            v.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Each action runs before closeDialog, and the dismiss listener set in iniView then
        // restores the window brightness.
        switch (v.getId()) {
            case R.id.view_share_weixin://微信好友
                beginShare(SHARE_MEDIA.WEIXIN);
                this.closeDialog();
                break;

            case R.id.view_share_circle://微信朋友圈
                beginShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                this.closeDialog();
                break;

            case R.id.view_share_sina://新浪微博
                beginShare(SHARE_MEDIA.SINA);
                this.closeDialog();
                break;
            case R.id.view_share_qqkj://qq空间
                beginShare(SHARE_MEDIA.QZONE);
                this.closeDialog();
                break;
            case R.id.view_share_qq://qq
                beginShare(SHARE_MEDIA.QQ);
                this.closeDialog();
                break;
            case R.id.view_share_email://邮件
                sendMail();
                this.closeDialog();
                break;
            case R.id.view_share_copy_url://复制外链
                copyUrl();
                this.closeDialog();
                break;
            case R.id.view_cancel_share:
                this.closeDialog();
                break;
            default:
                break;
        }

    }

    private void sendMail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        String subject = shareInfo.shareTitle;
        // Description and link are joined with no separator, so a description D and URL U become
        // the single string DU.
        String desc = shareInfo.shareDesc + shareInfo.shareUrl;
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, desc);
        email = Intent.createChooser(email, "请选择邮件发送内容");
        // The cast requires an Activity context; 1001 is the request code the activity will
        // receive in onActivityResult.
        Activity act = (Activity) mContext;
        act.startActivityForResult(email, 1001);
    }

    //复制外链
    private void copyUrl() {
        //复制外链上剪切板
        SystemUtil.setClipboarManagerData(mContext, shareInfo.shareDesc + shareInfo.shareUrl);
        // The copied text is the same description-plus-URL string that sendMail uses as the mail
        // body.
        Toast.makeText(mContext, "文件外链复制成功，可以黏贴到您想要的地方!", Toast.LENGTH_SHORT).show();
    }

    private void beginShare(SHARE_MEDIA share_media) {
        // resorceImage 0 falls back to logo_icon. An empty imageUrl always uses the resource
        // image. For SINA the URL is used only when StringUtil.isSuffixImageUrl accepts it, and
        // the resource image otherwise. Every other platform uses the URL as given.
        int resourceId = shareInfo.resorceImage == 0 ? R.drawable.logo_icon : shareInfo.resorceImage;
        if (TextUtils.isEmpty(shareInfo.imageUrl)) {
            shareImage = new UMImage(mContext, resourceId);//资源文件
        } else {
            if (share_media == SHARE_MEDIA.SINA) {
                if (StringUtil.isSuffixImageUrl(shareInfo.imageUrl)) {
                    shareImage = new UMImage(mContext, shareInfo.imageUrl);//网络图片
                } else {
                    shareImage = new UMImage(mContext, resourceId);//资源文件
                }
            } else {
                shareImage = new UMImage(mContext, shareInfo.imageUrl);//网络图片
            }
        }
        // The link and title are set on the image as well as on the ShareAction below.
        shareImage.setTargetUrl(shareInfo.shareUrl);
        shareImage.setTitle(shareInfo.shareTitle);

        // Sharing starts only from a MainActivity context; from any other activity the board just
        // closes without sharing.
        if ((BaseActivity) mContext instanceof MainActivity) {
            shareImage.setTitle(shareInfo.shareTitle);
            new ShareAction((MainActivity) mContext).setPlatform(share_media).setCallback(umShareListener)
                    .withTitle(shareInfo.shareTitle)
                    .withText(shareInfo.shareDesc)
                    .withTargetUrl(shareInfo.shareUrl)
                    .withMedia(shareImage).share();
        }
    }

    /**
     * Only a successful share shows a toast; errors and cancellations show nothing.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, ValuesUtil.getString(R.string.collection_read_share_success, mContext), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

    };

}
