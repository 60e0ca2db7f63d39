/*
 * Base presenter that stores its view weakly between attachView and detachView. Subclasses reach
 * the view through getView.
 */
package com.lanmeto.libcommon.mvp.presenter.impl;

import com.lanmeto.libcommon.mvp.presenter.MvpPresenter;
import com.lanmeto.libcommon.mvp.view.MvpView;

import java.lang.ref.WeakReference;

//MvpPresenter的抽象实现类，以弱引用持有view，各模块的Presenter继承该类
public abstract class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

	private WeakReference<V> viewRef;

	/**
	 * Only stores the view: it may be called from a constructor before the view is fully built.
	 */
	@Override
	public void attachView(V view) {
		// The weak reference lets the view be collected even if detachView is never called;
		// passing null clears the binding.
		viewRef = view == null ? null : new WeakReference<V>(view);
	}

	@Override
	public void detachView() {
		viewRef = null;
	}

	/**
	 * 获取绑定的view，未绑定或已解绑时为null
	 */
	public V getView() {
		// Can also be null while attached, once the view has been collected, so callers check it
		// before use.
		return viewRef == null ? null : viewRef.get();
	}
}
