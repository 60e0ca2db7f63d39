/*
 * Base for a screen section: each constructor stores the activity, which is also mContext, and an
 * optional fragment, then builds mRootView through the subclass's initView; initData is an empty
 * hook.
 */
package com.lanmeto.libcommon.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BasePage {

	public Activity mActivity;
	public View mRootView;// 当前页面布局对象
	public BaseFragment mFragment;
	public Context mContext;

	public BasePage(Activity activity) {
		this.mActivity = activity;
		mContext = mActivity;
		// initView runs inside this constructor, before the subclass's own field initializers have
		// run.
		mRootView = initView();// 页面初始化
	}

	public BasePage(Activity activity, BaseFragment fragment) {
		this.mActivity = activity;
		this.mFragment = fragment;
		mContext = mActivity;
		mRootView = initView();// 页面初始化
	}

	public abstract View initView();

	/**
	 * 初始化数据，联网获取数据，绑定数据等都可以在此
	 */
	public void initData() {

	}

}
