/*
 * Keeps the Context given at construction in mContext for subclasses and adds nothing else to
 * MvpBaseModel.
 */
package com.lanmeto.anysharecloud.base.model;

import android.content.Context;

import com.lanmeto.libcommon.mvp.model.impl.MvpBaseModel;

/**
 * Model基类
 */
public class BaseModel extends MvpBaseModel {

	protected Context mContext;

	public BaseModel(Context context) {
		mContext = context;
	}
}
