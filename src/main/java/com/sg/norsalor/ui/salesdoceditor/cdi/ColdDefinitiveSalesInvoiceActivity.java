package com.sg.norsalor.ui.salesdoceditor.cdi;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.norrilia.DrataNoEditorApi;

/**
 * Editor of a cold definitive sales invoice.
 */
public class ColdDefinitiveSalesInvoiceActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ColdDefinitiveSalesInvoiceFlow();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "COLD_DEFINITIVE_INVOICE_ID";
    }

}
