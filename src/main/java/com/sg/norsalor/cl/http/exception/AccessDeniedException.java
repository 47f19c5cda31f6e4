/*
 * Checked exception that only carries an integer error code, set at construction and read back
 * through getErrorCode.
 */
package com.sg.norsalor.cl.http.exception;

public class AccessDeniedException extends Exception {

	private static final long serialVersionUID = -1563523131717905731L;

	private int errorCode;

	public AccessDeniedException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
