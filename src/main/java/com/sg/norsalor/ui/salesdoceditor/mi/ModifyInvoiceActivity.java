package com.sg.norsalor.ui.salesdoceditor.mi;

import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.Customer2;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.norrilia.DrataNoEditorApi;
import app.torrofen.TorroFenConfig;

/**
 * Editor of a modified invoice (TorroFen): a stored invoice of the customer's latest invoices
 * opened again to be changed, priced and sent.
 */
public class ModifyInvoiceActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new TorroFenConfig();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "INVOICE_MODIFIED_ID";
    }

    /** The stored invoice the intent names, else the invoice it carries (as the server's price gives it back). */
    @Override
    protected SalesDocument loadDocument(Intent intent) {
        SalesDocument loaded = super.loadDocument(intent);
        if (loaded == null && intent.getSerializableExtra("MODIFY_SALE_DOC") instanceof SalesDocument) {
            loaded = (SalesDocument) intent.getSerializableExtra("MODIFY_SALE_DOC");
            // the server's lines come numbered by their index: their rows, as the item list finds them
            for (DrataNoItem item : loaded.getDrataNoItems()) {
                item.setRowNumber(item.getIndex());
            }
            // sent from the user's sales office, as the stored and the new documents are (the calculation reads it)
            loaded.setRegistrant(app.util.SessionManager.getInstance().getCurrentUserSalesOffice());
            documentHolder.setDocument(loaded);
        }
        return loaded;
    }

    /**
     * A modification's store (its latest invoice's row, by the invoice's server key) keeps no sending state: read back
     * after a send's answer, or reopened with its modification number (the server's, which a receive compares), it is
     * at the server.
     */
    @Override
    protected boolean isAtServer(SalesDocument document) {
        return document.getSrvPk() != null;
    }

    /** Stores the modification on the latest invoice (TorroFenConfig.deleteDocument: saveModifiedSaleDoc, the store the other configs give deleteDocument too). */
    @Override
    protected void saveDocument(SalesDocument document, boolean finish) throws BusinessException {
        config.deleteDocument(document);
    }

    /** The customer whose flag (code "1") lets the invoice's settlement be changed (TorroFenEditorFragment). */
    public Customer2 getModifySettlementStatus() {
        return document.getCustomer();
    }

    /** A customer flagged "0" settles in cash only: the settlement and payer stay locked. */
    public boolean isConstantCashCustomer() {
        Customer2 customer = document.getCustomer();
        return customer != null && customer.getFlag() != null && "0".equals(customer.getFlag().getCode());
    }

    public boolean isDocumentReadOnly() {
        return isReadOnly();
    }
}
