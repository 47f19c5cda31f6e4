/*
 * Business exception built with a null message, which leaves its error code at 0 and its sub-code
 * at -1.
 */
package com.sg.norsalor.cl.http.exception;

public class PersistenceException extends ServerBizException {

	private static final long serialVersionUID = -6791257321156795017L;

	protected PersistenceException() {
		super(null);
	}
}
