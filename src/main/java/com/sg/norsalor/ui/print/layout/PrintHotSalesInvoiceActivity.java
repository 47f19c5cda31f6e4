/*
 * Prints a hot-sales invoice. A HotSalesInvoiceConfig is the report repository, and
 * getReportService returns the hot-sales invoice service. getPrintData loads the invoice summary
 * for the SALES_DOC_ID intent extra, and PrintInvoiceActivity supplies the layouts and the logo.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import dratano.items.HotSalesInvoiceConfig;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;
import app.service.ReportRepository;

import app.sales.ServiceLocator;

public class PrintHotSalesInvoiceActivity extends PrintInvoiceActivity {

	public PrintHotSalesInvoiceActivity() {
		super();
		this.reportRepository = new HotSalesInvoiceConfig();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getHotSalesInvoiceService();
	}

	@Override
	public Entity2 getPrintData() {
		// If the extra is missing the id is -1 and is still passed to the lookup; a
		// BusinessException shows a dialog and leaves the result null.
		Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		ReportRepository gateway = ServiceLocator.getHotSalesInvoiceService();

		ExtendedRecord document = null;

		try {

			document = gateway
					.findInvoiceSummary(deliveryId);

		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

}
