package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceFlow;

import app.service.DocumentService;
import app.service.SalesService2;

import app.sales.ServiceLocator;

/**
 * Print screen of a cold definitive sales invoice, opened by ColdDefinitiveSalesInvoiceFlow
 * with the invoice id in SALES_DOC_ID.
 */
public class PrintColdDefinitiveSalesInvoiceActivity extends PrintInvoiceActivity {

	public PrintColdDefinitiveSalesInvoiceActivity() {
		super();
		this.reportRepository = new ColdDefinitiveSalesInvoiceFlow();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getColdDefinitiveInvoiceService();
	}

	@Override
	public Entity2 getPrintData() {
		Long invoiceId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		SalesService2 service = ServiceLocator.getColdDefinitiveInvoiceService();

		ExtendedRecord document = null;

		try {
			document = service.findSalesSummary(invoiceId);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

}
