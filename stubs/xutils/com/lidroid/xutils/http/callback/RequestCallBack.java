/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Callbacks of a request, all called on the main thread. */
public abstract class RequestCallBack<T> {

	/**
	 * Unlike xUtils, this stub has no onCancelled(), so a cancelled request is never reported.
	 */
	public void onStart() {
	}

	/** Progress of the request body (isUploading) or of a download. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
