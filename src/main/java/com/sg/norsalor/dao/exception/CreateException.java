/*
 * Both constructors fix the message resource to the create-record string. buildMessage then
 * reports the entity with its key or fields, and resolveMessage gives a shorter create-entity text
 * formatted with the entity name alone.
 */
package com.sg.norsalor.dao.exception;

import app.model2.Identifiable;

import android.content.Context;

import com.sg.norsalor.R;

public class CreateException extends DAOException {

	private static final long serialVersionUID = 8744780913456868668L;

	public CreateException(Throwable cause, String entityName, Identifiable entityKey) {
		super(cause, R.string.exception_create_record, entityName, entityKey);
	}

	@Override
	public String resolveMessage(Context context) {
		return String.format(context.getString(R.string.exception_create_entity), getEntityName());
	}

	/**
	 * This is the field-based form: buildMessage lists each field value with its label instead of
	 * the key ids.
	 */
	public CreateException(final Throwable cause, final String entityName, final String[] fieldNames,
			final Object[] fieldValues) {
		super(cause, R.string.exception_create_record, entityName, fieldNames, fieldValues);
	}

}
