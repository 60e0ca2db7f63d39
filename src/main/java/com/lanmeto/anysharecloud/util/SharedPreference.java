/*
 * Reads and writes the app's settings in one private SharedPreferences file. There are fixed
 * accessors for the sign-in token and user id, and generic typed getters and setters for any key.
 * All keys share the one file, so a generic key must not reuse "tokenid" or "userid".
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储（一个私有的SharedPreferences文件）
 */
public class SharedPreference {

	private static final String FILE_NAME = "anysharecloud_config";
	private static final String KEY_TOKEN = "tokenid";
	private static final String KEY_USERID = "userid";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 登录token，未保存时为"" */
	public static String getTokenId(Context context) {
		return get(context).getString(KEY_TOKEN, "");
	}

	/**
	 * apply updates the in-memory values at once, so a get right after returns the new value; the
	 * write to disk happens in the background and no result is reported.
	 */
	public static void setTokenId(Context context, String tokenId) {
		get(context).edit().putString(KEY_TOKEN, tokenId).apply();
	}

	/** 用户id，未保存时为"" */
	public static String getUserId(Context context) {
		return get(context).getString(KEY_USERID, "");
	}

	public static void setUserId(Context context, String userId) {
		get(context).edit().putString(KEY_USERID, userId).apply();
	}

	public static String getString(String key, String defValue, Context context) {
		return get(context).getString(key, defValue);
	}

	public static void putString(String key, String value, Context context) {
		get(context).edit().putString(key, value).apply();
	}

	/**
	 * Like the other generic getters, takes the key first and the context last; the default is
	 * returned when the key was never stored.
	 */
	public static boolean getBoolean(String key, boolean defValue, Context context) {
		return get(context).getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		get(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int defValue, Context context) {
		return get(context).getInt(key, defValue);
	}

	public static void putInt(String key, int value, Context context) {
		get(context).edit().putInt(key, value).apply();
	}
}
