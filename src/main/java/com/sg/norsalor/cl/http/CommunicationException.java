/*
 * Checked exception carrying an integer error code. The constructor that takes a cause also logs
 * the new exception through XmlLogger as it is built; the code-only constructor does not.
 */
package com.sg.norsalor.cl.http;

import app.logging.XmlLogger;

public class CommunicationException extends Exception {

	private static final long serialVersionUID = 4012907420992277768L;

	private int errorCode;

	public CommunicationException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public CommunicationException(int errorCode, Throwable ex) {
		super(ex);
		this.errorCode = errorCode;
		XmlLogger.getLogger().logError(
				"Communication Error", null, this);
	}
}
