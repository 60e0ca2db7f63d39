/*
 * Lazy loading needs both isPrepared, which is true from view creation until onDestroyView, and
 * the user-visible hint. The hint may arrive before or after the view exists, so both paths call
 * lazyLoad. hasLoadOnce is never set here; until a subclass sets it, OnLazyLoadData runs on every
 * qualifying trigger.
 */
package com.lanmeto.anysharecloud.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有Fragment的基类：创建视图时依次调用initView、initData，
 * 对用户可见且视图已创建时懒加载OnLazyLoadData，直到子类设置hasLoadOnce
 */
public abstract class BaseFragment<P extends BasePresenter<V>, V extends BaseView> extends com.lanmeto.libcommon.base.BaseFragment {

	/** 图片加载对象 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/** 视图是否已创建 */
	private boolean isPrepared;
	/** 懒加载是否已完成，完成后不再调用OnLazyLoadData */
	private boolean hasLoadOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initView();
		initData();
		// Set before lazyLoad so a fragment that is already visible loads now instead of waiting
		// for the next hint.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A hint that arrives while the view is gone is ignored; the next onCreateView tries
		// again.
		isPrepared = false;
	}

	private void lazyLoad() {
		if (isPrepared && getUserVisibleHint() && !hasLoadOnce) {
			OnLazyLoadData();
		}
	}

	public boolean isHasLoadOnce() {
		return hasLoadOnce;
	}

	public void setHasLoadOnce(boolean hasLoadOnce) {
		this.hasLoadOnce = hasLoadOnce;
	}

	/** 初始化界面，mActivity与mContext此时已可用 */
	protected abstract View initView();

	/** 初始化数据，每次创建视图时在initView之后调用 */
	protected abstract void initData();

	/** 懒加载数据 */
	protected abstract void OnLazyLoadData();
}
