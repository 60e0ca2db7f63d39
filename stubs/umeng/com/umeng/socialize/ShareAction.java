// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
// There is no share service: share() answers through onError on the main thread; the content is dropped.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public void share() {
		final SHARE_MEDIA platform = mPlatform;
		final UMShareListener listener = mListener;
		// With no callback set, nothing happens at all, whereas Umeng still opens the chosen
		// platform to share.
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, new IllegalStateException("share service unavailable"));
			}
		});
	}
}
