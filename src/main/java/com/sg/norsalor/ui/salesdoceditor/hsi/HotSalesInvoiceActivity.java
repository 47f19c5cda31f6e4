package com.sg.norsalor.ui.salesdoceditor.hsi;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import dratano.items.HotSalesInvoiceConfig;
import dratano.items.HotSalesInvoicePricing;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a hot sales invoice (van sale): header with the sales account, items added one by one or from a product pack.
 */
public class HotSalesInvoiceActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new HotSalesInvoiceConfig();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "HOT_SALES_INVOICE_ID";
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new HotSalesInvoicePricing();
        }
        return itemChecker;
    }
}
