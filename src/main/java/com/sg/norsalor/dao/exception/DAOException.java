/*
 * Records which entity failed, plus either its key or parallel arrays of field names and values,
 * and turns them into readable text. buildMessage formats the inherited resource pattern with the
 * entity name. It then appends, in parentheses, either every field value with its label or the
 * key's first and second ids, ending with a space and a newline. Subclasses pick the resource id
 * and override resolveMessage with a short entity-only text.
 */
package com.sg.norsalor.dao.exception;

import app.model2.Identifiable;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sg.norsalor.R;
import com.sg.norsalor.dao.dal.exception.DataBaseException;

public class DAOException extends DataBaseException {

	private static final long serialVersionUID = 6747654563217581L;

	private String entityName;
	private Object[] fieldValues;
	private String[] fieldNames;
	private Identifiable entityKey;

	public DAOException(Throwable cause, int messageId, String entityName) {
		super(cause, messageId);
		this.entityName = entityName;
	}

	/**
	 * Silences lint's check that a resource format string matches the arguments passed to
	 * String.format here.
	 */
	@SuppressLint("StringFormatMatches")
	@Override
	public String buildMessage(Context context) {
		StringBuilder messageBuilder = new StringBuilder();
		String messagePattern = context.getString(getResourceId());
		String fieldMessage = context.getString(R.string.field);

		// Fields take precedence over the key. With neither fields nor key set, the result is an
		// empty string.
		if (fieldNames != null && fieldValues != null) {

			messageBuilder.append(String.format(messagePattern, entityName));
			messageBuilder.append(" (");
			// The loop is bounded by fieldNames, so fieldValues must be at least as long or an
			// ArrayIndexOutOfBoundsException is thrown. Two names give two formatted value/label
			// pairs joined by ", ".
			for (int i = 0; i < fieldNames.length; i++) {
				messageBuilder.append(String.format(context.getString(R.string.tag_value_format), fieldValues[i], String.format(fieldMessage, fieldNames[i])));

				if (i < fieldNames.length - 1) {
					messageBuilder.append(", ");
				}
			}
			messageBuilder.append(") ");
			messageBuilder.append("\n");
		} else {

			if (entityKey != null) {
				messageBuilder.append(String.format(messagePattern, entityName));
				messageBuilder.append(" (");

				if (entityKey.getFirstId() != null) {
					messageBuilder.append(String.format(context.getString(R.string.tag_value_format), entityKey.getFirstId(), context.getString(R.string.id)));
				}

				// The separator is added only when both ids are present. A key holding only a
				// second id yields a single pair with no leading comma.
				if (entityKey.getSecondId() != null) {
					if (entityKey.getFirstId() != null)
						messageBuilder.append(", ");
					messageBuilder.append(String.format(context.getString(R.string.tag_value_format), entityKey.getSecondId(), context.getString(R.string.second_id)));

				}

				messageBuilder.append(") ");
				messageBuilder.append("\n");
			}
		}
		return messageBuilder.toString();
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public Object[] getFieldValues() {
		return fieldValues;
	}

	public String getEntityName() {
		return entityName;
	}

	/**
	 * Only the field and entity data are set here. entityKey stays null, so buildMessage takes the
	 * field branch.
	 */
	public DAOException(final Throwable cause, final int messageId, final String entityName, final String[] fieldNames,
			final Object[] fieldValues) {
		super(cause, messageId);
		this.entityName = entityName;
		this.fieldNames = fieldNames;
		this.fieldValues = fieldValues;
	}

	public DAOException(final Throwable cause, final int messageId, final String entityName,
			final Identifiable entityKey) {
		super(cause, messageId);
		this.entityName = entityName;
		this.entityKey = entityKey;
	}

}
