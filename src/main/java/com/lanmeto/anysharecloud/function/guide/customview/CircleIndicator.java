/*
 * Draws one dot per page of the attached ViewPager's adapter. The width is measured in onMeasure
 * and the dots are painted in onDraw, both from the same 4 dp radius, and the current item's dot
 * gets the first colour. Callers attach the pager after its adapter is set, and call
 * setPageSelectedForCircleChange after each page change.
 */
package com.lanmeto.anysharecloud.function.guide.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页圆点指示器：每页一个圆点，当前页的圆点高亮
 */
public class CircleIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	/** 圆点个数取自viewPager的adapter，须先设置adapter */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// The dot count, and so the measured width, comes from the new pager, which is why a new
		// layout pass is requested.
		requestLayout();
		invalidate();
	}

	/** 页面切换后调用，按viewPager当前页重画 */
	public void setPageSelectedForCircleChange() {
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots are 2r wide with a 2r gap between them.
		int w = (int) (Math.max(0, getCount() * 4 - 2) * mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// The row is (4n-2)r wide and centred in the whole view width, and adding r gives the
		// first centre. With 3 dots, r = 8 px and a 100 px view, x = (100 - 80) / 2 + 8 = 18, so
		// the centres are 18, 50 and 82.
		float x = (getWidth() - (count * 4 - 2) * mRadius) / 2 + mRadius;
		float y = getHeight() / 2f;
		// With no pager or adapter the count is 0, so the loop body never runs and mViewPager is
		// not read.
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mViewPager.getCurrentItem() ? 0xFFEB0013 : 0xFFCCCCCC);
			canvas.drawCircle(x + i * 4 * mRadius, y, mRadius, mPaint);
		}
	}
}
