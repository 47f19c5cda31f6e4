/*
 * Both constructors fix the message resource to the update-record string. buildMessage then shows
 * the entity with its key or fields, and resolveMessage returns the update-entity text formatted
 * with just the entity name.
 */
package com.sg.norsalor.dao.exception;

import app.model2.Identifiable;

import android.content.Context;

import com.sg.norsalor.R;

public class UpdateException extends DAOException {

	private static final long serialVersionUID = 2786181236734561237L;

	public UpdateException(Throwable cause, String entityName, Identifiable entityKey) {
		super(cause, R.string.exception_update_record, entityName, entityKey);
	}

	@Override
	public String resolveMessage(Context context) {
		return String.format(context.getString(R.string.exception_update_entity), getEntityName());
	}

	/**
	 * This is the field-based form: buildMessage lists each field value with its label instead of
	 * the key ids.
	 */
	public UpdateException(final Throwable cause, final String entityName, final String[] fieldNames, final Object[] fieldValues) {
		super(cause, R.string.exception_update_record, entityName, fieldNames, fieldValues);
	}

}
