/*
 * Policy result for hot sales invoices whose data object is always a new DefaultEntity.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.DefaultEntity;

public class HSIPolicyResult extends DrataNoPolicyResult {

	@Override
	public AbstractDocument newDrataNoPolicyResultDataObj() {
		return new DefaultEntity();
	}

}
