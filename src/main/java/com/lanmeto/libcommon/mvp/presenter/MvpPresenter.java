/*
 * Presenter contract pairing attachView, which MvpPage calls during construction, with detachView.
 */
package com.lanmeto.libcommon.mvp.presenter;

import com.lanmeto.libcommon.mvp.view.MvpView;

//模块控制接口顶层
public interface MvpPresenter<V extends MvpView> {  
    void attachView(V view);  
    void detachView();  
}
