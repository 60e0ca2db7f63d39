/*
 * Base class for presenters: it keeps the Context passed to the constructor, and getContext
 * returns that same object to subclasses and callers.
 */
package com.lanmeto.anysharecloud.base.presenter;

import android.content.Context;

import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.libcommon.mvp.presenter.impl.MvpBasePresenter;

/**
 * Presenter基类
 */
public class BasePresenter<V extends BaseView> extends MvpBasePresenter<V> {
    /**
     * Holds a reference to whatever Activity or Fragment context was supplied, so a presenter
     * lives no longer usefully than that screen.
     */
    protected Context mContext;
    /**
     * 构造函数必须传递Context,Activity或者Fragment
     */
    public BasePresenter(Context context) {
        super();
        mContext = context;
    }
    /**
     * 获取Context
     */
    public Context getContext() {
        return mContext;
    }
}
