// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Answer of {@link ShareAction#share()}. */
public interface UMShareListener {

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
