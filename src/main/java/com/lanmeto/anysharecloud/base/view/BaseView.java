package com.lanmeto.anysharecloud.base.view;

import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * View的基类
 */
public interface BaseView extends MvpView {

}
