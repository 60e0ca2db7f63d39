/*
 * Keeps one process-wide Toast and, for each message, inflates a new icon-and-text layout into it
 * and shows it at the requested gravity. Showing through the shared instance lets a new message
 * replace the one on screen.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;

/**
 * 土司工具类（单例模型）
 */
public class CustomViewToast {

	private static Toast t;

	/**
	 * Synchronized so that concurrent first calls create only one Toast; the first caller's
	 * context is the one kept.
	 */
	public synchronized static Toast getInstance(Context context) {
		if (t == null) {
			t = new Toast(context);
		}
		return t;
	}

	/**
	 * 居中位置的土司提示
	 * 
	 * @param context
	 * @param message
	 * @param imgId
	 */
	public static void toastCenter(Context context, String message, int imgId) {
		toast(context, message, imgId, Gravity.CENTER);
	}

	/**
	 * 自定义位置的土司提示
	 * 
	 * @param context
	 * @param text
	 * @param imgId
	 * @param gravity
	 */
	public static void toast(Context context, String text, int imgId,
			int gravity) {
		// This local variable hides the static field of the same name but holds the same shared
		// instance.
		Toast 	t = CustomViewToast.getInstance(context);
		View v = View.inflate(context, R.layout.item_selft_image_oast, null);
		t.setView(v);
		ImageView iv_toast_icon = (ImageView) v
				.findViewById(R.id.iv_toast_icon);
		TextView tv_toast_text = (TextView) v.findViewById(R.id.tv_toast_text);

		iv_toast_icon.setImageResource(imgId);
		tv_toast_text.setText(TextUtils.isEmpty(text) ? "" : text);
		t.setDuration(Toast.LENGTH_SHORT);
		// The x and y offsets of zero place the toast exactly at the given gravity.
		t.setGravity(gravity, 0, 0);
		t.show();
	}
}
