/*
 * A database exception subtype that only hands its cause and message resource id to
 * DataBaseException.
 */
package com.sg.norsalor.dao.dal.exception;

public class TransactionException extends DataBaseException {

	private static final long serialVersionUID = -6826284595403538772L;

	public TransactionException(Throwable cause, int messageId) {
		super(cause, messageId);
	}

}
