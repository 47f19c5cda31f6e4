package com.sg.norsalor.ui.salesdoceditor.cdi;

import android.view.Menu;
import android.view.MenuItem;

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

    /** The document action (the config's copyDocument) cancels this invoice's delivery: it says so. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        MenuItem cancelDelivery = menu.findItem(R.id.action_copy_document);
        if (cancelDelivery != null)
            cancelDelivery.setTitle(R.string.title_cancel_delivery);
        return shown;
    }

}
