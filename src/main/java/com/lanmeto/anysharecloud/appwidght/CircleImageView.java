/*
 * Draws whatever ImageView would draw into an offscreen layer, then erases every pixel outside the
 * largest centred circle that fits the view. Any drawable and scaleType therefore end up circular.
 * The mask path and paint are built once and reused on every draw.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把ImageView原本绘制的内容（任何drawable、任何scaleType）裁成圆形
 */
public class CircleImageView extends ImageView {
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMask = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mMask.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// DST_OUT erases from this offscreen layer; without it the mask would also cut into
		// whatever lies beneath the view.
		int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// The inverse-filled circle covers everything outside it, which DST_OUT then erases.
		mMask.reset();
		// For example, a 200x120 view gets a circle centred at (100, 60) with radius 60.
		mMask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mMask, mMaskPaint);
		// Compositing the layer back shows only the circular part.
		canvas.restoreToCount(layer);
	}
}
