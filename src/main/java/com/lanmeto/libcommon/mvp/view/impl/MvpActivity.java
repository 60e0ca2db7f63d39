/*
 * Activity base for MVP screens. Subclasses supply a presenter and a view; onCreate attaches them
 * and onDestroy detaches them, and the presenter is kept for the activity's lifetime.
 */
package com.lanmeto.libcommon.mvp.view.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanmeto.libcommon.mvp.presenter.MvpPresenter;
import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * 逻辑控制层Activity抽象类，创建时绑定presenter和view，销毁时解绑
 */
public abstract class MvpActivity<P extends MvpPresenter<V>, V extends MvpView> extends FragmentActivity {

	private P presenter;

	public abstract P bindPresenter();

	public abstract V bindView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attached here, so a subclass may use its presenter's view as soon as super.onCreate
		// returns. With a null presenter, bindView is never called.
		presenter = bindPresenter();
		if (presenter != null) {
			presenter.attachView(bindView());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching lets the presenter drop this screen, so for presenters built on
		// MvpBasePresenter a later getView returns null.
		if (presenter != null) {
			presenter.detachView();
		}
	}
}
