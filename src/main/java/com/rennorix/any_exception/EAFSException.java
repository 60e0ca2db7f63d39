/*
 * Adds an integer code to the xUtils BaseException while keeping the message and cause
 * constructors. Only the four constructors that take an int set the code; every other constructor
 * leaves it at its default 0, which getExceptionCode then returns.
 */
package com.rennorix.any_exception;

import com.lidroid.xutils.exception.BaseException;

/**
 * 云内容平台Exception
 * 
 */
public class EAFSException extends BaseException {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public EAFSException() {
	}

	public EAFSException(String detailMessage) {
		super(detailMessage);
	}

	public EAFSException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EAFSException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Sets just the code, with no message or cause.
	 */
	public EAFSException(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public EAFSException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public EAFSException(int exceptionCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.exceptionCode = exceptionCode;
	}

	public EAFSException(int exceptionCode, Throwable throwable) {
		super(throwable);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

}
