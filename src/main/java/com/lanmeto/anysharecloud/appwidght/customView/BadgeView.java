/*
 * A TextView styled as a rounded badge that attaches itself to its target lazily. The constructor
 * only styles it and leaves it hidden. The first show() moves the target into a new FrameLayout
 * placed where the target was, and adds the badge on top at the top-right corner. Later show() and
 * hide() calls only toggle visibility.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件右上角的圆角数字。第一次show()时把目标控件包进一个FrameLayout，角标叠在其上。
 */
public class BadgeView extends TextView {
	private final View mTarget;
	private final GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (16 * density));
		setMinHeight((int) (16 * density));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// 8 dp corners with a 16 dp minimum height make a one-digit badge a circle.
		mBackground.setCornerRadius(8 * density);
		mBackground.setColor(Color.RED);
		setBackgroundDrawable(mBackground);
		// Set up front so setBadgeMargin can cast them to FrameLayout params, and so the badge
		// keeps top-right gravity once it is added to the container.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);
	}

	/**
	 * 距目标控件右边和上边的距离（px）
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Only right and top margins matter because gravity is top-right.
		lp.setMargins(0, vertical, horizontal, 0);
		setLayoutParams(lp);
	}

	/**
	 * @param colorResId 颜色资源id（调用方传的是R.color.xxx）
	 */
	public void setBadgeBackgroundColor(int colorResId) {
		// The argument is a resource id and is resolved here, not a colour value.
		mBackground.setColor(getResources().getColor(colorResId));
	}

	public void show() {
		// No parent means the badge has not been attached yet. The target must already be inside a
		// ViewGroup, or the cast or the indexOfChild call fails.
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			FrameLayout container = new FrameLayout(getContext());
			// The target must leave its parent before it can join the container.
			parent.removeView(mTarget);
			// The container takes the target's old index and layout params, so the parent lays it
			// out as it did the target.
			parent.addView(container, index, mTarget.getLayoutParams());
			// Inside the container the target wraps its content, so the badge's position follows
			// the target's own size.
			container.addView(mTarget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// Added last so it draws above the target.
			container.addView(this);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
