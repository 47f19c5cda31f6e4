/*
 * Prints the sales invoices balance status report. getPrintData puts the REPORT_DATA list from the
 * intent into an ExtraItemsB. It then sets a header document from the stock service as meta, with
 * the corporation logo stored on it through setBackup. The overrides give the 4-inch and 2-inch
 * layouts.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Document2;
import app.model2.Entity2;

import app.ledger.ExtraItemsB;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

import android.util.Log;

import app.service.StockService;

import app.sales.ServiceLocator;

public class PrintSalesInvoicesBalanceStatusReportActivity extends
		ReportPrintActivity {

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_sales_invoices_balance_status_report;
	}

	@Override
	public Entity2 getPrintData() {
		@SuppressWarnings("unchecked")
		List reportData = (List) getIntent()
				.getSerializableExtra("REPORT_DATA");
		ExtraItemsB extraItems = new ExtraItemsB();
		extraItems.setItems(reportData);
		Document2 header = null;
		// Errors are logged, so the header may be null; if getDocument returns null,
		// setItems throws.
		try {
			StockService stockService = ServiceLocator.getStockService();
			header = stockService.getDocument();
			header.setBackup(stockService
					.loadCorporationLogo());
		} catch (BusinessException e) {
			Log.e("PrintSalesInvoicesBalanceStatusReportActivity",
					"Could not load stock settings for report header", e);
		}
		extraItems.setMeta(header);
		return extraItems;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_sales_invoices_balance_status_report_cons;
	}

}
