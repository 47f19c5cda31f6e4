package com.sg.norsalor.ui.salesdoceditor.cndi;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.valdevel.ColdNonDefinitiveInvoiceModule;
import app.valdevel.ColdNonDefinitiveInvoicePricing;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a cold non-definitive sales invoice.
 */
public class ColdNonDefinitiveSalesInvoiceActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ColdNonDefinitiveInvoiceModule();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "COLD_NON_DEFINITIVE_INVOICE_ID";
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new ColdNonDefinitiveInvoicePricing();
        }
        return itemChecker;
    }
}
