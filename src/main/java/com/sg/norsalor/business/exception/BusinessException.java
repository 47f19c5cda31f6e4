/*
 * Carries a user-facing error as string resource ids, optional format arguments per id and an
 * optional free-text message, alongside the cause chain. getMessages resolves the ids against a
 * Context. getFullMessage joins them and, if no text results, falls back to a DataBaseException
 * direct cause. getCauseMessages gathers detail from nested DataBaseExceptions. Constructors
 * taking a cause also log through XmlLogger; those taking only ids do not.
 */
package com.sg.norsalor.business.exception;

import app.logging.XmlLogger;

import android.content.Context;

import com.sg.norsalor.dao.dal.exception.DataBaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessException extends Exception {

	private static final long serialVersionUID = -5243574517998382262L;

	private List<Integer> errorCodes = new ArrayList<Integer>();

	/**
	 * Keyed by id, so an id listed twice in errorCodes is formatted with the same arguments each
	 * time.
	 */
	private Map<Integer, Object[]> formatArgs = new HashMap<Integer, Object[]>();

	private String message;

	public BusinessException(Throwable cause) {
		super(cause);
		XmlLogger.getLogger().logError("", null, this);
	}


	public String getCauseMessages(Context context) {
		String notFullMessage = "";
		// Walks down while the next cause is a DataBaseException and stops at the first that is
		// not; a non-empty result starts with a newline.
		Throwable notFullCause = this;
		while (notFullCause.getCause() != null
				&& notFullCause.getCause() instanceof DataBaseException) {
			notFullCause = notFullCause.getCause();
			String mes = ((DataBaseException) notFullCause)
					.buildMessage(context);
			if (mes != null && !mes.isEmpty()) {
				notFullMessage += "\n";
				notFullMessage += mes;
			}
		}
		return notFullMessage;
	}

    public String getFullMessage(Context context) {
        List<String> mes = this.getMessages(context);
        String str = String.join(System.lineSeparator(), mes);
        if (str.isEmpty() && this.getCause() != null
                && this.getCause() instanceof DataBaseException) {
            str = ((DataBaseException) this.getCause())
                    .resolveMessage(context);
        }
        return str;
    }

	/** What an error report shows: the messages as its title and the database details below them. */
	public String getTitle(Context context) {
		return getFullMessage(context);
	}

	public String getSubtitle(Context context) {
		return getCauseMessages(context);
	}

	public List<Integer> getErrorCodes() {
		return errorCodes;
	}

	public List<Integer> getError() {
		return errorCodes;
	}

	/** The first message id: the one an exception made from a single id carries. */
	public int getErrorCode() {
		// Throws IndexOutOfBoundsException on an empty list, as after the constructors taking a
		// cause or a message string.
		return errorCodes.get(0);
	}

	/** The text a dialog shows for this error: the messages, or the database detail. */
	public String getErrorMessage(Context context) {
		return getFullMessage(context);
	}

	public String getUserMessage(Context context) {
		return getFullMessage(context);
	}

	public String getDisplayMessage(Context context) {
		return getFullMessage(context);
	}

	public String getMessage(Context context) {
		return getFullMessage(context);
	}

	public List<String> getMessages(Context context) {
		List<String> messages = new ArrayList<String>();
		for (Integer id : errorCodes) {
			if (formatArgs.containsKey(id)) {
				String message = String.format(context.getString(id),
						formatArgs.get(id));
				messages.add(message);
			} else {
				messages.add(context.getString(id));
			}
		}
		if (message != null && message.length() > 0) {
			messages.add(message);
		}
		return messages;
	}

	public BusinessException(int msgStrId) {
		super();
		this.errorCodes.add(msgStrId);
	}

	public BusinessException(int msgStrId, Object[] formatArgs) {
		super();
		this.errorCodes.add(msgStrId);
		this.formatArgs.put(msgStrId, formatArgs);
	}

	public BusinessException(int msgStrId, Throwable throwable) {
		super(throwable);
		this.errorCodes.add(msgStrId);
		XmlLogger.getLogger().logError("", null, this);
	}

	public BusinessException(String message, Throwable throwable) {
		super(throwable);
		this.message = message;
		XmlLogger.getLogger().logError("", null, this);
	}

	public BusinessException(List<Integer> errorCodes) {
		super();
		// Keeps the caller's list itself, so later changes to it show up here.
		this.errorCodes = errorCodes;
	}

}
