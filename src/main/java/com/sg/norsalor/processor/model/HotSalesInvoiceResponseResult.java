/*
 * Response result carrying a hot sales invoice; getDrataNo returns whatever setDoc stored, or null
 * before setDoc is called.
 */
package com.sg.norsalor.processor.model;

public class HotSalesInvoiceResponseResult extends DrataNoResponseResult {
	private static final long serialVersionUID = 4805469220206970647L;

	private HotSalesInvoice doc;

	@Override
	public ProductDrataNo getDrataNo() {
		return doc;
	}

	public void setDoc(HotSalesInvoice doc) {
		this.doc = doc;
	}

}
