package com.sg.norsalor.processor.model;

/**
 * Response wrapper whose base class reads the document through getDrataNo; here it returns the
 * ReturnInvoice set through setDoc.
 */
public class ReturnInvoiceResponseResult extends DrataNoResponseResult {

	private static final long serialVersionUID = 7654623565265435435L;

	private ReturnInvoice doc;

	@Override
	public ProductDrataNo getDrataNo() {
		return doc;
	}

	public void setDoc(ReturnInvoice doc) {
		this.doc = doc;
	}

}
