package com.sg.norsalor.ui.salesdoceditor.order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.Offer;
import app.model2.SalesDocument;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.NorriLiaListener;
import app.pellenix.ItemSearchDialog;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Editor of an order (visitor's sales document). Opened with "ORDER_ID" for a saved order; a
 * visitor's customer comes in "VISITOR_CUSTOMER_DATA" and goes on to the screens it opens.
 */
@AndroidEntryPoint(DrataNoActivity.class)
public class OrderActivity extends Hilt_OrderActivity {

    /** The order type chosen in the header. */
    protected Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner = findViewById(R.id.order_type_spinner);
        // Not forced out of the tour: a new order belongs to its customer's visit in the tour (his planned one or
        // the unplanned one his visit or survey made), to its order activity, as one made on the visit does.
        if (newDocument && !fromTour && !getIntent().getBooleanExtra("FORCE_OUT_OF_TOUR", false) && document.getCustomer() != null) {
            try {
                document.setTourItemActivity(ServiceLocator.getDocumentService().findActivity(document.getCustomer(), null,
                        ServiceLocator.getStockService().findAddress("ACTIVITY_TYPE", "1")));
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(this, R.string.error_read_items, e);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new OrderFeatureImpl();
    }

    /** An order keeps the server's key as its server key (SRV_PK). */
    @Override
    protected boolean isAtServer(SalesDocument document) {
        return ((app.model2.OrderData) document).getServerPk() != null && isSentState(document);
    }

    /** An order is deleted and revoked (cancelled at the server) from its editor. */
    @Override
    protected java.util.List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_delete_document, R.id.action_revoke_document);
    }

    @Override
    protected String getDocumentIdExtra() {
        return "ORDER_ID";
    }

    /** From the customer account (OrderLauncher): a new order with the lines of the latest invoice it names. */
    @Override
    protected SalesDocument createDocument(Intent intent) {
        long invoiceId = intent.getLongExtra("LATEST_INVOICES_ID", -1L);
        if (invoiceId == -1L) {
            return super.createDocument(intent);
        }
        return new OrderBuilder().buildOrder(ServiceLocator.getCustomerRepository().findInvoiceDetail(invoiceId, true, false));
    }

    public VisitorCustomer getVisitorCustomer() {
        return (VisitorCustomer) getIntent().getSerializableExtra("VISITOR_CUSTOMER_DATA");
    }

    /** The dialog that adds (item null) or edits an item of a product pack. */
    public ItemSearchDialog createItemSearchDialog(NorriLiaListener listener, Offer item, int mode) {
        return createNorriLiaDialog(listener, item, mode);
    }
}
