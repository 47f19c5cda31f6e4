/*
 * Prints the receipt report per receipt type. The REPORT_DATA list from the intent becomes the
 * items of an ExtraItemsE. A header document from the stock service, with the corporation logo set
 * through setBackup, becomes its meta. The two overrides give the 4-inch and 2-inch layouts.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Document2;
import app.model2.Entity2;

import app.ledger.ExtraItemsE;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

import android.util.Log;

import app.service.StockService;

import app.sales.ServiceLocator;

public class PrintReceiptReportPerReceiptTypeActivity extends ReportPrintActivity {

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_receipt_report_per_receipt_type;
	}

	@Override
	public Entity2 getPrintData() {
		@SuppressWarnings("unchecked")
		List reportData = (List) getIntent()
				.getSerializableExtra("REPORT_DATA");
		ExtraItemsE extraItems = new ExtraItemsE();
		extraItems.setItems(reportData);
		Document2 header = null;
		// Errors are logged, so the report can print without a header; a null result from
		// getStockSettings throws when setItems is called.
		try {
			StockService stockService = ServiceLocator.getStockService();
			header = stockService.getDocument();
			header.setBackup(stockService
					.loadCorporationLogo());
		} catch (BusinessException e) {
			Log.e("PrintReceiptReportPerReceiptTypeActivity",
					"Could not load stock settings for report header", e);
		}
		extraItems.setMeta(header);
		return extraItems;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_receipt_report_per_receipt_type_cons;
	}

}
