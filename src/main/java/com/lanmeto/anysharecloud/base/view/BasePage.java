/*
 * Base for a page of views owned by an Activity and, optionally, a Fragment. Each constructor
 * builds the root view through initView and then calls setPresenterView. initData is an empty hook
 * that the constructors here do not call.
 */
package com.lanmeto.anysharecloud.base.view;

import android.app.Activity;
import android.view.View;

import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.libcommon.mvp.view.impl.MvpPage;

public abstract class BasePage<P extends BasePresenter<V>, V extends BaseView> extends MvpPage<P, V> {
    /**根布局*/
	public View mRootView;

	public BaseFragment<BasePresenter<BaseView>, BaseView> mFragment;

	@Override
	public P bindPresenter() {
		return null;
	}

	@Override
	public V bindView() {
		return null;
	}

	public BasePage(Activity activity) {
		super(activity);
		// initView runs inside the constructor, before the subclass's own field initializers, so
		// it must not rely on subclass fields.
		mRootView = initView();
		setPresenterView();
	}
	
	public BasePage(Activity activity,BaseFragment<BasePresenter<BaseView>, BaseView> fragment) {
		super(activity);
		// mFragment is assigned before initView so the subclass's initView can already use the
		// fragment.
		this.mFragment = fragment;
		mRootView = initView();
		setPresenterView();
	}

	/**
	 * 初始化界面,只能被继承该类的类实现
	 */
	@Override
	public abstract View initView();

	/**
	 * 初始化界面数据,可以被继承该类的类实现
	 */
	public void initData() {

	}
}
