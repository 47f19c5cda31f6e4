package app.association.ui;

import android.app.Activity;

import app.model2.Assignment2;
import app.model2.ProcessRecord;
import app.model2.Order4;
import app.model2.ServiceOrder;

import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountReceiptActions;
import com.sg.norsalor.ui.customeraccountinfo.ReceiptListAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationPresenter;

/**
 * Binds tour-item operations to the customer account screen, so closing and item changes refresh
 * the receipt list.
 */
public class InvoiceActionsDelegate extends TourItemOperationPresenter {

    private Order4 invoice;
    private ReceiptListAdapter actionHandler;
    private CustomerAccountReceiptActions refreshHandler;

    /**
     * The ProcessRecord goes to the superclass, while the Order4 is kept and attached as the document
     * when sending.
     */
    public InvoiceActionsDelegate(final Activity a, final ServiceOrder serviceOrder,
                                  final Assignment2 appointment, final ReceiptListAdapter actionHandler,
                                  final CustomerAccountReceiptActions refreshHandler, ProcessRecord
                                          invoice, Order4 order) {
        super(a, serviceOrder, appointment, invoice);
        this.actionHandler = actionHandler;
        this.refreshHandler = refreshHandler;
        this.invoice = order;
    }

    @Override
    protected void fillSending(final ProcessRecord invoice) {
        // Links the outgoing invoice to the order given at construction, not to the ProcessRecord
        // parameter.
        invoice.setDocument(this.invoice);
    }

    @Override
    protected void closeView() {
        // Closing the view only releases the account lock; the activity itself is not finished
        // here.
        refreshHandler.releaseAccountLock();
    }

    @Override
    protected void notifyTourItemChanged(final Assignment2 item) {
        // Any tour item change reloads the receipt list instead of updating a single row.
        actionHandler.reload();
    }
}
