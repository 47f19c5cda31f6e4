/*
 * A checked exception with no message or cause of its own.
 */
package com.sg.norsalor.common.persiandate;

public class ShamsiDateIllegalFormatException extends Exception {
	private static final long serialVersionUID = -8438467705121770819L;

	public ShamsiDateIllegalFormatException() {
		super();
	}
}
