// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
// There is no third-party sign-in service: every request answers through onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
	private static UMShareAPI sInstance;

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, ACTION_GET_PROFILE, listener);
	}

	/** Nothing to revoke: answers with an error as well. */
	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, ACTION_DELETE, listener);
	}

	/**
	 * Empty, whereas Umeng passes the result on to the platform's sign-in or share flow; no
	 * request here ever waits for one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void fail(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, action, new IllegalStateException("third-party sign-in unavailable"));
			}
		});
	}
}
