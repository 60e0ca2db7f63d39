/*
 * Reuses RoundProgressBar's drawing with progress fixed at 25, so the arc covers 90 degrees, and
 * spins it by animating mStartAngle from 0 to 360 each second. mAnimator doubles as the running
 * flag: startAnim does nothing while it is set, and stopAnim cancels and clears it.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.lanmeto.anysharecloud.appwidght.RoundProgressBar;

/**
 * 加载中的旋转圆环：四分之一圆弧绕底环转动，startAnim/stopAnim可重复调用
 */
public class CircularRing extends RoundProgressBar {
	private ValueAnimator mAnimator;

	public CircularRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		setProgress(25);
	}

	public void startAnim() {
		if (mAnimator != null) {
			return;
		}
		mAnimator = ValueAnimator.ofFloat(0, 360);
		mAnimator.setDuration(1000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame moves the arc's start and redraws.
				mStartAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	public void stopAnim() {
		if (mAnimator != null) {
			mAnimator.cancel();
			// Clearing the field lets the next startAnim build a new animator; the arc stays where
			// it stopped.
			mAnimator = null;
		}
	}
}
