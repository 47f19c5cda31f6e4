package com.sg.norsalor.ui.salesdoceditor.cdi;

import com.sg.norsalor.R;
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

    /** The document action (the config's copyDocument) cancels this invoice's delivery. */
    @Override
    protected java.util.List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_cancel_delivery);
    }

}
