/*
 * The three constructors only forward to TextView, so appearance and behaviour are exactly
 * TextView's plus the layout's attributes.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 视频播放时间（mm:ss）显示用的TextView，样式全部由布局决定
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
