/*
 * Fetches a string resource by id and turns id 0 or a failed lookup into "", so a 0 from
 * ResourceIdGetUtil.getStringId yields empty text.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源值获取
 */
public class ValuesUtil {

	/**
	 * Returns "" for id 0 or an id that is not a string, instead of throwing.
	 */
	public static String getString(int resId, Context context) {
		if (resId == 0) {
			return "";
		}
		try {
			return context.getResources().getString(resId);
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}
}
