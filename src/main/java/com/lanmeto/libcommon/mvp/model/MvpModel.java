package com.lanmeto.libcommon.mvp.model;

//该模块的顶层接口代表数据层的基本操作，只是一个标志接口
public interface MvpModel {
}
