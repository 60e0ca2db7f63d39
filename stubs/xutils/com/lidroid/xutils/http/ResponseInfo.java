/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.http;

/** Result of a successful request: the body text, or the File of a download. */
public final class ResponseInfo<T> {
	/**
	 * Unlike xUtils, the headers, reason phrase and content length of the answer are not kept
	 * here.
	 */
	public final T result;
	public final int statusCode;

	ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
