/*
 * Draws a full track circle and then a progress arc over it with one paint, switching its colour
 * between the two draws. setProgress clamps and stores the value, then schedules a redraw. The arc
 * starts at mStartAngle, which subclasses may change.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按进度（0-100）画一段红色圆弧，从顶部顺时针开始
 */
public class RoundProgressBar extends View {
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/** 圆弧起始角度，子类可以转动它 */
	protected float mStartAngle = -90;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param progress 0-100，超出范围的取边界值；可在任意线程调用
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		// Using postInvalidate rather than invalidate is what lets this run from other threads.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The radius keeps half the stroke inside the padded box; 100x80 content with a 5 px
		// stroke gives r = (80 - 5) / 2 = 37.5.
		float r = (Math.min(w, h) - mPaint.getStrokeWidth()) / 2;
		float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFFEB0013);
		// 3.6 degrees per percent, so a progress of 25 gives a 90-degree arc.
		canvas.drawArc(mOval, mStartAngle, 3.6f * mProgress, false, mPaint);
	}
}
