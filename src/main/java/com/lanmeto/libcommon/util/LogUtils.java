/*
 * Sends info logs to Log.i only while the DEBUG switch is true; with it false, nothing is logged.
 */
package com.lanmeto.libcommon.util;

import android.util.Log;

/**
 * 日志，发布版本不输出
 */
public class LogUtils {

	/** Switch on only for debugging; callers may pass values that must not reach release logs. */
	private static final boolean DEBUG = false;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
}
