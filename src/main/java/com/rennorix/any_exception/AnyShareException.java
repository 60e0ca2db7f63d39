/*
 * Exception carrying an error code, or a message with code -1, that can wrap itself in an Android
 * Message whose what is the code and whose obj is the exception itself.
 */
package com.rennorix.any_exception;

import android.os.Message;

public class AnyShareException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public String mErrorMsg = "";
	public int mErrorCode = 0;
	
	public AnyShareException(int errorCode){
		super("");
		this.mErrorCode = errorCode;
	}
	
	public AnyShareException(String errorMsg){
		super("");
		this.mErrorCode = -1;
		this.mErrorMsg = errorMsg;
	}
	
	public Message ToMessage(){
		Message msg = new Message();
		msg.what = mErrorCode;
		msg.obj = this;
		
		return msg;
	}
}
