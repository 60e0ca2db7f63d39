/*
 * An EditText whose right compound drawable is an icon shown only while the field is focused and
 * non-empty. Text changes and focus changes both recompute it through updateIcon, and a touch that
 * ends over the icon runs onIconClick. Subclasses swap the icon through getIconResId and the
 * action through onIconClick. getIconResId runs during the constructor, before subclass fields are
 * set.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示图标，点击图标清空内容
 */
public class AnContentEditText extends EditText {
	protected Drawable mIcon;

	public AnContentEditText(Context context) {
		this(context, null);
	}

	public AnContentEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AnContentEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIcon = getResources().getDrawable(getIconResId());
		int size = (int) getTextSize();
		// The bounds are square and as tall as the text size in px, so a 42 px text size gives a
		// 42x42 icon. setCompoundDrawables needs explicit bounds.
		mIcon.setBounds(0, 0, size, size);
		updateIcon();
	}

	protected int getIconResId() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	/** 点击右侧图标 */
	protected void onIconClick() {
		setText("");
	}

	protected void updateIcon() {
		// onTextChanged already runs inside the TextView constructor, before mIcon is set.
		if (mIcon == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		// Only slot 2 (right) changes; left, top and bottom drawables set elsewhere are kept.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mIcon : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 being non-null means the icon is showing. The hit test uses x only: with width
		// 300, right padding 12 and a 42 px icon, any ACTION_UP at x >= 246 counts.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mIcon.getBounds().width()) {
			onIconClick();
		}
		// The event still reaches EditText, so the tap also moves the cursor and focus as usual.
		return super.onTouchEvent(event);
	}
}
