/*
 * Prints a return invoice. A ReturnInvoiceHandler2 is the report repository, and getReportService
 * returns the return-invoice service. getPrintData builds the print header for the SALES_DOC_ID
 * extra from that service.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;
import app.service.ClientService;

import app.sales.ServiceLocator;

import app.returninvoice.ReturnInvoiceHandler2;

public class PrintReturnInvoiceActivity extends PrintInvoiceActivity {

	public PrintReturnInvoiceActivity() {
		super();
		this.reportRepository = new ReturnInvoiceHandler2();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getReturnInvoiceService();
	}

	@Override
	public Entity2 getPrintData() {
		Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		ClientService gateway = ServiceLocator.getReturnInvoiceService();

		ExtendedRecord document = null;

		try {

			// A failure shows the error dialog and returns null; a missing extra yields -1.
			document = gateway.buildPrintHeader(deliveryId);

		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}
}
