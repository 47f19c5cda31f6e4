package com.sg.norsalor.ui.salesdoceditor.rpr;

import android.content.Intent;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.SalesDocument;
import app.sales.ServiceLocator;
import app.sales.ui.PelriVoRequestBuilder;
import app.sales.ui.PelriVoRequestHandler;
import app.sales.ui.DuplicateItemChecker;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a return permit request (PelriVo request).
 */
public class PelriVoRequestActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new PelriVoRequestHandler();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "RETURN_PERMIT_REQUEST_ID";
    }

    /** From the customer account (ReturnActionHelper): a new request with the lines of the latest invoice it names. */
    @Override
    protected SalesDocument createDocument(Intent intent) {
        long invoiceId = intent.getLongExtra("LATEST_INVOICES_ID", -1L);
        if (invoiceId == -1L) {
            return super.createDocument(intent);
        }
        return new PelriVoRequestBuilder().buildRequest(ServiceLocator.getCustomerRepository().findInvoiceDetail(invoiceId, true, false));
    }

    /** A request's table keeps no server key: the server's number, stored from a send's answer, says it is at the server. */
    @Override
    protected boolean isAtServer(SalesDocument document) {
        return document.getNumber() != null && isSentState(document);
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new DuplicateItemChecker();
        }
        return itemChecker;
    }
}
