/*
 * Prints the sales invoice report per payment agreement. The REPORT_DATA list from the intent
 * becomes the items of an ExtraItemsA. The stock service's header document, with the corporation
 * logo set through setBackup, becomes its meta. The overrides give the 4-inch and 2-inch layouts.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Document2;
import app.model2.Entity2;

import app.ledger.ExtraItemsA;

import android.util.Log;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

import app.service.StockService;

import app.sales.ServiceLocator;

public class PrintSalesInvoiceReportPerPaymentAgreementActivity extends
		ReportPrintActivity {

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_sales_invoice_report_per_payment_agreement;
	}

	@Override
	public Entity2 getPrintData() {
		@SuppressWarnings("unchecked")
		List reportData = (List) getIntent()
				.getSerializableExtra("REPORT_DATA");
		ExtraItemsA extraItems = new ExtraItemsA();
		extraItems.setItems(reportData);
		Document2 header = null;
		// A business failure is logged and leaves the header null; a null settings result
		// throws on the next line.
		try {
			StockService stockService = ServiceLocator.getStockService();
			header = stockService.getDocument();
			header.setBackup(stockService
					.loadCorporationLogo());
		} catch (BusinessException e) {
			Log.e("PrintSalesInvoiceReport", "Could not load stock settings for the report header", e);
		}
		extraItems.setMeta(header);
		return extraItems;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_sales_invoice_report_per_payment_agreement_cons;
	}

}
