/*
 * Reuses the clear-button field as a password box: the right icon becomes the view icon, and a tap
 * toggles masking instead of clearing.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * 密码输入框：默认隐藏密码，获得焦点且有内容时右侧显示图标，点击图标切换显示/隐藏密码
 */
public class AnContentEditTextPwd extends AnContentEditText {

	public AnContentEditTextPwd(Context context) {
		this(context, null);
	}

	public AnContentEditTextPwd(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AnContentEditTextPwd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set after super, so it overrides whatever the layout attributes gave, and the field
		// starts masked.
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	protected int getIconResId() {
		return android.R.drawable.ic_menu_view;
	}

	@Override
	protected void onIconClick() {
		// A null transformation means plain text; each tap flips between null and the password
		// mask.
		setTransformationMethod(getTransformationMethod() == null ? PasswordTransformationMethod.getInstance() : null);
		// Puts the cursor after the last character once the display has switched.
		setSelection(length());
	}
}
