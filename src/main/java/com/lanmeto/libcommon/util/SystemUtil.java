/*
 * Small Android helpers. The three network checks share getActiveNetwork and differ only in the
 * connection type they require. The keyboard helpers go through InputMethodManager, and the rest
 * read the version code, screen density and clipboard.
 */
package com.lanmeto.libcommon.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 系统相关：网络状态、软键盘、版本号、屏幕密度、剪贴板
 */
public class SystemUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give null, which every check treats as not
		// connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用的网络连接 */
	public static boolean hasInternetConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为wifi */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// isConnected is required as well, so a wifi network that is still connecting counts as
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前连接是否为移动网络 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 隐藏软键盘 */
	public static void hideInputMethodManager(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The edit text's window token picks which window loses the keyboard, so the view must
			// be attached to a window.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 弹出软键盘. Posted, because callers call it right after making the input visible.
	 */
	public static void showTheInputMethodManager(final EditText editText) {
		// Focus is requested first so that, when the posted task runs after the current message,
		// the field is the focused view that showSoftInput needs.
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, 0);
				}
			}
		});
	}

	/**
	 * 获取应用的versionCode，取不到时为0
	 */
	public static int getVersion(Context context) {
		try {
			// Flags 0 ask for no extra package data; only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 屏幕密度 */
	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 复制文本到剪贴板 */
	public static void setClipboarManagerData(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text goes in with a null label and replaces the current primary clip.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
