/*
 * Shows an update page inflated from page_upgrade; showUpgradePage toggles it, and initData makes
 * its root absorb all touches.
 */
package com.lanmeto.anysharecloud.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BasePage;

/**
 * 版本更新页面
 */
public class UpgradePage extends BasePage {

    public UpgradePage(Activity mContext, BaseFragment mFragment) {
        super(mContext, mFragment);
    }

    /**
     * INVISIBLE keeps the page's layout space while it is hidden.
     */
    public void showUpgradePage(boolean isShowPage) {
        if (isShowPage) {
            mRootView.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.page_upgrade, null);


        return view;
    }

    @Override
    public void initData() {
        // Returning true consumes every touch, so nothing behind the visible page reacts.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
