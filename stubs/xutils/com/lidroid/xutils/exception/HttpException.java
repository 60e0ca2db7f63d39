/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.exception;

/** A failed request: an HTTP status with its body, or a transport error (code 0, no body). */
public class HttpException extends BaseException {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;
	private final String errorJSON;

	public HttpException(int exceptionCode, String detailMessage, String errorJSON) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
		this.errorJSON = errorJSON;
	}

	public HttpException(Throwable throwable) {
		super(throwable);
		exceptionCode = 0;
		errorJSON = null;
	}

	/** HTTP status of the answer, 0 when there was none. */
	public int getExceptionCode() {
		return exceptionCode;
	}

	/** Body of the non-2xx answer, null when there was no answer. */
	public String getErrorJSON() {
		return errorJSON;
	}
}
