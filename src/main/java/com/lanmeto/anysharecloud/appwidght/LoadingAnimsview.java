/*
 * A fully white view with a red arc spinning at its centre. One ValueAnimator sweeps from 0 to 360
 * degrees every second, forever; it stores the angle and invalidates, and onDraw draws a
 * 270-degree arc starting at that angle. The spin starts in the constructor; stopRotate and
 * stopAnim are the two ways to end it.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 文档加载动画：白色底上居中一段转动的圆弧，创建后即开始转动。
 * stopRotate() 停止转动并淡出，淡出结束后回调 OnAnimatorEndListner.animEnd()；
 * stopAnim() 立即停止所有动画，不回调。
 */
public class LoadingAnimsview extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final ValueAnimator mRotate = ValueAnimator.ofFloat(0, 360);
	private float mAngle;
	private OnAnimatorEndListner mListener;

	public interface OnAnimatorEndListner {
		void animEnd();
	}

	public LoadingAnimsview(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 3 dp, for example 9 px on a density-3 screen.
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFFEB0013);
		mRotate.setDuration(1000);
		mRotate.setRepeatCount(ValueAnimator.INFINITE);
		mRotate.setInterpolator(new LinearInterpolator());
		mRotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the new angle, and invalidate makes onDraw use it.
				mAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mRotate.start();
	}

	public void setOnAnimatorEndListner(OnAnimatorEndListner listener) {
		mListener = listener;
	}

	/** 文档转换完成：停止转动，淡出后回调animEnd() */
	public void stopRotate() {
		// Cancelling freezes the arc at its last angle while the view fades.
		mRotate.cancel();
		// Fades the whole view over 300 ms. withEndAction runs only if the fade completes.
		animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.animEnd();
				}
			}
		});
	}

	/** 立即停止全部动画（被取消的淡出不会回调） */
	public void stopAnim() {
		mRotate.cancel();
		// This also cancels a fade started by stopRotate, leaving the view at whatever alpha it
		// had reached.
		animate().cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// The radius is 20 dp, for example 60 px at density 3, so the view needs at least 40 dp
		// plus the stroke to show the whole arc.
		float r = 20 * getResources().getDisplayMetrics().density;
		mOval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		// The fixed 270-degree sweep leaves a 90-degree gap that turns with mAngle.
		canvas.drawArc(mOval, mAngle, 270, false, mPaint);
	}
}
