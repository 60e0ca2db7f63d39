/*
 * Overlay page that covers its host area while data loads. It has a loading panel with a spinning
 * CircularRing and optional text, and an error panel whose icon or text asks for a reload.
 * showLoadPage and showErrorPage switch the root view and both panels, and start or stop the ring
 * animation with them. Clicks on the error views are passed to the caller's
 * OnReloadingClickListner. initData makes the root consume touches, so while the overlay is
 * visible the views behind it get none.
 */
package com.lanmeto.anysharecloud.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.customView.CircularRing;
import com.lanmeto.anysharecloud.base.view.BasePage;

/**
 * 数据加载动画父类（页面内加载）
 */
public class LoadingPage extends BasePage implements View.OnClickListener {

    private LinearLayout ll_loading_page;//加载页面
    /**
     * Spinner inside ll_loading_page; its animation is started and stopped together with the
     * panel's visibility.
     */
    private CircularRing circularring;
    private TextView tv_loading_text;
    private LinearLayout ll_error_page;//点击重新请求数据
    private ImageView iv_error_icon;
    private TextView tv_error_text;
    /**
     * Stays null until setOnReloadingListner is called; while it is null, taps on the error views
     * do nothing.
     */
    private OnReloadingClickListner onReloadingClickListner; //错误页面重新加载监听

    public LoadingPage(Activity activity) {
        super(activity);
    }

    /**
     * Shows the root with the loading panel, starts the ring and hides any error panel.
     */
    public void showLoadingPage() {
        showLoadPage(true);
    }

    /**
     * Hides the whole overlay and stops the ring; the loading panel itself is left VISIBLE inside
     * the now invisible root.
     */
    public void closeLoadingPage() {
        showLoadPage(false);
    }

    /**
     * 点击重新加载数据
     */
    @Override
    public void onClick(View v) {
        // The error icon and the error text both go to the same callback, which receives the view
        // that was tapped.
        switch (v.getId()) {
            case R.id.iv_error_icon:
            case R.id.tv_error_text:
                if (onReloadingClickListner != null) {
                    onReloadingClickListner.onReloadingClick(v);
                }
                break;
        }
    }

    @Override
    public View initView() {
        // Inflates page_loading with no parent; the caller attaches the returned root, as
        // PersonalPage does by adding it to a FrameLayout.
        View view = View.inflate(mContext, R.layout.page_loading, null);
        ll_loading_page = (LinearLayout) view.findViewById(R.id.ll_loading_page);
        circularring = (CircularRing) view.findViewById(R.id.circularring);
        tv_loading_text = (TextView) view.findViewById(R.id.tv_loading_text);
        ll_error_page = (LinearLayout) view.findViewById(R.id.ll_error_page);
        iv_error_icon = (ImageView) view.findViewById(R.id.iv_error_icon);
        tv_error_text = (TextView) view.findViewById(R.id.tv_error_text);
        // Only the two error views get click listeners.
        iv_error_icon.setOnClickListener(this);
        tv_error_text.setOnClickListener(this);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        // Returning true consumes every touch on the root, so touches do not pass to views beneath
        // the overlay.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 数据的显示逻辑
     */
    private void showLoadPage(boolean isShowPage) {
        // Each visibility check skips the setVisibility call when the root already has the wanted
        // state.
        if (isShowPage) {
            if (mRootView.getVisibility() != View.VISIBLE) {
                mRootView.setVisibility(View.VISIBLE);
            }
            ll_loading_page.setVisibility(View.VISIBLE);
            circularring.startAnim();
        } else {
            if (mRootView.getVisibility() != View.INVISIBLE) {
                mRootView.setVisibility(View.INVISIBLE);
            }
            ll_loading_page.setVisibility(View.VISIBLE);
            circularring.stopAnim();
        }
        // Runs in both branches, so after a show or a close the error panel is always INVISIBLE.
        if (ll_error_page.getVisibility() != View.INVISIBLE) {
            ll_error_page.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置loadingPage页面颜色
     * color Color类的成员，比如Colow.Blue
     */
    public void setBackGroundColor(int color) {
        // Colors the root, which lies behind both the loading and the error panel.
        mRootView.setBackgroundColor(color);
    }

    /**
     * 是否显示loadingPage中文字
     */
    public void showLoadingText(boolean showLoadingText) {
        // GONE rather than INVISIBLE, so the hidden text takes no layout space.
        if (showLoadingText) {
            tv_loading_text.setVisibility(View.VISIBLE);
        } else {
            tv_loading_text.setVisibility(View.GONE);
        }
    }

    /**
     * 设置loadingPage中文字内容
     */
    public void setLoadingText(String loadingtext) {
        tv_loading_text.setText(loadingtext);
    }

    /**
     * 错误页面的显示和消失
     *
     * @param isShowPage true错误界面显示，false错误界面关闭
     */
    public void showErrorPage(boolean isShowPage) {
        // Showing the error panel also reveals the root and hides the loading panel; the ring is
        // stopped only when that panel was not already INVISIBLE.
        if (isShowPage) { //显示页面
            if (mRootView.getVisibility() != View.VISIBLE) {
                mRootView.setVisibility(View.VISIBLE);
            }
            if (ll_loading_page.getVisibility() != View.INVISIBLE) {
                ll_loading_page.setVisibility(View.INVISIBLE);
                circularring.stopAnim();
            }

            ll_error_page.setVisibility(View.VISIBLE);

        } else {//查看加载页面

            // Closing the error panel sets the loading panel back to VISIBLE and then hides the
            // root, giving the same visibility state that closeLoadingPage leaves.
            if (ll_loading_page.getVisibility() != View.VISIBLE) {
                ll_loading_page.setVisibility(View.VISIBLE);
                circularring.stopAnim();
            }

            ll_error_page.setVisibility(View.INVISIBLE);
            if (mRootView.getVisibility() != View.INVISIBLE) {
                mRootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置error页面颜色
     * color Color类的成员，比如Colow.Blue
     */
    public void setErrorPageBackGroundColor(int color) {
        // Colors only the error panel, whereas setBackGroundColor colors the whole root.
        ll_error_page.setBackgroundColor(color);
    }

    /**
     * 设置error页面中文字内容
     */
    public void setErrorText(String loadingtext) {
        tv_error_text.setText(loadingtext);
    }

    /**
     * 错误页面重新加载的点击事件的回调
     */
    public interface OnReloadingClickListner {
        /**
         * view is the error icon or error text that was tapped.
         */
        public void onReloadingClick(View view);
    }

    /**
     * 由调用者设置错误界面重新加载数据的点击事件
     * onReloadingListner重新加载数据接口
     */
    public void setOnReloadingListner(OnReloadingClickListner onReloadingClickListner) {
        // Replaces any earlier listener; passing null turns reload clicks off.
        this.onReloadingClickListner = onReloadingClickListner;
    }
}
