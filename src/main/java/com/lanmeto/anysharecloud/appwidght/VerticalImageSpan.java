/*
 * An ImageSpan that places its drawable against the font's ascent and descent instead of the
 * baseline. getTop sets the image's top edge, getSize widens the line metrics to fit, and draw
 * translates the canvas to the same spot. Subclasses change only getTop.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片span（drawable需先setBounds）
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect r = getDrawable().getBounds();
		if (fm != null) {
			// The line keeps the text's height and grows only when the image is taller.
			paint.getFontMetricsInt(fm);
			int top = getTop(fm, r.height());
			fm.ascent = fm.top = Math.min(fm.ascent, top);
			fm.descent = fm.bottom = Math.max(fm.descent, top + r.height());
		}
		// The advance width is the bounds' right edge, so a non-zero left inset adds to it.
		return r.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// y is the baseline; subtracting bounds.top cancels any offset the drawable's own bounds
		// carry.
		canvas.translate(x, y + getTop(paint.getFontMetricsInt(), d.getBounds().height()) - d.getBounds().top);
		d.draw(canvas);
		canvas.restore();
	}

	/** 图片顶边相对基线的位置：居中于文字 */
	protected int getTop(Paint.FontMetricsInt fm, int height) {
		// For example, ascent -30, descent 8 and image height 20 give (-30 + 8 - 20) / 2 = -21, so
		// the image spans -21 to -1, centred on the text's middle at -11.
		return (fm.ascent + fm.descent - height) / 2;
	}
}
