/*
 * Prints the payment report per payment type. The REPORT_DATA list from the intent becomes the
 * items of an ExtraItemsD. The stock service's header document, with the corporation logo set
 * through setBackup, becomes its meta. The overrides give the 4-inch and 2-inch layouts.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Document2;
import app.model2.Entity2;

import app.ledger.ExtraItemsD;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

import android.util.Log;

import app.service.StockService;

import app.sales.ServiceLocator;

public class PrintPaymentReportPerPaymentTypeActivity extends ReportPrintActivity {

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_payment_report_per_payment_type;
	}

	@Override
	public Entity2 getPrintData() {
		@SuppressWarnings("unchecked")
		List reportData = (List) getIntent()
				.getSerializableExtra("REPORT_DATA");
		ExtraItemsD extraItems = new ExtraItemsD();
		extraItems.setItems(reportData);
		Document2 header = null;
		// Failures are logged and leave the header null; a null result from
		// getStockSettings throws on the next line.
		try {
			StockService stockService = ServiceLocator.getStockService();
			header = stockService.getDocument();
			header.setBackup(stockService
					.loadCorporationLogo());
		} catch (BusinessException e) {
			Log.e("PrintPaymentReport", "Could not load stock settings for the report header", e);
		}
		extraItems.setMeta(header);
		return extraItems;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_payment_report_per_payment_type_cons;
	}

}
