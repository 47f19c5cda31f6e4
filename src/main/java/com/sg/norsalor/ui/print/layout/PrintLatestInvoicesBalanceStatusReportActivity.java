/*
 * Prints the latest-invoices balance status report. getPrintData wraps the REPORT_DATA list from
 * the intent in an ExtraItemsC. It then attaches a header document from the stock service as meta,
 * with the corporation logo stored on it through setBackup. The two overrides give the 4-inch and
 * 2-inch report layouts.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Document2;
import app.model2.Entity2;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

import android.util.Log;

import app.service.StockService;

import app.sales.ServiceLocator;

import app.ledger.ExtraItemsC;

public class PrintLatestInvoicesBalanceStatusReportActivity extends
        ReportPrintActivity {

    @Override
    public int getLayout4Inches() {
        return R.layout.activity_latest_invoices_balance_status_report;
    }

    @Override
    public Entity2 getPrintData() {
        @SuppressWarnings("unchecked")
        List reportData = (List) getIntent()
                .getSerializableExtra("REPORT_DATA");
        ExtraItemsC extraItems = new ExtraItemsC();
        extraItems.setItems(reportData);
        Document2 header = null;
        // A business failure is logged and the report prints with a null header; if
        // getDocument returns null, the next line throws.
        try {
            StockService stockService = ServiceLocator.getStockService();
            header = stockService.getDocument();
            header.setBackup(stockService
                    .loadCorporationLogo());
        } catch (BusinessException e) {
            Log.e("PrintLatestInvoicesBalanceStatusReportActivity",
                    "Could not load stock settings for report header", e);
        }
        extraItems.setMeta(header);
        return extraItems;
    }

    @Override
    public int getLayout2Inches() {
        return R.layout.activity_latest_invoices_balance_status_report_cons;
    }

}
