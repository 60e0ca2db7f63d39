/*
 * Converts dp to pixels with the context's density, rounding by adding 0.5 before truncation.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;

/**
 * 界面尺寸换算
 */
public class UIUtils {

	/** dp转px，四舍五入 */
	public static int dip2px(Context context, int dp) {
		return (int) (dp * SystemUtil.getScale(context) + 0.5f);
	}
}
