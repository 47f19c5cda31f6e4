/*
 * Checked exception that keeps its own message, an error code and an optional sub-code. getMessage
 * returns the stored message instead of the Throwable one, and the message-only constructor leaves
 * the error code at 0.
 */
package com.sg.norsalor.cl.http.exception;

public class ServerBizException extends Exception {
	private static final long serialVersionUID = 2846679687300442503L;
	private int errorCode;
	/**
	 * -1 means no sub-code. Only the three-argument constructor changes it, and getSubCode boxes
	 * it into an Integer.
	 */
	private int subCode = -1;
	private String message;

	public ServerBizException(int errorCode, String msg) {
		this.errorCode = errorCode;
		this.message = msg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Integer getSubCode() {
		return subCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public ServerBizException(int errorCode, int subCode, String message) {
		this.errorCode = errorCode;
		this.subCode = subCode;
		this.message = message;
	}
	
	public ServerBizException(String message) {
		this.message = message;
	}
}
