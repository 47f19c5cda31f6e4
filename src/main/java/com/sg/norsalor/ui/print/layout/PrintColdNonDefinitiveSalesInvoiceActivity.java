package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.valdevel.ColdNonDefinitiveInvoiceModule;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.CustomerService;
import app.service.DocumentService;

import app.sales.ServiceLocator;

/**
 * Print screen of a cold non-definitive sales invoice, opened by ColdNonDefinitiveInvoiceModule
 * with the invoice id in SALES_DOC_ID.
 */
public class PrintColdNonDefinitiveSalesInvoiceActivity extends PrintInvoiceActivity {

	public PrintColdNonDefinitiveSalesInvoiceActivity() {
		super();
		this.reportRepository = new ColdNonDefinitiveInvoiceModule();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getColdNonDefinitiveInvoiceService();
	}

	@Override
	public Entity2 getPrintData() {
		Long invoiceId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		CustomerService service = ServiceLocator.getColdNonDefinitiveInvoiceService();

		ExtendedRecord document = null;

		try {
			document = service.findInvoiceSummary(invoiceId);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

}
