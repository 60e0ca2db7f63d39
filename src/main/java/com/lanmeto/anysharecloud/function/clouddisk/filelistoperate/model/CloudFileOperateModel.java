/*
 * Empty model for the cloud file operate screen; the constructor only passes the context to
 * BaseModel.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.model;

import android.content.Context;

import com.lanmeto.anysharecloud.base.model.BaseModel;

public class CloudFileOperateModel extends BaseModel {

	public CloudFileOperateModel(Context context) {
		super(context);
	}
}
