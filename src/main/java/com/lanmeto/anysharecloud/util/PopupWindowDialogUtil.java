/*
 * Builds a wrap-content popup from a caller-supplied layout that shows a rotating loading image
 * and optional text. getPopupwindow must run before init or closePopupWindowAnimation, because it
 * sets popupView, which they read. The caller shows and dismisses the returned window. The layout
 * must contain the views R.id.popuptext and R.id.loadingGif.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

public class PopupWindowDialogUtil {
	public View popupView = null;
	private PopupWindow mPopupWindow = null;
	private LayoutInflater inflater = null;
	private TextView poptext;
	private ImageView loadingGif;
	private Context context;
	public String str;
	public static final int SHOW_TEXTVIEW=1;//显示文本
    public static final int HIDE_TEXTVIEW=0;
	public PopupWindowDialogUtil(Context context) {
		this.context = context;
	}

	public PopupWindow getPopupwindow(int layoutId, String str, int with,
			int hight, int hasTextView) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(layoutId, null);
		// The constructor's focusable flag of true is overridden by setFocusable(false) below, so
		// the popup does not take input focus.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		this.str = str;
		init(hasTextView);
		return mPopupWindow;
	}

	public void init(final int hasTextView) {
		poptext = (TextView) popupView.findViewById(R.id.popuptext);
		loadingGif = (ImageView) popupView.findViewById(R.id.loadingGif);
		// Values of hasTextView other than SHOW_TEXTVIEW and HIDE_TEXTVIEW leave the text view as
		// the layout inflated it.
		if(hasTextView==SHOW_TEXTVIEW){
			poptext.setText(str);
			poptext.setVisibility(View.VISIBLE);
		}else if(hasTextView==HIDE_TEXTVIEW){
			poptext.setVisibility(View.GONE);
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.tip);
		// A linear interpolator keeps the rotation speed constant.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingGif.startAnimation(operatingAnim);
	}

	/**
	 * Stops only the animation; the popup stays on screen until the caller dismisses it.
	 */
	public void closePopupWindowAnimation() {
		loadingGif.clearAnimation();
	}
}
