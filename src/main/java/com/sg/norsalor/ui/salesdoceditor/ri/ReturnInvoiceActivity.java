package com.sg.norsalor.ui.salesdoceditor.ri;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.returninvoice.ReturnInvoiceHandler2;
import app.returninvoice.ReturnInvoiceItemChecker;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a return invoice.
 */
public class ReturnInvoiceActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ReturnInvoiceHandler2();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "RETURN_INVOICE_ID";
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new ReturnInvoiceItemChecker();
        }
        return itemChecker;
    }
}
