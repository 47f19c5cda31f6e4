/*
 * Policy result type for return invoices, whose only override supplies a new ReturnInvoiceBase as
 * its data object.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ReturnInvoiceBase;

public class ReturnInvoiceSalesPolicyResult extends DrataNoPolicyResult {

	@Override
	public AbstractDocument newDrataNoPolicyResultDataObj() {
		return new ReturnInvoiceBase();
	}
}
