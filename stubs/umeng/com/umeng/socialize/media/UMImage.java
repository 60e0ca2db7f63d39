// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
// Image of a share; there is no share service, so nothing is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int drawableRes) {
	}

	public UMImage(Context context, String imageUrl) {
	}

	public void setTargetUrl(String url) {
	}

	public void setTitle(String title) {
	}
}
