package com.lanmeto.libcommon.mvp.view;

/**
* 模块view的顶层接口标志 
*
*/
public interface MvpView {
}
