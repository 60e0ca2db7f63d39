/*
 * Converts dp to pixels; adding 0.5 before truncating rounds the result, so 3 dp at density 1.5
 * gives 5 px.
 */
package com.lanmeto.anysharecloud.util;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	/** dp转px，scale为屏幕密度（SystemUtil.getScale） */
	public static int dip2px(int dip, float scale) {
		return (int) (dip * scale + 0.5f);
	}
}
