/*
 * Checked exception holding one integer error code, fixed in the constructor and exposed by
 * getErrorCode.
 */
package com.sg.norsalor.cl.http.exception;

public class LoginException extends Exception {

	private static final long serialVersionUID = 2846679687300442503L;

	private int errorCode;

	public LoginException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
