/*
 * The sales assignment variant of DrataNoPolicyResult, whose only change is building a
 * LegacyDocument as its data object.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.LegacyDocument;

public class SalesAssignmentPolicyResult extends DrataNoPolicyResult {

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.DrataNoPolicyResult#newDrataNoPolicyResultDataObj()
	 */
	@Override
	public AbstractDocument newDrataNoPolicyResultDataObj() {
		return new LegacyDocument();
	}
}
