/*
 * A checked exception that wraps a cause and keeps a string resource id. resolveMessage looks that
 * id up through a Context, and the subclasses use it to build longer messages.
 */
package com.sg.norsalor.dao.dal.exception;

import android.content.Context;

public class DataBaseException extends Exception {

	private static final long serialVersionUID = 5094286542681945331L;

	private int messageDetails;

	public DataBaseException(Throwable cause, int messageId) {
		super(cause);
		messageDetails = messageId;
	}

	/**
	 * This returns an empty string here. DAOException overrides it with an entity-specific text.
	 */
	public String buildMessage(Context context) {
		return "";
	}

	public String resolveMessage(Context context) {
		return "" + context.getString(messageDetails);
	}

	public int getResourceId() {
		return messageDetails;
	}
}
