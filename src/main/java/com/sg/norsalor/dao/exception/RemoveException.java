/*
 * Both constructors fix the message resource to the remove-record string. buildMessage then shows
 * the entity with its key or fields, and resolveMessage returns the remove-entity text formatted
 * with just the entity name.
 */
package com.sg.norsalor.dao.exception;

import app.model2.Identifiable;

import android.content.Context;

import com.sg.norsalor.R;

public class RemoveException extends DAOException {

	private static final long serialVersionUID = 3278678358734234254L;

	public RemoveException(Throwable cause, String entityName, Identifiable entityKey) {
		super(cause, R.string.exception_remove_record, entityName, entityKey);
	}

	@Override
	public String resolveMessage(Context context) {
		return String.format(context.getString(R.string.exception_remove_entity), getEntityName());
	}

	/**
	 * This is the field-based form: buildMessage lists each field value with its label instead of
	 * the key ids.
	 */
	public RemoveException(final Throwable cause, final String entityName, final String[] fieldNames, final Object[] fieldValues) {
		super(cause, R.string.exception_remove_record, entityName, fieldNames, fieldValues);
	}

}
