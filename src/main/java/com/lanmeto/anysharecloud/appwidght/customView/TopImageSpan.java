/*
 * Keeps VerticalImageSpan's sizing and drawing but puts the image's top at the font ascent, so the
 * image hangs from the top of the text.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.lanmeto.anysharecloud.appwidght.VerticalImageSpan;

/**
 * 与文字顶部对齐的图片span（如段末的后引号）
 */
public class TopImageSpan extends VerticalImageSpan {

	public TopImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	protected int getTop(Paint.FontMetricsInt fm, int height) {
		return fm.ascent;
	}
}
