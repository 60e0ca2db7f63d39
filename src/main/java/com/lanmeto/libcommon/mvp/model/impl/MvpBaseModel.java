package com.lanmeto.libcommon.mvp.model.impl;

import com.lanmeto.libcommon.mvp.model.MvpModel;

//该包下MvpModel的抽象实现类，各个模块具体的功能在继承的该类的各自模块Model中在实现
public abstract  class MvpBaseModel implements MvpModel{  
	
}
