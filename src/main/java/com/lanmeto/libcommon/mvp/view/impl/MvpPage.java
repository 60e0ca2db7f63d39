/*
 * Wires MVP during construction: after storing the activity, it takes the subclass's presenter
 * and, if that is non-null, attaches the subclass's view to it. This runs inside the superclass
 * constructor, so bindPresenter and bindView see subclass fields not yet initialized; initView is
 * not called here.
 */
package com.lanmeto.libcommon.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanmeto.libcommon.mvp.presenter.MvpPresenter;
import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * 逻辑控制层layout根布局抽象类
 */
public abstract class MvpPage<P extends MvpPresenter<V>,V extends MvpView> {

    public Activity mActivity;
    public Context mContext;
    private P presenter;

    //传入Activity，创建时绑定presenter和view
    public MvpPage(Activity activity) {
        this.mActivity = activity;
        mContext=mActivity;
        setPresenterView();

    }

    public void setPresenterView(){
        presenter=bindPresenter();
        if (presenter!=null){
            presenter.attachView(bindView());}
    }
    public abstract P bindPresenter();
    public abstract V bindView();

    /**
     * 初始化各个子类的布局
     */
    public abstract View initView();

}
