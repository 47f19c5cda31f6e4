package com.sg.norsalor.ui.salesdoceditor.hsi;

import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import dratano.items.DrataNoBuilder;
import dratano.items.HotSalesInvoiceConfig;
import dratano.items.HotSalesInvoicePricing;
import app.model2.SalesDocument;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;
import app.sales.ServiceLocator;

/**
 * Editor of a hot sales invoice (van sale): header with the sales account, items added one by one or from a product pack.
 */
public class HotSalesInvoiceActivity extends DrataNoActivity {

    /** The editor with the product pack button under the items (DrataNoAddItemFragment looks it up). */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_hot_sales_invoice;
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new HotSalesInvoiceConfig();
    }

    /** A hot sales invoice is deleted and revoked (cancelled at the server) from its editor. */
    @Override
    protected java.util.List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_delete_document, R.id.action_revoke_document);
    }

    @Override
    protected String getDocumentIdExtra() {
        return "HOT_SALES_INVOICE_ID";
    }

    /** From the customer account (HotSalesInvoiceLauncher): a new invoice with the lines of the latest invoice it names. */
    @Override
    protected SalesDocument createDocument(Intent intent) {
        long invoiceId = intent.getLongExtra("LATEST_INVOICES_ID", -1L);
        if (invoiceId == -1L) {
            return super.createDocument(intent);
        }
        return new DrataNoBuilder().buildDrataNo(ServiceLocator.getCustomerRepository().findInvoiceDetail(invoiceId, true, false));
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new HotSalesInvoicePricing();
        }
        return itemChecker;
    }

    /** Stores the invoice, then sends it to the server, which prices it from its lines. */
    @Override
    protected void saveDocument(SalesDocument document, boolean finish) throws BusinessException {
        super.saveDocument(document, finish);
        config.submitDocument(document, finish, false, this, null);
    }
}
