/*
 * A database exception subtype that only passes its cause and message resource id up to
 * DataBaseException.
 */
package com.sg.norsalor.dao.dal.exception;

public class SqlExcecutionException extends DataBaseException {
	private static final long serialVersionUID = 5629442901853302431L;

	public SqlExcecutionException(Throwable cause, int messageId) {
		super(cause, messageId);

	}

}
