/*
 * Extends the xUtils BaseException with an integer code next to the usual message and cause
 * constructors. Constructors without a code leave it at 0, so getExceptionCode returns 0 unless
 * one of the four code-taking constructors was used.
 */
package com.rennorix.any_exception;

import com.lidroid.xutils.exception.BaseException;

/**
 * 云内容平台Exception
 * 
 */
public class EACPException extends BaseException {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public EACPException() {
	}

	public EACPException(String detailMessage) {
		super(detailMessage);
	}

	public EACPException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EACPException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Only the code is set here; message and cause are left unset.
	 */
	public EACPException(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public EACPException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public EACPException(int exceptionCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.exceptionCode = exceptionCode;
	}

	public EACPException(int exceptionCode, Throwable throwable) {
		super(throwable);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

}
