/*
 * Prints an order. An OrderFeatureImpl is the report repository, and getReportService returns the
 * order service. getPrintData reads the summary total for the SALES_DOC_ID extra from the summary
 * repository, which is a separate locator entry from that service.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.order.OrderFeatureImpl;

import app.service.DocumentService;
import app.service.SummaryRepository;

import app.sales.ServiceLocator;

public class PrintOrderActivity extends PrintInvoiceActivity {

	public PrintOrderActivity() {
		super();
		this.reportRepository = new OrderFeatureImpl();
	}

	@Override
	public int getTitleRes() {
		return R.string.print_invoice_title;
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getOrderService();
	}

	@Override
	public Entity2 getPrintData() {
		Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		SummaryRepository gateway = ServiceLocator.getSummaryRepository();

		ExtendedRecord document = null;

		try {

			// PrintPricedOrderActivity uses findSummaryHeader at this point; this screen uses the
			// total variant.
			document = gateway
					.findSummaryTotal(deliveryId);

		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

}
