/*
 * Shows a custom-layout Toast through one shared view and one shared Toast kept in static fields,
 * and schedules a cancel on a shared Handler after a delay given in milliseconds.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;

/**
 * 自定义土司
 */
public class CustomToast {

	private static Toast toast;
	/**
	 * new Handler() binds to the Looper of the thread that loads the class, so the class must
	 * first be used on a thread that has one, such as the main thread.
	 */
	private static Handler handler = new Handler();
	private static View v;
	public final static int LENGTH_SHORT = 1000;
	public final static int LENGTH_LONG = 3000;

	private static Runnable runnable = new Runnable() {

		@Override
		public void run() {
			toast.cancel();
		}
	};

	public static void makeText(Context mContext, String text, int showLength) {
		handler.removeCallbacks(runnable);
		// The view and Toast are created once with the first caller's context and reused after
		// that.
		if (v == null) {
			v = View.inflate(mContext, R.layout.item_selftoast_textview, null);
		}
		TextView textview = (TextView) v.findViewById(R.id.tv_toast_text);
		textview.setText(TextUtils.isEmpty(text) ? "" : text);
		// The delayed cancel is only posted when the Toast is first created; on later calls the
		// removeCallbacks above clears any pending cancel and no new one is posted.
		if (toast == null) {
			toast = new Toast(mContext);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_SHORT);
			handler.postDelayed(runnable, showLength);
		}
		toast.show();
	}

	public static void makeText(Context mContext, int text, int showLength) {
		String s = mContext.getResources().getString(text);
		makeText(mContext, s, showLength);
	}
}
