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

    /**
     * A delivered invoice (COLD_DEFINITIVE_INVOICE_STATUS_TYPE 2, which the delivery's answer stores) is at the server too:
     * shown, not delivered again; its print and its Cancel delivery stay.
     */
    @Override
    protected boolean isAtServer(app.model2.SalesDocument document) {
        app.model2.NamedEntry status = document.getStatus();
        return super.isAtServer(document) || document.getSrvPk() != null && status != null
                && "COLD_DEFINITIVE_INVOICE_STATUS_TYPE".equals(status.getCode()) && "2".equals(status.getSortKey());
    }

    /** The document action (the config's copyDocument) cancels this invoice's delivery. */
    @Override
    protected java.util.List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_cancel_delivery);
    }

}
