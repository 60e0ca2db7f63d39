/*
 * Gives the absolute path of the primary external storage root, as Environment reports it.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.os.Environment;

/**
 * 存储路径
 */
public class StorageUtil {

	/** 主外部存储根目录的绝对路径，末尾不带'/' */
	public static String getPrimaryStoragePath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
