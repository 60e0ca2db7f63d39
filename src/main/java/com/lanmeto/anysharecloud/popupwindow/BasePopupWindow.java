/*
 * Base for the app's popup windows: subclasses build their content in iniView and open and close
 * it through showDialog and closeDialog. It also offers shared helpers: dimming and fading the
 * host window while a popup is up, a loading popup kept in mPopupWindow, pause-on-scroll image
 * loading for a list, and hiding the soft keyboard. The window helpers cast mContext to Activity,
 * so a subclass must set it to an Activity before calling them.
 */
package com.lanmeto.anysharecloud.popupwindow;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseMyApplication;
import com.lanmeto.anysharecloud.util.PopupWindowDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Popupwindow基类
 */
public abstract class BasePopupWindow extends PopupWindow {
    public abstract void iniView();

    public abstract void showDialog(View view);

    public abstract void closeDialog();

    protected SharedPreferences preferences; // 共享变量
    protected BaseMyApplication myApplication; // 应用程序

    protected NotificationManager notificationManager;

    PopupWindowDialogUtil dialogUtil;
    protected ListView listview;
    protected Context mContext = null;
    protected ProgressDialog pg = null;
    protected PopupWindow mPopupWindow = null;
    //图片加载属性
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    /**
     * Both flags are read only when applyScrollListener builds its listener, so changes made
     * through the setters take effect on the next call.
     */
    protected boolean pauseOnScroll = true;
    protected boolean pauseOnFling = true;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    protected void applyScrollListener() {
        // The subclass must set listview first; the listener pauses ImageLoader while scrolling or
        // flinging, as the two flags choose.
        listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
    }

    public void setPauseOnScroll(boolean pauseOnScroll) {
        this.pauseOnScroll = pauseOnScroll;
    }

    public void setPauseOnFling(boolean pauseOnFling) {
        this.pauseOnFling = pauseOnFling;
    }

    /**
     * 弹出Popwindow时背后颜色变暗
     */
    public void setBackColor(float bg) {
        // bg is the dim amount, from 0 for no dimming to 1 for fully dark; FLAG_DIM_BEHIND is
        // added so that the amount is applied.
        Activity act = (Activity) mContext;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.dimAmount = bg;
        act.getWindow().setAttributes(lp);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setAlpha(float alpha) {
        Activity act = (Activity) mContext;
        WindowManager.LayoutParams params = act.getWindow().getAttributes();
        // 1.0 is fully opaque; AppSharePopupWindow sets 0.3 while the board shows and restores 1.0
        // on dismiss.
        params.alpha = alpha;
        act.getWindow().setAttributes(params);
    }

    /**
     * 弹出等待框
     */
    public void setPopupWindow(View view, String title, int direction) {
        // Any loading popup already showing is closed first, so mPopupWindow tracks at most one.
        closeLoadingPopupWindow();
        dialogUtil = new PopupWindowDialogUtil(mContext.getApplicationContext());
        mPopupWindow = dialogUtil.getPopupwindow(R.layout.progresspopupwindow, title, 0, 0, direction);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * 关闭PopupWindow
     */
    public void closeLoadingPopupWindow() {
        // setPopupWindow assigns dialogUtil together with mPopupWindow, so it is non-null here;
        // nulling the field makes a second call do nothing.
        if (mPopupWindow != null) {
            dialogUtil.closePopupWindowAnimation();
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * 关闭软件盘
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the popup's content view, so a content view must already be
        // set.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        }
    }
}
