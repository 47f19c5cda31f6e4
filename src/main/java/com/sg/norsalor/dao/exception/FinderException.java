/*
 * Both constructors fix the resource to the finder-method string. resolveMessage instead formats
 * the finder-statement string with the entity name only.
 */
package com.sg.norsalor.dao.exception;

import android.content.Context;

import com.sg.norsalor.R;

public class FinderException extends DAOException {

	private static final long serialVersionUID = 4256562765785980943L;

	/**
	 * This form carries no key or fields, so buildMessage returns an empty string for it.
	 */
	public FinderException(Throwable cause, String entityName) {
		super(cause, R.string.exception_perform_finder_method, entityName);
	}

	@Override
	public String resolveMessage(Context context) {
		return String.format(context.getString(R.string.exception_statement_finder),
				getEntityName());
	}

	public FinderException(final Throwable cause, final String entityName,
			final String[] fieldNames, final Object[] fieldValues) {
		super(cause, R.string.exception_perform_finder_method, entityName,
				fieldNames, fieldValues);
	}
}
