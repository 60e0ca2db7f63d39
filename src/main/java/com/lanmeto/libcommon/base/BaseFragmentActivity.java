/*
 * Base activity that, in onCreate, hides the window title and stores this activity as mContext and
 * the shared ImageLoader instance; its two helpers apply slide transitions, one for opening a
 * screen and one for going back.
 */
package com.lanmeto.libcommon.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanmeto.libcommon.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragmentActivity extends FragmentActivity {
	public Context mContext;
	protected ImageLoader mImageLoader;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so subclasses have to set their
		// layout only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
	}

	public void openActivityAnimation() {
		overridePendingTransition(R.anim.slide_next_in, R.anim.slide_next_out);
	}

	public void backActivityAnimation() {
		overridePendingTransition(R.anim.slide_previous_in, R.anim.slide_previous_out);
	}


}
