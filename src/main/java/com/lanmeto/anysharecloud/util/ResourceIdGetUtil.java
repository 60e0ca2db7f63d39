/*
 * Looks up a string resource id by its name at run time, and uses the FALLBACK string's id when
 * the name is unknown.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;

/**
 * 按名称获取资源id
 */
public class ResourceIdGetUtil {

	/** Generic error text used when the server code has no string of its own. */
	private static final String FALLBACK = "NRJ_ERROR_CODE_100000";

	/**
	 * 字符串资源id；名称不存在时返回通用错误文字的id
	 */
	public static int getStringId(Context context, String resourceName) {
		int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
		// getIdentifier returns 0 for an unknown name. If FALLBACK is missing too, 0 is returned,
		// which ValuesUtil.getString turns into "".
		if (id == 0) {
			id = context.getResources().getIdentifier(FALLBACK, "string", context.getPackageName());
		}
		return id;
	}
}
